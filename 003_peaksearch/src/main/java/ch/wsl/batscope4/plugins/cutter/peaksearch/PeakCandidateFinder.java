/*
 * Finds candidate call positions in a sampled signal by repeatedly taking the strongest remaining
 * moving-window sum. It stops when that sum falls below a threshold or enough candidates have been
 * found. The shared CallFramer gives the span to clear around each maximum, so the next pass finds
 * a different peak.
 */
package ch.wsl.batscope4.plugins.cutter.peaksearch;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.lang3.Range;

public class PeakCandidateFinder {

  private final double peakFactor;
  private final double minSignalLevel;
  private final int maxAmount;
  private final int windowSize;
  private final int startOffset;
  private final CallFramer callFramer;

  public PeakCandidateFinder(final double peakFactor, final double minSignalLevel, final int maxAmount, int windowSize, int startOffset, final CallFramer callFramer) {
    this.peakFactor = peakFactor;
    this.minSignalLevel = minSignalLevel;
    this.maxAmount = maxAmount;
    this.windowSize = windowSize;
    this.startOffset = startOffset;
    this.callFramer = callFramer;
  }

  public Collection<Integer> getPeakPositions(double[] sequenceData) {

    final MovingWindowSum movingWindowSum = new MovingWindowSum(windowSize, startOffset, sequenceData);
    final double[] movingSumValues = movingWindowSum.getMovingSum();
    // The threshold is the larger of the scaled average and the floor; for example, average 0.2,
    // peakFactor 3 and minSignalLevel 0.5 give 0.6.
    final double minimalPeakValue = Math.max(movingWindowSum.getMovingWindowSumAverage() * peakFactor, minSignalLevel);

    final Map<Integer, Range<Integer>> summationRanges = new HashMap<>();
    // A TreeSet keeps candidates in ascending sequence order and collapses repeated indexes.
    final Collection<Integer> peakCandidates = new TreeSet<>();
    do {
      final int sumMaximaIndex = PeakChecker.findPeakMaxima(movingSumValues, 0, movingSumValues.length - 1);
      if (sumMaximaIndex == -1 || movingSumValues[sumMaximaIndex] < minimalPeakValue) {
        break;
      }

      final Range<Integer> summationRange = callFramer.getSummationRange(sumMaximaIndex);
      // A maximum whose span reaches past the moving-sum range is cleared but not recorded.
      if (movingWindowSum.getMovingSumRange().containsRange(summationRange)) {
        peakCandidates.add(movingWindowSum.toSequenceIndex(sumMaximaIndex));
      }
      movingWindowSum.clearRange(summationRange);
    } while (peakCandidates.size() < maxAmount);

    return peakCandidates;
  }
}
