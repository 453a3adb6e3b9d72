/*
 * Holds the settings that steer the peak search cutter. It starts from the field defaults and then
 * replaces them from up to two property sources in turn: first a classpath resource, then an
 * optional file whose path PlatformUtils supplies. A key found in the file wins over the same key
 * in the resource, and a key absent from both keeps its default. Failures in either step are
 * logged and never thrown to the caller.
 */
package ch.wsl.batscope4.plugins.cutter.peaksearch;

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

    private static final String CALL_LENGTH = "callLength";
    private static final String END_COUNT = "endCount";
    private static final String MAX_CALLS = "maxCalls";
    private static final String MINIMAL_SIGNAL_LEVEL = "minSignalLevel";
    private static final String PEAK_END_LIMIT = "peakEndLimit";
    private static final String PEAK_FACTOR = "peakFactor";
    private static final String PEAK_WIDTH = "peakWidth";
    private static final String PRE_COUNT = "preCount";
    private static final String SEARCH_METHOD = "searchMethod";
    private static final String START_OFFSET = "startOffset";
    private static final String WINDOW_SIZE = "windowSize";

    /**
     * Only callLength, startOffset and windowSize have non-zero defaults; the other fields stay
     * zero or empty until a properties source sets them.
     */
    public int callLength = 8192;
    public int endCount = 0;
    public int maxCalls = 0;
    public double minSignalLevel = 0.0;
    public double peakEndLimit =  0.0;
    public double peakFactor = 0.0;
    public int peakWidth = 0;
    public int preCount = 0;
    /**
     * Any other value makes BatitPeakSearchCutter.GetSearchMethod choose the fixed-size search
     * without duration.
     */
    public String searchMethod =""; // "var_dur" or "fix_dur"
    /**
     * BatitPeakSearchCutter.AveragedSum rejects a startOffset below half the windowSize, so these
     * two defaults must be changed together.
     */
    public int startOffset = 175;
    public int windowSize = 256;



    public CutterParameters(String PropertiesFileName) {


        // A resource name that does not resolve gives a null stream, and Properties.load then
        // throws. The catch below turns that into a warning, and the defaults stay.
        try(InputStream in = CutterParameters.class.getResourceAsStream(PropertiesFileName)){
            initWithPropertyFileValues(in);

        } catch (Exception e) {
            logger.warn("Could not load properties file. Using default values,", e);
        }

        // The file is optional. A missing file is ignored; a failure reading it is logged.
        String overridingFile = PlatformUtils.getPropertiesFile(getClass().getCanonicalName(), getClass().getSimpleName());


        // A missing file raises FileNotFoundException, which is dropped silently; any other read
        // or parse error is logged as a warning instead.
        try(FileInputStream fin = new FileInputStream(overridingFile)){
            logger.info("Overriding parameters:" + overridingFile);
            initWithPropertyFileValues(fin);
        }catch (FileNotFoundException e){
            // optional
        }catch (Exception e){
            logger.warn("Could not apply overriding parameters: " + overridingFile, e);
        }
    }

    /**
     * Keys are read in a fixed order, and each parse may throw NumberFormatException. A bad value
     * therefore stops the load at that key, while keys read before it keep their new values.
     */
    private void initWithPropertyFileValues(@Nonnull InputStream in) throws IOException{

            Properties properties = new Properties();

            properties.load(in);

            // Each field is guarded by containsKey, so a source that lacks a key leaves the value
            // from the defaults or from the earlier source.
            if (properties.containsKey(CALL_LENGTH)) {
                 this.callLength = Integer.parseInt(properties.getProperty(CALL_LENGTH));
            }

            if (properties.containsKey(WINDOW_SIZE)) {
                 this.windowSize = Integer.parseInt(properties.getProperty(WINDOW_SIZE));
            }

            if (properties.containsKey(START_OFFSET)) {
                 this.startOffset = Integer.parseInt(properties.getProperty(START_OFFSET));
            }

            if (properties.containsKey(MAX_CALLS)) {
                 this.maxCalls = Integer.parseInt(properties.getProperty(MAX_CALLS));
            }

            if (properties.containsKey(MINIMAL_SIGNAL_LEVEL)) {
                 this.minSignalLevel = Double.parseDouble(properties.getProperty(MINIMAL_SIGNAL_LEVEL));
            }

            if (properties.containsKey(PEAK_FACTOR)) {
                 this.peakFactor = Double.parseDouble(properties.getProperty(PEAK_FACTOR));
            }

            if (properties.containsKey(PRE_COUNT)) {
                 this.preCount = Integer.parseInt(properties.getProperty(PRE_COUNT));
            }

            if (properties.containsKey(END_COUNT)) {
                 this.endCount = Integer.parseInt(properties.getProperty(END_COUNT));
            }

            if (properties.containsKey(PEAK_WIDTH)) {
                 this.peakWidth = Integer.parseInt(properties.getProperty(PEAK_WIDTH));
            }

            if (properties.containsKey(PEAK_END_LIMIT)) {
                 this.peakEndLimit =  Double.parseDouble(properties.getProperty(PEAK_END_LIMIT));
            }

            if (properties.containsKey(SEARCH_METHOD)) {
                 this.searchMethod = properties.getProperty(SEARCH_METHOD);
            }
    }

    /**
     * Exposes only windowSize and startOffset, in a map the caller cannot modify.
     */
    public final Map<String, String> mapped() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put( WINDOW_SIZE, Integer.toString( windowSize ));
        parameters.put( START_OFFSET, Integer.toString( startOffset ));
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public final String toString() {
        // callLength and searchMethod are not part of this text.
        return "CutterParameters{ " +
            WINDOW_SIZE + '=' + windowSize +
            ", " + START_OFFSET + '=' + startOffset +
            ", " +  MAX_CALLS  + maxCalls +
            ", " + MINIMAL_SIGNAL_LEVEL + minSignalLevel +
            ", " + PEAK_FACTOR + peakFactor +
            ", " + PRE_COUNT + preCount +
            ", " + END_COUNT + endCount +
            ", " + PEAK_WIDTH + peakWidth +
            ", " + PEAK_END_LIMIT + peakEndLimit +
            '}';
    }
}
