/*
 * Checks the six generic exporters on sequence 1 against a database that Postbat fills once, with
 * a WAV copy placed beside it in the shared directory. Each exporter writes under its own
 * subdirectory. Its CsvSource row lists, separated by semicolons, the paths it must return in
 * order, and the last of them must be the metadata CSV. A second test replaces both built-in
 * queries through overrides keyed by resource name.
 */
package ch.wsl.batscope4.plugins.exporter.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.wsl.batscope4.testing.Postbat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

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

    @ParameterizedTest
    @CsvSource({
            "GenericSequenceExporter, metadata.csv",
            "GenericCollectionExporter, Alps 2024/metadata.csv",
            "GenericProjectExporter, Alps/Alps 2024/metadata.csv",
            "GenericWavSequenceExporter, alps-1.wav;metadata.csv",
            "GenericWavCollectionExporter, Alps 2024/alps-1.wav;Alps 2024/metadata.csv",
            "GenericWavProjectExporter, Alps/Alps 2024/alps-1.wav;Alps/Alps 2024/metadata.csv"})
    void exportsTheSequencesOfTheIds(String exporter, String files) throws Exception {
        final Path out = dir.resolve(exporter);
        final List<Path> written = Postbat.export(exporter, List.of(1L), out, Map.of());
        // Each relative name is resolved against out, so "Alps 2024/metadata.csv" becomes out/Alps
        // 2024/metadata.csv.
        assertEquals(Arrays.stream(files.split(";")).map(out::resolve).collect(Collectors.toList()), written);
        assertEquals(List.of("id,project,collection,sequence,record_timestamp,longitude,latitude,species",
                "1,Alps,Alps 2024,alps-1,2024-06-01 22:10:00,7.5,46.25,Pipistrellus pipistrellus"),
                Files.readAllLines(written.get(written.size() - 1)));
        // Only the Wav variants return more than one path; a mismatch result of -1 means the copy
        // matches the source byte for byte.
        if (written.size() > 1) {
            assertEquals(-1, Files.mismatch(dir.resolve("alps-1.wav"), written.get(0)));
        }
    }

    @Test
    void overrideFilesReplaceTheBuiltInSql() throws Exception {
        final Path out = dir.resolve("override");
        final String prefix = "ch.wsl.batscope4.plugins.exporter.generic.";
        // The path query gives an empty project and collection and the sequence name 'renamed', so
        // the WAV lands directly in out as renamed.wav, listed after metadata.csv.
        assertEquals(List.of(out.resolve("metadata.csv"), out.resolve("renamed.wav")), Postbat.export("GenericWavSequenceExporter", List.of(1L), out, Map.of(
                prefix + "export-generic-metadata.sql", "SELECT count(*) FROM sequences WHERE sequences_id = ANY(?)",
                prefix + "export-generic-metadata-path.sql", "SELECT sequences_id AS id, '' AS project, '' AS collection,"
                        + " 'renamed' AS sequence FROM sequences WHERE sequences_id = ANY(?)")));
        // The metadata override counts the one sequence selected by id 1.
        assertEquals(List.of("count", "1"), Files.readAllLines(out.resolve("metadata.csv")));
    }
}
