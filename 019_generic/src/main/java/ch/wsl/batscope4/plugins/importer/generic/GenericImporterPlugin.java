/*
 * Plugin entry point that copies the provider, version and description from the descriptor into
 * static fields when the plugin framework constructs it, so GenericImporter can report them
 * through static getters. Until the constructor runs, all three getters return null.
 */
package ch.wsl.batscope4.plugins.importer.generic;

import ch.wsl.batscope4.api.BatScopePlugin;

import org.pf4j.PluginWrapper;

/**
 * Generic importer plugin for BatScope 4
 */
public class GenericImporterPlugin extends BatScopePlugin {

    private static String description = null;
    private static String provider = null;
    private static String version = null;

    public GenericImporterPlugin(PluginWrapper wrapper) {
        super(wrapper);
        // Each construction overwrites these shared static fields.
        provider = wrapper.getDescriptor().getProvider();
        version = wrapper.getDescriptor().getVersion();
        description = wrapper.getDescriptor().getPluginDescription();
    }

    // The canonical class name serves as implementation title
    public static String getImplementationTitle() {
        return GenericImporterPlugin.class.getCanonicalName();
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
