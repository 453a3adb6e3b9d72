package ch.wsl.batscope4.api.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;

/**
 * Stands in for the host's platform utilities: the settings folder, the generic settings and
 * work on the JavaFX thread.
 * <p>
 * The settings folder is named by the system property batscope.settings (default: the folder
 * "settings" in the working directory). It holds a class's overriding properties file
 * (canonical class name + ".properties"), a package's override files (package name + "." +
 * file name) and the generic settings (generic.properties).
 * </p>
 */
public final class PlatformUtils {

    public enum GenericProperties {
        AudioReadMinDataSamples, MinConfidence
    }

    /**
     * The classifiers' default minimum confidence: every probability is kept.
     */
    public static final double minConfidence = 0.0;

    private static final String GENERIC_FILE = "generic.properties";

    private static boolean fxStarted = false;

    private PlatformUtils() {
    }

    private static Path settingsFolder() {
        return Paths.get(System.getProperty("batscope.settings", "settings"));
    }

    /**
     * The overriding properties file of a class.
     */
    public static String getPropertiesFile(String canonicalName, String simpleName) {
        return settingsFolder().resolve(canonicalName + ".properties").toString();
    }

    /**
     * The prefix of a package's override files: the folder and the package name with a dot.
     */
    public static String getPackagePrefix(String canonicalName, String simpleName) {
        return settingsFolder().resolve(canonicalName.substring(0, canonicalName.length() - simpleName.length())).toString();
    }

    /**
     * A value of the generic settings, or null where it is not set.
     */
    public static String getGenericProperty(GenericProperties property) {
        try (FileInputStream in = new FileInputStream(settingsFolder().resolve(GENERIC_FILE).toFile())) {
            final Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(property.name());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A CPU limit no higher than this machine's processors.
     */
    public static int validateCPULimit(int limit) {
        return Math.min(limit, Runtime.getRuntime().availableProcessors());
    }

    public static void runOnFxApplicationThreadAndWait(Runnable work) {
        runOnFxApplicationThreadWithResult(() -> {
            work.run();
            return null;
        });
    }

    /**
     * Runs the work on the JavaFX thread, starting the toolkit where it isn't running, and waits
     * for its result.
     */
    public static <T> T runOnFxApplicationThreadWithResult(Callable<T> work) {
        startFx();
        if (Platform.isFxApplicationThread()) {
            try {
                return work.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        final CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    private static synchronized void startFx() {
        if (!fxStarted) {
            try {
                Platform.startup(() -> { });
            } catch (IllegalStateException alreadyRunning) {
                // the toolkit runs already
            }
            Platform.setImplicitExit(false);
            fxStarted = true;
        }
    }
}
