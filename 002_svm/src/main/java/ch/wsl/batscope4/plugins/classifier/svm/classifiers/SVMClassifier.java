/*
 * Predicts classes with a libsvm model whose files live in the directory set by the plugin's
 * start(). init() must run before classify(). It loads the binary model, the mean/std table used
 * by PreProcessor, the class labels, a minimum confidence, and required properties. classify()
 * normalizes the features, turns them into libsvm nodes, and gets per-class probabilities. It
 * returns each class whose probability reaches the threshold, labelled by position from the labels
 * file. Author and version come from the plugin's static descriptor fields.
 */
package ch.wsl.batscope4.plugins.classifier.svm.classifiers;

import ch.wsl.batscope4.api.classify.Classifier;
import ch.wsl.batscope4.api.classify.ClassifierResponse;
import ch.wsl.batscope4.api.util.PlatformUtils;
import ch.wsl.batscope4.plugins.classifier.svm.SVMClassifierPlugin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sound.sampled.AudioInputStream;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;

import org.pf4j.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Extension
public class SVMClassifier implements Classifier {
    private static final Logger logger = LoggerFactory.getLogger(SVMClassifier.class);
	/**
	 * Set by SVMClassifierPlugin.start(). It is static, so every instance loads from the same
	 * directory.
	 */
	public static Path modelPath;
    
	private PreProcessor preProcessor;
    private svm_model model;
    /**
     * Default threshold, used unless init() finds a MinConfidence generic property.
     */
    private double minimumConfidence = PlatformUtils.minConfidence;
    private String modelName = "";
    private int modelFeatures = 0;
    private String modelResponse = "";

    private int nClasses;
    private List<String> labels;

    // names for properties
    private static final String classifierProp_FILE = "classifier.properties";
    private static final String model_PARAM    = "model";
    private static final String modelFeatures_PARAM = "features";
    private static final String modelResponse_PARAM = "response";
    private static final String features_meanstd_FILE = "features_meanstd.csv";
    private static final String labels_FILE = "class_labels.txt";
    private static final String model_FILE = "svm_model.bin";

    public SVMClassifier() {
        // no configuration required
    }

    /**
     * Each load step throws RuntimeException on failure, so a partly loaded classifier never
     * returns normally from init().
     */
    @Override
    public void init() {
        try {
        	this.model = svm.svm_load_model(modelPath.resolve(model_FILE).toString());
        } catch (IOException e) {
            throw new RuntimeException("Could not load model '" + model_FILE+"' file", e);
        }
        // Sizes the probability array in classify(), so it must be read after the model is loaded.
        nClasses = svm.svm_get_nr_class(this.model);

        // Prepare the pre-processor to map raw features names to mean/std for normalization
        this.preProcessor = new PreProcessor(modelPath.resolve(features_meanstd_FILE).toFile());

        this.labels = new ArrayList<>();
        // One label per line, trimmed. Line i names class i of the probability array, so the file
        // needs at least nClasses lines or classify() throws IndexOutOfBoundsException.
        try (BufferedReader csv = new BufferedReader(new FileReader(modelPath.resolve(labels_FILE).toFile()))) {
            String singleLabel;
            while ((singleLabel = csv.readLine()) != null) {
                labels.add(singleLabel.trim());
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not read labels from '" + labels_FILE+"' file", e);
        }

        // A present but non-numeric value makes parseDouble throw, which aborts init().
        final String value = PlatformUtils.getGenericProperty(PlatformUtils.GenericProperties.MinConfidence);
        if (value != null) {
            minimumConfidence = Double.parseDouble(value) ;
        }
        
        // read properties
        try (FileInputStream fin = new FileInputStream(modelPath.resolve(classifierProp_FILE).toFile())) {
        	final Properties props = new Properties();
            props.load(fin);
            // requiredProperty either returns true or throws, so each assignment runs whenever
            // init() carries on. A non-integer "features" value throws NumberFormatException.
            if (requiredProperty(props, model_PARAM, classifierProp_FILE))
            	modelName = props.getProperty(model_PARAM);
            if (requiredProperty(props, modelFeatures_PARAM, classifierProp_FILE))
            	modelFeatures = Integer.parseInt(props.getProperty(modelFeatures_PARAM));
            if (requiredProperty(props, modelResponse_PARAM, classifierProp_FILE))
            	modelResponse = props.getProperty(modelResponse_PARAM);
			} catch (IOException e) {
	            throw new RuntimeException("Could not read properties from '" + classifierProp_FILE+"' file", e);
			}
    }

    @Override
    public void cleanup() {
        // nothing to unload
    }

    @Override
    public final List<ClassifierResponse> classify(Map<String, Double> featureMap, AudioInputStream callAudioInputStream) throws RuntimeException {
        final List<ClassifierResponse> response = new ArrayList<>();

        // Check if all features are available in the call
        if (featureMap.size() < modelFeatures)
        {
            // Only the count of entries is compared, not their names. Extra or wrongly named keys
            // can pass this check, and PreProcessor then fills the missing ones with 0.0.
            logger.warn( "{}-Classifier: missing features! {} in call found,but {} are required.",
                    getClassifierShortName(), featureMap.size(), modelFeatures);
            return response;
        }
        
        // Pre-process features
        final double[] normalizedFeatures = preProcessor.normalize(featureMap);

        // Build the libsvm input vector (1-based indices)
        int nFeatures = normalizedFeatures.length;
        // libsvm feature indices start at 1, so vector slot i is sent as index i + 1.
        svm_node[] x = new svm_node[nFeatures];
        for (int i=0; i<nFeatures; i++) {
           x[i] = new svm_node();
           x[i].index = i + 1;
           x[i].value = normalizedFeatures[i];
        }

        // Predict possible class for the given sequence
        double[] pred = new double[nClasses];
        // Fills pred with one probability per class, in the model's class order.
        svm.svm_predict_probability(model, x, pred);

        // Save probabilities above confidence threshold
        for (int i=0; i<nClasses; i++) {
            // The test is inclusive. Example: with a threshold of 0.5 and pred = [0.7, 0.2, 0.1],
            // only the first label is returned. If no class reaches the threshold, the list stays
            // empty.
            if (pred[i] >= minimumConfidence)
                response.add(new ClassifierResponse(labels.get(i), modelResponse, pred[i]));
        }

        return response;
    }

    @Override
    public String getClassifierName() {
    	return "Support Vector Machine";
    }

    @Override
    public String getClassifierShortName() {
    	return "SVM";
    }

    @Override
    public final String getName() {
        return "native Classifier";
    }

    @Override
    public final String getModelName() {
        return modelName;
    }

    @Override
    public Map<String, String> getParameters() {
        // No parameters are exposed, so callers get an empty, read-only map.
        final Map<String, String> paramMap = new HashMap<>();


        return Collections.unmodifiableMap(paramMap);
    }

    @Override
    public final String getAuthor() {
        return SVMClassifierPlugin.getProvider();
    }

    @Override
    public final String getVersion() {
        return SVMClassifierPlugin.getVersion();
    }


    /**
     * Never returns false. A missing key throws a RuntimeException naming both the property and
     * the file.
     */
    private boolean requiredProperty(final Properties props, final String propName, final String propFile) {
        if (props.containsKey(propName))
            return true;
        throw new RuntimeException("required property '"+propName+"' not found in "+propFile);
    }

	
}
