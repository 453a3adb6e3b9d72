/*
 * Runs the SVM classifier through the runner. Each classify call loads a fresh Runner.Part, writes
 * the features to a temporary file, takes the "SVM" list from the result and closes the part on
 * return. Feature sets near three species must rank that species first, and too few features must
 * give an empty list.
 */
package ch.wsl.batscope4.plugins.classifier.svm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.wsl.batscope4.api.classify.ClassifierResponse;
import ch.wsl.batscope4.runner.Runner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SVMClassifierTest {

    @TempDir
    Path dir;

    private List<ClassifierResponse> classify(String features) throws Exception {
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            // get returns null if no classifier named SVM answered, and the tests would then fail
            // with a NullPointerException.
            return Runner.classify(part, Files.writeString(dir.resolve("call.txt"), features), System.out).get("SVM");
        }
    }

    @Test
    void featuresNearASpeciesGiveItTheHighestProbability() throws Exception {
        final Map<String, String> calls = Map.of(
                "Pipistrellus pipistrellus", "StartFrequency=78.1\nEndFrequency=42.0\nPeakFrequency=55.7\nDuration=4.35\nSNR=60",
                "Eptesicus serotinus", "StartFrequency=48.8\nEndFrequency=25.4\nPeakFrequency=35.2\nDuration=7.9\nSNR=60",
                "Myotis daubentonii", "StartFrequency=105.5\nEndFrequency=61.5\nPeakFrequency=78.1\nDuration=3.3\nSNR=60");
        for (Map.Entry<String, String> call : calls.entrySet()) {
            final List<ClassifierResponse> responses = classify(call.getValue());
            // Complete feature sets are expected to give one response for each of the three
            // species.
            assertEquals(3, responses.size());
            // the most probable comes first in the natural order
            assertEquals(call.getKey(), Collections.min(responses).getSpecies());
        }
    }

    @Test
    void fewerFeaturesThanTheModelNeedsGiveNoResponse() throws Exception {
        // Without peak frequency and SNR, the list must exist but hold nothing.
        assertTrue(classify("StartFrequency=78.1\nEndFrequency=42.0\nDuration=4.35").isEmpty());
    }
}
