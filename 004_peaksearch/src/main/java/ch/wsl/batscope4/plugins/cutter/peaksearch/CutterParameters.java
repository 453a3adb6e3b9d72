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

/**
 * Holds the peak search settings as public mutable fields. Values are layered: the field
 * initialisers first, then the bundled resource, then the override file; each layer replaces only
 * the keys it contains.
 */
public final class CutterParameters
{
    //
// Class members
//
    private static final org.slf4j.Logger logger =
        org.slf4j.LoggerFactory.getLogger(CutterParameters.class);

    //
// Class contants
//
    private static final String CALL_LENGTH       = "call.length";
    private static final String END_COUNT         = "end.count";
    private static final String MAX_CALLS         = "max.calls";
    private static final String MINIMAL_SIGNAL_LEVEL       = "min.signal.level";
    private static final String PEAK_END_LIMIT    = "peak.end.limit";
    private static final String PEAK_FACTOR       = "peak.factor";
    private static final String PEAK_WIDTH        = "peak.width";
    private static final String PRE_COUNT         = "pre.count";
    private static final String SEARCH_METHOD     = "search.method";
    private static final String START_OFFSET      = "start.offset";
    private static final String WINDOW_SIZE       = "window.size";

    /**
     * The call length.
     * Corresponds to {@value CALL_LENGTH}.
     */
    public int callLength = 8192;          // CALL_LENGTH

    /**
     * The end count.
     * Corresponds to {@value END_COUNT}.
     */
    public int endCount = 125;             // END_COUNT

    /**
     * The maximum number of calls.
     * Corresponds to {@value MAX_CALLS}.
     */
    public int maxCalls = 200;             // MAX_CALLS

    /**
     * The minimal signal level.
     * Corresponds to {@value MINIMAL_SIGNAL_LEVEL}.
     */
    public double minSignalLevel = 0.1;         // MINIMAL_SIGNAL_LEVEL

    /**
     * The chosen peak end limit.
     * Corresponds to {@value PEAK_END_LIMIT}.
     */
    public double peakEndLimit = 0.25;     // PEAK_END_LIMIT

    /**
     * The chosen peak factor.
     * Corresponds to {@value PEAK_FACTOR}.
     */
    public double peakFactor = 0.3;

    /**
     * The chosen peak width.
     * Corresponds to {@value PEAK_WIDTH}.
     */
    public int peakWidth = 200;            // PEAK_WIDTH

    /**
     * The number of samples taken before a call candidate peak.
     * Corresponds to {@value PRE_COUNT}.
     */
    public int preCount = 4096;            // PRE_COUNT

    /**
     * The search method.
     * Corresponds to {@value SEARCH_METHOD}.
     */
    public String searchMethod = "";       // SEARCH_METHOD

    /**
     * The position from which to start the search for candidates.
     * Corresponds to {@value START_OFFSET}.
     */
    public int startOffset = 175;          // START_OFFSET

    /**
     * The size of the analysis window.
     * Corresponds to {@value WINDOW_SIZE}.
     */
    public int windowSize = 50;            // WINDOW_SIZE

    //
// Object structors
//
    /**
     * Builds the parameters from the default values contained in a properties resource.
     * Individual properties can then be overridden by a properties file whose location
     * is given by {@link PlatformUtils#getPropertiesFile}.
     * @param propertiesFileName the name of the properties resource holding the default values.
     */
    public CutterParameters(final String propertiesFileName)
    {
        super();

        //
        // Update the values from the default values
        //
        try
        {
            // A missing resource yields a null stream, so Properties.load fails and the catch
            // below keeps the defaults. A null stream is simply not closed.
            try (final InputStream in = CutterParameters.class.getResourceAsStream(propertiesFileName))
            {
                initWithPropertyFileValues(in);
            }
        }
        catch (final Exception e)
        {
            // Fields are assigned one at a time, so a bad number partway through keeps the keys
            // read before it and the defaults for the rest.
            logger.warn("Could not load properties file. Using default values,", e);
        }

        // The override file path is built from this class's canonical and simple names.
        final String overridingFile = PlatformUtils.getPropertiesFile( getClass().getCanonicalName (), getClass().getSimpleName() );

        // A missing file is silently ignored; any other failure is logged. As above, a malformed
        // value can leave the file only partly applied.
        try (final FileInputStream fin = new FileInputStream( overridingFile ) )
        {
            logger.info("Parameters overriding from: " + overridingFile);
            logger.info("Parameters before : " + this.toString() );
            initWithPropertyFileValues(fin);
            logger.info("Parameters updated: " + this.toString() );
        }
        catch (final FileNotFoundException e)
        {
            // No properties file to load
        }
        catch (final Exception e)
        {
            logger.warn("Could not apply overriding parameters: " + overridingFile, e);
        }

    }

