package ch.wsl.batscope4.plugins.cutter.peaksearch;

import ch.wsl.batscope4.api.BatScopePlugin;

import org.pf4j.PluginWrapper;

/**
 * The peak search cutter plugin.
 */
public final class PeakSearchCutterPlugin extends BatScopePlugin
{
    //
// Class members
//

    /**
     * The cutter parameters.
     */
    private static CutterParameters cutterParameters;

    /**
     * The cutter version.
     */
    private static String version;

    /**
     * The vendor name.
     */
    private static String provider;

    /**
     * The cutter description.
     */
    private static String description;

    //
// Constructor
//
    public PeakSearchCutterPlugin(PluginWrapper wrapper)
    {
        // Must come first; the descriptor is read from the wrapper afterwards.
        super(wrapper);

        // Static fields are set from the instance constructor, so the most recently constructed
        // plugin determines the values the static getters return.
        provider    = wrapper.getDescriptor().getProvider();
        version     = wrapper.getDescriptor().getVersion();
        description = wrapper.getDescriptor().getPluginDescription();
    }

    //
// Class methods
//

    public static String getVersion()
    {
        return version;
    }

    public static String getImplementationTitle()
    {
        return PeakSearchCutterPlugin.class.getCanonicalName();
    }

    public static String getProvider()
    {
        return provider;
    }

    public static String getDescription()
    {
        return description;
    }

    /**
     * Null until start() has run. A cutter keeps the object it received in init even if start()
     * later builds a new one.
     */
    public static CutterParameters getCutterParameters()
    {
        return cutterParameters;
    }

    //
// Interface BatScopePlugin
//

    @Override
    public final void start()
    {
        // The resource name has no leading slash, so it resolves relative to the CutterParameters
        // package. The parameters are rebuilt on every start.
        cutterParameters = new CutterParameters("cutter.peaksearch.properties");
    }

    //
// interface Object
//
    /**
     * Returns a string representation of the plugin.
     * @return a string representation of the plugin.
     */
    @Override
    public final String toString()
    {
        return String.format("PeakSearchCutterPlugin{version=%s, provider=%s, description=%s, cutterParameters=%s}",
                             version, provider, description, cutterParameters);
    }
}
