/*
 * Runs the plug-in's R classifiers end to end. A single Runner.Part is loaded once for the class
 * and closed after all tests, so every classification shares one Rserve. Each call writes
 * key=value feature lines to a per-test temporary file and passes that path to Runner.classify,
 * which returns a response list for each classifier name. The tests check that known feature sets
 * rank their species first and that incomplete features yield nothing.
 */
package ch.wsl.batscope4.plugins.classifier.rserve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.wsl.batscope4.api.classify.ClassifierResponse;
import ch.wsl.batscope4.runner.Runner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The six R classifiers against a real Rserve, which the plug-in starts once for the class.
 */
class RServeClassifierTest {

    /**
     * Static so the loaded plug-in, and the Rserve it starts, last across all tests; load and
     * close must stay paired as BeforeAll and AfterAll.
     */
    private static Runner.Part part;

    @TempDir
    Path dir;

    @BeforeAll
    static void load() {
        part = Runner.load(Paths.get("."));
    }

    @AfterAll
    static void close() {
        part.close();
    }

    private Map<String, List<ClassifierResponse>> classify(String features) throws Exception {
        // Files.writeString returns the path it wrote, so the file exists before Runner.classify
        // reads it; each test has its own dir, so no call sees another test's file.
        return Runner.classify(part, Files.writeString(dir.resolve("call.txt"), features), System.out);
    }

    @Test
    void featuresNearASpeciesGiveItTheHighestProbability() throws Exception {
        final Map<String, String> calls = Map.of(
                "Pipistrellus pipistrellus", "StartFrequency=78.1\nEndFrequency=42.0\nPeakFrequency=55.7\nDuration=4.35\nSNR=60",
                "Eptesicus serotinus", "StartFrequency=48.8\nEndFrequency=25.4\nPeakFrequency=35.2\nDuration=7.9\nSNR=60",
                "Myotis daubentonii", "StartFrequency=105.5\nEndFrequency=61.5\nPeakFrequency=78.1\nDuration=3.3\nSNR=60");
        for (Map.Entry<String, String> call : calls.entrySet()) {
            final Map<String, List<ClassifierResponse>> responses = classify(call.getValue());
            // All six classifier names must answer, so a classifier that fails to load shows up
            // here rather than as a wrong species.
            assertEquals(Set.of("rKKNN", "KNN", "NN", "QDA", "RF", "rSVM"), responses.keySet());
            responses.forEach((classifier, list) -> {
                // Index 0 is taken as the top-ranked response, and the classifier name serves as
                // the failure message.
                assertEquals(call.getKey(), list.get(0).getSpecies(), classifier);
                assertTrue(list.stream().allMatch(response -> response.getProbability() > 0), classifier);
            });
        }
    }

    @Test
    void fewerFeaturesThanTheModelNeedsGiveNoResponse() throws Exception {
        // Peak frequency and SNR are left out, so every classifier's list must be present but
        // empty.
        assertTrue(classify("StartFrequency=78.1\nEndFrequency=42.0\nDuration=4.35").values().stream().allMatch(List::isEmpty));
    }
}
