/*
 * Plugin entry point that shares its descriptor data and model location with the classifier
 * through static state. The constructor copies provider, version and description from the plugin
 * descriptor into static fields. SVMClassifier reads those fields back through the static getters.
 * start() passes the model path to SVMClassifier, and this must happen before any classifier's
 * init() runs.
 */
package ch.wsl.batscope4.plugins.classifier.svm;

import ch.wsl.batscope4.api.BatScopePlugin;
import ch.wsl.batscope4.plugins.classifier.svm.classifiers.SVMClassifier;

import org.pf4j.PluginWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SVMClassifierPlugin extends BatScopePlugin {
    private static final Logger logger =  LoggerFactory.getLogger(SVMClassifierPlugin.class);

	/**
	 * These static fields are shared by every instance, so they hold the descriptor values of
	 * whichever plugin object was constructed last.
	 */
	private static String description;
    private static String provider;
    private static String version;

    public SVMClassifierPlugin(PluginWrapper wrapper) {
        super(wrapper);
        SVMClassifierPlugin.provider = wrapper.getDescriptor().getProvider();
        SVMClassifierPlugin.version = wrapper.getDescriptor().getVersion();
        SVMClassifierPlugin.description = wrapper.getDescriptor().getPluginDescription();
    }

    public static String getDescription() {
        return description;
    }

    public static String getProvider() {
        return provider;
    }

    public static String getVersion() {
        return version;
    }
    
    public static String getImplementationTitle() {return SVMClassifierPlugin.class.getCanonicalName();}

    @Override
    public void start() {
        // SVMClassifier.init() resolves all of its files against this static path, so init() fails
        // on a null path if it runs before start().
        SVMClassifier.modelPath = getModelPath();
    }

    @Override
    public void stop() {

    }

    @Override
    public final String toString() {
        return "SVMClassifier"+ "{version=" + version + ", provider=" + provider + ", description=" + description + '}';
    }
}
