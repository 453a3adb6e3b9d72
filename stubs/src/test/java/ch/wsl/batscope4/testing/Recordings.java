package ch.wsl.batscope4.testing;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.file.Path;
import java.util.Random;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Test recordings: synthetic bat calls, short downward chirps with quiet between them.
 */
public final class Recordings {

    private Recordings() {
    }

    /**
     * Samples of a recording holding calls chirps, each callMs long, sweeping from startHz down to
     * endHz, the first starting at gapMs and each next one gapMs after the end of the last, with
     * gapMs of quiet at the end. Noise is uniform, of the given amplitude (0 for none).
     */
    public static double[] chirps(float sampleRate, int calls, double startHz, double endHz, double callMs, double gapMs, double noise) {
        final int callLength = (int) (sampleRate * callMs / 1000);
        final int gap = (int) (sampleRate * gapMs / 1000);
        final double[] samples = new double[gap + calls * (callLength + gap)];
        final Random random = new Random(42);
        for (int i = 0; i < samples.length; i++) {
            samples[i] = noise * (2 * random.nextDouble() - 1);
        }
        for (int c = 0; c < calls; c++) {
            final int start = callStart(sampleRate, c, callMs, gapMs);
            double phase = 0;
            for (int i = 0; i < callLength; i++) {
                final double t = (double) i / callLength;
                phase += 2 * Math.PI * (startHz + (endHz - startHz) * t) / sampleRate;
                samples[start + i] += 0.8 * Math.sin(Math.PI * t) * Math.sin(phase);
            }
        }
        return samples;
    }

    /**
     * The first sample of call number c (from 0) of {@link #chirps}.
     */
    public static int callStart(float sampleRate, int c, double callMs, double gapMs) {
        final int callLength = (int) (sampleRate * callMs / 1000);
        final int gap = (int) (sampleRate * gapMs / 1000);
        return gap + c * (callLength + gap);
    }

    /**
     * Writes samples in -1..1 as a 16-bit mono WAV file.
     */
    public static Path writeWav(Path wav, float sampleRate, double[] samples) throws IOException {
        final byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            final int value = (int) Math.round(Math.max(-1, Math.min(1, samples[i])) * Short.MAX_VALUE);
            bytes[2 * i] = (byte) value;
            bytes[2 * i + 1] = (byte) (value >> 8);
        }
        final AudioFormat format = new AudioFormat(sampleRate, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), format, samples.length),
                AudioFileFormat.Type.WAVE, wav.toFile());
        return wav;
    }

    /**
     * The audio of a WAV file as a stream whose read returns only the first half of the bytes, as
     * streams may; the next read returns the rest.
     */
    public static AudioInputStream splitReads(Path wav) throws IOException, UnsupportedAudioFileException {
        try (AudioInputStream audio = AudioSystem.getAudioInputStream(wav.toFile())) {
            final byte[] bytes = audio.readAllBytes();
            final int half = bytes.length / 4 * 2;
            return new AudioInputStream(new SequenceInputStream(new ByteArrayInputStream(bytes, 0, half),
                    new ByteArrayInputStream(bytes, half, bytes.length - half)), audio.getFormat(), audio.getFrameLength());
        }
    }
}
