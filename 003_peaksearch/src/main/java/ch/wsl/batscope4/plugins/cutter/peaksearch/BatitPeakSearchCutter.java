package ch.wsl.batscope4.plugins.cutter.peaksearch;

import ch.wsl.batscope4.api.cut.CallFrame;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds up to maxCalls peaks in a moving sum of absolute sample values and turns each into a call
 * frame of about callLength samples. Samples of cut calls are overwritten with mkMarkDataAsCutted
 * so later candidates that overlap them are rejected.
 */
public class BatitPeakSearchCutter {

    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative one. Cut detection
     * compares samples to it exactly, so a raw sample of exactly this value also reads as cut.
     */
    static final double mkMarkDataAsCutted = Double.MIN_VALUE;
    final CutterParameters params;


    /**
     * Sized to sequence.length in Run, but only the first fDataEnde entries are written. The rest
     * stay zero.
     */
    double[] fSequenceSum;

    String fSignalSearchErrorMsg;

    int fStartPos;
    int fLocalMaxPeakPos;
    int fCallStartSearchCount;
    int fCallEndSearchCount;
    int fCandidateIndex;
    int fDataEnde;
    int fSignalPoints;
    int fSignalPointsStartPos;
    int fSignalPointsEndPos;
    int fEndPos;
    int fMaxDataRange;
    double fSummedMean;
    // We are looking for Signal peaks that ar at least be the "fMinSignalLevelEff" above the zero line
    double fMinSignalLevelEff;

    double[] sequence;

    private Logger logger = LoggerFactory.getLogger(BatitPeakSearchCutter.class);

    /**
     * Constructor
     *
     * @param cutterParameters The cutter parameters.
     * @param sequence   The sample raw data to be cut.
     */
    BatitPeakSearchCutter(CutterParameters cutterParameters, double[] sequence) {

        params = cutterParameters;
        this.sequence = sequence;
    }


    void AveragedSum() {
        int ActCount = 0;
        int calcidx = 0;
        double winSumme = 0;
        double[] rawData;
        int i;

        // At least one summation entry is needed. Example: length 1000, windowSize 256,
        // startOffset 175 gives 569 entries.
        if (sequence.length - params.windowSize - params.startOffset < 1) {
            throw new RuntimeException("window size and start offset to big for sequence");
        }

        // startOffset must be at least half the window size. With the defaults the margin is
        // 175 - 128 = 47.
        if (params.startOffset - params.windowSize / 2 < 0) {
            throw new RuntimeException("start offset needs to be at least half the window size");
        }
        if (params.startOffset + params.windowSize / 2 >= sequence.length) {
            throw new RuntimeException("start offset and window size to big for sequqnce");
        }
        rawData = sequence;

        // The first sum reads the window that the sliding update below moves on: indices
        // startOffset up to startOffset + windowSize - 1, which is 175..430 with the defaults.
        for (i = params.startOffset; i < params.startOffset + params.windowSize; i++) {
            winSumme += Math.abs(rawData[i]);
        }
        fSummedMean = winSumme;
        ActCount = sequence.length - params.windowSize - params.startOffset;

        for (i = 0; i < ActCount; i++) {
            calcidx = params.startOffset + i;
            winSumme -= Math.abs(rawData[calcidx]);
            winSumme += Math.abs(rawData[calcidx + params.windowSize]);
            fSequenceSum[i] = winSumme;
            fSummedMean += winSumme;
        }

        // Divides by ActCount + 1 because the first window sum is also added to fSummedMean.
        fSummedMean /= (ActCount + 1);
    }

    /**
     * Clear (set to mkMarkDataAsCutted) all sequence data in the range defined by fStartPos and fEndPos
     */
    void ClearCallData() {
        // End index is exclusive. The marks make FindBeginAndEnd return false for any later
        // candidate whose peak window or start touches this range.
        for (int i = fStartPos; i < fEndPos; i++) {
            this.sequence[i] = mkMarkDataAsCutted;
        }
    }

    /**
     * Clear the call in the summed up array fSequenceSum[]
     * (Summation array used for peak search)
     */
    void ClearCallInSummation() {
        // Clamps fStartPos and fEndPos in place, so callers see the clipped values. Zeroing the
        // entries removes this peak, so the next search in Run finds the next-largest one.
        if (fStartPos < 0) {
            fStartPos = 0;
        }

        if (fEndPos >= fDataEnde) {
            fEndPos = fDataEnde;
        }

        for (int i = fStartPos; i < fEndPos; i++) {
            fSequenceSum[i] = 0;
        }
    }


