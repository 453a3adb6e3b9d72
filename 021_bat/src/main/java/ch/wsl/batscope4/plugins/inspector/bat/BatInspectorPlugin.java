/*
 * Plugin entry point that stores its descriptor's provider, version and description, and loads the
 * inspector settings when it starts. All of these sit in static fields that BatInspector reads
 * through the static getters.
 */
package ch.wsl.batscope4.plugins.inspector.bat;

import ch.wsl.batscope4.api.BatScopePlugin;

import org.pf4j.PluginWrapper;

public final class BatInspectorPlugin extends BatScopePlugin {

    /**
     * Static and replaced on each start. Getters return null before the constructor or start has
     * run, and inspectors that already called init keep the older instance.
     */
    private static InspectorParameters inspectorParameters;
    private static String version;
    private static String provider;
    private static String description;

    public BatInspectorPlugin(PluginWrapper wrapper) {
        super(wrapper);
        provider = wrapper.getDescriptor().getProvider();
        version = wrapper.getDescriptor().getVersion();
        description = wrapper.getDescriptor().getPluginDescription();
    }

    public static String getVersion() {
        return version;
    }

    public static String getImplementationTitle() {
        return BatInspectorPlugin.class.getCanonicalName();
    }

    public static String getProvider() {
        return provider;
    }

    public static String getDescription() {
        return description;
    }

    public static InspectorParameters getParameters() {
        return inspectorParameters;
    }

    @Override
    public final void start() {
        // Loads the bundled resource and then any external override file. Load errors are logged
        // there, and the fields then keep their built-in values.
        inspectorParameters = new InspectorParameters("inspector.bat.properties");
    }

    @Override
    public final String toString() {
        return String.format("BatInspectorPlugin{version=%s, provider=%s, description=%s, inspectorParameters=%s}",
                version, provider, description, inspectorParameters);
    }
}
