package ch.wsl.batscope4.plugins.inspector.bat;

import ch.wsl.batscope4.api.util.PlatformUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines the settings with which the {@link BatFilter} class is parametrized and
 * represents the collection of configuration settings with which the {@link BatInspectorPlugin}'s
 * logic is highly customizable. See docstrings of variables for further information.
 */
public final class InspectorParameters {
    private static final Logger logger = LoggerFactory.getLogger(InspectorParameters.class);

    /**
     * Enables trajectory cutoff adaptation: Use the local peak (as opposed to global) value to
     * calculate when a trajectory stops (in frequency-domain), i.e. moving along to the left in
     * time coordinate.
     */
    public boolean adaptiveLeft = true;

    /**
     * Enables trajectory cutoff adaptation: Use the local peak (as opposed to global) value to
     * calculate when a trajectory stops (in frequency-domain), i.e. moving along to the right in
     * time coordinate.
     */
    public boolean adaptiveRight = false;

    /**
     * Sets the bin number for histogram building on the trajectory.
     */
    public int bins = 5;

    /**
     * Defines the fraction of the time data at each edge to be ignored when searching the
     * trajectory's start position. Example: if 0.25, then the whole spectrogram is divided into
     * 4 vertical bands and the outer 2 are excluded from the search space.
     */
    public double centerPortion = 0.4d;

    /**
     * Defines the number of allowed consecutive pixels which can be below "spectralCutoffR/L"
     * before interruption of the trajectory detection (in frequency-domain).
     */
    public int frequencyTolerance = 15;

    /**
     * Defines how many pixels may be above the cutoff again after a gap before the frequency
     * traversal of a column stops.
     */
    public int frequencyToleranceRepetitions = 1;

    /**
     * Defines the minimum frequency bandwidth in pixels a column of the trajectory must have to be
     * considered part of a bat call and not noise.
     */
    public int minPixelBandwidth = 3;

    /**
     * Defines the frequency, in the unit of the frequency axis, below which the detector ignores
     * values when searching for a meaningful trajectory peak.
     */
    public double minimumPeakFrequency = 7.5d;

    /**
     * Defines a cutoff fraction of the global peak value to be considered the cutoff noise/bat call
     * energy level, all signal below that "should" be considered noise (not actually true in practice).
     */
    public double noiseEstimateCutoff = 0.015d;

    /**
     * Number of columns at each end of the trajectory that are left out of the final column edge
     * clean-up. A negative value disables the clean-up.
     */
    public int smoothing = 0;

    /**
     * Value w.r.t. to the max peak from which the trajectory is considered to be too weak to belong
     * to a bat. Unit: fraction.
     */
    public double spectralCutoffLeft = 0.013d;

    /**
     * Value w.r.t. to the max peak from which the trajectory is considered to be too weak to belong
     * to a bat. Unit: fraction.
     */
    public double spectralCutoffRight = 0.022d;

    /**
     * Value w.r.t. to the max peak which each trajectory "spine" value must reach at least. This
     * optimizes the algorithm to detect the trajectory further away in time (away from the initial
     * peak).
     */
    public double temporalCutoffLeft = 0.013d;

    /**
     * Value w.r.t. to the max peak which each trajectory "spine" value must reach at least. This
     * optimizes the algorithm to detect the trajectory further away in time (away from the initial
     * peak).
     */
    public double temporalCutoffRight = 0.022d;

    /**
     * Defines the number of allowed consecutive pixels which can be below "temporalCutoffR/L" before
     * to interrupt the trajectory detection (in time domain).
     */
    public int timeTolerance = 1;

    /**
     * Defines how many columns may be above "temporalCutoffR/L" again after a gap before the time
     * traversal stops.
     */
    public int timeToleranceRepetitions = 1;

    /**
     * Reads properties from the given resource file to initialize the default settings, which are
     * written as class fields. Afterwards the platform specific properties file of this class is read,
     * if present, to override these values.
     *
     * @param propertiesFileName    file name in the current package where the defaults are saved
     */
    public InspectorParameters(final String propertiesFileName) {
        // reading default property file
        try (final InputStream in = InspectorParameters.class.getResourceAsStream(propertiesFileName)) {
            // A relative name is resolved in this class's package. A missing resource gives a null
            // stream, which Properties.load rejects; the catch then keeps the declared defaults,
            // along with any fields set before the failure.
            initWithPropertyFileValues(in);
        } catch (final Exception e) {
            // fields keep their declared default values
            logger.warn("Could not load properties file. Using default values," , e);
        }

        // The override file is optional. Unreadable content or a bad value is logged, and keys
        // applied before a failing one stay in effect.
        final String overridingFile = PlatformUtils.getPropertiesFile(getClass().getCanonicalName(), getClass().getSimpleName());

        // reading override property file
        try (final FileInputStream fin = new FileInputStream(overridingFile)) {
            // Logged only after the file has opened, so it always names an existing file.
            logger.info("Overriding parameters:" + overridingFile);
            initWithPropertyFileValues(fin);
        } catch (final FileNotFoundException e) {
            // the override file is optional
        } catch (final Exception e) {
            logger.warn("Could not override parameters from " + overridingFile + ",", e);
        }
    }

