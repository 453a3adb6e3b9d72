/*
 * Turns peak positions into call frames. Each candidate gets a call range from the checker's
 * CallFramer. When PeakChecker accepts the candidate, the range is kept and the framer's
 * processed-until mark moves to the range's end, so no later range can start before it. Candidates
 * are taken in the collection's iteration order.
 */
package ch.wsl.batscope4.plugins.cutter.peaksearch;

import ch.wsl.batscope4.api.cut.CallFrame;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Range;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeakCandidateEvaluator {

    private final Logger logger = LoggerFactory.getLogger(PeakCandidateEvaluator.class);
    private final PeakChecker peakChecker;

    public PeakCandidateEvaluator(PeakChecker peakChecker) {
        this.peakChecker = peakChecker;
    }

    public List<CallFrame> evaluate(double[] sequenceData, Collection<Integer> candidates){

        List<Range<Integer>> callRanges = new LinkedList<>();
        CallFramer callFramer = peakChecker.getCallFramer();
        candidates.stream().forEach(candiate -> {


            logger.trace("candidate: " + candiate + "/" + sequenceData.length);
            // Example with preCount 100 and callLength 500: accepting 1000 gives 900..1400. A
            // later candidate 1200 then begins at max(1100, 1400) = 1400, which is not before
            // 1200, so the result is null. A later candidate 1450 gives 1400..1850.
            Range<Integer> newCall = callFramer.getCallRange(candiate);

            if(newCall == null){
                logger.trace("invalid call range");
                return;
            }
            if (peakChecker.checkPeak(sequenceData, candiate)) {
                logger.trace("candidate " + candiate + " was chosen");
                callRanges.add(newCall);
                // The range is framed before checkPeak runs, but the mark moves only for accepted
                // candidates.
                callFramer.setProcessedUntilIndex(newCall.getMaximum());
            }

        });
        return callRangesToCallFrames(callRanges);
    }

    public List<CallFrame> callRangesToCallFrames(List<Range<Integer>> callRanges) {
        return callRanges
                .stream()
                .map(range -> new CallFrame(range.getMinimum(), range.getMaximum()))
                .collect(Collectors.toList());
    }


}
