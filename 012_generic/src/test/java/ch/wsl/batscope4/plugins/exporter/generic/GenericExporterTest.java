/*
 * Checks the generic exporters against a database that Postbat fills once for the class, writing
 * under a shared temporary directory. The first test exports sequence 2 with the project-level WAV
 * exporter. The second replaces both built-in queries through overrides keyed by resource name and
 * checks where the renamed files go.
 */
package ch.wsl.batscope4.plugins.exporter.generic;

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

class GenericExporterTest {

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
    void exportsTheProjectsOfTheIdsWithTheirWavs() throws Exception {
        final Path out = dir.resolve("out");
        // The project name and then the collection name form the nested folder, here Jura/Jura
        // 2024.
        final Path collection = out.resolve("Jura").resolve("Jura 2024");
        // The WAV is returned before the metadata CSV.
        assertEquals(List.of(collection.resolve("jura-1.wav"), collection.resolve("metadata.csv")),
                Postbat.export("GenericWavProjectExporter", List.of(2L), out, Map.of()));
        assertEquals(List.of("id,project,collection,sequence,record_timestamp,longitude,latitude,species",
                "2,Jura,Jura 2024,jura-1,2024-06-02 23:20:00,6.75,47.125,Myotis daubentonii"),
                Files.readAllLines(collection.resolve("metadata.csv")));
        // Files.mismatch returns -1 only for identical content, so the exported WAV must be an
        // exact copy.
        assertEquals(-1, Files.mismatch(dir.resolve("jura-1.wav"), collection.resolve("jura-1.wav")));
    }

    @Test
    void overrideFilesReplaceTheBuiltInSql() throws Exception {
        final Path out = dir.resolve("override");
        final String prefix = "ch.wsl.batscope4.plugins.exporter.generic.";
        // The path query supplies id, project, collection and sequence; the empty project and
        // collection put renamed.wav directly into out.
        assertEquals(List.of(out.resolve("metadata.csv"), out.resolve("renamed.wav")), Postbat.export("GenericWavSequenceExporter", List.of(1L), out, Map.of(
                prefix + "sql", "SELECT count(*) FROM sequences WHERE sequences_id = ANY(?)",
                prefix + "path.sql", "SELECT sequences_id AS id, '' AS project, '' AS collection,"
                        + " 'renamed' AS sequence FROM sequences WHERE sequences_id = ANY(?)")));
        // count(*) over sequence 1 gives 1, under the column name count.
        assertEquals(List.of("count", "1"), Files.readAllLines(out.resolve("metadata.csv")));
    }
}
