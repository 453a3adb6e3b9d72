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
 * Parameters for the bat inspector.
 */
public final class InspectorParameters {

        private static final Logger logger = LoggerFactory.getLogger(InspectorParameters.class);

        /**
         * These are the property keys. Every one must appear in each file that is read; see
         * requiredProperty.
         */
        private static final String adaptiveLeft_PARAM = "adaptive.left";
        private static final String adaptiveRight_PARAM = "adaptive.right";
        private static final String bins_PARAM = "bins";
        private static final String centerPortion_PARAM = "center.portion";
        private static final String frequencyTolerance_PARAM = "frequency.tolerance";
        private static final String frequencyToleranceRepetitions_PARAM = "frequency.tolerance.repetitions";
        private static final String minimumPeakFrequency_PARAM = "min.peak.frequency";
        private static final String minPixelBandwidth_PARAM = "min.pixel.bandwidth";
        private static final String noiseEstimateCutoff_PARAM = "noise.estimate.cutoff";
        private static final String smoothing_PARAM = "smoothing";
        private static final String spectralCutoffLeft_PARAM = "spectral.cutoff.left";
        private static final String spectralCutoffRight_PARAM = "spectral.cutoff.right";
        private static final String temporalCutoffLeft_PARAM = "temporal.cutoff.left";
        private static final String temporalCutoffRight_PARAM = "temporal.cutoff.right";
        private static final String timeTolerance_PARAM = "time.tolerance";
        private static final String timeToleranceRepetitions_PARAM = "time.tolerance.repetitions";

        /**
         * param description: adaptive spectral cutoff based on current peak level
         * syntax: boolean
         */
        public boolean adaptiveLeft = true;

        /**
         * param description: adaptive spectral cutoff based on current peak level
         * syntax: boolean
         */
        public boolean adaptiveRight = false;

        /**
         * param description: number of frequency bins
         * syntax: integer
         */
        public int bins = 0;

        /**
         * param description: portion of data at each end to ignore when searching for peak
         * syntax: double
         */
        public double centerPortion = 0.0D;

        /**
         * param description: frequency tolerance - allow for a jumps in the trajectory
         * syntax: integer
         */
        public int frequencyTolerance = 0;

        /**
         * param description: frequency tolerance (repetitions)
         * syntax: integer
         */
        public int frequencyToleranceRepetitions = 0;

        /**
         * param description: minimum bandwidth to accept slot in time
         * syntax: integer
         */
        public int minPixelBandwidth = 0;

        /**
         * param description: minimum frequency of peak to accept event
         * syntax: double
         */
        public double minimumPeakFrequency = 0.0D;

        /**
         * param description: fraction of maximum level - all values below this cutoff are used to calculate
         * a background level, which values must exceed to be kept
         * syntax: double
         */
        public double noiseEstimateCutoff = 0.0D;

        /**
         * param description: speckle filtering for elevation data: replace points where neighborhood is empty
         * by smoothing:
         * - smoothning < 0: do nothing
         * - smoothning = 0: remove only speckles within start and end
         * - smoothning > 0: remove speckles with some distance to start and end
         * syntax: integer
         */
        public int smoothing = 0;

        /**
         * param description: fraction of maximum peak level - cuts off everything below this level
         * syntax: double
         */
        public double spectralCutoffLeft = 0.0D;

        /**
         * param description: fraction of maximum peak level - cuts off everything below this level
         * syntax: double
         */
        public double spectralCutoffRight = 0.0D;

        /**
         * param description: fraction of maximum peak level - time slots with a lower peak count as below cutoff
         * syntax: double
         */
        public double temporalCutoffLeft = 0.0D;

        /**
         * param description: fraction of maximum peak level - time slots with a lower peak count as below cutoff
         * syntax: double
         */
        public double temporalCutoffRight = 0.0D;

        /**
         * param description:  time tolerance - allow for a break in the trajectory
         * syntax: integer
         */
        public int timeTolerance = 0;

        /**
         * param description: time tolerance (repetitions)
         * syntax: integer
         */
        public int timeToleranceRepetitions = 0;

