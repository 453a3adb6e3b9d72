/*
 * Holds the six numeric settings of the period cutter and fills them in two passes: first from a
 * classpath resource named by the argument, then from a file whose path PlatformUtils derives from
 * this class's names. Values from that file replace those from the resource. Each pass reads the
 * keys in a fixed order and stops at the first missing or malformed one. The fields stay public
 * and mutable, and mapped and toString read their current values.
 */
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

public final class CutterParameters {

    private static final Logger logger = LoggerFactory.getLogger(CutterParameters.class);

    /**
     * Keys looked up in both property sources and reused as the keys of mapped(), so renaming one
     * changes both.
     */
    private static final String CALL_LENGTH = "call.length";
    private static final String FADE_OUT_ZEROES = "fade.out.zeroes";
    private static final String JUMP_SIZE = "jump.size";
    private static final String STD_DIVIDED_BY_MEAN = "std.divided.by.mean";
    private static final String STD_TIMES_MEAN = "std.times.mean";
    private static final String WINDOW_SIZE = "window.size";

    /**
     * All six start at zero and keep that value when no source supplies them; PeriodCutter reads
     * callLength and PeriodAlgorithm reads the other five.
     */
    public int callLength = 0;
    public int windowSize = 0;
    public int jumpSize = 0;
    public int fadeOutZeroes = 0;
    public double stdDividedByMean = 0;
    public double stdTimesMean = 0;

    public CutterParameters(String propertiesFileName) {
        try {
            // getResourceAsStream resolves a name without a leading slash against this class's
            // package; any failure in this pass, including a resource that is not found or a
            // missing key, ends in the warning below.
            try (final InputStream in = CutterParameters.class.getResourceAsStream(propertiesFileName)) {
                initWithPropertyFileValues(in, propertiesFileName);
            }
        } catch (Exception e) {
            logger.warn("Could not load properties file. Using default values,", e);
        }

        // Runs even when the resource pass failed, so a complete override file can supply every
        // value on its own.
        final String overridingFile = PlatformUtils.getPropertiesFile(getClass().getCanonicalName(), getClass().getSimpleName());

        // A missing or unreadable file is ignored, so the resource values or zero defaults stay in
        // force. A key missing or malformed in it is logged.
        try (FileInputStream fin = new FileInputStream(overridingFile)) {
            logger.info("Parameters overriding from: " + overridingFile);
            logger.info("Parameters before : " + this.toString());
            initWithPropertyFileValues(fin, overridingFile);
            logger.info("Parameters updated: " + this.toString());
        } catch (FileNotFoundException e) {
            // silently do nothing.
        } catch (Exception e) {
            logger.warn("Could not apply overriding parameters: " + overridingFile, e);
        }
    }

    /**
     * Each field is set as soon as its key parses, so a failure part way keeps the earlier
     * assignments: with jump.size absent, callLength and fadeOutZeroes change and the last four
     * fields do not.
     */
    private void initWithPropertyFileValues(@Nonnull final InputStream ins,
                                            @Nonnull final String propertiesFileName) throws IOException {
        final Properties props = new Properties();
        // The caller's try-with-resources closes the stream, not this method.
        props.load(ins);
        if (requiredProperty(props, CALL_LENGTH, propertiesFileName))
            callLength = Integer.parseInt(props.getProperty(CALL_LENGTH));
        if (requiredProperty(props, FADE_OUT_ZEROES, propertiesFileName))
            fadeOutZeroes = Integer.parseInt(props.getProperty(FADE_OUT_ZEROES));
        if (requiredProperty(props, JUMP_SIZE, propertiesFileName))
            jumpSize = Integer.parseInt(props.getProperty(JUMP_SIZE));
        if (requiredProperty(props, STD_DIVIDED_BY_MEAN, propertiesFileName))
            stdDividedByMean = Double.parseDouble(props.getProperty(STD_DIVIDED_BY_MEAN));
        if (requiredProperty(props, STD_TIMES_MEAN, propertiesFileName))
            stdTimesMean = Double.parseDouble(props.getProperty(STD_TIMES_MEAN));
        if (requiredProperty(props, WINDOW_SIZE, propertiesFileName))
            windowSize = Integer.parseInt(props.getProperty(WINDOW_SIZE));
    }

    /**
     * Either returns true or throws, so the if-guards above never skip a key; a value that is
     * present but not numeric throws NumberFormatException from the parse instead.
     */
    private boolean requiredProperty(Properties props, String propName, String propFile) {
        if (!props.containsKey(propName))
            throw new RuntimeException("required property '" + propName + "' not found in " + propFile);
        else return true;
    }

    /**
     * Builds a fresh map on every call from the current field values, using the Integer and Double
     * toString forms, so 0.5 becomes "0.5" and 3 becomes "3".
     */
    public final Map<String, String> mapped() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(CALL_LENGTH, Integer.toString(callLength));
        parameters.put(FADE_OUT_ZEROES, Integer.toString(fadeOutZeroes));
        parameters.put(JUMP_SIZE, Integer.toString(jumpSize));
        parameters.put(STD_DIVIDED_BY_MEAN, Double.toString(stdDividedByMean));
        parameters.put(STD_TIMES_MEAN, Double.toString(stdTimesMean));
        parameters.put(WINDOW_SIZE, Integer.toString(windowSize));
        return Collections.unmodifiableMap(parameters);
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public final String toString() {
        // Used for the constructor's before and after log lines.
        return "cutter.period {"
                + "windowSize=" + windowSize
                + ", jumpSize=" + jumpSize
                + ", fadeOutZeroes=" + fadeOutZeroes
                + ", stdTimesMean=" + stdTimesMean
                + ", stdDividedByMean=" + stdDividedByMean
                + '}';
    }
}
