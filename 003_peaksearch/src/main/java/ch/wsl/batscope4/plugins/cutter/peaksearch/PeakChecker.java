/*
 * Judges whether a candidate index marks a real peak. checkPeak finds the strongest sample near
 * the candidate and takes a decay level from it. It then asks the CallFramer for the call range
 * and requires the signal to fall below that level on both sides. The two static helpers are also
 * used by the candidate finder.
 */
package ch.wsl.batscope4.plugins.cutter.peaksearch;

import org.apache.commons.lang3.Range;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks peak candidates.
 */
public class PeakChecker {

  private static final Logger logger = LoggerFactory.getLogger(PeakChecker.class);
  private final int endCount;
  private final int peakWidth;
  private final double peakEndLimit;
  private final CallFramer callFramer;

  public PeakChecker(int endCount, int peakWidth, double peakEndLimit, CallFramer callFramer) {
    this.endCount = endCount;
    this.peakWidth = peakWidth;
    this.peakEndLimit = peakEndLimit;
    this.callFramer = callFramer;
  }

  /**
   * Returns the index of the largest absolute value in the inclusive range, keeping the first
   * index on ties. Double.MIN_VALUE is the smallest positive double, so an all-zero range, or one
   * where beginIndex is greater than endIndex, yields -1.
   */
  public static int findPeakMaxima(double[] values, int beginIndex, int endIndex) {
    double maxima = Double.MIN_VALUE;
    int maximaIndex = -1;
    final double[] absSignalData = values;
    for (int i = beginIndex; i <= endIndex; i++) {
      if (Math.abs(absSignalData[i]) > maxima) {
        maxima = Math.abs(absSignalData[i]);
        maximaIndex = i;
      }
    }
    return maximaIndex;
  }

  /**
   * Walks one step at a time from indexFrom toward indexTo, excluding indexTo. It stops once
   * endCount consecutive samples lie below decayLevel and returns the last index of that run. For
   * example, with endCount 3 and decay level 0.1, the values 0.9, 0.05, 0.04, 0.03 return
   * indexFrom+3. If the run is too short, it returns -1.
   */
  public static int getSignalDecayIndex(final double[] sequenceData, int indexFrom, int indexTo, double decayLevel, int endCount) {

    if (indexFrom == indexTo) {
      return -1;
    }
    final int moveBy = indexFrom > indexTo ? -1 : 1;

    int indexDecayed = -1;
    // Tracks the longest run only for the trace log; the result depends solely on the final run.
    int maxNumSamplesDecayed = 0;
    int numSamplesDecayed = 0;
    for (int i = indexFrom; i != indexTo && numSamplesDecayed < endCount; i += moveBy) {
      if (Math.abs(sequenceData[i]) < decayLevel) {
        numSamplesDecayed++;
        indexDecayed = i;
      } else {
        if (numSamplesDecayed > maxNumSamplesDecayed) {
          maxNumSamplesDecayed = numSamplesDecayed;
        }
        numSamplesDecayed = 0;
      }
    }
    if (numSamplesDecayed > maxNumSamplesDecayed) {
      maxNumSamplesDecayed = numSamplesDecayed;
    }
    logger.trace("max num samples decayed: {}, samples checked: {}", maxNumSamplesDecayed, (indexTo - indexFrom) * moveBy);
    return numSamplesDecayed >= endCount ? indexDecayed : -1;
  }

  /**
   * checks if there is a peak candidate in the vicinity (either + or - peakWidth/2) of the candidate index
   *
   * @param sequenceData input signal
   * @param atIndex      the index of the peak candidate
   */
  public boolean checkPeak(double[] sequenceData, int atIndex) {

    // Integer division makes the window symmetric: peakWidth 7 gives three samples on each side of
    // atIndex.
    int peakBeginIndex = Math.max(atIndex - peakWidth / 2, 0); //clamp to sequence boundaries
    int peakEndIndex = Math.min(atIndex + peakWidth / 2, sequenceData.length - 1);

    int maximaIndex = findPeakMaxima(sequenceData, peakBeginIndex, peakEndIndex);
    if (maximaIndex == -1) {
      return false;
    }
    logger.trace("effective maxima at {} (offset {})", maximaIndex, maximaIndex - atIndex);

    // For example, a maximum of -0.8 with peakEndLimit 0.1 gives a decay level of 0.08.
    double decayLevel = Math.abs(sequenceData[maximaIndex]) * peakEndLimit;

    final Range<Integer> callRange = callFramer.getCallRange(maximaIndex);
    if (callRange == null) {
      return false;
    }
    int leftDecayIndex = getSignalDecayIndex(sequenceData, maximaIndex, callRange.getMinimum(), decayLevel, endCount);
    int rightDecayIndex = getSignalDecayIndex(sequenceData, maximaIndex, callRange.getMaximum(), decayLevel, endCount);

    // return valid, if we got a decay to the left and a decay to the right
    return leftDecayIndex != -1 && rightDecayIndex != -1;
  }

  public CallFramer getCallFramer() {
    return callFramer;
  }
}