    /**
     * Helper method for setting the per-class parameters with fetched properties.
     *
     * @param in    input stream from property file
     * @throws IOException  in case the file cannot be read
     */
    private void initWithPropertyFileValues(final @Nonnull InputStream in) throws IOException {
        // Keys are applied in the order below. A value rejected by Integer.parseInt or
        // Double.parseDouble throws and leaves all later keys unapplied, while earlier keys keep
        // their new values. Absent keys keep the current value, so an override file needs only the
        // keys it changes.
        final Properties props = new Properties();
        props.load(in);
        // parseBoolean never throws: any value other than "true", ignoring case, sets false.
        if (props.containsKey("adaptiveLeft")) { this.adaptiveLeft = Boolean.parseBoolean(props.getProperty("adaptiveLeft")); }
        if (props.containsKey("adaptiveRight")) { this.adaptiveRight = Boolean.parseBoolean(props.getProperty("adaptiveRight")); }
        if (props.containsKey("bins")) { this.bins = Integer.parseInt(props.getProperty("bins")); }
        // Values are not range checked; for example, centerPortion 0.5 or more leaves no column
        // for the starting peak search.
        if (props.containsKey("centerPortion")) { this.centerPortion = Double.parseDouble(props.getProperty("centerPortion")); }
        // A frequency pass ends after more than this many consecutive misses, which is 16 with the
        // default of 15.
        if (props.containsKey("frequencyTolerance")) { this.frequencyTolerance = Integer.parseInt(props.getProperty("frequencyTolerance")); }
        if (props.containsKey("frequencyToleranceRepetitions")) { this.frequencyToleranceRepetitions = Integer.parseInt(props.getProperty("frequencyToleranceRepetitions")); }
        // Converted to a row index by dividing by frequencyPerPixel, so 7.5 at 0.25 per pixel
        // excludes rows below 30.
        if (props.containsKey("minimumPeakFrequency")) { this.minimumPeakFrequency = Double.parseDouble(props.getProperty("minimumPeakFrequency")); }
        if (props.containsKey("minPixelBandwidth")) { this.minPixelBandwidth = Integer.parseInt(props.getProperty("minPixelBandwidth")); }
        if (props.containsKey("noiseEstimateCutoff")) { this.noiseEstimateCutoff = Double.parseDouble(props.getProperty("noiseEstimateCutoff")); }
        // A negative value disables the edge clean-up, and larger values leave more columns at
        // each trajectory end untouched.
        if (props.containsKey("smoothing")) { this.smoothing = Integer.parseInt((props.getProperty("smoothing"))); }
        if (props.containsKey("spectralCutoffLeft")) { this.spectralCutoffLeft = Double.parseDouble(props.getProperty("spectralCutoffLeft")); }
        // In the right sweep's upward pass this cutoff ends the pass at the first miss, and
        // frequencyTolerance does not apply there.
        if (props.containsKey("spectralCutoffRight")) { this.spectralCutoffRight = Double.parseDouble( props.getProperty("spectralCutoffRight")); }
        if (props.containsKey("temporalCutoffLeft")) { this.temporalCutoffLeft = Double.parseDouble(props.getProperty("temporalCutoffLeft")); }
        if (props.containsKey("temporalCutoffRight")) { this.temporalCutoffRight = Double.parseDouble(props.getProperty("temporalCutoffRight")); }
        // With the default of 1, the sweep stops at the second consecutive weak column.
        if (props.containsKey("timeTolerance")) { this.timeTolerance = Integer.parseInt(props.getProperty("timeTolerance")); }
        if (props.containsKey("timeToleranceRepetitions")) { this.timeToleranceRepetitions = Integer.parseInt(props.getProperty("timeToleranceRepetitions")); }
    }

    /**
     * Map public values to an echo-ready map / dictionary, with values being always strings.
     *
     * @return unmodifiable map of current values by parameter name
     */
    public final Map<String, String> mapped() {
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("bins",                      Integer.toString(bins));
        return Collections.unmodifiableMap(parameters);
    }

    /**
     * Returns a simplified and shortened string representation of the whole object, skipping some verbosity.
     *
     * @return instance's string representation
     */
    @Override
    public final String toString() {
        return "InspectorParameters{"
                + "bins=" + bins
                + '}';
    }
}