        /**
         * bat inspector parameters
         * <p>
         * description: configuration data for the bat inspector
         *
         * @param propertiesFileName name of the bundled properties resource
         */
        public InspectorParameters(String propertiesFileName) {

                // The name is resolved relative to this class's package. If the resource is
                // missing, getResourceAsStream returns null and Properties.load throws. The catch
                // turns that into a warning, and the built-in values are kept.
                try (final InputStream in = InspectorParameters.class.getResourceAsStream(propertiesFileName)) {
                        initWithPropertyFileValues(in, propertiesFileName);

                } catch (final Exception e) {
                        // Fields are assigned one by one. A missing key or a bad number partway
                        // through leaves the earlier fields with file values and the later ones at
                        // their previous values.
                        logger.warn("Could not load properties file. Using builtin values,", e);
                }

                // override parameters, if external file exists
                String overridingFile = PlatformUtils.getPropertiesFile(getClass().getCanonicalName(), getClass().getSimpleName());
                // The override file is read after the bundle, so its values win. It too must
                // contain every key. The first missing key throws, the exception is logged, and
                // only the keys checked before it take effect.
                try (FileInputStream fin = new FileInputStream(overridingFile)) {
                        logger.info("Parameters overriding from: " + overridingFile);
                        initWithPropertyFileValues(fin, overridingFile);
                } catch (FileNotFoundException ignored) {
                        // overriding file doesn't need to exist
                } catch (Exception e) {
                        logger.warn("Could not override parameters from " + overridingFile + ",", e);
                }

        }

        /**
         * Helper for init
         */
        private void initWithPropertyFileValues(@Nonnull final InputStream ins, @Nonnull final String pfn) throws IOException {
                // Key order in the file does not matter, because keys are read in the fixed order
                // below. A NumberFormatException from parseInt or parseDouble propagates to the
                // caller. Boolean.parseBoolean yields false for anything other than "true",
                // ignoring case.
                final Properties props = new Properties();
                props.load(ins);

                if (requiredProperty(props, adaptiveLeft_PARAM, pfn)) {
                        this.adaptiveLeft = Boolean.parseBoolean(props.getProperty(adaptiveLeft_PARAM));
                }

                if (requiredProperty(props, adaptiveRight_PARAM, pfn)) {
                        this.adaptiveRight = Boolean.parseBoolean(props.getProperty(adaptiveRight_PARAM));
                }

                if (requiredProperty(props, bins_PARAM, pfn)) {
                        this.bins = Integer.parseInt(props.getProperty(bins_PARAM));
                }

                if (requiredProperty(props, centerPortion_PARAM, pfn)) {
                        this.centerPortion = Double.parseDouble(props.getProperty(centerPortion_PARAM));
                }

                if (requiredProperty(props, frequencyTolerance_PARAM, pfn)) {
                        this.frequencyTolerance = Integer.parseInt(props.getProperty(frequencyTolerance_PARAM));
                }

                if (requiredProperty(props, frequencyToleranceRepetitions_PARAM, pfn)) {
                        this.frequencyToleranceRepetitions = Integer.parseInt(props.getProperty(frequencyToleranceRepetitions_PARAM));
                }

                if (requiredProperty(props, minimumPeakFrequency_PARAM, pfn)) {
                        this.minimumPeakFrequency = Double.parseDouble(props.getProperty(minimumPeakFrequency_PARAM));
                }

                if (requiredProperty(props, minPixelBandwidth_PARAM, pfn)) {
                        this.minPixelBandwidth = Integer.parseInt(props.getProperty(minPixelBandwidth_PARAM));
                }

                if (requiredProperty(props, noiseEstimateCutoff_PARAM, pfn)) {
                        this.noiseEstimateCutoff = Double.parseDouble(props.getProperty(noiseEstimateCutoff_PARAM));
                }

                if (requiredProperty(props, smoothing_PARAM, pfn)) {
                        this.smoothing = Integer.parseInt(props.getProperty(smoothing_PARAM));
                }

                if (requiredProperty(props, spectralCutoffLeft_PARAM, pfn)) {
                        this.spectralCutoffLeft = Double.parseDouble(props.getProperty(spectralCutoffLeft_PARAM));
                }

                if (requiredProperty(props, spectralCutoffRight_PARAM, pfn)) {
                        this.spectralCutoffRight = Double.parseDouble(props.getProperty(spectralCutoffRight_PARAM));
                }

                if (requiredProperty(props, temporalCutoffLeft_PARAM, pfn)) {
                        this.temporalCutoffLeft = Double.parseDouble(props.getProperty(temporalCutoffLeft_PARAM));
                }

                if (requiredProperty(props, temporalCutoffRight_PARAM, pfn)) {
                        this.temporalCutoffRight = Double.parseDouble(props.getProperty(temporalCutoffRight_PARAM));
                }

                if (requiredProperty(props, timeTolerance_PARAM, pfn)) {
                        this.timeTolerance = Integer.parseInt(props.getProperty(timeTolerance_PARAM));
                }

                if (requiredProperty(props, timeToleranceRepetitions_PARAM, pfn)) {
                        this.timeToleranceRepetitions = Integer.parseInt(props.getProperty(timeToleranceRepetitions_PARAM));
                }

        }

