package ch.wsl.batscope4.plugins.classifier.rserve.classifiers;

import ch.wsl.batscope4.api.classify.Classifier;
import ch.wsl.batscope4.api.classify.ClassifierResponse;
import ch.wsl.batscope4.lib.rserve.RPool;
import ch.wsl.batscope4.lib.rserve.RSession;
import ch.wsl.batscope4.plugins.classifier.rserve.RServeClassifierPlugin;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classifies bat calls using statistical models run from with the R environment. It uses
 * Rserve to run the classification in parallel processes.
 * <p>
 * The classifier retrieves the necessary data for the classifier start-up from the two files
 * <tt>classifier.properties</tt> and <tt>rserve.properties</tt>. The cleanup method clears
 * the pool of R sessions.
 * </p>
 * <p>
 * The <tt>RClassifier</tt> abstract class requires the concrete derived classes to implement
 * {@link RClassifier#performRClassification(RSession)}, where the call to the derived
 * rClassifier will be performed.
 * </p>
 */
public abstract class RClassifier implements Classifier {
    private static final Logger logger = LoggerFactory.getLogger(RClassifier.class);
    /**
     * This is one static path shared by every classifier subclass. Each subclass's init resolves
     * its own properties file against it.
     */
    public static Path modelPath;
    /**
     * One pool is shared by all classifier instances. cleanup and stop on any instance act on it
     * for every classifier.
     */
    private static RPool rPool;
    private static String modelName = "";
    /**
     * With 0, classify accepts any number of features. This holds when classifier.properties could
     * not be opened or read.
     */
    private static int modelFeatures = 0;
    private static List<String> dataFiles = new ArrayList<>();
    private static List<String> libraries = new ArrayList<>();

    private static final String classifierProp_FILE = "classifier.properties";
    private static final String model_PARAM = "model";
    private static final String modelFeatures_PARAM = "features";
    private static final String rsProp_FILE = "rserve.properties";
    private static final String libraries_PARAM = "libraries";
    private static final String dataFiles_PARAM = "datafiles";

    /**
     * Starts the R classifier service.
     * <p>
     * Reads the <i>classifierProp_FILE</i> to obtain the properties *model* and
     * *features*, which contain the model name and number of features used
     * respectively. Calls {@link RClassifier#requiredProperty(Properties, String, String)}
     * method on the properties retrieved from the file to ensure both properties are
     * contained in the properties read.
     * </p>
     * <p>
     * Reads the <i>rsProp_FILE</i> to obtain the properties *datafiles* and
     * *libraries*, which contain the data files and libraries respectively that
     * correspond to the model. Calls {@link RClassifier#requiredProperty(Properties, String, String)}
     * method on the properties retrieved from the file to ensure both properties are
     * contained in the properties read.
     * </p>
     * <p>
     * The method further assigns the <i>ModelPath</i> variable of the classifier with the
     * current path of the R model (Path object) and invokes the RPool constructor with the
     * 3 input parameters given; <i>ModelPath, MaxCPU</i> and <i>MaxInitialWaitTime</i>.
     * </p>
     * @param ModelPath The directory holding the R model and its properties files
     * @param MaxCPU The maximum number of CPUs to be used
     * @param MaxInitialWaitTime The maximum time (in milliseconds) to wait for Rserve initialization
     */
    public static void start(final Path ModelPath, final Integer MaxCPU, final Long MaxInitialWaitTime) {
        // load model data from properties file
        try (FileInputStream fin = new FileInputStream(ModelPath.resolve(classifierProp_FILE).toFile())) {
            final Properties props = new Properties();
            props.load(fin);

            // A missing key throws RuntimeException, which the IOException catch does not take.
            // start then aborts before modelPath and rPool are set.
            if (requiredProperty(props, model_PARAM, classifierProp_FILE)) {
                modelName = props.getProperty(model_PARAM);
            }
            if (requiredProperty(props, modelFeatures_PARAM, classifierProp_FILE)) {
                // A non-numeric features value throws NumberFormatException, which also escapes
                // and aborts start.
                modelFeatures = Integer.parseInt(props.getProperty(modelFeatures_PARAM));
            }
        } catch (IOException ex) { /* ignore - default values will be used */ }

        // load Rserve properties from file
        try (FileInputStream fin = new FileInputStream(ModelPath.resolve(rsProp_FILE).toFile())) {
            final Properties props = new Properties();
            props.load(fin);

            if (requiredProperty(props, dataFiles_PARAM, rsProp_FILE)) {
                // The value is split on single spaces into a fixed-size list: "a.RData b.RData"
                // gives [a.RData, b.RData]. Two adjacent spaces yield an empty entry.
                dataFiles = Arrays.asList(props.getProperty(dataFiles_PARAM).split(" "));
            }
            if (requiredProperty(props, libraries_PARAM, rsProp_FILE)) {
                libraries = Arrays.asList(props.getProperty(libraries_PARAM).split(" "));
            }

        } catch (IOException ex) {
            logger.error("R-classifier: could not read {} in {}", rsProp_FILE, ModelPath, ex);
        }

        // This is assigned only after both files were processed without a required-key or parse
        // failure. A rejected file leaves the earlier path, or null.
        modelPath = ModelPath;
        // setup Rserve with properties
        rPool = new RPool(ModelPath, MaxCPU, MaxInitialWaitTime)
                .withLibraries(libraries.toArray(new String[libraries.size()]))
                .withDataFiles(dataFiles.toArray(new String[dataFiles.size()]));
    }

    /**
     * Checks that a property key exists in the provided {@link Properties} and throws an exception if not.
     * <p>
     * Since this method throws an exception if the property is missing from the {@link Properties} list
     * provided, it will always return a <code>true</code> value. Therefore, if no exception is thrown
     * <code>true</code> is returned, otherwise the execution of the current and all subsequent calls
     * to {@link RClassifier#requiredProperty(Properties, String, String)} is halted.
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
     * @return <code>true</code> if property name is found in provided properties list, accounting for the case in which no exception was thrown
     * @throws RuntimeException if the property is not found in the provided properties list, indicating that the property is required
     */
    private static boolean requiredProperty(final Properties Props, final String PropName, final String PropFile) {
        if (! Props.containsKey(PropName)) {
            throw new RuntimeException("required property '" + PropName + "' not found in " + PropFile);
        }
        return true;
    }

    /**
     * Clears the pool of R sessions.
     */
    public void cleanup() {
        // This is an instance method, but it clears the one static pool shared by all classifiers.
        rPool.clear();
    }

    /**
     * Calls stop on the <tt>rPool</tt> object's implementation of {@link ch.wsl.batscope4.lib.rserve.RPool#close()},
     * releasing all resources associated with the class.
     */
    public static void stop() {
        // Requires start to have completed. rPool is null otherwise.
        rPool.close();
    }

    /**
     * Classifies the extracted bat call features using different rClassifiers within a separate R session
     * using Rserve.
     * <p>
     * Creates an R {@link RSession} using the resources initialized by the {@link RPool}. Creates sample
     * variable containing features extracted from bat call and then performs model-based classification
     * using the requested rClassifier, by calling the {@link RClassifier#performRClassification(RSession)}
     * method of the derived classifier class overriding the method.
     * </p>
     * <p>
     * If number of features extracted from bat call (<i>CallFeatures</i>, as provided) is smaller than that
     * required by the R model, then an empty List is returned and a warning is logged.
     * </p>
     * @param CallFeatures The extracted/detected bat features of each bat species being classified
     * @param CallAudioInputStream The {@link AudioInputStream} of the bat call being classified independently
     * of how the latter was obtained, from file, microphone or generated
     * @return A List of ClassifierResponse objects containing the Java representation of the R classification results
     * in a list of tuples (species, direction, probability). The <i>species</i> and <i>direction</i> variables consist of the the name of the bat species/
     * class and the part of the class name after its last underscore, while <i>probability</i> corresponds
     * to the value associated to that species and direction. Only results with a positive probability are
     * returned, sorted by the natural ordering of {@link ClassifierResponse}.
     * @throws RuntimeException if an exception occurred during the classification and the exception chained
     * to the RuntimeException thrown
     */
    public final List<ClassifierResponse> classify(final Map<String, Double> CallFeatures, final AudioInputStream CallAudioInputStream) throws RuntimeException {
        // Only the count is compared, not the names. Extra features beyond modelFeatures are all
        // passed to R.
        if (CallFeatures.size() < modelFeatures) {
            logger.warn("R-classifier: missing features! {} in call found,but {} are required.", CallFeatures.size(), modelFeatures);
            return new ArrayList<>();
        }
        // The copy fixes one iteration order, so labels and values built from it line up by
        // position. {a=1.0, b=2.5} gives labels "'a', 'b'" and values "1.0, 2.5".
        final LinkedHashMap<String,Double> linkedFeatures = new LinkedHashMap<>(CallFeatures);
        // Each key is wrapped in single quotes for an R character vector. Keys are inserted as
        // they are.
        final String labels = linkedFeatures.keySet().stream().collect(Collectors.joining("', '", "'", "'"));
        final String values = linkedFeatures.values().stream().map(d -> Double.toString(d)).collect(Collectors.joining(", "));
        try (RSession rSession = rPool.getSession()) {
            // matrix(..., 1) makes a single row, so the data frame holds one sample with one
            // column per feature. The next line names the columns.
            rSession.eval("sample <- data.frame(matrix(c(" + values + "), 1))");
            rSession.eval("names(sample) <- c(" + labels + ")");

            // Classes with a probability of zero or below are dropped from the result.
            return performRClassification(rSession)
                    .entrySet().stream()
                    .filter(entry -> entry.getValue() > 0)
                    .map(entry -> {
                        final String s = entry.getKey();
                        // This splits at the last underscore. For "Genus_species_X", the species
                        // is "Genus species" and the direction is "X". A key with no underscore
                        // gives -1, and substring then throws; the catch below wraps that.
                        final int i = s.lastIndexOf('_');
                        final String classifiedSpecies = s.substring(0, i).replace('_', ' ');
                        return new ClassifierResponse(classifiedSpecies, s.substring(i+1), entry.getValue());
                    })
                    .sorted()
                    .collect(Collectors.toList());
        } catch (Exception ex) {
            throw new RuntimeException("Classification failed", ex);
        }
    }

    /**
     * Performs the family-specific classification of the sample currently existing in the R session.
     * <p>
     * Is implemented in the concrete classes that inherit the <tt>RClassifier</tt> abstract class.
     * </p>
     * @param rSession The AutoCloseable, open R session where underlying resources will be
     *                 allocated from the pool initialized by {@link RPool} and classification
     *                 operations will be performed with R
     * @return A {@link Map} containing key-value pairs. The keys represent the names of the
     * classes predicted. The values represent the probabilities for each class.
     */
    abstract Map<String, Double> performRClassification(final RSession rSession);

    /**
     * Retrieves the classifier model name
     * @return The model's name as defined in the classifier.properties file
     */
    @Override
    public final String getModelName() {
        return modelName;
    }

    /**
     * Retrieves the family-agnostic classifier name
     * @return The default name of the BatScope 4 R-based classifier
     */
    @Override
    public final String getName() {
        return "R Classifier";
    }

    /**
     * Retrieves the classifier plugin author. Defaults to usage of the plugin's provider.
     * @return The provider defined in the RServeClassifierPlugin class.
     */
    @Override
    public final String getAuthor() {
        // This is null if the plugin was never constructed, because the provider is a static field
        // set in its constructor.
        return RServeClassifierPlugin.getProvider();
    }

    /**
     * Retrieves the classifier plugin version. Defaults to usage of the plugin's version.
     * @return The version defined in the RServeClassifierPlugin class.
     */
    @Override
    public final String getVersion() {
        return RServeClassifierPlugin.getVersion();
    }
}
