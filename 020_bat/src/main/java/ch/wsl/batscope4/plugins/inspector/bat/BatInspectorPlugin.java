package ch.wsl.batscope4.plugins.inspector.bat;

import ch.wsl.batscope4.api.BatScopePlugin;

import org.pf4j.PluginWrapper;

/**
 * A plugin which provides implementation of the {@link ch.wsl.batscope4.api.inspect.Inspector} Service.
 */
public final class BatInspectorPlugin extends BatScopePlugin {
    /**
     * These fields are static, so the most recently constructed or started instance defines what
     * every caller sees.
     */
    private static String provider;
    private static String description;
    private static String version;
    private static InspectorParameters inspectorParameters;

    /**
     * Constructor to be used by plugin manager for plugin instantiation. Your plugins have to provide constructor with
     * this exact signature to be successfully loaded by manager.
     *
     * @param wrapper data structure representing this plugin
     */
    public BatInspectorPlugin(final PluginWrapper wrapper) {
        super(wrapper);
        // take plugin information from the descriptor
        provider = wrapper.getDescriptor().getProvider();
        version = wrapper.getDescriptor().getVersion();
        description = wrapper.getDescriptor().getPluginDescription();
    }

    /**
     * Returns plugin version.
     *
     * @return plugin version
     */
    public static String getVersion() {
        return version;
    }

    /**
     * Returns implementation specific attribute holding a string uniquely identifying this API implementation.
     *
     * @return string identifying implementation
     */
    public static String getImplementationTitle() {
        return BatInspectorPlugin.class.getCanonicalName();
    }

    /**
     * Returns the provider of this plugin as given in the plugin descriptor.
     *
     * @return provider of the plugin
     */
    public static String getProvider() {
        return provider;
    }

    /**
     * Returns a description of this plugin.
     *
     * @return description of this plugin
     */
    public static String getDescription() {
        return description;
    }

    /**
     * Returns the parameters of this plugin. Be aware, the returned reference will still be the
     * active and well mutable parameters object.
     *
     * @return reference to the parameters object used under the hood
     */
    public static InspectorParameters getParameters() {
        return inspectorParameters;
    }

    @Override
    public final void start() {
        // Each start() creates a new object, and inspectors initialised earlier keep the old one.
        inspectorParameters = new InspectorParameters("bat-inspector.properties");
    }

    @Override
    public final String toString() {
        return String.format("BatInspectorPlugin{version=%s, provider=%s, description=%s, inspectorParameters=%s}"
                , version, provider, description, inspectorParameters
        );
    }
}