        /**
         * Helper for initWithPropertyFileValues
         */
        private boolean requiredProperty(Properties props, String propName, String propFile) {
                // This never returns false: a missing key throws. Each if below therefore only
                // runs its assignment after this check passes.
                if (!props.containsKey(propName)) {
                        throw new RuntimeException("required property '" + propName + "' not found in " + propFile);
                }
                return true;
        }

        /**
         * @return shown parameters (mapped)
         */
        public final Map<String, String> mapped() {
                // Only bins is exposed. The other parameters do not appear in this map.
                final Map<String, String> parameters = new HashMap<>();
                parameters.put(bins_PARAM, Integer.toString(bins));
                return Collections.unmodifiableMap(parameters);
        }

        @Override
        public final String toString() {
                final StringBuilder sbuilder = new StringBuilder();
                final String delimiter = ",";
                sbuilder.append("inspector.bat");
                sbuilder.append(" parameters ");
                sbuilder.append("{");
                sbuilder.append(adaptiveLeft_PARAM);
                sbuilder.append("=");
                sbuilder.append(adaptiveLeft);
                sbuilder.append(delimiter);
                sbuilder.append(adaptiveRight_PARAM);
                sbuilder.append("=");
                sbuilder.append(adaptiveRight);
                sbuilder.append(delimiter);
                sbuilder.append(bins_PARAM);
                sbuilder.append("=");
                sbuilder.append(bins);
                sbuilder.append(delimiter);
                sbuilder.append(centerPortion_PARAM);
                sbuilder.append("=");
                sbuilder.append(centerPortion);
                sbuilder.append(delimiter);
                sbuilder.append(frequencyTolerance_PARAM);
                sbuilder.append("=");
                sbuilder.append(frequencyTolerance);
                sbuilder.append(delimiter);
                sbuilder.append(frequencyToleranceRepetitions_PARAM);
                sbuilder.append("=");
                sbuilder.append(frequencyToleranceRepetitions);
                sbuilder.append(delimiter);
                sbuilder.append(minimumPeakFrequency_PARAM);
                sbuilder.append("=");
                sbuilder.append(minimumPeakFrequency);
                sbuilder.append(delimiter);
                sbuilder.append(minPixelBandwidth_PARAM);
                sbuilder.append("=");
                sbuilder.append(minPixelBandwidth);
                sbuilder.append(delimiter);
                sbuilder.append(noiseEstimateCutoff_PARAM);
                sbuilder.append("=");
                sbuilder.append(noiseEstimateCutoff);
                sbuilder.append(delimiter);
                sbuilder.append(smoothing_PARAM);
                sbuilder.append("=");
                sbuilder.append(smoothing);
                sbuilder.append(delimiter);
                sbuilder.append(spectralCutoffLeft_PARAM);
                sbuilder.append("=");
                sbuilder.append(spectralCutoffLeft);
                sbuilder.append(delimiter);
                sbuilder.append(spectralCutoffRight_PARAM);
                sbuilder.append("=");
                sbuilder.append(spectralCutoffRight);
                sbuilder.append(delimiter);
                sbuilder.append(temporalCutoffLeft_PARAM);
                sbuilder.append("=");
                sbuilder.append(temporalCutoffLeft);
                sbuilder.append(delimiter);
                sbuilder.append(temporalCutoffRight_PARAM);
                sbuilder.append("=");
                sbuilder.append(temporalCutoffRight);
                sbuilder.append(delimiter);
                sbuilder.append(timeTolerance_PARAM);
                sbuilder.append("=");
                sbuilder.append(timeTolerance);
                sbuilder.append(delimiter);
                sbuilder.append(timeToleranceRepetitions_PARAM);
                sbuilder.append("=");
                sbuilder.append(timeToleranceRepetitions);
                sbuilder.append("}");
                return sbuilder.toString();
        }
}
