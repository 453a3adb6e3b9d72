/*
 * Tests the bat inspector in three ways. Through Runner, it expects call measurements for a chirp
 * and nothing for a quiet or too-short recording. It checks that a bad settings override is logged
 * to System.err during load. It also drives BatFilter directly on hand-built spectrogram matrices
 * to see which cells survive filtering and which points form the trajectory. The matrices are
 * indexed data[column][row], and each test builds its own.
 */
package ch.wsl.batscope4.plugins.inspector.bat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.wsl.batscope4.runner.Runner;
import ch.wsl.batscope4.testing.Recordings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.output.NullOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BatInspectorTest {

    @Test
    void inspectsACallAndNothingInQuiet(@TempDir Path dir) throws Exception {
        // The inspection printout is discarded; only the returned maps are checked.
        final PrintStream out = new PrintStream(NullOutputStream.INSTANCE);
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            final Map<String, Double> call = Runner.inspect(part,
                    Recordings.writeWav(dir.resolve("call.wav"), 384000, Recordings.chirps(384000, 1, 80000, 30000, 5, 5, 0.001)), out);
            // The assertion expects a falling call, so the measured start frequency must exceed
            // the end frequency.
            assertTrue(call.get("StartFrequency") > call.get("EndFrequency"), call.toString());
            // The duration must lie within 1 of 5.
            assertEquals(5, call.get("Duration"), 1, call.toString());
            // An empty map means the inspector found no call.
            assertTrue(Runner.inspect(part,
                    Recordings.writeWav(dir.resolve("quiet.wav"), 384000, Recordings.chirps(384000, 0, 0, 0, 0, 15, 0)), out).isEmpty());
            // shorter than one window of the spectrogram
            assertTrue(Runner.inspect(part, Recordings.writeWav(dir.resolve("short.wav"), 384000, new double[100]), out).isEmpty());
        }
    }

    @Test
    void anOverrideFileThatFailsIsLogged(@TempDir Path dir) throws Exception {
        // The file is named after InspectorParameters; "five" is not a number, so parsing bins
        // fails with the NumberFormatException text checked below.
        Files.writeString(dir.resolve("ch.wsl.batscope4.plugins.inspector.bat.InspectorParameters.properties"), "bins=five\n");
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Points settings at the temp dir itself, where the override file lies.
        System.setProperty("batscope.settings", dir.toString());
        System.setErr(new PrintStream(log, true));
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            // The failure is logged, and Runner.load still returns a part instead of throwing.
            assertTrue(log.toString().contains("For input string: \"five\""), log.toString());
        } finally {
            // Restores stderr and clears the property so later tests do not pick up this override.
            System.setErr(err);
            System.clearProperty("batscope.settings");
        }
    }

    @Test
    void filterKeepsTheRidgeAndZeroesWhatLiesOffIt() {
        // a ridge falling one row a column in columns 2 to 9 (its spine must stay), a spot far below
        // it and a weak background (both must go)
        final double[][] data = new double[12][50];
        for (int x = 0; x < 12; x++) {
            Arrays.fill(data[x], 0.1);
            if (x >= 2 && x <= 9) {
                // The spine lies at row 35 - x, for example row 33 in column 2 and row 26 in
                // column 9, and peaks at 100 in column 5; the rows just above and below hold 50.
                data[x][35 - x] = x == 5 ? 100 : 90;
                data[x][34 - x] = 50;
                data[x][36 - x] = 50;
            }
        }
        // The isolated spot at row 8 of column 5 lies far from the ridge and must be zeroed.
        data[5][8] = 60;
        // The filter changes data in place, so the same array is checked afterwards.
        final BatFilter filter = new BatFilter(data, 1, 1, new InspectorParameters("bat-inspector.properties"));
        filter.filter();
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 50; y++) {
                final boolean ridge = x >= 2 && x <= 9 && Math.abs(35 - x - y) <= 1;
                // Off the ridge every cell must be exactly 0; on it, the spine cell must stay
                // positive, while its two flanking cells may hold any value.
                assertTrue(ridge ? data[x][y] > 0 || y != 35 - x : data[x][y] == 0, x + "," + y);
            }
        }
        assertEquals(8, filter.getTrajectory().size());
        // One point per column from 2 to 9, each on the spine.
        filter.getTrajectory().forEach(point -> assertEquals(35 - point.x, point.y));
    }

    @Test
    void trajectoryHasOnePointAColumnWhenTheLeftSweepFindsAStrongerPeak() {
        // the sweeps start at the strongest point of the centre columns 4 to 6 (column 5), and the
        // left sweep finds a stronger one in column 3
        final double[][] data = new double[12][50];
        for (int x = 2; x <= 9; x++) {
            // Column 3 at 200 outweighs column 5 at 100; no background is set, so every other cell
            // is 0.
            data[x][35 - x] = x == 3 ? 200 : x == 5 ? 100 : 90;
            data[x][34 - x] = 50;
            data[x][36 - x] = 50;
        }
        final BatFilter filter = new BatFilter(data, 1, 1, new InspectorParameters("bat-inspector.properties"));
        filter.filter();
        // Sorting the columns and comparing them with 2 to 9 proves one point per column with none
        // repeated, despite the stronger peak found in column 3.
        assertEquals(List.of(2, 3, 4, 5, 6, 7, 8, 9), filter.getTrajectory().stream().map(point -> point.x).sorted().toList());
        filter.getTrajectory().forEach(point -> assertEquals(35 - point.x, point.y));
    }
}
