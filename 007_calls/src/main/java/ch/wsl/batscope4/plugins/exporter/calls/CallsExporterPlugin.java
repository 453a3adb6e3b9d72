/*
 * Copies the provider, version and description from the plugin descriptor into static fields when
 * the plugin is constructed, and static getters hand them to code such as CallsExporter without
 * needing the plugin instance. Until a constructor runs they stay null, and each later instance
 * overwrites them.
 */
package ch.wsl.batscope4.plugins.exporter.calls;

import ch.wsl.batscope4.api.BatScopePlugin;

import javax.annotation.Nonnull;

import org.pf4j.PluginWrapper;

/**
 * Implementation Title element is the canonical name of the plugin base class
 */
public final class CallsExporterPlugin extends BatScopePlugin {

    private static String description;
    private static String provider;
    private static String version;

    public CallsExporterPlugin(@Nonnull final PluginWrapper wrapper) {
        super(wrapper);

        provider = wrapper.getDescriptor().getProvider();
        version = wrapper.getDescriptor().getVersion();
        description = wrapper.getDescriptor().getPluginDescription();

    }

    public static String getVersion() {
        return version;
    }

    public static String getImplementationTitle() {
        return CallsExporterPlugin.class.getCanonicalName();
    }

    public static String getProvider() {
        return provider;
    }

    public static String getDescription() {
        return description;
    }


    /**
     * Reads the shared static fields, so it shows the most recently constructed plugin's values,
     * or null before any.
     */
    @Override
    public final String toString() {
        return String.format("CallsExporterPlugin{version=%s, provider=%s, description=%s}",
                version,
                provider,
                description
        );
    }


}