    /**
     * Finds the start and end of the signal.
     *
     * @param MaximumPosCandidate is the position of a mayble interesting maximum.
     * @return boolean true if a signal was found, otherwise false.
     */
    boolean FindBeginAndEnd(int MaximumPosCandidate) {
        double localMaxPeak;
        double dataval;
        double maxAllowedDataValue;
        int startPosCand;
        int i;

        int callBegin, callEnd;

        int signalIsLowPreCount, signalIsLowPostCount;
        boolean signalIsValid = false; // the return value


        localMaxPeak = 0.0;

        maxAllowedDataValue = 0.0;
        startPosCand = 0;

        i = 0;
        callBegin = 0;
        callEnd = 0;

        signalIsLowPreCount = 0;
        signalIsLowPostCount = 0;

        // the return value:
        signalIsValid = false;

        fSignalPointsStartPos = 0;
        fSignalPointsEndPos = 0;
        fLocalMaxPeakPos = 0;
        fSignalPoints = 0;


        fSignalSearchErrorMsg = "";

        // Fixed-size mode searches preCount before and callLength - preCount after the candidate.
        // The other modes search from one past the highest cut sample below fDataEnde (or from 1
        // if none is cut) up to fDataEnde.
        if (GetSearchMethod(params.searchMethod) == EBatitCutterSearchMethods.ckSearchFixSizeNoDurationCall) {
            callBegin = MaximumPosCandidate - fCallStartSearchCount;
            callEnd = MaximumPosCandidate + fCallEndSearchCount;
        } else {
            callBegin = fDataEnde;
            callEnd = fDataEnde;

            // Search in Wave file the nearest larger position with shrill signal off - begin
            for (i = fDataEnde - 1; i > 0 && (this.sequence[i] != mkMarkDataAsCutted); i--) {
                callBegin--;
            }

            fSignalPointsStartPos = MaximumPosCandidate;
            fSignalPointsEndPos = MaximumPosCandidate;
        }

        // It might hit already again the input signal at the end before Period is completed
        if ((callBegin + fCallStartSearchCount) > MaximumPosCandidate) {
            return false;
        }

        // find the peak value within the range (MaximumPosCandidate-PEAK_WIDTH/2, iterating to MaximumPosCandidate+PEAK_WIDTH/2 )
        // cutting range.
        for (i = (MaximumPosCandidate - params.peakWidth / 2); i < (MaximumPosCandidate + params.peakWidth / 2); i++) {

            if (sequence[i] == mkMarkDataAsCutted) {
                fSignalSearchErrorMsg += "Already Cutted 1";
                return false;
            }

            dataval = Math.abs(sequence[i]);
            if (dataval > localMaxPeak) {// memorize maximum value (and its position)
                fLocalMaxPeakPos = i;
                localMaxPeak = dataval;
            }
        }

        // Index 0 doubles as "not found", and so does an all-zero window, because the comparison
        // is strict.
        if (fLocalMaxPeakPos == 0) {
            // no peak found - quit;
            return false;
        }

        // I need a threshhold relative to the maximun value.
        maxAllowedDataValue = localMaxPeak * params.peakEndLimit;

        if (GetSearchMethod(params.searchMethod) != EBatitCutterSearchMethods.ckSearchFixSizeNoDurationCall) {
            // Search left signal start ("fSignalPointsStartPos")
            i = fLocalMaxPeakPos;
            signalIsLowPreCount = 0;

            // Walks left until endCount low samples in a row are seen. Any loud sample resets the
            // count. With endCount 0 the loop does not run and the start stays at the candidate.
            while ((i > callBegin) && (signalIsLowPreCount < params.endCount)) {
                if (Math.abs(sequence[i]) < maxAllowedDataValue) {
                    signalIsLowPreCount++;
                    fSignalPointsStartPos = i;
                } else {
                    signalIsLowPreCount = 0;
                }
                i--;
            }

            // A missing decay only adds a message. signalIsValid is not changed.
            if (signalIsLowPreCount < params.endCount) {
                fSignalSearchErrorMsg += "noLeftDecay:" + signalIsLowPreCount + "<" + params.endCount + ",";
            }
        }

        // Search right signal end (fSignalPointsEndPos)
        i = fLocalMaxPeakPos;
        signalIsLowPostCount = 0;

        while ((i < callEnd) && (signalIsLowPostCount < params.endCount)) {
            if (Math.abs(sequence[i]) < maxAllowedDataValue) {
                signalIsLowPostCount++;
                fSignalPointsEndPos = i;
            } else {
                signalIsLowPostCount = 0;
            }
            i++;
        }

        if (signalIsLowPostCount < params.endCount) {
            fSignalSearchErrorMsg += "noRightDecay:" + signalIsLowPostCount + "<" + params.endCount + ",";
        }

        // We found a signal. Lets double check the limits.
        signalIsValid = true;

        if (GetSearchMethod(params.searchMethod) == EBatitCutterSearchMethods.ckSearchFixSizeNoDurationCall) {
            fSignalPoints = params.callLength;

        } else {
            // Too big signal
            if ((fSignalPointsEndPos - fSignalPointsStartPos) > params.callLength) {
                fSignalSearchErrorMsg += "signalpoints too big:" + (fSignalPointsEndPos - fSignalPointsStartPos) + "[" + fSignalPointsStartPos + ":]";

                if (fSignalPointsStartPos < 0) {
                    fSignalPointsStartPos = 0;
                }

                fSignalPointsEndPos = fSignalPointsStartPos + params.callLength;
                if (fSignalPointsEndPos >= fDataEnde) {
                    fSignalPointsEndPos = fDataEnde;
                }

                signalIsValid = false;
            }

            fSignalPoints = (fSignalPointsEndPos - fSignalPointsStartPos);
        }

        // Signal at sequence end ("DataEnde")
        if ((fSignalPointsStartPos + params.callLength) >= fDataEnde) {
            fSignalSearchErrorMsg += "signalpoints at sequence end (SignalPointsStartPos: " + fSignalPointsStartPos + ")";
            fSignalPointsStartPos = fDataEnde - params.callLength;
            signalIsValid = false;
        }

        // Trying to find best signal cutting range. The signal is somewhere between the raising and falling edge
        // of the Window.
        if (GetSearchMethod(params.searchMethod) == EBatitCutterSearchMethods.ckSearchVarDurationCall) {
            // var_dur centres the frame on the detected signal. Example: start 1000, 400 points
            // and preCount 100 give 1000 + 200 - 100 = 1100. The other modes anchor on the
            // candidate.
            startPosCand = fSignalPointsStartPos + (fSignalPoints / 2) - fCallStartSearchCount;
        } else {
            startPosCand = MaximumPosCandidate - fCallStartSearchCount;
        }

        // Memorize Error Message. Note Warnings can occur that are not severe...
        if (fSignalSearchErrorMsg != "") {
            fSignalSearchErrorMsg += ",maxAllowedValue: " + maxAllowedDataValue;
        }

        if (startPosCand < 0) {
            startPosCand = 0;
        }

        // Only the start sample is checked for cut marks here.
        if (this.sequence[startPosCand] == mkMarkDataAsCutted) {
            fSignalSearchErrorMsg += "Already Cutted 2";
            return false;
        }

        fStartPos = startPosCand;
        fEndPos = (fStartPos + params.callLength);

        if (fEndPos >= fDataEnde) {
            fEndPos = fDataEnde;
        }

        return signalIsValid;
    }


