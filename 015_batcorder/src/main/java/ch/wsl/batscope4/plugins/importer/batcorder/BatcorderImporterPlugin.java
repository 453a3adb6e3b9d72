/*
 * Plugin entry point for the Batcorder importer. Its constructor copies the provider, version and
 * description from the plugin descriptor into static fields, which the importer reads for its own
 * metadata.
 */
package ch.wsl.batscope4.plugins.importer.batcorder;

import ch.wsl.batscope4.api.BatScopePlugin;

import org.pf4j.PluginWrapper;

public class BatcorderImporterPlugin extends BatScopePlugin {

    private static String description = null;
    private static String provider = null;
    private static String version = null;

    /**
     * The static getters return null until the plugin manager has constructed this class. A second
     * construction overwrites the values.
     */
    public BatcorderImporterPlugin(PluginWrapper wrapper) {
        super(wrapper);

        provider = wrapper.getDescriptor().getProvider();
        version = wrapper.getDescriptor().getVersion();

        description = wrapper.getDescriptor().getPluginDescription();
    }

    public static String getImplementationTitle() {
        return BatcorderImporterPlugin.class.getCanonicalName();
    }

    public static String getVersion() {
        return version;
    }

    public static String getProvider() {
        return provider;
    }

    public static String getDescription() {
        return description;
    }



}
