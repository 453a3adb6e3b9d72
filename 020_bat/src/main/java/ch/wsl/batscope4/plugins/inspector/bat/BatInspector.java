/*
 * Turns one call's spectrogram into a map of named features. init must run first so that params
 * holds the plugin's shared settings. inspect measures the raw spectrogram, then runs BatFilter,
 * which zeroes non-call energy in the same array in place. It then adds trajectory,
 * filtered-quantile and SNR features from the cleaned data.
 */
package ch.wsl.batscope4.plugins.inspector.bat;

import ch.wsl.batscope4.api.inspect.Inspector;
import ch.wsl.batscope4.api.inspect.InspectorFeatureCalculated;
import ch.wsl.batscope4.api.spectrogram.SpectrogramCoordinates;
import ch.wsl.batscope4.api.spectrogram.SpectrogramFactory;
import ch.wsl.batscope4.api.spectrogram.SpectrogramMeasurement;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.sound.sampled.AudioInputStream;

import org.pf4j.Extension;

@Extension
public class BatInspector implements Inspector {
    /**
     * The same mutable object the plugin holds, not a copy; null until init runs.
     */
    private InspectorParameters params;

    @Override
    public final void init() {
        params = BatInspectorPlugin.getParameters();
    }

    @Override
    public final Map<String, String> getParameters() {
        // mapped() currently fills only the bins entry, so no other setting appears here.
        return Collections.unmodifiableMap(params.mapped());
    }

    @Override
    public final Map<String, Double> inspect(@Nonnull final double[][] spectrogramData
            , final double frequencyPerPixel
            , final double timePerPixel
            , @Nonnull final AudioInputStream callAudioInputStream) {

        final Map<String, Double> featureMap = new HashMap<>();

        // measure spectrogram
        final SpectrogramMeasurement unfilteredMeasurement = SpectrogramFactory.measure(spectrogramData, frequencyPerPixel, timePerPixel);
        // Must come before filtering, because BatFilter overwrites spectrogramData and a later
        // measurement would see only cleaned values.
        SpectrogramFactory.addQuantileFeatures(featureMap, unfilteredMeasurement, false);

        // apply bat filter
        final BatFilter filter = new BatFilter(spectrogramData, frequencyPerPixel, timePerPixel, params);
        filter.filter();

        final List<SpectrogramCoordinates> trajectory = filter.getTrajectory();

        // filtered spectrogram measurements disabled if there is no trajectory estimate
        if (trajectory == null || trajectory.isEmpty()) {
            // The unfiltered quantile features already in featureMap are dropped here too.
            return Collections.emptyMap(); // no features to report
        }
        SpectrogramFactory.addTrajectoryFeatures(featureMap, trajectory, frequencyPerPixel, timePerPixel, params.bins);
        // Same array as before, now holding only the energy the filter kept.
        final SpectrogramMeasurement filteredMeasurement = SpectrogramFactory.measure(spectrogramData, frequencyPerPixel, timePerPixel);
        SpectrogramFactory.addQuantileFeatures(featureMap, filteredMeasurement, true); // true -> isFiltered
        // The noise level was averaged before cleaning, over nonzero values below
        // noiseEstimateCutoff times the global peak.
        featureMap.put(InspectorFeatureCalculated.SNR.label(), SpectrogramFactory.getSNR(spectrogramData, filter.getAverageNoiseLevel()));

        return Collections.unmodifiableMap(featureMap);
    }

    @Override
    public final String getName() {
        return "Bat Inspector";
    }

    @Override
    public final String getAuthor() {
        return BatInspectorPlugin.getProvider();
    }

    @Override
    public final String getVersion() {
        return BatInspectorPlugin.getVersion();
    }
}
