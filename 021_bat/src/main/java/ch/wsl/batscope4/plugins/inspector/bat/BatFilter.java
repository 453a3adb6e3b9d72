/*
 * Traces the strongest ridge of energy in a spectrogram and erases everything else from it. filter
 * first estimates a noise floor from weak cells. It then finds the strongest cell in a central
 * window above a minimum row and sweeps column by column, first left and then right from it. In
 * each column it follows the ridge down and up from the previous column's peak row, zeroes cells
 * outside the accepted row band, and stops a sweep when peaks stay weak too long or the band gets
 * too narrow. It changes the caller's array in place and leaves the per-column peaks and the noise
 * level for the getters.
 */
package ch.wsl.batscope4.plugins.inspector.bat;

import ch.wsl.batscope4.api.spectrogram.SpectrogramCoordinates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts features of bat calls or other steep signals.
 * Adapted implementation for spectrogram data.
 */
public class BatFilter {

        private static final Logger logger = LoggerFactory.getLogger(BatFilter.class);
        /**
         * Indexed [x][y]: x is the column, scaled by timePerPixel, and y the row, scaled by
         * frequencyPerPixel. It is the caller's own array, so every cell filter zeroes is also
         * zero for whoever passed it in.
         */
        private final double[][] spectrogramData;
        /**
         * One peak per kept column; null until filter runs.
         */
        private List<SpectrogramCoordinates> trajectory;
        private double frequencyPerPixel = 0;
        private double timePerPixel = 0;
        /**
         * Mean of the cells filter counts as noise; it stays 0 when no cell qualified, and then
         * any positive cell passes the noise tests.
         */
        private double averageNoiseLevel = 0;
        private double noiseEnergy = 0;
        private InspectorParameters params;

        /**
         * @param spectrogramData the filtered data from the complete spectrogram,
         * @param frequencyPerPixel frequency step of one pixel
         * @param timePerPixel time step of one pixel
         * @param parameters       the current Bat Inspector Parameters
         */
        public BatFilter(@Nonnull double[][] spectrogramData, double frequencyPerPixel, double timePerPixel,
                  InspectorParameters parameters) {
                // Only the reference is stored, so filter works on and changes this very array.
                this.spectrogramData = spectrogramData;
                this.frequencyPerPixel = frequencyPerPixel;
                this.timePerPixel = timePerPixel;
                this.params = parameters;
        }

