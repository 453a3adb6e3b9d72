package ch.wsl.batscope4.plugins.cutter.peaksearch;

import org.apache.commons.lang3.Range;

/**
 * Moving sum of absolute sample values over windowSize samples, starting at startOffset, plus the
 * mean of all sums.
 */
public class MovingWindowSum {

    private final int startOffset;
    private final int windowSize;
    private double[] movingSum;
    private double movingWindowSumAverage;

    public MovingWindowSum(int windowSize, int startOffset, double[] sequenceData){
        this.windowSize = windowSize;
        this.startOffset = startOffset;
        this.movingSum = calc(sequenceData);
    }

    /**
     *
     * Calculates the moving sum and the mean.
     *
     * @param sequenceData the raw sequence data
     * @return the moving window sums
     */
    public double[] calc(double[] sequenceData) {

        // Example: length 1000, startOffset 175 and windowSize 256 give 570 sums. Entry i covers
        // [startOffset + i, startOffset + i + windowSize).
        int movingSumLength = (sequenceData.length - startOffset - windowSize) + 1;
        // The windowRange expressed in the sequence domain.
        int initialSumStart = startOffset;
        int initialSumEnd = startOffset + windowSize;

        if (movingSumLength  < 1) {
            throw new RuntimeException("The window size and the start offset is bigger than the sequence length. Cannot cut.");
        }

        if (initialSumStart < 0) {
            throw new RuntimeException("The startOffset must be at least 0.");
        }

        double windowSum = 0.0;

        for (int i = initialSumStart; i < initialSumEnd; i++) {
            windowSum += Math.abs(sequenceData[i]);
        }

        double[] movingSum = new double[movingSumLength];
        movingSum[0] = windowSum;
        movingWindowSumAverage = windowSum;
        // Each step drops the oldest sample and adds the next one, so the cost is O(length) rather
        // than O(length × windowSize).
        for (int i = 1; i < movingSumLength; i++) {
            int lastAddedValueIndex = initialSumStart + (i - 1);
            windowSum -= Math.abs(sequenceData[lastAddedValueIndex]);
            windowSum += Math.abs(sequenceData[lastAddedValueIndex + windowSize]);
            movingSum[i] = windowSum;
            movingWindowSumAverage += windowSum;
        }

        // The mean is taken over all sums, the first one included.
        movingWindowSumAverage /= movingSumLength ;

        return movingSum;
    }

    public double[] getMovingSum() {
        return movingSum;
    }


    public Range<Integer> getMovingSumRange(){
        return Range.between(0, movingSum.length -1);
    }

    public void clearRange(Range<Integer> rangeToClear) {

        // Both Range ends are inclusive. intersectionWith throws IllegalArgumentException when the
        // range does not overlap the array at all.
        Range<Integer> effectiveRange = rangeToClear.intersectionWith(getMovingSumRange());
        for (int i = effectiveRange.getMinimum(); i <= effectiveRange.getMaximum(); i++) {
            this.movingSum[i] = 0;
        }
    }

    /**
     * Maps an index of the summation array to the sequence index at the center of its window.
     *
     * @param summationIndex index in the summation array
     * @return the corresponding sequence index
     */
    public int toSequenceIndex(int summationIndex){
        // Example: index 0 with startOffset 175 and windowSize 256 maps to 175 + 128 = 303.
        return summationIndex + startOffset + windowSize / 2;
    }

    public double getMovingWindowSumAverage() {
        return movingWindowSumAverage;
    }
}
