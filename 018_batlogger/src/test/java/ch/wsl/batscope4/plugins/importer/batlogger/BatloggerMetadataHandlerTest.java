/*
 * Tests the batlogger metadata handler on two synthetic recordings that each sit beside the same
 * XML record, with the import run through Runner and settings read from a temp subfolder. The
 * checks cover how XML elements map to recorder values and how the handler rates the folder's
 * metadata as VALID or INVALID. That rating depends on how many files failed and on the
 * allow.failed setting. importFolder captures the printout in out, and out.reset separates runs
 * within one test.
 */
package ch.wsl.batscope4.plugins.importer.batlogger;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

class BatloggerMetadataHandlerTest {

    /**
     * This record uses the Model and Rev attributes, the nested Microphone, TrgSettings and
     * TrgValues groups and an ISO-like DateTime; its Filename need not match the WAV it sits
     * beside.
     */
    static final String RECORD = "<BatRecord Model=\"X\" Rev=\"2\"><Firmware>2.5</Firmware><SN>1234</SN><Filename>rec.wav</Filename>"
            + "<DateTime>2014-02-28 04:42:01</DateTime><Temperature>16.5 C</Temperature><TriggerSource>Mic</TriggerSource>"
            + "<GPS><Position>47.360851 8.455438</Position><Altitude>560 m</Altitude></GPS><Trigger><TRIG_MODE>Auto</TRIG_MODE>"
            + "<PRETRIG_TIME_MS>500</PRETRIG_TIME_MS></Trigger><Microphone><ChannelNo>1</ChannelNo><Gain>30</Gain></Microphone>"
            + "<TrgSettings><MinFreq>15</MinFreq><PreTriggerTime>400</PreTriggerTime></TrgSettings>"
            + "<TrgValues><PeakFreq>45</PeakFreq></TrgValues></BatRecord>";

    @TempDir
    Path folder;

    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void recordings() throws Exception {
        System.setProperty("batscope.settings", folder.resolve("settings").toString());
        for (String name : new String[] {"rec_001", "rec_002"}) {
            Recordings.writeWav(folder.resolve(name + ".wav"), 312500, Recordings.chirps(312500, 1, 80000, 30000, 2, 2, 0));
            // Both XML files hold the same content, so both sequences carry the same values.
            Files.writeString(folder.resolve(name + ".xml"), RECORD);
        }
    }

    List<ImportSequence> importFolder() throws Exception {
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            return Runner.importFolder(part, folder, new PrintStream(out, true)).get(0).getImportSequences();
        }
    }

    @Test
    void importsRecordingsWithTheirXml() throws Exception {
        final ImportSequence sequence = importFolder().get(0);
        assertEquals(LocalDateTime.of(2014, 2, 28, 4, 42, 1), sequence.getRecordDateTime());
        assertEquals(47.360851, sequence.getGpsLatitude());
        assertEquals(8.455438, sequence.getGpsLongitude());
        assertEquals(560.0, sequence.getGpsAltitude());
        assertEquals(16.5, sequence.getTemperature());
        // Recorder joins Model X and Rev 2 into BATLOGGER XR2, and TriggerPreTime takes 400 from
        // TrgSettings rather than 500 from PRETRIG_TIME_MS. Grouped elements get the Mic_, Trgs_
        // and Trgr_ prefixes.
        assertEquals(Map.of("Recorder", "BATLOGGER XR2", "Serial", "1234", "Firmware", "2.5", "TriggerEvent", "Mic",
                "TriggerMode", "Auto", "TriggerPreTime", "400", "Mic_ChannelNo", "1", "Mic_Gain", "30", "Trgs_MinFreq", "15",
                "Trgr_PeakFreq", "45"), sequence.getRecorderValues());
        assertTrue(out.toString().contains("metadata VALID, loaded: VALID"), out::toString);
        assertTrue(out.toString().contains("PCM_SIGNED 312500.0 Hz, 16 bit, mono, 2 bytes/frame, little-endian, 1875 frames"), out::toString);
    }

    @Test
    void moreFailedFilesThanAllowedAreInvalid() throws Exception {
        // A third recording of 100 silent samples gets an XML with a duplicated Gain element under
        // Microphone, which the handler rejects.
        Recordings.writeWav(folder.resolve("rec_003.wav"), 312500, new double[100]);
        Files.writeString(folder.resolve("rec_003.xml"), RECORD.replace("<Microphone>", "<Microphone><Gain>1</Gain>"));
        // A rejected file still yields a sequence, marked through its Recorder value; one failed
        // file out of three makes the loaded metadata INVALID under default settings.
        assertEquals("BATLOGGER: invalid XML file", importFolder().get(2).getRecorderValues().get("Recorder"));
        assertTrue(out.toString().contains("metadata VALID, loaded: INVALID"), out::toString);
        Files.createDirectories(folder.resolve("settings"));
        // Written only after the first run, so just the runs below see the raised tolerance, under
        // which the same one-in-three failure passes.
        Files.writeString(folder.resolve("settings").resolve(BatloggerMetadataHandler.class.getName() + ".properties"), "allow.failed=50\n");
        // Clears the earlier output so the next contains check cannot match a line from the
        // previous run.
        out.reset();
        importFolder();
        assertTrue(out.toString().contains("metadata VALID, loaded: VALID"), out::toString);
        // Every file failed: invalid whatever the tolerance.
        Files.writeString(folder.resolve("rec_001.xml"), "<BatRecord/>");
        // An empty BatRecord fails like rec_003, so no file in the folder loads.
        Files.writeString(folder.resolve("rec_002.xml"), "<BatRecord/>");
        out.reset();
        importFolder();
        assertTrue(out.toString().contains("metadata VALID, loaded: INVALID"), out::toString);
    }
}
