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
 * An implementation of the RClassifier class for Neural Networks.
 * <p>
 * Retrieves classifier properties from file and performs classification process.
 * <p>
 * <tt>NNClassifier</tt> is an @Extension annotated class, i.e. it is loaded as one of the plugin's extensions.
 */
@Extension
public final class NNClassifier extends RClassifier {

    /**
     * The empty-string defaults remain only when nn.properties cannot be opened or read.
     */
    private String size = "";
    private String decay = "";
    private String maxit = "";
    private String MaxNWts = "";

    private static final String size_PARAM = "size";
    private static final String decay_PARAM = "decay";
    private static final String maxit_PARAM = "maxit";
    private static final String MaxNWts_PARAM = "MaxNWts";
    private static final String prop_FILE = "nn.properties";

    /**
     * Initializes the parameters of the NN classifier by reading them from the nn.properties file.
     * <p>
     * The following properties are extracted:
     * <ul>
     *     <li>size - the size of the neural network</li>
     *     <li>decay - the decay of the neural network</li>
     *     <li>maxit - the maximum number of iterations</li>
     *     <li>MaxNWts - the maximum number of variables for the neural network</li>
     * </ul>
     * </p>
     * Overriden from parent class to perform initialization at the right time for classifier start-up.
     */
    @Override
    public void init() {
        // This resolves against the static RClassifier.modelPath set by RClassifier.start.
        try (FileInputStream fin = new FileInputStream(modelPath.resolve(prop_FILE).toFile())) {
            final Properties props = new Properties();
            props.load(fin);

            // This reads the key directly. A missing key stores null, not "". The same applies to
            // decay, maxit and MaxNWts, and no key is rejected here.
            size = props.getProperty(size_PARAM);

            decay = props.getProperty(decay_PARAM);

            maxit = props.getProperty(maxit_PARAM);

            MaxNWts = props.getProperty(MaxNWts_PARAM);

        } catch (IOException ex) { /* ignore - default values will be used */ }
    }

    /**
     * Checks that a property key exists in the provided {@link Properties} and throws RuntimeException if not.
     * <p>
     * Since this method throws an exception if the property is missing from the {@link Properties} list
     * provided, it will always return a <code>true</code> value. Therefore, if no exception is thrown
     * <code>true</code> is returned, otherwise the execution of the current and all subsequent calls
     * to {@link NNClassifier#requiredProperty(Properties, String, String)} is halted.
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
        // containsKey passes a key that is present with an empty value, so "size=" counts as
        // present.
        if (!Props.containsKey(PropName)) {
            throw new RuntimeException("required property '" + PropName + "' not found in " + PropFile);
        }
        return true;
    }

    /**
     * Retrieves the NN classifier's name for use in BatScope 4
     * @return The NN classifier's name.
     */
    @Override
    public final String getClassifierName() {
        return "R Feed Forward Neural Network";
    }

    /**
     * Retrieves the classifier's abbreviation for use in BatScope 4
     * @return the abbreviation to be used
     */
    @Override
    public final String getClassifierShortName() {
        return "NN";
    }

    /**
     * Retrieves the parameters of the classifier, i.e. size, decay, maximum iterations and maximum variables.
     * <p>
     * This method is overriden from the interface to make the final classifier parameters available to BatScope 4.
     * </p>
     * @return an unmodifiable, key-value pair {@link Map} that contains the parameters used to configure the NN classifier
     */
    @Override
    public final Map<String, String> getParameters() {
        final Map<String, String> paramMap = new HashMap<>();
        // The keys use the properties-file spelling, including the mixed-case MaxNWts.
        paramMap.put(size_PARAM, size);
        paramMap.put(decay_PARAM, decay);
        paramMap.put(maxit_PARAM, maxit);
        paramMap.put(MaxNWts_PARAM, MaxNWts);
        return Collections.unmodifiableMap(paramMap);
    }

    /**
     * Performs the Feed Forward Neural Network classification of the sample in the R session, using the
     * performNN(sample) R function and returns the map of calculated probabilities for each predicted class.
     * <p>
     * The NN-related required function and model-generated data must exist in the model source directory.
     * </p>
     * @param rSession The AutoCloseabe R session that will be used
     * @return A {@link Map} containing key-value pairs. The keys represent the names of the classes predicted.
     * The values represent the probabilities for each class.
     */
    @Override
    Map<String, Double> performRClassification(final RSession rSession) {
        // The raw Map.class result is returned unchecked as probabilities per class name.
        return rSession.evalAndGet("performNN(sample)", Map.class);
    }

}
