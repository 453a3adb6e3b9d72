/*
 * Entry point of the plugin that copies provider, version and description from its PF4J descriptor
 * into static fields, so that static getters can expose them to the exporter without needing an
 * instance. The fields stay null until a plugin object has been constructed, and each new
 * construction overwrites them.
 */
package ch.wsl.batscope4.plugins.exporter.earth;

import ch.wsl.batscope4.api.BatScopePlugin;

import org.pf4j.PluginWrapper;

public final class EarthExporterPlugin extends BatScopePlugin {
    private static String description;
    private static String provider;
    private static String version;

    public EarthExporterPlugin(PluginWrapper wrapper) {
        super(wrapper);
        provider = wrapper.getDescriptor().getProvider();
        version = wrapper.getDescriptor().getVersion();
        description = wrapper.getDescriptor().getPluginDescription();
    }

    public static String getVersion() {
        return version;
    }

    /**
     * Unlike the other getters, this comes from the class itself and not from the descriptor.
     */
    public static String getImplementationTitle() {
        return EarthExporterPlugin.class.getCanonicalName();
    }

    public static String getProvider() {
        return provider;
    }

    public static String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return String.format("EarthExporterPlugin{" +
                "version=%s, " +
                "provider=%s, " +
                "description=%s" +
                "}",
            version, provider, description
        );
    }
}