    /**
     * Any value other than "var_dur" or "fix_dur", including the default "", selects fixed size
     * with no duration search.
     */
    EBatitCutterSearchMethods GetSearchMethod(String searchmethod) {

        EBatitCutterSearchMethods method = EBatitCutterSearchMethods.ckSearchFixSizeNoDurationCall;

        if ("var_dur".equals(searchmethod)) {
            method = EBatitCutterSearchMethods.ckSearchVarDurationCall;
        } else if ("fix_dur".equals(searchmethod)) {
            method = EBatitCutterSearchMethods.ckSearchFixDurationCall;
        }

        return method;
    }

    /**
     * Run the peak search and wait until completed.
     *
     * @return the call frames found in the sequence.
     */
    List<CallFrame> Run() {
        double maxPeakVal = 0.0;
        double minPeakValAbs = 0.0;
        double maxPeakValAbs = 0.0;
        int maxPos = 0;
        int effStartPos = 0;
        int prevStartPos = 0;
        List<Integer> peakPositionCandidates = new ArrayList<>();

        // Must run first because it sets fCallStartSearchCount and fCallEndSearchCount, which the
        // searches below use.
        VerifyParameters();

        fSequenceSum = new double[sequence.length];

        AveragedSum();

        // Example: a mean window sum of 10 and peakFactor 3 give 30. minSignalLevel is used
        // instead when it is larger.
        fMinSignalLevelEff = fSummedMean * params.peakFactor;
        fMinSignalLevelEff = Math.max(fMinSignalLevelEff, params.minSignalLevel);

        // Equals the number of summation entries AveragedSum writes.
        fDataEnde = sequence.length - params.windowSize - params.startOffset;

        minPeakValAbs = Double.MAX_VALUE;
        maxPeakValAbs = Double.MIN_VALUE;

        // Next Peak iteration:
        do {
            // Find maximum value in fSequenceSum []
            maxPeakVal = 0.0;
            // Only positive sums can win. Of equal maxima, the lowest index wins.
            maxPos = 0;

            //peakValue is the peaks intensity
            for (int i = 0; i < fDataEnde; i++) {
                if (fSequenceSum[i] > maxPeakVal) {
                    maxPos = i;
                    maxPeakVal = fSequenceSum[i];
                }
            }

            if (maxPeakVal > 0 && maxPeakVal >= fMinSignalLevelEff) {
                // maPeakVal bigger or equal than min threshold: Search Potential Startposition.
                if (SearchCallBeginAndEnd(maxPos)){
                    // The candidate is the sequence index at the centre of the summation window.
                    peakPositionCandidates.add(maxPos + params.startOffset + params.windowSize / 2);

                    if (maxPeakVal < minPeakValAbs) {
                        minPeakValAbs = maxPeakVal;
                    }

                    if (maxPeakVal > maxPeakValAbs) {
                        maxPeakValAbs = maxPeakVal;
                    }
                }
            } else {
                break; // from do-loop
            }

            // Uses the range from SearchCallBeginAndEnd, so a rejected peak is removed too. The
            // do-while always runs once, so maxCalls <= 0 still examines one peak.
            ClearCallInSummation();
        } while (peakPositionCandidates.size() < params.maxCalls);


        List<CallFrame> callFrames = new LinkedList<>();
        if (peakPositionCandidates.size() > 0) {
            // Ascending order makes frames get cut left to right. A later candidate that overlaps
            // an earlier frame fails the cut-mark checks.
            peakPositionCandidates.sort(Comparator.comparingInt(v -> v));


            for (fCandidateIndex = 0; fCandidateIndex < peakPositionCandidates.size(); fCandidateIndex++) {
                effStartPos = peakPositionCandidates.get(fCandidateIndex);
                if (fCandidateIndex > 0) {
                    prevStartPos = peakPositionCandidates.get(fCandidateIndex - 1);
                }

                // For the first candidate prevStartPos is 0. After that it holds the previous
                // candidate.
                boolean signalFound = SucheDetailCall(effStartPos, prevStartPos);

                if (fSignalSearchErrorMsg.length() > 0) {
                   logger.info( fSignalSearchErrorMsg);
                }

                if (signalFound) {
                    callFrames.add(new CallFrame(fStartPos,fEndPos));
                    ClearCallData();
                }

            }  // end for loop
        }

        return callFrames;
    }

