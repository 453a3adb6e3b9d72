/*
 * Plugin entry point that stores the descriptor's provider, version and description in static
 * fields, and loads the cutter parameters when started. PeriodCutter.init and its getters read
 * these statics, so every cutter sees the values of the most recently created or started plugin
 * instance.
 */
package ch.wsl.batscope4.plugins.cutter.period;

import ch.wsl.batscope4.api.BatScopePlugin;

import javax.annotation.Nonnull;

import org.pf4j.PluginWrapper;

public final class PeriodCutterPlugin extends BatScopePlugin {

    private static String version;
    private static String provider;
    private static String description;

    /**
     * Null until start runs, so start must come before PeriodCutter.init.
     */
    private static CutterParameters cutterParameters;

    public PeriodCutterPlugin(@Nonnull PluginWrapper wrapper) {
        super(wrapper);
        provider = wrapper.getDescriptor().getProvider();
        version = wrapper.getDescriptor().getVersion();
        description = wrapper.getDescriptor().getPluginDescription();
    }

    public static String getVersion() {
        return version;
    }

    public static String getImplementationTitle() {
        return PeriodCutterPlugin.class.getCanonicalName();
    }

    public static String getProvider() {
        return provider;
    }

    public static String getDescription() {
        return description;
    }

    public static CutterParameters getCutterParameters() {
        return cutterParameters;
    }

    @Override
    public final void start() {
        // Builds a new instance on each start; cutters already initialised keep the reference they
        // read earlier.
        cutterParameters = new CutterParameters("cutter.period.properties");
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public final String toString() {
        return String.format(
                "PeriodCutterPlugin{version=%s, provider=%s, description=%s, cutterParameters=%s}",
                version,
                provider,
                description,
                cutterParameters);
    }

}
