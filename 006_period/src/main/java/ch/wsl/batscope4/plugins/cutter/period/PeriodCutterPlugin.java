package ch.wsl.batscope4.plugins.cutter.period;

import ch.wsl.batscope4.api.BatScopePlugin;

import javax.annotation.Nonnull;

import org.pf4j.PluginWrapper;

/**
 * Plugin providing the period cutting algorithm. It holds the plugin information and the
 * cutter parameters used by its extensions.
 */
public final class PeriodCutterPlugin extends BatScopePlugin
{
    // #####################
    // # FIELDS
    // #####################
    private static CutterParameters cutterParameters;
    /**
     * These fields are static so that extensions, which the plugin framework creates separately,
     * can reach the plugin data. They stay null until the constructor runs.
     */
    private static String description;
    private static String provider;
    private static String version;
    
    // #####################
    // # CONSTRUCTOR
    // #####################
    /**
     * Creates a new instance with the given plugin wrapper context.
     * 
     * @param wrapper The plugin wrapper. Should not be null.
     */
    public PeriodCutterPlugin(@Nonnull PluginWrapper wrapper)
    {
        super(wrapper);

        provider = wrapper.getDescriptor().getProvider();
        version = wrapper.getDescriptor().getVersion();
        description = wrapper.getDescriptor().getPluginDescription();
    }

    // #####################
    // # PUBLIC METHODS
    // #####################
    public static String getVersion()
    {
        return version;
    }
    
    public static String getImplementationTitle()
    {
        return PeriodCutterPlugin.class.getCanonicalName();
    }

    public static String getProvider()
    {
        return provider;
    }

    public static String getDescription()
    {
        return description;
    }

    public static CutterParameters getCutterParameters() {
        // This returns null until start() has run.
        return cutterParameters;
    }

    @Override
    public final void start()
    {
        // The name resolves relative to this package on the classpath. Each start() creates a new
        // instance, and cutters whose init ran earlier keep the previous one.
        cutterParameters = new CutterParameters("period-cutter.properties");
    }

    @Override
    public final String toString()
    {
        return String.format("PeriodCutterPlugin{version=%s, provider=%s, description=%s, cutterParameters=%s}",version,provider,description,cutterParameters);
    }
}
