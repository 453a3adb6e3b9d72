/*
 * Checks the batlogger importer on synthetic WAV recordings whose metadata comes from an XML file
 * with the same base name. Values are parsed into the sequence's typed fields or into its recorder
 * map, and an XML that breaks the schema aborts the whole import. importFolder runs the import
 * through Runner, captures the printout in out and returns the first collection's sequences.
 */
package ch.wsl.batscope4.plugins.importer.batlogger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.runner.Runner;
import ch.wsl.batscope4.testing.Recordings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BatloggerImporterTest {

    /**
     * Units follow the numbers ("16.5 C", "3.9 V", "560 m"), and Position holds latitude then
     * longitude separated by a space; the expected values below show the units stripped.
     */
    static final String RECORD = "<BatRecord><Firmware>2.5</Firmware><SN>1234</SN><Filename>rec_001.wav</Filename>"
            + "<DateTime>28.02.2014 04:42:01</DateTime><Temperature>16.5 C</Temperature><BattVoltage>3.9 V</BattVoltage>"
            + "<GPS><Valid>yes</Valid><Position>47.360851 8.455438</Position><Altitude>560 m</Altitude><HDOP>1.2</HDOP>"
            + "<SatsUsed>7</SatsUsed></GPS><Trigger><TRIG_MODE>Auto</TRIG_MODE><PRETRIG_TIME_MS>500</PRETRIG_TIME_MS>"
            + "<TrigValue0>42</TrigValue0></Trigger></BatRecord>";

    @TempDir
    Path folder;

    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void recordings() throws Exception {
        for (String name : new String[] {"rec_001.wav", "rec_002.wav"}) {
            // At 312500 Hz, the 1875 frames asserted below make 6 ms of audio.
            Recordings.writeWav(folder.resolve(name), 312500, Recordings.chirps(312500, 1, 80000, 30000, 2, 2, 0));
        }
    }

    List<ImportSequence> importFolder() throws Exception {
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            return Runner.importFolder(part, folder, new PrintStream(out, true)).get(0).getImportSequences();
        }
    }

    @Test
    void importsRecordingsWithTheirXml() throws Exception {
        // Only rec_001 gets an XML, and only one sequence is expected back, so rec_002 without an
        // XML yields none.
        Files.writeString(folder.resolve("rec_001.xml"), RECORD);
        final List<ImportSequence> sequences = importFolder();
        assertEquals(1, sequences.size());
        final ImportSequence sequence = sequences.get(0);
        assertEquals(LocalDateTime.of(2014, 2, 28, 4, 42, 1), sequence.getRecordDateTime());
        assertEquals(47.360851, sequence.getGpsLatitude());
        assertEquals(8.455438, sequence.getGpsLongitude());
        assertEquals(560.0, sequence.getGpsAltitude());
        assertEquals(16.5, sequence.getTemperature());
        // Map.of equality allows no extra keys. HDOP and SatsUsed must be absent, temperature and
        // position appear only through their getters, and XML tags map to keys such as
        // triggerPreTime.
        assertEquals(Map.of("GPSValid", "yes", "Name", "BATLOGGER", "Serial", "1234", "batteryVoltage", "3.9", "firmware", "2.5",
                "triggerMode", "Auto", "triggerVal0", "42", "triggerPreTime", "500"), sequence.getRecorderValues());
        assertTrue(out.toString().contains("PCM_SIGNED 312500.0 Hz, 16 bit, mono, 2 bytes/frame, little-endian, 1875 frames"), out::toString);
    }

    @Test
    void xmlOutsideTheSchemaFailsTheImport() throws Exception {
        // Dropping the SN element makes the XML fail validation, and the failure reaches the test
        // as a RuntimeException from importFolder.
        Files.writeString(folder.resolve("rec_001.xml"), RECORD.replace("<SN>1234</SN>", ""));
        assertThrows(RuntimeException.class, this::importFolder);
    }
}
