/*
 * Plugin entry class that copies provider, version and description from the PF4J descriptor into
 * static fields. The importer reads them through static getters without holding the instance.
 */
package ch.wsl.batscope4.plugins.importer.batlogger;

import ch.wsl.batscope4.api.BatScopePlugin;

import javax.annotation.Nonnull;

import org.pf4j.PluginWrapper;

public final class BatloggerImporterPlugin extends BatScopePlugin {

    private static String provider;
    private static String version;
    private static String description;

    /**
     * Until this constructor has run, the static getters return null, and each new instance
     * overwrites the shared values.
     */
    public BatloggerImporterPlugin(@Nonnull final PluginWrapper wrapper) {
        super(wrapper);
        provider = wrapper.getDescriptor().getProvider();
        version = wrapper.getDescriptor().getVersion();
        description = wrapper.getDescriptor().getPluginDescription();
    }

    public static String getVersion() {
        return version;
    }

    public static String getImplementationTitle() {
        return BatloggerImporterPlugin.class.getCanonicalName();
    }

    public static String getProvider() {
        return provider;
    }

    public static String getDescription() {
        return description;
    }

    @Override
    public final String toString() {
        return String.format("BatloggerImporterPlugin{version=%s, provider=%s, description=%s}", version, provider, description);
    }
}