    //
// Other methods
//

    /**
     * Initializes the parameters with values contained in the passed stream.
     * @param in the stream from which to get the values.
     * @throws IOException if an error occurred during the reading of the stream.
     */
    private void initWithPropertyFileValues(@Nonnull final InputStream in) throws IOException
    {
        // An absent key leaves the field at its current value. The override file therefore only
        // needs the keys that differ.
        final Properties properties = new Properties();

        // Properties.load strips leading whitespace from a value but keeps trailing whitespace.
        // Integer.parseInt and Double.parseDouble then reject "8192 " with a
        // NumberFormatException, which propagates to the caller.
        properties.load(in);
        if (properties.containsKey(CALL_LENGTH))
            callLength = Integer.parseInt(properties.getProperty(CALL_LENGTH));
        if (properties.containsKey(END_COUNT))
            endCount = Integer.parseInt(properties.getProperty(END_COUNT));
        if (properties.containsKey(MAX_CALLS))
            maxCalls = Integer.parseInt(properties.getProperty(MAX_CALLS));
        if (properties.containsKey(MINIMAL_SIGNAL_LEVEL))
            minSignalLevel = Double.parseDouble( properties.getProperty(MINIMAL_SIGNAL_LEVEL) );
        if (properties.containsKey(PEAK_FACTOR))
            peakFactor = Double.parseDouble( properties.getProperty(PEAK_FACTOR) );
        if (properties.containsKey(PEAK_WIDTH))
            peakWidth = Integer.parseInt(properties.getProperty(PEAK_WIDTH));
        if (properties.containsKey(PEAK_END_LIMIT))
            peakEndLimit = Double.parseDouble( properties.getProperty(PEAK_END_LIMIT) );
        if (properties.containsKey(PRE_COUNT))
            preCount = Integer.parseInt(properties.getProperty(PRE_COUNT));
        // Kept as the raw string, with no check against known methods.
        if (properties.containsKey(SEARCH_METHOD))
            searchMethod = properties.getProperty(SEARCH_METHOD);
        if (properties.containsKey(START_OFFSET))
            startOffset = Integer.parseInt(properties.getProperty(START_OFFSET));
        if (properties.containsKey(WINDOW_SIZE))
            windowSize = Integer.parseInt(properties.getProperty(WINDOW_SIZE));
    }

    /**
     * Returns the window size and start offset as an unmodifiable map.
     * @return the mapped parameters.
     */
    public final Map<String,String> mapped ()
    {
        // These literal keys must stay equal to WINDOW_SIZE and START_OFFSET. Only these two
        // settings are exposed to callers.
        final Map<String,String> parameters = new HashMap<>();

        parameters.put("window.size", Integer.toString(windowSize) );
        parameters.put("start.offset", Integer.toString(startOffset) );

        return Collections.unmodifiableMap(parameters);
    }

    /**
     * Returns a string representation of the receiver.
     * @return a string representation of the receiver.
     */
    @Override
    public final String toString()
    {
        final StringBuilder sb = new StringBuilder();

        // Used to log the values before and after the override file is applied.
        sb.append("cutter.peaksearch {")
                .append("  "               ).append( "callLength"     ).append('=').append( callLength      ).append(',')
                .append(" "               ).append( "endCount"       ).append('=').append( endCount        ).append(',')
                .append(" "               ).append( "maxCalls"       ).append('=').append( maxCalls        ).append(',')
                .append(" "               ).append( "minSignalLevel" ).append('=').append( minSignalLevel      ).append(',')
                .append(" "               ).append( "peakFactor"     ).append('=').append( peakFactor      ).append(',')
                .append(" "               ).append( "peakWidth"      ).append('=').append( peakWidth       ).append(',')
                .append(" "               ).append( "peakEndLimit"   ).append('=').append( peakEndLimit    ).append(',')
                .append(" "               ).append( "preCount"       ).append('=').append( preCount        ).append(',')
                .append(" "               ).append( "searchMethod"   ).append('=').append( searchMethod    ).append(',')
                .append(" "               ).append( "startOffset"    ).append('=').append( startOffset     ).append(',')
                .append(" "               ).append( "windowSize"     ).append('=').append( windowSize      )
                .append('}');

        return sb.toString();
    }
}
