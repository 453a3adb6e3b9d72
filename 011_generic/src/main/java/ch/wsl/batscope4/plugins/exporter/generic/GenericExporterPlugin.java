/*
 * Plugin entry point: when it is constructed, it copies provider, version and description from the
 * plugin descriptor into static fields, so that exporters can report them through static getters.
 */
package ch.wsl.batscope4.plugins.exporter.generic;

import ch.wsl.batscope4.api.BatScopePlugin;

import org.pf4j.PluginWrapper;

public final class GenericExporterPlugin extends BatScopePlugin {

  private static String description;
  private static String provider;
  private static String version;

  /**
   * Each construction overwrites the shared static fields; until the first construction, every
   * getter except getImplementationTitle returns null.
   */
  public GenericExporterPlugin(PluginWrapper wrapper) {
    super(wrapper);
    provider = wrapper.getDescriptor().getProvider();
    version = wrapper.getDescriptor().getVersion();
    description = wrapper.getDescriptor().getPluginDescription();
  }

  public static String getVersion() {
    return version;
  }

  public static String getImplementationTitle() {
    return GenericExporterPlugin.class.getCanonicalName();
  }

  public static String getProvider() {
    return provider;
  }

  public static String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return String.format("GenericExporterPlugin{version=%s, provider=%s, description=%s}", version, provider, description);
  }
}