        /**
         * Filter out the trajectory from the spectrogram data input.
         */
        public void filter() {
                // Null or zero-width input returns before the resets below, leaving trajectory and
                // the noise level as they were (null and 0 on a fresh instance).
                if (spectrogramData == null) {
                        return;
                }
                int width = spectrogramData.length;
                if(width == 0) {
                        return;
                }
                // Assumes every column is as tall as column 0.
                int height = spectrogramData[0].length;
                trajectory = null;
                averageNoiseLevel = 0;
                noiseEnergy = 0;



                // determine average noise
                double noiseThreshold = findPeak(0, width, 0, height).value * params.noiseEstimateCutoff;
                // Noise cells lie above the near-zero floor and below noiseEstimateCutoff times
                // the global maximum. With a maximum of 2.0 and a cutoff of 0.1 the threshold is
                // 0.2, so a cell of 0.15 counts, while cells of 0 or 0.3 do not. Cells that are
                // already zero never lower the average.
                int noiseValueCount = 0;
                for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                                if (spectrogramData[x][y] > 0.000001 && spectrogramData[x][y] < noiseThreshold) {
                                        noiseValueCount++;
                                        noiseEnergy += spectrogramData[x][y];
                                }
                        }
                }
                if (noiseValueCount > 0) {
                        averageNoiseLevel = noiseEnergy / noiseValueCount;
                }

                // start filtering
                // initial conditions
                int centerPortionStartIndex = (int) (params.centerPortion * width);
                int centerPortionEndIndex = (int) ((1 - params.centerPortion) * width);
                // With width 100 and centerPortion 0.1, the search covers columns 10 to 89,
                // because findPeak treats the end as exclusive. The row search starts at
                // minimumPeakFrequency divided by frequencyPerPixel. If no cell in that window is
                // above 0, the sweeps start from column 0, row 0, with value 0.
                SpectrogramCoordinates globalPeak = findPeak(centerPortionStartIndex, centerPortionEndIndex,
                        (int) (params.minimumPeakFrequency / frequencyPerPixel), height);
                // Holds one peak per visited column, keyed by x. Later columns, the smoothing step
                // and the trajectory all read from it.
                Map<Integer, SpectrogramCoordinates> peakMap = new HashMap<>();
                peakMap.put(globalPeak.x, globalPeak);
                // sweep
                int sweepCenter = globalPeak.x;

                // the x-range that we want to keep (make smaller and smaller)
                int xLow = 0;
                // xLow and xHigh stay at the array edges unless a sweep stops early; the final
                // cleanup zeroes every column outside them.
                int xHigh = width - 1;

                // Two sweeps start from the peak column: xStep -1 runs left from it, then xStep +1
                // runs right from the column after it.
                for (int xStep = -1; xStep <= 1; xStep = xStep + 2) {

                        // Counts consecutive weak columns and recoveries after a weak run,
                        // restarting for each direction. numTimesHighEnoughAgain is not reset
                        // between gaps, so it counts every recovery within the sweep.
                        int numTimesBelowCutoff = 0;
                        int numTimesHighEnoughAgain = 0;

                        // True only for the first column of the left sweep, where the global peak
                        // itself seeds the row scan.
                        boolean firstRound = xStep == -1;

                        // Only the left sweep begins at sweepCenter; the right sweep begins at the
                        // next column, seeded from the centre column's peak.
                        for (int x = firstRound ? sweepCenter : sweepCenter + 1; x >= 0 && x < width; x = x + xStep) {

                                // Later columns start from the previous column's peak row with
                                // value 0, so the first strong cell scanned becomes the peak. The
                                // seed row itself is never tested, because each scan begins one
                                // row away from it.
                                SpectrogramCoordinates currentPeak = firstRound ? globalPeak : new SpectrogramCoordinates(
                                        x, peakMap.get(x - xStep).y, 0);
                                firstRound = false;

                                // adapt spectral cutoff to given value and center frequency
                                double spectralCutoffValue = (xStep == -1 ? params.spectralCutoffLeft :
                                        params.spectralCutoffRight) * globalPeak.value;

                                // the y-range that we want to keep (make smaller and smaller)
                                int yLow = 0;
                                // yLow and yHigh bound the rows kept in this column; a scan that
                                // reaches the array edge leaves its bound at that edge.
                                int yHigh = height - 1;

                                // yStep -1 scans toward row 0, then yStep +1 scans toward the top
                                // row. The upward scan starts from currentPeak, which the downward
                                // scan may already have moved.
                                for (int yStep = -1; yStep <= 1; yStep = yStep + 2) {

                                        // Row counterparts of the column counters.
                                        // numFreqsHighEnoughAgain also accumulates across every
                                        // gap within one scan.
                                        int numFreqsBelowCutoff = 0;
                                        int numFreqsHighEnoughAgain = 0;

                                        for (int y = currentPeak.y + yStep; y >= 0 && y < height; y = y + yStep) {

                                                // A cell is strong only if it beats both the
                                                // spectral cutoff and the noise level.
                                                if (spectrogramData[x][y] > spectralCutoffValue &&
                                                        spectrogramData[x][y] > averageNoiseLevel) {
                                                        if (numFreqsBelowCutoff > 0) {
                                                                numFreqsHighEnoughAgain++;
                                                                // Once more than frequencyToleranceRepetitions
                                                                // recoveries have occurred, the band ends before the
                                                                // gap. Example: peak row 50, row 49 weak, row 48
                                                                // strong, repetitions 0 gives yLow = 48 + 1 + 1 =
                                                                // 50. Otherwise the weak count restarts and the gap
                                                                // is bridged.
                                                                if (numFreqsHighEnoughAgain >
                                                                        params.frequencyToleranceRepetitions) {
                                                                        if (yStep == -1) {
                                                                                yLow = y + numFreqsBelowCutoff + 1;
                                                                        }
                                                                        if (yStep == 1) {
                                                                                yHigh = y - numFreqsBelowCutoff - 1;
                                                                        }
                                                                        break;
                                                                }
                                                                numFreqsBelowCutoff = 0;
                                                        }
                                                        // A stronger cell moves the column peak. With the
                                                        // adaptive flag for this direction, the cutoff is
                                                        // then rescaled to that peak, so the band narrows
                                                        // around loud cells.
                                                        if (spectrogramData[x][y] > currentPeak.value) {
                                                                currentPeak = new SpectrogramCoordinates(x, y, spectrogramData[x][y]);
                                                                // update spectral cutoff
                                                                if ((xStep == -1 && params.adaptiveLeft)
                                                                        || (xStep == 1 && params.adaptiveRight)) {
                                                                        spectralCutoffValue = (xStep == -1 ?
                                                                                params.spectralCutoffLeft :
                                                                                params.spectralCutoffRight) * currentPeak.value;
                                                                }
                                                        }
                                                } else {
                                                        numFreqsBelowCutoff++;
                                                        // A weak run longer than frequencyTolerance ends the
                                                        // scan at the last strong row: peak row 50,
                                                        // tolerance 2 and rows 49, 48 and 47 weak give yLow
                                                        // = 47 + 3 = 50. On the right sweep's upward scan, a
                                                        // single weak cell is enough to end it.
                                                        if (numFreqsBelowCutoff > params.frequencyTolerance ||
                                                                (xStep == 1 && yStep == 1)) {
                                                                if (yStep == -1) {
                                                                        yLow = y + numFreqsBelowCutoff;
                                                                }
                                                                if (yStep == 1) {
                                                                        yHigh = y - numFreqsBelowCutoff;
                                                                }
                                                                break;
                                                        }
                                                }
                                        }
                                }

                                // clean freqBand
                                cleanFreqSlot(x, 0, yLow);
                                // Together with the call above, this zeroes every row outside
                                // yLow..yHigh in this column before the column is judged.
                                cleanFreqSlot(x, yHigh + 1, height);

                                // store current peak
                                peakMap.put(x, currentPeak);
                                // check pixel bandwidth
                                if (yHigh - yLow + 1 >= params.minPixelBandwidth) {

                                        // adapt temporal cutoff to given value and center frequency
                                        double temporalCutoffValue = (xStep == -1 ? params.temporalCutoffLeft :
                                                params.temporalCutoffRight) * globalPeak.value;

                                        // The cutoff scales with the current globalPeak, which
                                        // rises whenever a column peak beats it. That raises both
                                        // the spectral and the temporal cutoffs for the columns
                                        // that follow, including every column of the right sweep.
                                        if (currentPeak.value > temporalCutoffValue
                                                && currentPeak.value > averageNoiseLevel) {
                                                if (numTimesBelowCutoff > 0) {
                                                        ++numTimesHighEnoughAgain;
                                                        // This is the same gap rule as for rows: a run of
                                                        // weak columns is bridged, unless more than
                                                        // timeToleranceRepetitions recoveries have happened,
                                                        // in which case the range ends before the gap.
                                                        if (numTimesHighEnoughAgain > params.timeToleranceRepetitions) {
                                                                if (xStep == -1) {
                                                                        xLow = x + numTimesBelowCutoff + 1;
                                                                }
                                                                if (xStep == 1) {
                                                                        xHigh = x - numTimesBelowCutoff - 1;
                                                                }
                                                                break;
                                                        }
                                                        numTimesBelowCutoff = 0;
                                                }
                                                if (currentPeak.value > globalPeak.value) {
                                                        globalPeak = currentPeak;
                                                }
                                        } else {
                                                ++numTimesBelowCutoff;
                                                // Too many weak columns in a row end the sweep at
                                                // the last strong column. Example: left sweep,
                                                // column 40 strong, columns 39 to 37 weak, tolerance
                                                // 2, gives xLow = 37 + 3 = 40.
                                                if (numTimesBelowCutoff > params.timeTolerance) {
                                                        if (xStep == -1) {
                                                                xLow = x + numTimesBelowCutoff;
                                                        }
                                                        if (xStep == 1) {
                                                                xHigh = x - numTimesBelowCutoff;
                                                        }
                                                        break;
                                                }
                                        }
                                } else {
                                        // last peak bandwidth failed check...
                                        if (xStep == -1) {
                                                // A band narrower than minPixelBandwidth ends the
                                                // sweep and excludes both this column and any weak
                                                // columns just before it. Example: a left sweep at x
                                                // 30 with no weak run gives xLow = 31.
                                                xLow = x + numTimesBelowCutoff + 1;
                                        }
                                        if (xStep == 1) {
                                                xHigh = x - numTimesBelowCutoff - 1;
                                        }
                                        break;
                                }

                        } // horizontal sweep
                }// left / right
                // clean references out of x-range
                for (int x = 0; x < width; x++) {
                        // Columns outside the range are wiped whole, including any the sweeps
                        // never reached.
                        if (x < xLow || x > xHigh) {
                                cleanFreqSlot(x, 0, height);
                        }
                }
                // smoothing
                if (params.smoothing >= 0) {
                        int spikes = 0;
                        // Columns within smoothing of either end, as well as the first and last
                        // array columns, are skipped. Every column in xLow..xHigh was visited by a
                        // sweep, so peakMap has an entry for each one.
                        for (int x = Math.max(1, xLow + params.smoothing); x <= Math.min(width - 2,
                                xHigh - params.smoothing); x++) {
                                for (int yStep = -1; yStep <= 1; yStep = yStep + 2) {
                                        // Cells are zeroed from the bottom edge upward and from
                                        // the top edge downward toward the peak row. Each step
                                        // zeroes the cell before it, so the run stops only at the
                                        // peak row, which is kept, or at the first row where a
                                        // neighbouring column is nonzero.
                                        for (int y = yStep == 1 ? 0 : height - 1;
                                             yStep * y < yStep * peakMap.get(x).y
                                                     && spectrogramData[x - 1][y] == 0
                                                     && spectrogramData[x + 1][y] == 0
                                                     && (y == 0 || y == height - 1 || spectrogramData[x][y - yStep] == 0);
                                             y = y + yStep) {
                                                spectrogramData[x][y] = 0;
                                                ++spikes;
                                        }
                                }
                        }
                }
                // convert and store trajectory to output
                trajectory = new ArrayList<>();
                // Only peaks inside the final range are returned, so peaks of visited columns that
                // were cut off later are dropped. The order follows the HashMap, not x.
                for (SpectrogramCoordinates coord : peakMap.values()) {
                        if (xLow <= coord.x && coord.x <= xHigh) {
                                trajectory.add(coord);
                        }
                }

        }

        /**
         * Analyzes a reference map for statistics, which are logged afterwards.
         */
        private void evaluatePeakmap(Map<Integer, SpectrogramCoordinates> peakMap) {
                double minFreq = 1e9;
                double maxFreq = 0;
                double minTime = 1e9;
                double maxTime = 0;
                // log peak map dX, dY
                TreeMap<Integer, SpectrogramCoordinates> pmsorted = new TreeMap<>(peakMap);
                for (Map.Entry<Integer, SpectrogramCoordinates> pme : pmsorted.entrySet()) {
                        SpectrogramCoordinates pos = pme.getValue();
                        double time = pos.x * timePerPixel;
                        double freq = pos.y * frequencyPerPixel;
                        if (freq < minFreq) {
                                minFreq = freq;
                        }
                        if (freq > maxFreq) {
                                maxFreq = freq;
                        }
                        if (time < minTime) {
                                minTime = time;
                        }
                        if (time > maxTime) {
                                maxTime = time;
                        }
                }
                String dFreq = String.format("freq: %.3f - %.3f (%.3f)", minFreq, maxFreq, maxFreq - minFreq);
                String dTime = String.format("time: %.3f - %.3f (%.3f)", minTime, maxTime, maxTime - minTime);
                logger.trace("evaluatePeakMap {}, {} {}", peakMap.size(), dFreq, dTime);
        }

        /**
         * @param xStart          left bound
         * @param xEnd           right bound
         * @param yStart          lower bound
         * @param yEnd           upper bound
         * @return the SpectrogramCoordinates within bounds, where the spectrogramValue is maximal
         */
        private SpectrogramCoordinates findPeak(int xStart, int xEnd, int yStart, int yEnd) {
                // Starting at 0 means only positive values can win. Ties keep the first cell
                // found, scanning column by column, and both end bounds are exclusive.
                double maximumValue = 0;
                int maximumX = 0;
                int maximumY = 0;
                for (int x = xStart; x < xEnd; x++) {
                        for (int y = yStart; y < yEnd; y++) {
                                if (spectrogramData[x][y] > maximumValue) {
                                        maximumValue = spectrogramData[x][y];
                                        maximumX = x;
                                        maximumY = y;
                                }
                        }
                }
                return new SpectrogramCoordinates(maximumX, maximumY,maximumValue);
        }

        /**
         * clear frequency slot from to exclusive
         */
        private void cleanFreqSlot(int freqSlot, int fromTimeSlot, int toTimeSlot) {
                // Zeroes the given column from row fromTimeSlot up to, but not including,
                // toTimeSlot; nothing happens when from >= to.
                for (int y = fromTimeSlot; y < toTimeSlot; y++) {
                        spectrogramData[freqSlot][y] = 0;
                }
        }


        /**
         * Null before filter has run on non-empty data.
         */
        public List<SpectrogramCoordinates> getTrajectory() {
                return trajectory;
        }

        /**
         * 0 when no noise cell was found.
         */
        public double getAverageNoiseLevel() {
                return averageNoiseLevel;
        }
}
