package ch.wsl.batscope4.plugins.cutter.peaksearch;

import org.apache.commons.lang3.Range;

/**
 * Builds frames that start preCount before a peak and span callLength samples. They never start
 * before processedUntilIndex or end after sequenceLength.
 */
public class CallFramer {
    private final int preCount;
    private final int callLength;
    private final int sequenceLength;
    private int processedUntilIndex;


    public CallFramer(int preCount, int callLength, int sequenceLength) {
        this.preCount = preCount;
        this.callLength = callLength;
        this.sequenceLength = sequenceLength;
        this.processedUntilIndex = 0;
    }

    public void setProcessedUntilIndex(int processedUntilIndex) {
        this.processedUntilIndex = processedUntilIndex;
    }

    /**
     * Returns the call range around sequenceIndex, limited to the unprocessed part of the sequence,
     * or null if no valid range remains.
     *
     * @param sequenceIndex position of the peak in the sequence
     */
    public Range<Integer> getCallRange(int sequenceIndex) {
        // Example: preCount 100, callLength 500, index 1000 and processedUntilIndex 950 give [950,
        // 1400].
        int callBeginIndex = Math.max(sequenceIndex - preCount, processedUntilIndex);
        int callEndIndex = Math.min((sequenceIndex - preCount) + callLength, sequenceLength);

        // Returns null when already processed data reaches the peak, or when clipping leaves an
        // empty frame.
        if(callBeginIndex >= sequenceIndex) {
            return null;
        } else if(callBeginIndex >= callEndIndex) {
            return null;
        } else {
            return Range.between(callBeginIndex, callEndIndex);
        }
    }

    /**
     *
     * Returns the range for the index in the summation array
     */
    public Range<Integer> getSummationRange(int summationIndex) {
        // Not clipped, so the bounds can fall outside the summation array.
        return Range.between(summationIndex - preCount, (summationIndex - preCount ) + callLength);
    }


}
