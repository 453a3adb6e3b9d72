package ch.wsl.batscope4.plugins.cutter.period;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * This class contains a very simple algorithm to select parts of a signal, based on some energy and other threshold
 * values. The algorithm is not smart. It needs well adjusted parameters for good results.
 */
public final class PeriodAlgorithm
{
    private final CutterParameters params;


    /**
     * Creates a new instance with the given parameters.
     *
     * @param cutterParameters A CutterParameters instance containing all parameters for the algorithm. Must not be null.
     */
    public PeriodAlgorithm(@Nonnull CutterParameters cutterParameters)
    {
        params = cutterParameters;
    }


    /**
     * Runs the algorithm for the given sequence.
     *
     * @param sequenceData  A sequence of data containing the noisy calls. Must not be null.
     * @return A list of SignalSelection instances for each regions of the signal that looks interesting (from the algorithm's view).
     */
    public final List<SignalSelection> execute(@Nonnull double[] sequenceData){
        List<SignalSelection> result = new ArrayList<>();


        ScanState scanState = ScanState.QUIET;
        int currentSelectionMaxEnergyPosition = 0;
        double currentSelectionMaxEnergy = 0d;
        int zeroCounter = 0;

        // from start of signal till end minus the window size
        for(int startIndex=0; startIndex + params.windowSize < sequenceData.length; startIndex += params.jumpSize){

            final WindowCharacteristics characteristics = analyseWindow(sequenceData, startIndex);

            // check if the current window looks like a call
            boolean currentIsSound = false;
            // A window is sound when its zero-crossing periods are regular: small spread relative
            // to the mean period, and small spread times mean. Windows without a complete period
            // get Double.MAX_VALUE and fail both tests, and NaN fails them too.
            if(characteristics.standardDeviation * characteristics.mean < params.stdTimesMean &&
                    characteristics.standardDeviation / characteristics.mean < params.stdDividedByMean) {
                currentIsSound = true;
            }

            // state machine
            switch(scanState) {
                case QUIET:
                    if (currentIsSound) {
                        scanState = ScanState.SIGNAL;
                        currentSelectionMaxEnergyPosition = startIndex;
                        currentSelectionMaxEnergy = characteristics.energy;
                    }
                    break;
                case SIGNAL:
                    if (!currentIsSound) {
                        zeroCounter++;
                    } else {
                        zeroCounter = 0;
                        if (currentSelectionMaxEnergy < characteristics.energy) {
                            currentSelectionMaxEnergyPosition = startIndex;
                            currentSelectionMaxEnergy = characteristics.energy;
                        }
                    }

                    // no sound for too many consequent windows, so conclude the current selection
                    if (zeroCounter >= params.fadeOutZeroes) {
                        zeroCounter = 0;
                        scanState = ScanState.QUIET;
                        result.add(new SignalSelection(currentSelectionMaxEnergyPosition));
                    }
                    break;
            }

        }

        // a selection still open at the end of the sequence is concluded too
        if (scanState == ScanState.SIGNAL) {
            result.add(new SignalSelection(currentSelectionMaxEnergyPosition));
        }

        return result;
    }

    /**
     * The algorithm used that calculates several helpful numbers out of a specific region of data.
     *
     * @param sequenceData The complete data sequence. Must not be null.
     * @param startIndex Where to start the window.
     * @return A new WindowCharacteristics instance having valid results
     */
    private WindowCharacteristics analyseWindow(@Nonnull double[] sequenceData, int startIndex)
    {
        // This starts at -1 so the first downward crossing only anchors the count. At most one
        // crossing per position, so windowSize slots are enough.
        int numberOfPeriods = -1;
        double[] samplesInPeriods = new double[params.windowSize];
        double totalSamplesOfPeriods = 0;
        double samplesInCurrentPeriod = 0;
        double signalValue;
        double signalValueNext;
        double energy = 0d;

        for (int position=startIndex; position < startIndex + params.windowSize; position++ ) {
            signalValue = sequenceData[position];
            signalValueNext = sequenceData[position + 1];
            energy += signalValue * signalValue;
            if (signalValue > 0 && signalValueNext < 0) {
                // This interpolates the zero crossing linearly between position and position + 1,
                // giving the fraction of the step before zero. Example: 3 then -1 gives 0.75, so
                // 0.75 closes this period and 0.25 starts the next.
                double leftOver = 1d / (1d + (Math.abs(signalValueNext) / Math.abs(signalValue)));
                // for the first crossing we only try to find the length of the first ?and incomplete? period
                if(numberOfPeriods >= 0) {
                    samplesInCurrentPeriod += leftOver;
                    samplesInPeriods[numberOfPeriods] = samplesInCurrentPeriod;
                    totalSamplesOfPeriods += samplesInCurrentPeriod;
                }
                numberOfPeriods += 1;
                samplesInCurrentPeriod = 1 - leftOver;
            } else {
                samplesInCurrentPeriod++;
            }
        }

        // at least one complete period needed
        if(numberOfPeriods > 0){
            // -> mean
            final double mean = totalSamplesOfPeriods / numberOfPeriods;

            // -> standard deviation
            double standardDeviation = 0d;
            for (int i=0; i < numberOfPeriods; i++){
                final double difference = samplesInPeriods[i] - mean;
                standardDeviation += (difference * difference);
            }
            // With exactly one period the difference is 0 and this becomes 0/0, which is NaN.
            standardDeviation = Math.sqrt(standardDeviation / (numberOfPeriods - 1));

            return new WindowCharacteristics(mean, standardDeviation, energy);
        }else{
            // that means: 0 is never matched as a result of this method. Because: One call has per definition (peak to peak) at least 2 periods.
            return new WindowCharacteristics(Double.MAX_VALUE, Double.MAX_VALUE, 0d);
        }
    }

}
