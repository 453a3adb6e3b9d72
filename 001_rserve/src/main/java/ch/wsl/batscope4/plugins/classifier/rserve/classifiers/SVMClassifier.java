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
 * An implementation of the RClassifier class for SVM.
 * <p>
 * Retrieves classifier properties from file and performs classification process.
 * <p>
 * <tt>SVMClassifier</tt> is an @Extension annotated class, i.e. it is loaded as one of the plugin's extensions.
 */
@Extension
public final class SVMClassifier extends RClassifier {

    /**
     * The empty defaults remain only when svm.properties cannot be opened or read.
     */
    private String cost = "";
    private String gamma = "";

    private static final String cost_PARAM = "cost";
    private static final String gamma_PARAM = "gamma";
    private static final String prop_FILE = "svm.properties";

    /**
     * Initializes the gamma and cost parameter of the SVM classifier by reading them from the svm.properties file.
     * <p>
     * The following properties are extracted:
     * <ul>
     *     <li>cost - the SVM cost parameter</li>
     *     <li>gamma - the SVM gamma parameter</li>
     * </ul>
     * These properties are <u>required</u> !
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

            // The literal "cost" used below equals cost_PARAM, and "gamma" equals gamma_PARAM.
            // Renaming a constant alone would split the check from the read.
            if (requiredProperty(props, cost_PARAM, prop_FILE)) {
                // cost is checked first. A missing cost throws RuntimeException, which escapes the
                // IOException catch before gamma is examined.
                cost = props.getProperty("cost");
            }
            // Reached only when cost was present. A missing gamma aborts init with cost already
            // assigned.
            if (requiredProperty(props, gamma_PARAM, prop_FILE)) {
                gamma = props.getProperty("gamma");
            }
        } catch (IOException ex) { /* ignore - default values will be used */ }
    }

    /**
     * Checks that a property key exists in the provided {@link Properties} and throws RuntimeException if not.
     * <p>
     * Since this method throws an exception if the property is missing from the {@link Properties} list
     * provided, it will always return a <code>true</code> value. Therefore, if no exception is thrown
     * <code>true</code> is returned, otherwise the execution of the current and all subsequent calls
     * to {@link SVMClassifier#requiredProperty(Properties, String, String)} is halted.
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
    private boolean requiredProperty(final Properties Props, final String PropName, final String PropFile) {
        // A key present with an empty value passes this check.
        if (!Props.containsKey(PropName)) {
            throw new RuntimeException("required property '" + PropName + "' not found in " + PropFile);
        }
        return true;
    }

    /**
     * Retrieves the SVM classifier's name for use in BatScope 4
     * @return The SVM classifier's name.
     */
    @Override
    public final String getClassifierName() {
        return "R Support Vector Machine";
    }

    /**
     * Retrieves the classifier's abbreviation for use in BatScope 4
     * @return the abbreviation to be used
     */
    @Override
    public final String getClassifierShortName() {
        return "rSVM";
    }

    /**
     * Retrieves the parameters of the classifier, i.e. cost and gamma.
     * <p>
     * This method is overriden from the interface to make the final classifier parameters available to BatScope 4.
     * </p>
     * @return an unmodifiable, key-value pair {@link Map} that contains the parameters used to configure the SVM classifier
     */
    @Override
    public final Map<String, String> getParameters() {
        final Map<String, String> paramMap = new HashMap<>();
        // The reported values are exactly the strings from the file, or "" when it was unreadable.
        paramMap.put(cost_PARAM, cost);
        paramMap.put(gamma_PARAM, gamma);
        return Collections.unmodifiableMap(paramMap);
    }

    /**
     * Performs the Support Vector Machine classification of the sample in the R session, using the
     * performSVM(sample) R function and returns the map of calculated probabilities for each predicted class.
     * <p>
     * The SVM-related required function and model-generated data must exist in the model source directory.
     * </p>
     * @param rSession The AutoCloseabe R session that will be used
     * @return A {@link Map} containing key-value pairs. The keys represent the names of the classes predicted.
     * The values represent the probabilities for each class.
     */
    @Override
    Map<String, Double> performRClassification(final RSession rSession) {
        // The raw Map.class result is returned unchecked. Keys must contain an underscore for the
        // species and direction split in classify.
        return rSession.evalAndGet("performSVM(sample)", Map.class);
    }

}
