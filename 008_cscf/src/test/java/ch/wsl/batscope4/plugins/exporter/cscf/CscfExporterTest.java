/*
 * Checks the cscf exporter against a database that Postbat fills once for the class and clears
 * afterwards. Each test exports sequence 2 to a CSV, first with the built-in query and then with
 * an override keyed by a resource name whose SQL replaces it.
 */
package ch.wsl.batscope4.plugins.exporter.cscf;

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

class CscfExporterTest {

    /**
     * Shared by all tests, since the static fill writes into it.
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
    void exportsTheVerificationsOfTheSequences() throws Exception {
        final Path csv = dir.resolve("cscf.csv");
        Postbat.export("CscfExporter", List.of(2L), csv, Map.of());
        // One verification row, giving species, recording date and time, coordinates, observer,
        // project, collection and sequence name.
        assertEquals(List.of("species,date,time,longitude,latitude,observer,project,collection,sequence",
                "Myotis daubentonii,2024-06-02,23:20:00,6.75,47.125,Ben,Jura,Jura 2024,jura-1"), Files.readAllLines(csv));
    }

    @Test
    void overrideFileReplacesTheBuiltInSql() throws Exception {
        final Path csv = dir.resolve("override.csv");
        Postbat.export("CscfExporter", List.of(2L), csv,
                Map.of("ch.wsl.batscope4.plugins.exporter.cscf.export-cscf.sql", "SELECT species FROM verifications WHERE sequences_id = ANY(?)"));
        assertEquals(List.of("species", "Myotis daubentonii"), Files.readAllLines(csv));
    }
}
