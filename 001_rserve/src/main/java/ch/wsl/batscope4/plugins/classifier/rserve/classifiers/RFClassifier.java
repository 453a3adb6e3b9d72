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
 * An implementation of the RClassifier class for RandomForest.
 * <p>
 * Retrieves classifier properties from file and performs classification process.
 * <p>
 * <tt>RFClassifier</tt> is an @Extension annotated class, i.e. it is loaded as one of the plugin's extensions.
 */
@Extension
public final class RFClassifier extends RClassifier {

    /**
     * The empty defaults remain only when rf.properties cannot be opened or read.
     */
    private String mTry = "";
    private String nTree = "";

    private static final String mTry_PARAM = "mtry";
    private static final String nTree_PARAM = "ntree";
    private static final String prop_FILE = "rf.properties";

    /**
     * Initializes the parameters of the Random Forest classifier by reading them from the rf.properties file.
     * <p>
     * The following properties are extracted:
     * <ul>
     *     <li>mtry - the number of candidates to consider at each node</li>
     *     <li>ntree - the number of trees</li>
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

            // mtry is checked first, so a file missing both keys reports only mtry. The
            // RuntimeException is not an IOException, so it escapes the catch and aborts init.
            if (requiredProperty(props, mTry_PARAM, prop_FILE)) {
                mTry = props.getProperty(mTry_PARAM);
            }
            // This is reached only when mtry was present. A missing ntree also aborts init after
            // mtry has already been assigned.
            if (requiredProperty(props, nTree_PARAM, prop_FILE)) {
                nTree = props.getProperty(nTree_PARAM);
            }
        } catch (IOException ex) { /* ignore - default values will be used */ }
    }

    /**
     * Checks that a property key exists in the provided {@link Properties} and throws RuntimeException if not.
     * <p>
     * Since this method throws an exception if the property is missing from the {@link Properties} list
     * provided, it will always return a <code>true</code> value. Therefore, if no exception is thrown
     * <code>true</code> is returned, otherwise the execution of the current and all subsequent calls
     * to {@link RFClassifier#requiredProperty(Properties, String, String)} is halted.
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
        // A key present with an empty value passes this check, so "ntree=" is accepted as "".
        if (!Props.containsKey(PropName)) {
            throw new RuntimeException("required property '" + PropName + "' not found in " + PropFile);
        }
        return true;
    }

    /**
     * Retrieves the RF classifier's name for use in BatScope 4
     * @return The RF classifier's name.
     */
    @Override
    public final String getClassifierName() {
        return "R Random Forest";
    }

    /**
     * Retrieves the classifier's abbreviation for use in BatScope 4
     * @return the abbreviation to be used
     */
    @Override
    public final String getClassifierShortName() {
        return "RF";
    }

    /**
     * Retrieves the parameters of the classifier, i.e. mTry and nTree.
     * <p>
     * This method is overriden from the interface to make the final classifier parameters available to BatScope 4.
     * </p>
     * @return an unmodifiable, key-value pair {@link Map} that contains the parameters used to configure the RF classifier
     */
    @Override
    public final Map<String, String> getParameters() {
        final Map<String, String> paramMap = new HashMap<>();
        // The map keys are the lowercase file keys "mtry" and "ntree", not the field names.
        paramMap.put(mTry_PARAM, mTry);
        paramMap.put(nTree_PARAM, nTree);
        return Collections.unmodifiableMap(paramMap);
    }

    /**
     * Performs the Random Forest classification of the sample in the R session, using the
     * performRF(sample) R function and returns the map of calculated probabilities for each predicted class.
     * <p>
     * The RF-related required function and model-generated data must exist in the model source directory.
     * </p>
     * @param rSession The AutoCloseabe R session that will be used
     * @return A {@link Map} containing key-value pairs. The keys represent the names of the classes predicted.
     * The values represent the probabilities for each class.
     */
    @Override
    Map<String, Double> performRClassification(final RSession rSession) {
        // The raw Map.class result is returned unchecked. classify splits each key at its last
        // underscore.
        return rSession.evalAndGet("performRF(sample)", Map.class);
    }
}
