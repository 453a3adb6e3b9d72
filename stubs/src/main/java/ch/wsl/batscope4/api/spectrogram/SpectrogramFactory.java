package ch.wsl.batscope4.api.spectrogram;

import java.util.List;
import java.util.Map;

/**
 * Stands in for the host's spectrogram measurements.
 */
public final class SpectrogramFactory {

    private SpectrogramFactory() {
    }

    public static SpectrogramMeasurement measure(double[][] data, double frequencyPerPixel, double timePerPixel) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void addQuantileFeatures(Map<String, Double> features, SpectrogramMeasurement measurement, boolean filtered) {
        throw new UnsupportedOperationException("not yet");
    }

    public static void addTrajectoryFeatures(Map<String, Double> features, List<SpectrogramCoordinates> trajectory,
            double frequencyPerPixel, double timePerPixel, int bins) {
        throw new UnsupportedOperationException("not yet");
    }

    public static double getSNR(double[][] data, double noise) {
        throw new UnsupportedOperationException("not yet");
    }
}
