package ch.wsl.batscope4.plugins.inspector.bat;

import ch.wsl.batscope4.api.spectrogram.SpectrogramCoordinates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This class implements a bat call trajectory estimator, filter and spectrogram cleaner. An instance of this class is
 * initially constructed with a spectrogram and information about the spectrogram. When the method {@code filter()} is
 * called, the object will estimate a trajectory and clean the spectrogram in place. The spectrogram matrix passed to
 * class' constructor will be mutated and have all non-bat call energy set to 0. The class also has 1 method to return
 * the estimated noise value {@code getAverageNoiseLevel()} and 1 to query the [optional] trajectory estimate after a
 * filtering run {@code getTrajectory()}.
 */
public class BatFilter {
    /**
     * Held by reference and mutated in place by filter(), so the caller's array ends up with the
     * cleaned values.
     */
    private final double[][] spectrogramData;
    private List<SpectrogramCoordinates> trajectory;
    private double frequencyPerPixel = 0d;
    private double timePerPixel = 0d;
    private double averageNoiseLevel = 0d;
    private double noiseEnergy = 0d;
    private InspectorParameters params;

    /**
     * Creates an instance of {@link BatFilter}.
     *
     * @param spectrogramData       spectrogram matrix data in 2D array [time][frequency]
     * @param frequencyPerPixel     frequency units per pixel on the frequency coordinate axis
     * @param timePerPixel          time units per pixel on the time coordinate axis
     * @param inspectorParameters   parameters to configure trajectory detection and filtering process
     */
    public BatFilter(@Nonnull final double[][] spectrogramData
            , final double frequencyPerPixel
            , final double timePerPixel
            , final InspectorParameters inspectorParameters) {
        this.spectrogramData = spectrogramData;
        this.frequencyPerPixel = frequencyPerPixel;
        this.timePerPixel = timePerPixel;
        this.params = inspectorParameters;
    }

