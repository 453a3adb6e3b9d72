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
 * An implementation of the RClassifier class for KNN.
 * <p>
 * Retrieves classifier properties from file and performs classification process.
 * <p>
 * <tt>KNNClassifier</tt> is an @Extension annotated class, i.e. it is loaded as one of the plugin's extensions.
 */
@Extension
public final class KNNClassifier extends RClassifier {

    /**
     * The default "7" is kept only when knn.properties cannot be opened or read.
     */
    private String k = "7";

    private static final String k_PARAM = "k";
    private static final String prop_FILE = "knn.properties";

    /**
     * Initializes the parameters of the KNN classifier by reading them from the knn.properties file.
     * <p>
     * The following parameter is extracted:
     * <ul>
     *     <li>k - the number of k neighbors (defaults to 7)</li>
     * </ul>
     * </p>
     * Overriden from parent class to perform initialization at the right time for classifier start-up.
     */
    @Override
    public void init() {
        // This resolves against the static RClassifier.modelPath, so RClassifier.start must have
        // run first.
        try (FileInputStream fin = new FileInputStream(modelPath.resolve(prop_FILE).toFile())) {
            final Properties props = new Properties();
            props.load(fin);

            // An absent k keeps the default "7".
            k = props.getProperty(k_PARAM, k);

        } catch (IOException ex) { /* ignore - default values will be used */ }
    }

    /**
     * Retrieves the KNN classifier's name for use in BatScope 4
     * @return The KNN classifier's name.
     */
    @Override
    public final String getClassifierName() {
        return "R k-Nearest Neighbors";
    }

    /**
     * Retrieves the classifier's abbreviation for use in BatScope 4
     * @return the abbreviation to be used
     */
    @Override
    public final String getClassifierShortName() {
        return "KNN";
    }

    /**
     * Retrieves the parameters of the classifier, i.e. k, the number of neighbors.
     * <p>
     * This method is overriden from the interface to make the final classifier parameters available to BatScope 4.
     * </p>
     * @return an unmodifiable, key-value pair {@link Map} that contains the parameters used to configure the KNN classifier
     */
    @Override
    public final Map<String, String> getParameters() {
        final Map<String, String> paramMap = new HashMap<>();
        // The reported value is whatever init left in k: "7", the file's value, or null.
        paramMap.put(k_PARAM, k);
        return Collections.unmodifiableMap(paramMap);
    }

    /**
     * Performs the k Nearest Neighbors classification of the sample in the R session, using the
     * performKNN(sample) R function and returns the map of calculated probabilities for each predicted class.
     * <p>
     * The KNN-related required function and model-generated data must exist in the model source directory.
     * </p>
     * @param rSession The AutoCloseabe R session that will be used
     * @return A {@link Map} containing key-value pairs. The keys represent the names of the classes predicted.
     * The values represent the probabilities for each class.
     */
    @Override
    Map<String, Double> performRClassification(final RSession rSession) {
        // The raw Map.class result is returned unchecked. classify splits each key at its last
        // underscore into species and direction, and a key without one makes classify fail.
        return rSession.evalAndGet("performKNN(sample)", Map.class);
    }

}
