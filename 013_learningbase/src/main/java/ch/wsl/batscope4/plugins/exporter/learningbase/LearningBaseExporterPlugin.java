/*
 * Plugin entry point that copies provider, version and description from its PF4J descriptor into
 * static fields, so exporter classes can read them through static getters without holding a plugin
 * reference. The fields stay null until an instance is built, and each new instance overwrites
 * them.
 */
package ch.wsl.batscope4.plugins.exporter.learningbase;

import ch.wsl.batscope4.api.BatScopePlugin;

import javax.annotation.Nonnull;

import org.pf4j.PluginWrapper;

public final class LearningBaseExporterPlugin extends BatScopePlugin {
    private static String description;
    private static String provider;
    private static String version;

    public LearningBaseExporterPlugin(@Nonnull PluginWrapper pluginWrapper)
    {
        super(pluginWrapper);
        provider = pluginWrapper.getDescriptor().getProvider();
        version = pluginWrapper.getDescriptor().getVersion();
        description = pluginWrapper.getDescriptor().getPluginDescription();
    }

    public static String getVersion() {
        return version;
    }

    public static String getImplementationTitle() {
        // Derived from the class itself, so unlike the other getters it does not depend on a
        // constructed plugin.
        return LearningBaseExporterPlugin.class.getCanonicalName();
    }

    public static String getProvider() {
        return provider;
    }

    public static String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Reads the static fields, so it shows the most recently constructed plugin's values.
        return String.format("LearningBaseExportPlugin{version=%s, provider=%s, description=%s}", version, provider, description);
    }
}
