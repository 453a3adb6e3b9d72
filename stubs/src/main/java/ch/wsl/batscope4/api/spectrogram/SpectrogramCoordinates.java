package ch.wsl.batscope4.api.spectrogram;

/**
 * Stands in for the host's spectrogram point: time pixel x, frequency pixel y and the value there.
 */
public final class SpectrogramCoordinates {

    public final int x;
    public final int y;
    public final double value;

    public SpectrogramCoordinates(int x, int y, double value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }
}
