package ch.wsl.batscope4.api.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * Stands in for the host's audio stream utilities.
 */
public final class BSAudioStream {

    private BSAudioStream() {
    }

    /**
     * Turns PCM bytes into one double a frame (its first channel), in -1..1.
     */
    public static void bytes2doubles(byte[] bytes, double[] doubles, AudioFormat format) {
        final int frameSize = format.getFrameSize();
        final int sampleBytes = (format.getSampleSizeInBits() + 7) / 8;
        final boolean signed = format.getEncoding() != AudioFormat.Encoding.PCM_UNSIGNED;
        final double full = Math.pow(2, sampleBytes * 8 - 1);
        final int frames = Math.min(doubles.length, bytes.length / frameSize);
        for (int i = 0; i < frames; i++) {
            long value = 0;
            for (int b = 0; b < sampleBytes; b++) {
                final int index = i * frameSize + (format.isBigEndian() ? b : sampleBytes - 1 - b);
                value = (value << 8) | (bytes[index] & 0xff);
            }
            if (signed) {
                value = (value << (64 - 8 * sampleBytes)) >> (64 - 8 * sampleBytes);
            } else {
                value -= (long) full;
            }
            doubles[i] = value / full;
        }
    }

    /**
     * The stream of one channel, counted from 1.
     *
     * @throws IndexOutOfBoundsException where the recording has no such channel
     */
    public static AudioInputStream extractSingleChannel(AudioInputStream ais, int channel) throws IOException {
        final AudioFormat format = ais.getFormat();
        if (channel < 1 || channel > format.getChannels()) {
            throw new IndexOutOfBoundsException("channel " + channel + " of " + format.getChannels());
        }
        if (format.getChannels() == 1) {
            return ais;
        }
        final byte[] data = ais.readAllBytes();
        final int frameSize = format.getFrameSize();
        final int sampleBytes = frameSize / format.getChannels();
        final int frames = data.length / frameSize;
        final byte[] single = new byte[frames * sampleBytes];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(data, i * frameSize + (channel - 1) * sampleBytes, single, i * sampleBytes, sampleBytes);
        }
        final AudioFormat mono = new AudioFormat(format.getEncoding(), format.getSampleRate(), format.getSampleSizeInBits(),
                1, sampleBytes, format.getFrameRate(), format.isBigEndian());
        return new AudioInputStream(new ByteArrayInputStream(single), mono, frames);
    }

    /**
     * The stream of a recording slowed down by the factor, at its real sample rate.
     */
    public static AudioInputStream slowdown(AudioInputStream ais, double factor) {
        final AudioFormat format = ais.getFormat();
        final AudioFormat real = new AudioFormat(format.getEncoding(), (float) (format.getSampleRate() * factor),
                format.getSampleSizeInBits(), format.getChannels(), format.getFrameSize(),
                (float) (format.getFrameRate() * factor), format.isBigEndian());
        return new AudioInputStream(ais, real, ais.getFrameLength());
    }
}
