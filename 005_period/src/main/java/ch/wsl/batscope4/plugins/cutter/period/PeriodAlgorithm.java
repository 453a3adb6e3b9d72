package ch.wsl.batscope4.plugins.cutter.period;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds regularly oscillating stretches by sliding a window over the samples and measuring the
 * spacing of positive-to-negative zero crossings.
 */
public final class PeriodAlgorithm {

    private static final Logger logger = LoggerFactory.getLogger(PeriodAlgorithm.class);
    private final CutterParameters params;

    public PeriodAlgorithm(@Nonnull CutterParameters cutterParameters) {
        params = cutterParameters;
    }

    /**
     * jumpSize must be positive or the scan never advances. Each result holds the start index of
     * the highest-energy window in one signal, also of a signal still open when the data ends.
     */
    public final List<SignalSelection> execute(@Nonnull double[] sequenceData) {
        List<SignalSelection> result = new ArrayList<>();
        ScanState scanState = ScanState.QUIET;
        int maxEnergyPosition = 0;
        double maxEnergy = 0;
        int zeroCounter = 0;

        // we start a sliding window scan through the data. startIndex is just the first
        // point of the actual window
        for (int startIndex = 0; startIndex + params.windowSize < sequenceData.length; startIndex += params.jumpSize) {

            // the analysed window and its characteristics
            WindowCharacteristics wc = analyseWindow(sequenceData, startIndex);

            // Is scanning window inside a signal?
            boolean windowIsSound = wc.standardDeviation * wc.mean < params.stdTimesMean
                    && wc.standardDeviation / wc.mean < params.stdDividedByMean;

            // A window is sound only when both stdDev*mean and stdDev/mean stay below their
            // thresholds, so evenly spaced crossings are required.
            switch (scanState) {
                // were we already scanning within a signal in the last processed window?
                case SIGNAL:
                    if (windowIsSound) {
                        zeroCounter = 0;
                        if (maxEnergy < wc.energy) { // we found a louder signal: keep its position and level
                            maxEnergyPosition = startIndex;
                            maxEnergy = wc.energy;
                        }
                    } else { // we are scanning (after) a signal, and the current window is not sound: increase counter
                        zeroCounter++;
                    }
                    // do we have enough consecutive windows without sound to end the current signal?
                    if (zeroCounter >= params.fadeOutZeroes) {
                        // With fadeOutZeroes = 3, three non-sound windows in a row end the signal,
                        // and any sound window in between resets the count. With 0 the signal ends
                        // on the window right after it starts.
                        logger.trace("Period maxEnergyPosition: {}, maxEnergy:{}", maxEnergyPosition, maxEnergy);
                        zeroCounter = 0;
                        scanState = ScanState.QUIET;
                        // store the maximum sound energy point of the last detected signal
                        result.add(new SignalSelection(maxEnergyPosition));
                    }
                    break;
                case QUIET:
                    if (windowIsSound) {
                        scanState = ScanState.SIGNAL;
                        maxEnergyPosition = startIndex;
                        maxEnergy = wc.energy;
                    }
                    break;
                default:
                    break;
            }
        }

        // a signal still open when the data ends is stored too
        if (scanState == ScanState.SIGNAL) {
            result.add(new SignalSelection(maxEnergyPosition));
        }

        // return the detected signal selections
        return result;
    }

    /**
     * Returns the mean and standard deviation of complete zero-crossing periods in the window,
     * plus the sum of squared samples.
     */
    private WindowCharacteristics analyseWindow(@Nonnull double[] sequenceData, int startIndex) {
        int numberOfPeriods = -1;
        double[] samplesInPeriods = new double[params.windowSize];
        double totalSamplesOfPeriods = 0;
        double samplesInCurrentPeriod = 0;
        double energy = 0;

        for (int position = startIndex; position < startIndex + params.windowSize; position++) {
            final double signalValue = sequenceData[position];
            // Reads one sample past the window; the scan condition startIndex + windowSize <
            // length keeps this index in range.
            final double signalValueNext = sequenceData[position + 1];
            energy += signalValue * signalValue;

            // did the signal cross the zero line from positive to negative?
            if (signalValue > 0 && signalValueNext < 0) {
                // how far beyond the zero line is the first negative value
                double leftOver = 1.0 / (1.0 + Math.abs(signalValueNext) / Math.abs(signalValue));
                // leftOver is the interpolated fraction of the step up to the crossing: values 3
                // then -1 give 1/(1+1/3)=0.75. The stretch before the first crossing is never
                // counted as a period.
                if (numberOfPeriods >= 0) {
                    // we keep track of the period length for the variance calculation
                    samplesInCurrentPeriod += leftOver;
                    samplesInPeriods[numberOfPeriods] = samplesInCurrentPeriod;
                    // and the accumulated period length is needed for the mean calculation
                    totalSamplesOfPeriods += samplesInCurrentPeriod;
                }

                numberOfPeriods++;
                // remember how far the new period is already advanced
                samplesInCurrentPeriod = 1 - leftOver;
            } else {
                // we just move forward in the current period
                samplesInCurrentPeriod++;
            }
        }

        // at least one complete period was counted?
        if (numberOfPeriods > 0) {
            // mean length of all periods:
            double mean = totalSamplesOfPeriods / numberOfPeriods;
            double standardDeviation = 0;
            // sum up the squared differences to the mean
            for (int i = 0; i < numberOfPeriods; i++) {
                // Sample standard deviation, divided by numberOfPeriods - 1.
                double difference = samplesInPeriods[i] - mean;
                standardDeviation += difference * difference;
            }
            // calculate standard deviation
            standardDeviation = Math.sqrt(standardDeviation / (numberOfPeriods - 1));
            return new WindowCharacteristics(mean, standardDeviation, energy);
        }
        // With no complete period, MAX_VALUE times MAX_VALUE overflows to infinity, so the product
        // test never passes and the window is not sound.
        return new WindowCharacteristics(Double.MAX_VALUE, Double.MAX_VALUE, 0);
    }

}
