package ch.wsl.batscope4.api.spectrogram;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stands in for the host's spectrogram measurements. Spectrograms are magnitudes as [time][frequency],
 * frequencies in kHz and times in ms.
 */
public final class SpectrogramFactory {

    /**
     * The slope histogram's range in kHz/ms: bins of equal width from -40 (Slope1, steepest fall) to
     * 0 (SlopeN, flat); steeper or rising steps count in the end bins.
     */
    private static final double STEEPEST_SLOPE = -40;

    private SpectrogramFactory() {
    }

    /**
     * Measures the frequencies (kHz) below which 25, 50 and 75 % of the energy (squared magnitude)
     * lie.
     */
    public static SpectrogramMeasurement measure(double[][] data, double frequencyPerPixel, double timePerPixel) {
        final int height = data.length == 0 ? 0 : data[0].length;
        final double[] energy = new double[height];
        double total = 0;
        for (double[] column : data) {
            for (int y = 0; y < height; y++) {
                energy[y] += column[y] * column[y];
                total += column[y] * column[y];
            }
        }
        final double[] quantiles = new double[3];
        double sum = 0;
        for (int y = 0, q = 0; y < height && q < 3; y++) {
            sum += energy[y];
            while (q < 3 && sum >= total * (q + 1) / 4) {
                quantiles[q++] = y * frequencyPerPixel;
            }
        }
        return new SpectrogramMeasurement(quantiles[0], quantiles[1], quantiles[2]);
    }

    /**
     * Adds FrequencyQuantile25, 50 and 75, with the prefix Filtered where the spectrogram was filtered.
     */
    public static void addQuantileFeatures(Map<String, Double> features, SpectrogramMeasurement measurement, boolean filtered) {
        final String prefix = filtered ? "FilteredFrequencyQuantile" : "FrequencyQuantile";
        features.put(prefix + "25", measurement.frequencyQuantile25);
        features.put(prefix + "50", measurement.frequencyQuantile50);
        features.put(prefix + "75", measurement.frequencyQuantile75);
    }

    /**
     * Adds the track's StartFrequency, EndFrequency, PeakFrequency (where its value is highest) and
     * Bandwidth (highest less lowest frequency) in kHz, its Duration in ms and Slope1..SlopeN: the
     * fraction of its steps (time pixel to time pixel) in each slope bin (see {@link #STEEPEST_SLOPE}).
     */
    public static void addTrajectoryFeatures(Map<String, Double> features, List<SpectrogramCoordinates> trajectory,
            double frequencyPerPixel, double timePerPixel, int bins) {
        final List<SpectrogramCoordinates> track = trajectory.stream()
                .sorted(Comparator.comparingInt(point -> point.x)).collect(Collectors.toList());
        final SpectrogramCoordinates first = track.get(0);
        final SpectrogramCoordinates last = track.get(track.size() - 1);
        features.put("StartFrequency", first.y * frequencyPerPixel);
        features.put("EndFrequency", last.y * frequencyPerPixel);
        features.put("PeakFrequency", track.stream().max(Comparator.comparingDouble(point -> point.value)).get().y * frequencyPerPixel);
        features.put("Duration", (last.x - first.x) * timePerPixel);
        features.put("Bandwidth", (track.stream().mapToInt(point -> point.y).max().getAsInt()
                - track.stream().mapToInt(point -> point.y).min().getAsInt()) * frequencyPerPixel);
        final double[] histogram = new double[bins];
        for (int i = 1; i < track.size(); i++) {
            final double slope = (track.get(i).y - track.get(i - 1).y) * frequencyPerPixel
                    / ((track.get(i).x - track.get(i - 1).x) * timePerPixel);
            histogram[Math.max(0, Math.min(bins - 1, (int) Math.floor((slope - STEEPEST_SLOPE) / -STEEPEST_SLOPE * bins)))]++;
        }
        for (int b = 0; b < bins; b++) {
            features.put("Slope" + (b + 1), histogram[b] / Math.max(1, track.size() - 1));
        }
    }

    /**
     * The signal-to-noise ratio in dB: the mean of the spectrogram's non-zero magnitudes against the
     * noise magnitude.
     */
    public static double getSNR(double[][] data, double noise) {
        double sum = 0;
        int count = 0;
        for (double[] column : data) {
            for (double value : column) {
                if (value > 0) {
                    sum += value;
                    count++;
                }
            }
        }
        return 20 * Math.log10(sum / count / noise);
    }
}
