package ch.wsl.batscope4.testing;

import ch.wsl.batscope4.runner.Runner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The stand-in database (Runner.jdbcUrl()) with the example rows of postbat-rows.sql: projects 1
 * Alps and 2 Jura, each with one collection (1 Alps 2024, 2 Jura 2024) of one sequence (1 alps-1,
 * 2 jura-1); calls 1 and 2 of alps-1, 3 of jura-1; one verification per sequence.
 */
public final class Postbat {

    private Postbat() {
    }

    /**
     * Replaces the rows with the example rows and writes each sequence's WAV file into the folder.
     */
    public static void fill(Path wavFolder) throws Exception {
        try (Connection connection = DriverManager.getConnection(Runner.jdbcUrl());
             Statement stmt = connection.createStatement();
             PreparedStatement wavs = connection.prepareStatement(
                     "UPDATE sequences SET wav_file = ? || '/' || wav_file RETURNING sequences_id, wav_file")) {
            stmt.execute(IOUtils.toString(Postbat.class.getResource("postbat-rows.sql"), StandardCharsets.UTF_8));
            wavs.setString(1, wavFolder.toAbsolutePath().toString());
            try (ResultSet rs = wavs.executeQuery()) {
                while (rs.next()) {
                    Recordings.writeWav(Paths.get(rs.getString(2)), 8000, new double[100 * rs.getInt(1)]);
                }
            }
        }
    }

    public static void clear() throws Exception {
        try (Connection connection = DriverManager.getConnection(Runner.jdbcUrl());
             Statement stmt = connection.createStatement()) {
            stmt.execute("TRUNCATE projects RESTART IDENTITY CASCADE");
        }
    }

    /**
     * Runs the runner's export job on the part in the working directory, with a new settings folder
     * beside the destination holding the given files (name to text); returns the files written.
     */
    public static List<Path> export(String extension, List<Long> ids, Path destination, Map<String, String> settings) throws Exception {
        final Path folder = Files.createTempDirectory(destination.toAbsolutePath().getParent(), "settings");
        for (Map.Entry<String, String> file : settings.entrySet()) {
            Files.writeString(folder.resolve(file.getKey()), file.getValue());
        }
        System.setProperty("batscope.settings", folder.toString());
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            return Runner.export(part, extension, ids, destination, System.out);
        } finally {
            System.clearProperty("batscope.settings");
        }
    }
}
