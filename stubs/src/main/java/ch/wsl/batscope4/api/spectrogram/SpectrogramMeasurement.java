package ch.wsl.batscope4.api.spectrogram;

/**
 * Stands in for the host's measurement of a spectrogram: the frequencies (kHz) below which 25, 50
 * and 75 % of its energy lie.
 */
public final class SpectrogramMeasurement {

    public final double frequencyQuantile25;
    public final double frequencyQuantile50;
    public final double frequencyQuantile75;

    public SpectrogramMeasurement(double frequencyQuantile25, double frequencyQuantile50, double frequencyQuantile75) {
        this.frequencyQuantile25 = frequencyQuantile25;
        this.frequencyQuantile50 = frequencyQuantile50;
        this.frequencyQuantile75 = frequencyQuantile75;
    }
}
