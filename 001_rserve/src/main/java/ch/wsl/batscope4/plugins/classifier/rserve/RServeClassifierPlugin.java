package ch.wsl.batscope4.plugins.classifier.rserve;

import ch.wsl.batscope4.api.BatScopePlugin;
import ch.wsl.batscope4.api.util.PlatformUtils;
import ch.wsl.batscope4.plugins.classifier.rserve.classifiers.RClassifier;

import java.io.FileInputStream;
import java.util.Properties;

import org.pf4j.PluginWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BatScope plugin that runs the R-based classifiers through Rserve.
 * <p>
 * {@link #start()} sets up the R classifier service and {@link #stop()} releases it.
 * </p>
 */
public class RServeClassifierPlugin extends BatScopePlugin {

    private static final Logger logger = LoggerFactory.getLogger(RServeClassifierPlugin.class);
    /**
     * These fields are static and every constructor call overwrites them. RClassifier reads them
     * through the static getters for its author and version, so they stay null until a plugin
     * instance has been constructed.
     */
    private static String description;
    private static String provider;
    private static String version;
    /**
     * Integer division by two, rounded down: 8 processors give 4 and 5 give 2. This applies only
     * when no positive maxcpu override is read below.
     */
    private Integer useClassifierCPU = Runtime.getRuntime().availableProcessors() / 2;
    private long maxInitialWaitTime = 100L;

    private static final String maxCPU_PARAM = "maxcpu";
    private static final String maxInitialWaitTime_PARAM = "maxtime.initial.wait";

    /**
     * Creates a new RServeClassifierPlugin instance. Do not use directly !
     * <p>
     * Retrieves the classifier version, provider and description from plugin wrapper and sets
     * the instance variables accordingly. Checks if the plugin's properties file for overriding
     * of default values is set up and extracts them if so, i.e. the maximum number of CPUs available
     * to the classifier and the maximum time (in milliseconds) to wait for Rserve initialization to complete.
     * If no such properties file is found, or it does not contain these properties,
     * the default values are used.
     * @param wrapper The associated plugin wrapper
     */
    public RServeClassifierPlugin(final PluginWrapper wrapper) {
        super(wrapper);
        provider = wrapper.getDescriptor().getProvider();
        version = wrapper.getDescriptor().getVersion();
        description = wrapper.getDescriptor().getPluginDescription();
        // The path of the overriding properties file is built from this class's canonical and
        // simple names. If opening it fails, the outer catch keeps all defaults.
        final String overridingFile = PlatformUtils.getPropertiesFile(this.getClass().getCanonicalName(), this.getClass().getSimpleName());
        try (final FileInputStream fin = new FileInputStream(overridingFile)) {
            final Properties plProperties = new Properties();
            plProperties.load(fin);

            if (plProperties.containsKey(maxCPU_PARAM)) {
                try {
                    // A limit of 0 or below from validation, or a non-numeric value, keeps the
                    // default.
                    final int limit = PlatformUtils.validateCPULimit(Integer.parseInt(plProperties.getProperty(maxCPU_PARAM)));
                    if (limit > 0) {
                        useClassifierCPU = limit;
                    }
                } catch (NoSuchMethodError | NumberFormatException nsme) {
                    // keep the default CPU limit
                }
            }
            if (plProperties.containsKey(maxInitialWaitTime_PARAM)) {
                // A non-numeric value also ends in the outer catch, so the log line below is
                // skipped.
                final long value = Long.parseLong(plProperties.getProperty(maxInitialWaitTime_PARAM));
                // Zero or negative wait times are ignored and the 100 ms default stays.
                if (value > 0L) {
                    maxInitialWaitTime = value;
                }
            }
            // This is logged only when the whole file was read and parsed without an exception.
            logger.info(toString());
        } catch (Exception iae) {
            // missing or invalid file: defaults are kept
        }
    }

    /**
     * Retrieves the classifier plugin version
     * @return The version defined in the plugin wrapper
     */
    public static String getVersion() {
        return version;
    }

    /**
     * Get the cannonical implementation title of the classifier plugin
     * @return The cannonical name of the {@link RServeClassifierPlugin} class
     */
    public static String getImplementationTitle() {
        return RServeClassifierPlugin.class.getCanonicalName();
    }

    /**
     * Get the provider of the classifier plugin
     * @return The provider as defined in the plugin wrapper
     */
    public static String getProvider() {
        return provider;
    }

    /**
     * Starts the classifier, invoking the {@link RClassifier#start(Path, Integer, Long)}
     * method with the model path of the plugin and the maximum number of CPUs to be used,
     * as defined by the (configurable) property {@link RServeClassifierPlugin#useClassifierCPU},
     * as well as the maximum time (in milliseconds) to wait for Rserve initialization to complete,
     * as defined by the (configurable) property {@link RServeClassifierPlugin#maxInitialWaitTime}.
     */
    public void start() {
        // This must run before any classifier's init, because init resolves its properties file
        // against RClassifier.modelPath, which start sets.
        RClassifier.start(getModelPath(), useClassifierCPU, maxInitialWaitTime);
    }

    /**
     * Stops the classifier by invoking the {@link RClassifier#stop()} method.
     */
    public void stop() {
        RClassifier.stop();
    }

    /**
     * Converts the {@link RServeClassifierPlugin} into a string representation
     * @return A string containing the classifier the version, provider and description
     */
    @Override
    public final String toString() {
        return String.format("RServeClassifierPlugin{version=%s, provider=%s, description=%s}", version, provider, description);
    }

}
