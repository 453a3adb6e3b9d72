/*
 * Runs the peak-search cutter through the runner on synthetic chirp recordings written as WAV
 * files at 250 kHz. Each helper call writes calls.wav, loads and closes a Runner.Part, and returns
 * the frames listed under the cutter's name. The tests check call coverage, identical results for
 * split reads, and no frame for a recording shorter than one call.
 */
package ch.wsl.batscope4.plugins.cutter.peaksearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.wsl.batscope4.api.cut.CallFrame;
import ch.wsl.batscope4.api.cut.Cutter;
import ch.wsl.batscope4.runner.Runner;
import ch.wsl.batscope4.testing.Recordings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PeakSearchCutterTest {

    /**
     * At this rate, a 4 ms call spans 250000 * 4 / 1000 = 1000 samples.
     */
    private static final float RATE = 250000;

    @TempDir
    Path dir;

    private List<CallFrame> cut(int calls, double gapMs) throws Exception {
        final Path wav = Recordings.writeWav(dir.resolve("calls.wav"), RATE, Recordings.chirps(RATE, calls, 80000, 30000, 4, gapMs, 0));
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            return Runner.cut(part, wav, System.out).get("Peak Search Cutter");
        }
    }

    @Test
    void framesLandOnTheCalls() throws Exception {
        final List<CallFrame> frames = cut(3, 40);
        assertEquals(3, frames.size());
        for (int c = 0; c < 3; c++) {
            final int start = Recordings.callStart(RATE, c, 4, 40);
            // RATE is a float, so the end bound is compared as a float: the frame's end must reach
            // start + 1000.
            assertTrue(frames.get(c).getStart() <= start && frames.get(c).getEnd() >= start + RATE * 4 / 1000, frames.get(c).toString());
        }
    }

    @Test
    void shortReadsCutAsTheWholeFile() throws Exception {
        final String frames = cut(3, 40).toString();
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            // Reads the calls.wav left by the cut above in split chunks; the frames must match the
            // whole-file run exactly.
            assertEquals(frames, part.extensions(Cutter.class).get(0).cut(Recordings.splitReads(dir.resolve("calls.wav"))).toString());
        }
    }

    @Test
    void recordingShorterThanACallHasNoFrame() throws Exception {
        // One call with a 1 ms gap is too short to frame, and the result is an empty list rather
        // than an exception.
        assertTrue(cut(1, 1).isEmpty());
    }
}
