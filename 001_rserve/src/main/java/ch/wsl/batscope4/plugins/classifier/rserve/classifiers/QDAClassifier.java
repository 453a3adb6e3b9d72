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
 * An implementation of the RClassifier class for QDA.
 * <p>
 * Retrieves classifier properties from file and performs classification process.
 * <p>
 * <tt>QDAClassifier</tt> is an @Extension annotated class, i.e. it is loaded as one of the plugin's extensions.
 */
@Extension
public final class QDAClassifier extends RClassifier {

    /**
     * The empty default remains only when qda.properties cannot be opened or read. If the file is
     * read, pca is either set or init throws.
     */
    private String pca = "";

	private static final String prop_FILE = "qda.properties";
    private static final String pca_PARAM = "pca";

    /**
     * Initializes the parameter of the QDA classifier by reading them from the qda.properties file.
     * <p>
     * The following parameter is extracted:
     * <ul>
     *     <li>pca - the number of principal components to retain in performing the principal component analysis</li>
     * </ul>
     * This parameter is <u>required</u> !
     * </p>
     * Overriden from parent class to perform initialization at the right time for classifier start-up.
     */
    @Override
    public void init() {
        // This resolves against the static RClassifier.modelPath, so RClassifier.start must have
        // completed first.
        try (FileInputStream fin = new FileInputStream(modelPath.resolve(prop_FILE).toFile())) {
            final Properties props = new Properties();
            props.load(fin);

            // The RuntimeException for a missing pca key is not an IOException. It escapes the
            // catch below and aborts init.
            if (requiredProperty(props, pca_PARAM, prop_FILE)) {
                pca = props.getProperty(pca_PARAM);
            }
        } catch (IOException ex) { /* ignore - default values will be used */ }
    }

    /**
     * Checks that a property key exists in the provided {@link Properties} and throws RuntimeException if not.
     * <p>
     * Since this method throws an exception if the property is missing from the {@link Properties} list
     * provided, it will always return a <code>true</code> value. Therefore, if no exception is thrown
     * <code>true</code> is returned, otherwise the execution of the current and all subsequent calls
     * to {@link QDAClassifier#requiredProperty(Properties, String, String)} is halted.
     * <i>Example:</i>
     * <pre>{@code
     *   if (requiredProperty(props, "NeededKey", propsFile)) {
     *     someVar = props.getProperty("NeededKey");
     *   }
     * }</pre>
     * </p>
     * @param Props The properties list against which to compare
     * @param PropName The key name of the property to search for
     * @param PropFile The string name of the file from which the property list was read
     * @return <code>true</code> if property name is found in provided properties list, accounting for
     * the case in which no exception was thrown
     * @throws RuntimeException if the property is not found in the provided properties list,
     * indicating that the property is required
     */
    private static boolean requiredProperty(final Properties Props, final String PropName, final String PropFile) {
        // A key present with an empty value passes this check.
        if (! Props.containsKey(PropName)) {
            throw new RuntimeException("required property '" + PropName + "' not found in " + PropFile);
        }
        return true;
    }

    /**
     * Retrieves the QDA classifier's name for use in BatScope 4
     * @return The QDA classifier's name.
     */
    @Override
    public final String getClassifierName() {
        return "R Quadratic Discriminant Analysis";
    }

    /**
     * Retrieves the classifier's abbreviation for use in BatScope 4
     * @return the abbreviation to be used
     */
    @Override
    public final String getClassifierShortName() {
        return "QDA";
    }

    /**
     * Retrieves the parameters of the classifier, i.e. the number of principal components retained in the PCA.
     * <p>
     * This method is overriden from the interface to make the final classifier parameters available to BatScope 4.
     * </p>
     * @return an unmodifiable, key-value pair {@link Map} that contains the parameters used to configure the QDA classifier
     */
    @Override
    public final Map<String, String> getParameters() {
        final Map<String, String> paramMap = new HashMap<>();
        // The parameter is reported as "nPC", not the file key "pca".
        paramMap.put("nPC", pca);
        return Collections.unmodifiableMap(paramMap);
    }

    /**
     * Performs the Quadratic Discriminant Analysis classification of the sample in the R session, using the
     * performQDA(sample) R function and returns the map of calculated probabilities for each predicted class.
     * <p>
     * The  QDA -related required function and model-generated data must exist in the model source directory.
     * </p>
     * @param rSession The AutoCloseabe R session that will be used
     * @return A {@link Map} containing key-value pairs. The keys represent the names of the classes predicted.
     * The values represent the probabilities for each class.
     */
    @Override
    Map<String, Double> performRClassification(final RSession rSession) {
        // The raw Map.class result is returned unchecked. Its keys must suit the underscore split
        // in RClassifier.classify.
        return rSession.evalAndGet("performQDA(sample)", Map.class);
    }

}
