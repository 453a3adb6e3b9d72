package ch.wsl.batscope4.api.classify;

import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;

import org.pf4j.ExtensionPoint;

/**
 * Stands in for the host's extension point of classifiers, which name the species of a call from
 * its features.
 */
public interface Classifier extends ExtensionPoint {

    void init();

    void cleanup();

    List<ClassifierResponse> classify(Map<String, Double> featureMap, AudioInputStream callAudioInputStream);

    String getClassifierName();

    String getClassifierShortName();

    String getName();

    String getModelName();

    Map<String, String> getParameters();

    String getAuthor();

    String getVersion();
}
