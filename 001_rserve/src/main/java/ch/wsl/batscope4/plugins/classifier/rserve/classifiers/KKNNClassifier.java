package ch.wsl.batscope4.plugins.classifier.rserve.classifiers;

import ch.wsl.batscope4.lib.rserve.RSession;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.pf4j.Extension;

/**
 * An implementation of the RClassifier class for Weighted KNN.
 * <p>
 * Retrieves classifier properties from file and performs classification process.
 * <p>
 * <tt>KKNNClassifier</tt> is an @Extension annotated class, i.e. it is loaded as one of the plugin's extensions.
 */
@Extension
public final class KKNNClassifier extends RClassifier {
    /**
     * These defaults survive only if kknn.properties cannot be opened or read.
     */
    private String distance = "1";
    private String k = "7";
    private String kernel = "gaussian";

    private static final String distance_PARAM = "distance";
    private static final String k_PARAM = "k";
    private static final String kernel_PARAM = "kernel";
    private static final String prop_FILE = "kknn.properties";

    /**
     * Initializes the parameters of the Weighted k-NN classifier by reading them from the kknn.properties file.
     * <p>
     * The following properties are extracted:
     * <ul>
     *     <li>k - the number of k nearest neighbors (defaults to 7)</li>
     *     <li>distance - the distance type (defaults to 1)</li>
     *     <li>kernel - the kernel type (defaults to "gaussian")</li>
     * </ul>
     * </p>
     * Overriden from parent class to perform initialization at the right time for classifier start-up.
     */
    @Override
    public void init() {
        // modelPath is the static path set by RClassifier.start. Calling init before start leaves
        // it null.
        try (FileInputStream fin = new FileInputStream(modelPath.resolve(prop_FILE).toFile())) {
            final Properties props = new Properties();
            props.load(fin);

            // An absent key keeps its default.
            k = props.getProperty(k_PARAM, k);

            distance = props.getProperty(distance_PARAM, distance);

            kernel = props.getProperty(kernel_PARAM, kernel);

        } catch (IOException ex) { /* ignore - default values will be used */ }
    }

    /**
     * Retrieves the Weighted k-NN classifier's name for use in BatScope 4
     * @return The Weighted k-NN classifier's name.
     */
    @Override
    public final String getClassifierName() {
        return "R Weighted k-Nearest Neighbors";
    }

    /**
     * Retrieves the classifier's abbreviation for use in BatScope 4
     * @return the abbreviation to be used
     */
    @Override
    public final String getClassifierShortName() {
        return "rKKNN";
    }

    /**
     * Retrieves the parameters of the classifier, i.e. k, distance and kernel type.
     * <p>
     * This method is overriden from the interface to make the final classifier parameters available to BatScope 4.
     * </p>
     * @return an unmodifiable, key-value pair {@link Map} that contains the parameters used to configure the Weighted k-NN classifier
     */
    @Override
    public final Map<String, String> getParameters() {
        // HashMap gives no fixed iteration order for the three parameters.
        final Map<String, String> paramMap = new HashMap<>();
        paramMap.put(k_PARAM, k);
        paramMap.put(distance_PARAM, distance);
        paramMap.put(kernel_PARAM, kernel);
        return Collections.unmodifiableMap(paramMap);
    }

    /**
     * Performs the Weighted k Nearest Neighbors classification of the sample in the R session, using the
     * performKKNN(sample) R function and returns the map of calculated probabilities for each predicted class.
     * <p>
     * The KKNN-related required function and model-generated data must exist in the model source directory.
     * </p>
     * @param rSession The AutoCloseabe R session that will be used
     * @return A {@link Map} containing key-value pairs. The keys represent the names of the classes predicted.
     * The values represent the probabilities for each class.
     */
    @Override
    Map<String, Double> performRClassification(final RSession rSession) {
        // The raw Map.class result is returned unchecked as Map<String, Double>. classify expects
        // each key to contain an underscore before the direction part and each value to be a
        // Double.
        return rSession.evalAndGet("performKKNN(sample)", Map.class);
    }

}
