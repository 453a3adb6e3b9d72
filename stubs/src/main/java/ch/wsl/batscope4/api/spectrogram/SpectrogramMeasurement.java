package ch.wsl.batscope4.api.spectrogram;

/**
 * Stands in for the host's measurement of a spectrogram.
 */
public final class SpectrogramMeasurement {
}
