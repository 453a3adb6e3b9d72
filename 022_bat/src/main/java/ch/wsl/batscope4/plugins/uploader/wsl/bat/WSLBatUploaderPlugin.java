/*
 * pf4j constructs this plugin class with a wrapper, and the constructor copies the descriptor's
 * provider, version and description into static fields that the static getters and toString
 * return.
 */
package ch.wsl.batscope4.plugins.uploader.wsl.bat;

import ch.wsl.batscope4.api.BatScopePlugin;

import org.pf4j.PluginWrapper;

/**
 * Descriptor values are copied into static fields so the uploaders' getters can reach them. They
 * stay null until this constructor has run.
 */
public final class WSLBatUploaderPlugin extends BatScopePlugin {

    private static String description;
    private static String provider;
    private static String version;

    /**
     * Each construction overwrites the static fields, so the most recently created instance's
     * descriptor wins.
     */
    public WSLBatUploaderPlugin(PluginWrapper wrapper) {
        super(wrapper);
        provider = wrapper.getDescriptor().getProvider();
        version = wrapper.getDescriptor().getVersion();
        description = wrapper.getDescriptor().getPluginDescription();
    }

    public static String getVersion() {
        return version;
    }

    public static String getImplementationTitle() {
        // Unlike the other getters, this one does not depend on the constructor having run and is
        // never null.
        return WSLBatUploaderPlugin.class.getCanonicalName();
    }

    public static String getProvider() {
        return provider;
    }

    public static String getDescription() {
        return description;
    }

    @Override
    public final String toString() {
        return String.format("WSLBatUploaderPlugin{version=%s, provider=%s, description=%s}", version, provider, description);
    }
}
