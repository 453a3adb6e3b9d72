/*
 * Runs the generic importer on a plain WAV file, with Dialogs answering the questions the importer
 * asks. The tests show the answered channel and slowdown shaping the audio format and Cancel
 * ending the import with nothing written. They also show a metadata.csv generated when absent and
 * applied when valid, and WAV data found behind leading junk bytes while non-audio files are
 * reported. importFolder primes Dialogs with a button and optional texts before each run and
 * returns all collections.
 */
package ch.wsl.batscope4.plugins.importer.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.runner.Runner;
import ch.wsl.batscope4.testing.Dialogs;
import ch.wsl.batscope4.testing.Recordings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import javafx.scene.control.ButtonType;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenericImporterTest {

    @TempDir
    Path folder;

    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void recording() throws Exception {
        System.setProperty("batscope.settings", folder.resolve("settings").toString());
        // 50000 Hz, 16 bit, two channels, signed, little-endian: each frame is 4 bytes, so the
        // 4000 zero bytes make 1000 frames.
        final AudioFormat stereo = new AudioFormat(50000, 16, 2, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[4000]), stereo, 1000),
                AudioFileFormat.Type.WAVE, folder.resolve("a.wav").toFile());
    }

    List<ImportCollection> importFolder(ButtonType answer, String... texts) throws Exception {
        Dialogs.answer(answer, texts);
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            return Runner.importFolder(part, folder, new PrintStream(out, true));
        }
    }

    @Test
    void importsWithTheChannelAndSlowdownAnswered() throws Exception {
        // The expected output shows the answer 10 raising the 50000 Hz rate to 500000 Hz and the
        // answer 2 picking the second channel, which leaves a mono stream of the same 1000 frames.
        final ImportSequence sequence = importFolder(ButtonType.OK, "10", "2").get(0).getImportSequences().get(0);
        assertEquals("2", sequence.getRecorderValues().get("Channel"));
        assertTrue(out.toString().contains("PCM_SIGNED 500000.0 Hz, 16 bit, mono, 2 bytes/frame, little-endian, 1000 frames"), out::toString);
        // No CSV existed, so the importer writes one, validates it and loads it.
        assertTrue(out.toString().contains("metadata MISSING, generated: VALID, loaded: VALID"), out::toString);
        final List<String> rows = Files.readAllLines(folder.resolve("metadata.csv"));
        assertTrue(rows.get(0).startsWith("File,Filename,Timestamp,Temperature,Latitude,Longitude,Altitude,Recorder,"), rows::toString);
        // The generated row repeats the file name under File and Filename and leaves every other
        // column empty.
        assertEquals(List.of("a.wav,a.wav,,,,,,,,,,,,,,,,"), rows.subList(1, rows.size()));
    }

    @Test
    void cancelStopsTheImport() throws Exception {
        // Cancel returns no collections at all and leaves no generated CSV behind.
        assertEquals(List.of(), importFolder(ButtonType.CANCEL));
        assertFalse(Files.exists(folder.resolve("metadata.csv")));
    }

    @Test
    void appliesMetadataCsvUnlessInvalid() throws Exception {
        final String header = "File,Timestamp,Temperature,Latitude,Longitude,Altitude,Recorder,Serial\n";
        // The Timestamp is in ISO form, Temperature and the position columns are plain numbers,
        // and Recorder and Serial are free text.
        Files.writeString(folder.resolve("metadata.csv"), header + "a.wav,2014-02-28T04:42:01,16.5,47.36,8.45,560,Batcorder2,42\n");
        final ImportSequence sequence = importFolder(ButtonType.OK).get(0).getImportSequences().get(0);
        assertEquals(LocalDateTime.of(2014, 2, 28, 4, 42, 1), sequence.getRecordDateTime());
        assertEquals(16.5, sequence.getTemperature());
        assertEquals(47.36, sequence.getGpsLatitude());
        assertEquals(8.45, sequence.getGpsLongitude());
        assertEquals(560.0, sequence.getGpsAltitude());
        // Channel 1 comes from the OK answer given without texts; it sits beside the CSV's
        // Recorder and Serial.
        assertEquals(Map.of("Recorder", "Batcorder2", "Serial", "42", "Channel", "1"), sequence.getRecorderValues());
        // A non-numeric Temperature invalidates the whole file, so not even the valid Timestamp is
        // applied.
        Files.writeString(folder.resolve("metadata.csv"), header + "a.wav,2014-02-28T04:42:01,warm,47.36,8.45,560,Batcorder2,42\n");
        assertNull(importFolder(ButtonType.OK).get(0).getImportSequences().get(0).getRecordDateTime());
        // out still holds the first run's output as well, because it is not reset between the two
        // imports.
        assertTrue(out.toString().contains("metadata INVALID, not loaded"), out::toString);
    }

    @Test
    void readsWavsBehindStrayBytesAndSkipsShortFiles() throws Exception {
        // 10000 silent samples at 50000 Hz mono; writeWav returns the path, and its bytes are read
        // back.
        final byte[] wav = Files.readAllBytes(Recordings.writeWav(folder.resolve("b.wav"), 50000, new double[10000]));
        final byte[] stray = new byte[100 + wav.length];
        // Shifts the whole WAV 100 bytes in, leaving zero bytes ahead of its header.
        System.arraycopy(wav, 0, stray, 100, wav.length);
        Files.write(folder.resolve("b.wav"), stray);
        Files.writeString(folder.resolve("c.wav"), "no wav");
        importFolder(ButtonType.OK);
        // The format line proves the WAV is still found and read despite the 100 leading bytes.
        assertTrue(out.toString().contains("PCM_SIGNED 50000.0 Hz, 16 bit, mono, 2 bytes/frame, little-endian, 10000 frames"), out::toString);
        // c.wav holds text, so it is listed by name and reported as having no audio, and that
        // report must be the last thing printed.
        assertTrue(out.toString().contains("c.wav: name=c.wav,") && out.toString().endsWith("    no audio\n"), out::toString);
    }
}
