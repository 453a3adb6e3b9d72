/*
 * Plugin extension that turns a spectrogram into a feature map. It records quantile features of
 * the raw data, then runs BatFilter to isolate the call's ridge. It then adds trajectory features,
 * quantile features of the filtered data and a signal-to-noise value. Parameters come from the
 * plugin's shared settings through init, which must run before inspect.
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

/**
 * Extracts features of bat calls or other steep signals.
 * Adapted implementation for spectrogram data.
 */
@Extension
public class BatInspector implements Inspector {

        /**
         * Set only by init and null until then; BatFilter reads it as soon as filter runs.
         */
        private InspectorParameters params;

        /**
         * init the Bat Inspector
         */
        public final void init() {
                // Takes the instance the plugin created in start, which is null if start has not
                // run yet.
                params = BatInspectorPlugin.getParameters();

        }

        public final Map<String, String> getParameters() {
                // Only bins appears here, because mapped builds its map from that key alone.
                return Collections.unmodifiableMap(params.mapped());
        }

        /**
         * @param spectrogramData the filtered data from the complete spectrogram,
         * @param frequencyPerPixel frequency step of one pixel
         * @param timePerPixel time step of one pixel
         * @return the Feature Map
         */
        @Override
        public final Map<String, Double> inspect(@Nonnull double[][] spectrogramData, double frequencyPerPixel, double timePerPixel, @Nonnull AudioInputStream callAudioInputStream) {

                final Map<String, Double> featureMap = new HashMap<>();
                // Measured before filtering, because filter zeroes cells of this same array.
                SpectrogramMeasurement unfilteredMeasurement = SpectrogramFactory.measure(spectrogramData, frequencyPerPixel, timePerPixel);
                SpectrogramFactory.addQuantileFeatures(featureMap, unfilteredMeasurement, false);

                BatFilter filter = new BatFilter(spectrogramData, frequencyPerPixel, timePerPixel, params);
                filter.filter();
                List<SpectrogramCoordinates> trajectory = filter.getTrajectory();
                // With no trajectory, the quantile features already added are discarded and an
                // empty map is returned.
                if (trajectory == null || trajectory.isEmpty()) {
                        return Collections.emptyMap();
                }
                SpectrogramFactory.addTrajectoryFeatures(featureMap, trajectory, frequencyPerPixel, timePerPixel, params.bins);

                // The same array again, now holding only the isolated ridge.
                SpectrogramMeasurement filteredMeasurement = SpectrogramFactory.measure(spectrogramData, frequencyPerPixel, timePerPixel);
                // The true flag marks this set as filtered. The SNR below is likewise taken from
                // the filtered array, against the noise level that filter estimated.
                SpectrogramFactory.addQuantileFeatures(featureMap, filteredMeasurement, true);

                // add SNR
                featureMap.put(InspectorFeatureCalculated.SNR.label(),
                        SpectrogramFactory.getSNR(spectrogramData, filter.getAverageNoiseLevel()));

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
