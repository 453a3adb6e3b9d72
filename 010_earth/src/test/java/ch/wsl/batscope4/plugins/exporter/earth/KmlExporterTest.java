/*
 * Checks the KML exporter against a database that is filled once for the class. Each export of
 * sequence ids writes one .kml file per collection, named after the collection, into a target
 * directory, and returns the written paths. The second test first edits a sequence name over JDBC,
 * which changes shared state for any later test that uses sequence 2.
 */
package ch.wsl.batscope4.plugins.exporter.earth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.wsl.batscope4.runner.Runner;
import ch.wsl.batscope4.testing.Postbat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KmlExporterTest {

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
    void writesOneKmlOfTheCollectionAsked() throws Exception {
        // Each test makes its own subdirectory, because the static dir is shared.
        final Path out = Files.createDirectory(dir.resolve("out"));
        assertEquals(List.of(out.resolve("Alps 2024.kml")), Postbat.export("KmlExporter", List.of(1L), out, Map.of()));
        // Coordinates are written longitude first, each to five decimals, and the description is
        // the recording timestamp.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://earth.google.com/kml/2.2\">\n<Document>\n"
                + "<Placemark>\n\t<name>alps-1</name>\n\t<description>2024-06-01 22:10:00</description>\n"
                + "\t<Point><coordinates>7.50000,46.25000</coordinates></Point>\n</Placemark>\n</Document>\n</kml>\n",
                Files.readString(out.resolve("Alps 2024.kml")));
    }

    @Test
    void writesTheUtf8ItDeclaresOnAnyPlatform() throws Exception {
        // The tests run with ISO-8859-1 as the platform's charset (pom.xml).
        try (Connection connection = DriverManager.getConnection(Runner.jdbcUrl()); Statement stmt = connection.createStatement()) {
            // Puts a non-ASCII character in the name so the written bytes show which charset was
            // used.
            stmt.execute("UPDATE sequences SET sequence_name = 'jura-\u00e4' WHERE sequences_id = 2");
        }
        final Path out = Files.createDirectory(dir.resolve("utf8"));
        Postbat.export("KmlExporter", List.of(2L), out, Map.of());
        // Counting from 0, index 4 skips the declaration, kml, Document and Placemark lines and
        // lands on the name element.
        assertEquals("\t<name>jura-\u00e4</name>", Files.readAllLines(out.resolve("Jura 2024.kml")).get(4));
    }
}