    enum EBatitCutterSearchMethods {
        ckSearchFixSizeNoDurationCall,
        ckSearchFixDurationCall,
        ckSearchVarDurationCall,
    }

    /**
     * Sets fStartPos and fEndPos around the found maximum.
     *
     * @param FoundMaximumPos   position of the maximum in the summation array
     * @return true if the range lies within the data
     */
    boolean SearchCallBeginAndEnd(int FoundMaximumPos) {
        // Works on summation indices; Run maps the candidate to a sequence index for
        // FindBeginAndEnd.
        fStartPos = FoundMaximumPos - fCallStartSearchCount;
        fEndPos = FoundMaximumPos + fCallEndSearchCount;

        // check interval
        return (fStartPos > 0 && fEndPos <= fDataEnde);
    }


    /**
     * Searches the detailed call range around the given maximum position.
     *
     * @param MaxPos   position of the maximum candidate
     * @param PreviousStartPos   position of the previous candidate
     * @return true if a valid signal was found
     */
    boolean SucheDetailCall(int MaxPos, int PreviousStartPos) {
        boolean signalFound = false;
        int intervalPos = 0;

        // Wave file Start and end of the interval which is a potential signal.
        fStartPos = 0;
        fEndPos = 0;

        signalFound = FindBeginAndEnd(MaxPos);
        if (signalFound) {
            if (PreviousStartPos > 0) {
                intervalPos = fStartPos - (PreviousStartPos - fCallStartSearchCount);
            }
        }

        return signalFound;
    }

    /**
     * Checks the call length and derives the search counts before and after the peak.
     */
    void VerifyParameters() {
        // preCount is not checked here. A preCount above callLength makes fCallEndSearchCount
        // negative. Example: callLength 8192 and preCount 1000 give 7192.
        if (params.callLength < 1) {
            throw new RuntimeException("parameter error (call length)");
        }

        fCallStartSearchCount = params.preCount;
        fCallEndSearchCount = (params.callLength - params.preCount);
    }
}
