/*
 * Checks the calls exporter against a database that Postbat fills once for the class and clears
 * afterwards. Postbat.export runs the named exporter for a list of ids into a target path. It also
 * takes a map from resource names to SQL that replaces the built-in queries.
 */
package ch.wsl.batscope4.plugins.exporter.calls;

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

class CallsExporterTest {

    /**
     * Static because the BeforeAll fill needs the directory before any test instance exists.
     */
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
    void exportsTheCallsOfTheIds() throws Exception {
        final Path csv = dir.resolve("calls.csv");
        // Ids 1 and 3 select two calls, whose rows follow the header in that order.
        Postbat.export("CallsExporter", List.of(1L, 3L), csv, Map.of());
        assertEquals(List.of("call,sequence,call_start,call_duration,peak_frequency",
                "1,alps-1,12.5,4.25,45.5", "3,jura-1,30,5.5,40.25"), Files.readAllLines(csv));
    }

    @Test
    void overrideFileReplacesTheBuiltInSql() throws Exception {
        final Path csv = dir.resolve("override.csv");
        Postbat.export("CallsExporter", List.of(1L, 3L), csv,
                Map.of("ch.wsl.batscope4.plugins.exporter.calls.sql", "SELECT count(*) FROM calls WHERE calls_id = ANY(?)"));
        assertEquals(List.of("count", "2"), Files.readAllLines(csv));
    }
}
