/*
 * Checks the learning-base exporter against a database that Postbat fills once for the class and
 * clears afterwards. Calls 2 and 3 are exported to a CSV, first with the built-in query and then
 * with SQL supplied under the plugin's resource name.
 */
package ch.wsl.batscope4.plugins.exporter.learningbase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.wsl.batscope4.testing.Postbat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LearningBaseExporterTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void fill() throws Exception {
        Postbat.fill(dir);
    }

    @AfterAll
    static void clear() throws Exception {
        Postbat.clear();
    }

    @Test
    void exportsTheCallsOfTheIdsWithTheirSpecies() throws Exception {
        final Path csv = dir.resolve("learningbase.csv");
        Postbat.export("LearningBaseExporter", List.of(2L, 3L), csv, Map.of());
        // Each call row starts with the species of its sequence, followed by the sequence name,
        // call id, start, duration and peak frequency.
        assertEquals(List.of("species,sequence,call,call_start,call_duration,peak_frequency",
                "Pipistrellus pipistrellus,alps-1,2,95,4.5,46", "Myotis daubentonii,jura-1,3,30,5.5,40.25"), Files.readAllLines(csv));
    }

    @Test
    void overrideFileReplacesTheBuiltInSql() throws Exception {
        final Path csv = dir.resolve("override.csv");
        Postbat.export("LearningBaseExporter", List.of(2L, 3L), csv,
                Map.of("ch.wsl.batscope4.plugins.exporter.learningbase.sql", "SELECT count(*) FROM calls WHERE calls_id = ANY(?)"));
        // The ids fill the ? used by ANY, so the two call ids give a count of 2.
        assertEquals(List.of("count", "2"), Files.readAllLines(csv));
    }
}
