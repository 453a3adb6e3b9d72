/*
 * Copies the provider, version and description from the plugin descriptor into static fields when
 * the plugin is constructed. Classes without a PluginWrapper, such as the exporter, can then read
 * them through static getters. They stay null until construction, and a later instance overwrites
 * them.
 */
package ch.wsl.batscope4.plugins.exporter.cscf;

import ch.wsl.batscope4.api.BatScopePlugin;

import org.pf4j.PluginWrapper;

public final class CscfExporterPlugin extends BatScopePlugin {

	private static String version;
	private static String provider;
	private static String description;

	public CscfExporterPlugin(PluginWrapper wrapper) {
		super(wrapper);
		provider = wrapper.getDescriptor().getProvider();
		version = wrapper.getDescriptor().getVersion();
		description = wrapper.getDescriptor().getPluginDescription();
	}

	public static String getVersion() {
		return version;
	}

	/**
	 * Returns the class name, not a value from the descriptor.
	 */
	public static String getImplementationTitle() {
		return CscfExporterPlugin.class.getCanonicalName();
	}

	public static String getProvider() {
		return provider;
	}

	public static String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return String.format("CscfExportPlugin{version=%s, provider=%s, description=%s}", version, provider, description);
	}
}
