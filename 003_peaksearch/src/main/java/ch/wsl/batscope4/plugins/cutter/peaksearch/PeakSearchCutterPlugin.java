/*
 * Holds plugin-wide state in static fields that the cutter reads. The constructor copies the
 * provider, version and description from the plugin descriptor. start loads the cutter parameters
 * from a properties resource. Because the fields are static, each new instance overwrites them,
 * and getCutterParameters returns null until start has run.
 */
package ch.wsl.batscope4.plugins.cutter.peaksearch;

import ch.wsl.batscope4.api.BatScopePlugin;

import org.pf4j.PluginWrapper;

public final class PeakSearchCutterPlugin extends BatScopePlugin {

  private static String version;
  private static String provider;
  private static String description;
  private static CutterParameters cutterParameters;

  public PeakSearchCutterPlugin(PluginWrapper wrapper) {
    super(wrapper);
    provider = wrapper.getDescriptor().getProvider();
    version = wrapper.getDescriptor().getVersion();
    description = wrapper.getDescriptor().getPluginDescription();
  }

  public static String getVersion() {
    return version;
  }

  public static String getImplementationTitle() {
    return PeakSearchCutterPlugin.class.getCanonicalName();
  }

  public static String getProvider() {
    return provider;
  }

  public static String getDescription() {
    return description;
  }

  public static CutterParameters getCutterParameters() {
    return cutterParameters;
  }

  @Override
  public final void start() {
    // Each call to start builds a new parameter object, and only cutters whose init runs
    // afterwards see it.
    cutterParameters = new CutterParameters("peaksearch-cutter.properties");
  }

  @Override
  public final String toString() {
    return String.format("PeakSearchCutterPlugin{version=%s, provider=%s, description=%s, cutterParameters=%s}", version, provider, description, cutterParameters);
  }
}
