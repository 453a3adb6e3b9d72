/*
 * Exercises the batcorder importer end to end through Runner. Each test puts raw recordings in a
 * temporary folder, adds a logfile, a messages.log with metadata.csv, or a settings file as it
 * needs, then imports the folder and checks the sequences and the audio format the import prints.
 * The setup points the settings property into that folder and writes two silent raw files.
 * importFolder returns the first collection's sequences and captures the printout in out. Tests
 * that expect a dialog call Dialogs.answer before importFolder.
 */
package ch.wsl.batscope4.plugins.importer.batcorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.runner.Runner;
import ch.wsl.batscope4.testing.Dialogs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BatcorderImporterTest {

    @TempDir
    Path folder;

    /**
     * Collects everything the import prints so the assertions can search it; the PrintStream
     * wrapping it autoflushes.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void recordings() throws Exception {
        // No settings file exists there unless a test writes one, so the other tests run with the
        // default audio parameters.
        System.setProperty("batscope.settings", folder.resolve("settings").toString());
        Files.write(folder.resolve("280214-0001.raw"), new byte[2000]);
        // The two sizes give distinct frame counts at 2 bytes a frame: 2000 bytes make 1000 frames
        // and 4000 bytes make 2000 frames.
        Files.write(folder.resolve("280214-0002.raw"), new byte[4000]);
    }

    List<ImportSequence> importFolder() throws Exception {
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            // The Runner part is closed before the list is returned, and only the first collection
            // is read.
            return Runner.importFolder(part, folder, new PrintStream(out, true)).get(0).getImportSequences();
        }
    }

    @Test
    void importsLogfile() throws Exception {
        // Tab-separated rows hold an index, a day.month.two-digit-year date, a time, a file name
        // and a trailing number; each row dates one raw file.
        Files.writeString(folder.resolve("LOGFILE.TXT"), "1\t28.02.14\t04:42:01\t280214-0001.raw\t12\n"
                + "2\t28.02.14\t04:55:12\t280214-0002.raw\t13\n");
        final List<ImportSequence> sequences = importFolder();
        assertEquals(LocalDateTime.of(2014, 2, 28, 4, 42, 1), sequences.get(0).getRecordDateTime());
        assertEquals(LocalDateTime.of(2014, 2, 28, 4, 55, 12), sequences.get(1).getRecordDateTime());
        // A LOGFILE.TXT import is expected to tag the device as BatCorder2, while a messages.log
        // import tags it as BatCorder1.
        assertEquals("BatCorder2", sequences.get(1).getRecorderValues().get("Device"));
        // The 2000 frames come from the 4000-byte file in the default 500000 Hz little-endian
        // format; out::toString shows the whole output if the check fails.
        assertTrue(out.toString().contains("PCM_SIGNED 500000.0 Hz, 16 bit, mono, 2 bytes/frame, little-endian, 2000 frames"), out::toString);
    }

    @Test
    void metadataCsvBesideLogIsUsedOnceConfirmed() throws Exception {
        Files.writeString(folder.resolve("messages.log"), "/rec/280214-0001.raw 28.02.14 04:42:01\n");
        Files.writeString(folder.resolve("metadata.csv"), "File,Timestamp,Latitude,Serial\n"
                + "280214-0001.raw,2014-03-01T22:10:00,46.5,B42\n");
        // OK accepts the CSV, so its 1 March timestamp replaces the log's 28 February time, and
        // its Latitude and Serial columns are applied.
        Dialogs.answer(ButtonType.OK);
        final ImportSequence first = importFolder().get(0);
        assertEquals(LocalDateTime.of(2014, 3, 1, 22, 10), first.getRecordDateTime());
        assertEquals(46.5, first.getGpsLatitude());
        assertEquals("B42", first.getRecorderValues().get("Serial"));
    }

    @Test
    void logBesideMetadataCsvIsUsedWhenDeclined() throws Exception {
        Files.writeString(folder.resolve("messages.log"), "/rec/280214-0001.raw 28.02.14 04:42:01\n");
        Files.writeString(folder.resolve("metadata.csv"), "File,Timestamp\n280214-0001.raw,2014-03-01T22:10:00\n");
        // Declining keeps the log's time and the BatCorder1 device tag, and the CSV row is not
        // applied.
        Dialogs.answer(ButtonType.CANCEL);
        final ImportSequence first = importFolder().get(0);
        assertEquals(LocalDateTime.of(2014, 2, 28, 4, 42, 1), first.getRecordDateTime());
        assertEquals("BatCorder1", first.getRecorderValues().get("Device"));
    }

    @Test
    void settingsOverrideTheAudioFormat() throws Exception {
        Files.createDirectories(folder.resolve("settings"));
        // The properties file is named after the importer class; it lowers the rate to 250000 Hz
        // and switches to big-endian.
        Files.writeString(folder.resolve("settings").resolve(BatcorderImporter.class.getName() + ".properties"),
                "audio.input.samplerate=250000\naudio.input.big=true\n");
        importFolder();
        // This line comes from the 2000-byte file, which gives 1000 frames.
        assertTrue(out.toString().contains("PCM_SIGNED 250000.0 Hz, 16 bit, mono, 2 bytes/frame, big-endian, 1000 frames"), out::toString);
    }
}