    /**
     * Do trajectory estimate and filtering operations. Construct the estimate in {@code trajectory} field and clean up
     * non-bat call trajectory information from spectrogram {@code spectrogramData}.
     */
    public void filter() {
        /*
         * We don't do all sorts of error handling here, it's an internal class used by the BatInspector.
         * Only change default params if you know what you're doing!
         */

        // initial setup, should not fail
        if (spectrogramData == null) {
            // Both early returns happen before trajectory is reset, so getTrajectory() keeps the
            // value from an earlier run, or null if there was none.
            return;
        }
        final int width = spectrogramData.length; // time width
        if (width == 0) {
            return;
        }
        // Height comes from the first column only, and every column is indexed up to it, so the
        // matrix must be rectangular.
        final int height = spectrogramData[0].length; // freq height
        trajectory = null;
        averageNoiseLevel = 0d;
        noiseEnergy = 0d;

        // estimate noise threshold based on global peak value
        final double noiseThreshold = findPeak(0, width, 0, height).value * params.noiseEstimateCutoff;
        int noiseValueCount = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (spectrogramData[x][y] > 0.000001 && spectrogramData[x][y] < noiseThreshold) {
                    noiseValueCount++;
                    noiseEnergy += spectrogramData[x][y];
                }
            }
        }
        // With no qualifying samples the noise level stays 0, and the noise tests below then
        // reject only samples that are 0 or less.
        if (noiseValueCount > 0) {
            averageNoiseLevel = noiseEnergy / noiseValueCount;
        }

        // find global peak within the center portion in time and not too low in frequency
        final int centerPortionStartIndex = (int) (params.centerPortion * width);
        final int centerPortionEndIndex = (int) ((1d - params.centerPortion) * width);
        final int minimumHeightIndex = (int) (params.minimumPeakFrequency / frequencyPerPixel);
        SpectrogramCoordinates globalPeak = findPeak(centerPortionStartIndex, centerPortionEndIndex, minimumHeightIndex, height);

        // data structures for our track estimate
        final Map<Integer, SpectrogramCoordinates> peakMap = new HashMap<>();
        // Holds one peak per column, keyed by x. Each column is seeded from its neighbour's entry,
        // and the smoothing step reads the peak row back.
        peakMap.put(globalPeak.x, globalPeak);
        int sweepCenter = globalPeak.x;

        // time sweep boundaries
        int xLow = 0;
        // A bound stays at the array edge if its sweep runs off the edge without stopping.
        int xHigh = width - 1;

        // time sweep 2 directions: -1: left, +1: right (in time)
        int xStep = -1;
        // The left sweep runs first and may raise globalPeak. The right sweep is then thresholded
        // with that raised peak.
        while (xStep <= 1) {
            int numTimesBelowCutoff = 0;
            int numTimesHighEnoughAgain = 0;

            // traverse time [x] axis
            boolean firstRound = xStep == -1;
            // Only the left sweep starts at sweepCenter; the right sweep starts at the next column,
            // seeded from the centre column's peak.
            for (int x = firstRound ? sweepCenter : sweepCenter + 1;
                 x >= 0 && x < width;
                 x += xStep) {

                // Later columns start at the previous column's peak row with value 0, so the first
                // sample that passes the cutoff becomes the peak. The seed row itself is never
                // tested, because traversal begins one step away from it.
                SpectrogramCoordinates currentPeak = firstRound
                        ? globalPeak
                        : new SpectrogramCoordinates(x, peakMap.get(x - xStep).y, 0d);

                firstRound = false; // next iteration we have real values

                // cutoff starts relative to the global peak and may adapt to the column's peak
                double spectralCutoffValue = (xStep == -1 ? params.spectralCutoffLeft : params.spectralCutoffRight)
                        * globalPeak.value;

                // freq (global) column sweep boundaries
                int yLow = 0;
                int yHigh = height - 1;

                // traverse frequency [y] axis, first down, then up
                int yStep = -1;
                // The upward pass starts from the peak the downward pass ended on, not from the
                // seed row.
                while (yStep <= 1) {
                    int numFreqsBelowCutoff = 0;
                    int numFreqsHighEnoughAgain = 0;

                    // the real traversal
                    for (int y = currentPeak.y + yStep; y >= 0 && y < height; y += yStep) {
                        // index/cursor over the spectrogram sample values
                        if (spectrogramData[x][y] > spectralCutoffValue && spectrogramData[x][y] > averageNoiseLevel) {
                            // numFreqsHighEnoughAgain is not reset within a pass, so the pass
                            // stops at the (frequencyToleranceRepetitions + 1)-th gap that gets
                            // bridged. The bound is then the row just before that gap; for
                            // example, going down with gap rows y+1 to y+3 gives yLow = y+4.
                            if (numFreqsBelowCutoff > 0) {
                                numFreqsHighEnoughAgain++;
                                if (numFreqsHighEnoughAgain > params.frequencyToleranceRepetitions) {
                                    if (yStep==-1) {
                                        yLow = y + numFreqsBelowCutoff + 1;
                                    }
                                    if (yStep==1) {
                                        yHigh = y - numFreqsBelowCutoff - 1;
                                    }
                                    break;
                                } else {
                                    numFreqsBelowCutoff = 0; // restart counter
                                }
                            }
                            if (spectrogramData[x][y] > currentPeak.value) {
                                currentPeak = new SpectrogramCoordinates(x, y, spectrogramData[x][y]);
                                // adapt cutoff value on the fly
                                if ((xStep == -1 && params.adaptiveLeft) || (xStep == 1 && params.adaptiveRight)) {
                                    spectralCutoffValue = xStep == -1
                                            ? params.spectralCutoffLeft * currentPeak.value
                                            : params.spectralCutoffRight * currentPeak.value;
                                }
                            }
                        } else {
                            numFreqsBelowCutoff++;
                            // More than frequencyTolerance misses in a row end the pass, and the
                            // right sweep's upward pass ends at its first miss. The bound is the
                            // last row before the gap, for example yLow = y+16 going down with the
                            // default tolerance.
                            if (numFreqsBelowCutoff > params.frequencyTolerance || (xStep == 1 && yStep == 1)) {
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
                    yStep += 2; // 2 times -> stride 1 up, stride 1 down
                }

                // clean up, two loops, one up, one down
                cleanColumn(x, 0, yLow);
                cleanColumn(x, yHigh + 1, height);

                // remember this column's peak
                peakMap.put(x, currentPeak);

                // yLow and yHigh cursor are set here (up and down stride)
                if (yHigh - yLow + 1 >= params.minPixelBandwidth) { // freq bandwidth condition
                    final double temporalCutoffValue = xStep == -1
                            ? params.temporalCutoffLeft * globalPeak.value
                            : params.temporalCutoffRight * globalPeak.value;
                    // The temporal cutoff follows globalPeak, which can grow during the sweep, so
                    // later columns must clear a higher bar.
                    if (currentPeak.value > temporalCutoffValue && currentPeak.value > averageNoiseLevel) {
                        // Gaps are counted as in the frequency pass: the sweep stops at the
                        // (timeToleranceRepetitions + 1)-th bridged gap, with the bound on the
                        // last good column before it.
                        if (numTimesBelowCutoff > 0) {
                            numTimesHighEnoughAgain++;
                            if (numTimesHighEnoughAgain > params.timeToleranceRepetitions) {
                                if (xStep == -1) {
                                    xLow = x + numTimesBelowCutoff + 1;
                                }
                                if (xStep == 1) {
                                    xHigh = x - numTimesBelowCutoff - 1;
                                }
                                break;
                            } else {
                                numTimesBelowCutoff = 0;
                            }
                        }
                        // update global peak if necessary
                        if (currentPeak.value > globalPeak.value) {
                            globalPeak = currentPeak;
                        }
                    } else {
                        // Gap columns have already been cleaned and stored in peakMap. If the gap
                        // ends the sweep, the bound excludes them and they are wiped below.
                        numTimesBelowCutoff++;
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
                    // A column that is too narrow ends the sweep at once. The bound excludes it
                    // and any pending gap columns.
                    if (xStep == -1) {
                        xLow = x + numTimesBelowCutoff + 1;
                    }
                    if (xStep == 1) {
                        xHigh = x - numTimesBelowCutoff - 1;
                    }
                    break;
                }
            }
            // The left sweep sets only xLow and the right sweep sets only xHigh, so together they
            // give one range.
            xStep += 2;
        }

        // filter all "outside" the first iteration boundaries
        for (int x = 0; x < width; x++) {
            if (x < xLow || x > xHigh) {
                cleanColumn(x, 0, height);
            }
        }

        // clear values from the column edges towards the peak while both neighbour columns are empty there
        // (smoothing should be >=0 - sensible values are 0 and 1)
        if (params.smoothing >= 0) {
            // The first and last columns are skipped because both neighbours are read, and so are
            // smoothing columns at each trajectory end. Columns run left to right, so the left
            // neighbour has already been smoothed.
            for (int x = Math.max(1, xLow + params.smoothing); x <= Math.min(width - 2, xHigh - params.smoothing); x++) {
                for (int yStep = -1; yStep <= 1; yStep += 2) {
                    // From each edge towards the peak row (exclusive), samples are cleared until a
                    // row where either neighbour has energy.
                    for (int y = yStep == 1 ? 0 : height - 1;
                         yStep * y < yStep * peakMap.get(x).y
                                 && spectrogramData[x - 1][y] == 0d && spectrogramData[x + 1][y] == 0d
                                 && (y == 0 || y == height - 1 || spectrogramData[x][y - yStep] == 0d);
                         y += yStep) {
                        spectrogramData[x][y] = 0d;
                    }
                }
            }
        }

        // fill trajectory address points
        trajectory = new ArrayList<>();
        // HashMap iteration order is not guaranteed, so the points need not be sorted by time.
        for (final SpectrogramCoordinates coord : peakMap.values()) {
            // Filtered on the stored peak's own x, not on the map key.
            if (xLow <= coord.x && coord.x <= xHigh) {
                trajectory.add(coord);
            }
        }
    }

    /**
     * Finds the coordinates and size of the maximum peak in spectrogram data
     * within given limits.
     *
     * @param xStart        start index of time coordinate
     * @param xEnd          end index of time coordinate
     * @param yStart        start index of frequency coordinate
     * @param yEnd          end index of frequency coordinate
     * @return              {@link SpectrogramCoordinates} object of the global maximum peak
     */
    private SpectrogramCoordinates findPeak(final int xStart, final int xEnd, final int yStart, final int yEnd) {
        // Ends are exclusive. Only strictly positive values count and ties keep the first hit, so
        // an empty or all-zero range yields (0, 0, 0).
        double maximumValue = 0d;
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
        return new SpectrogramCoordinates(maximumX, maximumY, maximumValue);
    }

    /**
     * Sets all values along the [x,y] cursor from {@code fromY} to {@code toY} to 0, i.e.
     * {@code spectrogramData[x][fromY..toY] = 0d}.
     *
     * @param x     time coordinate index
     * @param fromY frequency coordinate start index
     * @param toY   frequency coordinate end index
     */
    private void cleanColumn(final int x, final int fromY, final int toY) {
        // toY is exclusive, and nothing happens when fromY >= toY.
        for (int y = fromY; y < toY; y++) {
            spectrogramData[x][y] = 0d;
        }
    }

    /**
     * Retrieve trajectory estimate after call to {@code filter()}.
     *
     * @return trajectory, i.e. signal address points of the bat call track
     */
    public List<SpectrogramCoordinates> getTrajectory() {
        // Null until filter() has passed its empty-input checks.
        return trajectory;
    }

    /**
     * Retrieve the spectrogram's estimated noise level.
     *
     * @return noise estimate value in same energy units as the input data, i.e. same unit as {@code spectrogramData}
     */
    public double getAverageNoiseLevel() {
        return averageNoiseLevel;
    }
}
