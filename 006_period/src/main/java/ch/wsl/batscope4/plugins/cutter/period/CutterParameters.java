package ch.wsl.batscope4.plugins.cutter.period;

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
 * Helper class for all necessary parameters to cut a typical bat sequence.
 */
public final class CutterParameters
{
    private static final Logger logger = LoggerFactory.getLogger(CutterParameters.class);

    /**
     * These keys are shared by the properties files and by mapped(), so renaming one changes both
     * the file format and the plugin parameter names.
     */
    private static final String CALL_LENGTH = "callLength";
    private static final String FADE_OUT_ZEROES = "fadeOutZeroes";
    private static final String JUMP_SIZE = "jumpSize";
    private static final String STD_DIVIDED_BY_MEAN = "stdDividedByMean";
    private static final String STD_TIMES_MEAN = "stdTimesMean";
    private static final String WINDOW_SIZE = "windowSize";

    /**
     * The length of a call in Samples.
     */
    public int callLength = 8192;

    /**
     * Window size for analysis step.
     */
    public int windowSize = 256;

    /**
     * The step size how the 'windows' move forward while analysing the signal.
     */
    public int jumpSize = 128;

    /**
     * The number of consecutive windows without sound after which the current selection is considered as finished.
     */
    public int fadeOutZeroes = 52;

    /**
     * Threshold for the standard deviation / mean.
     */
    public double stdDividedByMean = 0.2;

    /**
     * Threshold for the standard deviation * mean.
     */
    public double stdTimesMean = 8d;


    /**
     * Creates a new instance using the default parameters and an overriding properties file for overriding them.
     *
     * @param propertiesFileName A property file to use as a source for the cutter properties.
     */
    public CutterParameters(String propertiesFileName)
    {

        // first read the defaults from the jars properties file
        try (InputStream in = CutterParameters.class.getResourceAsStream(propertiesFileName)) {
            // The jar defaults are applied first so the overriding file below can replace single
            // keys. If the resource is missing, getResourceAsStream returns null and load throws,
            // so the field initializers stay in effect.
            initWithPropertyFileValues(in);
        } catch (Exception e) {
            logger.warn("Could not load properties file. Using default values,",e);
        }

        // then read custom settings
        String overridingFile = PlatformUtils.getPropertiesFile(CutterParameters.this.getClass().getCanonicalName(),CutterParameters.this.getClass().getSimpleName());;
        try(FileInputStream fin = new FileInputStream(overridingFile)) {
            logger.info("Overriding parameters:" + overridingFile);
            // This file is read after the jar defaults, so any key present here wins. Keys absent
            // here keep the jar or initializer value. A missing file is ignored silently, any
            // other failure is logged.
            initWithPropertyFileValues(fin);
        } catch (FileNotFoundException e){
            // no usable overriding file: keep the current values
        } catch (Exception e){
            logger.warn("Could not apply overriding parameters: " + overridingFile, e);
        }

    }


    /**
     * Initializes a new instance with the given properties containing custom values.<br>
     * The custom values were mapped according the properties to the impl fields of the class and thus used
     * if necessary (i.e the key was present in the Properties instance).
     *
     * @param in The input stream of a properties file containing the custom values. Must not be null.
     * @throws IOException If the properties file could not be loaded.
     */
    private void initWithPropertyFileValues(@Nonnull InputStream in) throws IOException
    {
        final Properties properties = new Properties();
        properties.load(in);
        // Keys are applied in this order. If a value fails to parse, the exception aborts the
        // method: fields set before it keep their new values and the rest keep their previous
        // ones.
        if (properties.containsKey(CALL_LENGTH)) {
            callLength = Integer.parseInt(properties.getProperty(CALL_LENGTH));
        }
        if (properties.containsKey(FADE_OUT_ZEROES)) {
            fadeOutZeroes = Integer.parseInt(properties.getProperty(FADE_OUT_ZEROES));
        }
        if (properties.containsKey(JUMP_SIZE)) {
            jumpSize = Integer.parseInt(properties.getProperty(JUMP_SIZE));
        }
        if (properties.containsKey(STD_DIVIDED_BY_MEAN)) {
            stdDividedByMean = Double.parseDouble(properties.getProperty(STD_DIVIDED_BY_MEAN));
        }
        if (properties.containsKey(STD_TIMES_MEAN)) {
            stdTimesMean = Double.parseDouble(properties.getProperty(STD_TIMES_MEAN));
        }
        if (properties.containsKey(WINDOW_SIZE)) {
            windowSize = Integer.parseInt(properties.getProperty(WINDOW_SIZE));
        }
    }

    /**
     * Maps the instance to a Map<String,String> so it is easy to use as a parameter object through
     * the plugin API.
     *
     * @return The Map<String,String> version of this instance. Will be immutable.
     */
    public final Map<String, String> mapped(){
        Map<String, String> parameters = new HashMap<>();
        parameters.put(CALL_LENGTH, Integer.toString(callLength));
        parameters.put(FADE_OUT_ZEROES, Integer.toString(fadeOutZeroes));
        parameters.put(JUMP_SIZE, Integer.toString(jumpSize));
        parameters.put(STD_DIVIDED_BY_MEAN, Double.toString(stdDividedByMean));
        parameters.put(STD_TIMES_MEAN, Double.toString(stdTimesMean));
        parameters.put(WINDOW_SIZE, Integer.toString(windowSize));

        // The keys match the property keys, so this map can be stored as a properties file and
        // read back. Doubles render with a decimal point, e.g. 8d becomes "8.0".
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public final String toString()
    {
        return "CutterParameters{" + "windowSize=" + windowSize + ", jumpSize=" + jumpSize + ", fadeOutZeroes=" + fadeOutZeroes + ", stdTimesMean=" + stdTimesMean + ", stdDividedByMean=" + stdDividedByMean + '}';
    }
}
