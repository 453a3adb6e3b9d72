/*
 * Runs the importer through the runner on a temporary folder of three identical raw 16-bit PCM
 * files. It checks what the importer takes from the metadata beside them: a messages.log, a
 * LOGFILE.TXT with a metadata.csv, or a settings file. Before each test, the settings location is
 * pointed into the folder and the raw files are written. importFolder loads a Runner.Part, imports
 * the folder with output captured in out, and returns the sequences of the first result. Where
 * both a log and a CSV exist, Dialogs.answer decides which one is used.
 */
package ch.wsl.batscope4.plugins.importer.batcorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.runner.Runner;
import ch.wsl.batscope4.testing.Dialogs;
import ch.wsl.batscope4.testing.Recordings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
     * JUnit creates a new instance per test, so each test starts with an empty buffer; the
     * autoflushing PrintStream in importFolder writes the runner's log into it.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void recordings() throws Exception {
        // Set before importFolder so the importer looks for settings under this test's folder.
        System.setProperty("batscope.settings", folder.resolve("settings").toString());
        final double[] samples = Recordings.chirps(500000, 1, 80000, 30000, 2, 2, 0);
        // Two bytes per sample, as little-endian signed 16-bit values; each sample is scaled by
        // Short.MAX_VALUE before the cast.
        final ByteBuffer pcm = ByteBuffer.allocate(2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        for (double sample : samples) {
            pcm.putShort((short) (sample * Short.MAX_VALUE));
        }
        // All three files hold the same bytes, so only the metadata tells them apart.
        for (String name : new String[] {"20140228-0001.raw", "20140228-0002.raw", "20140228-0003.raw"}) {
            Files.write(folder.resolve(name), pcm.array());
        }
    }

    List<ImportSequence> importFolder() throws Exception {
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            return Runner.importFolder(part, folder, new PrintStream(out, true)).get(0).getImportSequences();
        }
    }

    @Test
    void importsMessagesLog() throws Exception {
        // A temperature holds for the recordings after it, if it was taken in the last recording's hour.
        Files.write(folder.resolve("messages.log"), String.join("\n", "Batcorder3 1.05",
                "Latitu: 47.360851 Longitud: 8.455438 Alt: 560m",
                "/rec/20140228-0001.raw 20140228 04:42:01", "C 20140228 04:50:00 16.5\u00baC",
                "/rec/20140228-0002.raw 20140228 04:55:12", "C 20140228 05:01:00 15.0\u00baC",
                "/rec/20140228-0003.raw 20140228 05:10:00").getBytes());
        final List<ImportSequence> sequences = importFolder();
        assertEquals(3, sequences.size());
        final ImportSequence first = sequences.get(0);
        // The first recording's time comes from its log line.
        assertEquals(LocalDateTime.of(2014, 2, 28, 4, 42, 1), first.getRecordDateTime());
        assertEquals(47.360851, first.getGpsLatitude());
        assertEquals(8.455438, first.getGpsLongitude());
        assertEquals(560.0, first.getGpsAltitude());
        assertEquals("Batcorder3", first.getRecorderValues().get("Recorder"));
        // The 04:50 reading falls in the hour of the 04:42 recording, so it holds for the next
        // recording at 04:55. The 05:01 reading is not in the 04:55 recording's hour, so the third
        // recording gets no temperature.
        assertNull(first.getTemperature());
        assertEquals(16.5, sequences.get(1).getTemperature());
        assertNull(sequences.get(2).getTemperature());
        assertEquals(LocalDateTime.of(2014, 2, 28, 5, 10), sequences.get(2).getRecordDateTime());
        // Each of the three files logs its audio format once; 6000 bytes at 2 bytes per frame give
        // 3000 frames at 500000 Hz.
        assertEquals(3, out.toString().split("PCM_SIGNED 500000.0 Hz, 16 bit, mono, 2 bytes/frame, little-endian, 3000 frames").length - 1);
    }

    @Test
    void metadataCsvBesideLogIsUsedOnceConfirmed() throws Exception {
        Files.writeString(folder.resolve("LOGFILE.TXT"), "1\t28.02.14\t04:42:01\t280214-0001.raw\t12\n");
        Files.writeString(folder.resolve("metadata.csv"), "File,Timestamp,Temperature,Recorder\n"
                + "20140228-0002.raw,2014-03-01T22:10:00,12.5,Batcorder2\n");
        // Must be set before the import, because the choice between the log and metadata.csv is
        // asked during it.
        Dialogs.answer(ButtonType.OK);
        final ImportSequence second = importFolder().get(1);
        // Only the second file has a CSV row, and answering OK makes its timestamp, temperature
        // and recorder take effect.
        assertEquals(LocalDateTime.of(2014, 3, 1, 22, 10), second.getRecordDateTime());
        assertEquals(12.5, second.getTemperature());
        assertEquals("Batcorder2", second.getRecorderValues().get("Recorder"));
    }

    @Test
    void logBesideMetadataCsvIsUsedWhenDeclined() throws Exception {
        Files.writeString(folder.resolve("messages.log"), "/rec/20140228-0001.raw 20140228 04:42:01\n");
        Files.writeString(folder.resolve("metadata.csv"), "File,Timestamp\n20140228-0001.raw,2014-03-01T22:10:00\n");
        // Declining keeps the log's time, even though the CSV lists the same file.
        Dialogs.answer(ButtonType.CANCEL);
        final ImportSequence first = importFolder().get(0);
        assertEquals(LocalDateTime.of(2014, 2, 28, 4, 42, 1), first.getRecordDateTime());
        assertEquals("Batcorder1", first.getRecorderValues().get("Recorder"));
    }

    @Test
    void settingsOverrideTheAudioFormat() throws Exception {
        Files.createDirectories(folder.resolve("settings"));
        // The settings file is named after the importer's class name plus .properties, inside the
        // settings folder.
        Files.writeString(folder.resolve("settings").resolve(BatcorderImporter.class.getName() + ".properties"),
                "audio.samplerate=250000\naudio.bits=8\n");
        importFolder();
        // The same 6000-byte files, read as 8-bit mono, now give 6000 one-byte frames at 250000
        // Hz.
        assertEquals(3, out.toString().split("PCM_SIGNED 250000.0 Hz, 8 bit, mono, 1 bytes/frame, 6000 frames").length - 1);
    }
}
