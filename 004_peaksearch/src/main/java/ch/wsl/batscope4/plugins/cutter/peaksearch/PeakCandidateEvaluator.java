/*
 * Turns candidate peak indices into call frames. Each candidate, taken in the collection's
 * iteration order, is framed first and then checked, and an accepted frame is reported to the
 * framer as processed. Because that framer is shared with the checker, each acceptance can change
 * the result of every later call, so candidate order matters.
 */
package ch.wsl.batscope4.plugins.cutter.peaksearch;

import ch.wsl.batscope4.api.cut.CallFrame;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Range;

public class PeakCandidateEvaluator
{
    //
// Class members
//
    private final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(PeakCandidateEvaluator.class);

    //
// Object members
//
    private final PeakChecker peakChecker;

    //
// Object structors
//
    /**
     * Builds a new peak candidate evaluator.
     * @param checker a valid peak checker
     */
    public PeakCandidateEvaluator(final PeakChecker checker)
    {
        super();
        this.peakChecker = checker;
    }

    public List<CallFrame> evaluate(final double[] sequenceData, final Collection<Integer> candidates)
    {
        final List<Range<Integer>> callRanges   = new LinkedList<>();
        // The framer comes from the checker, so updates made here go to the same framer the
        // checker was built with.
        final CallFramer           callFramer   = peakChecker.getCallFramer();

        candidates.stream().forEach(candidate ->
        {
            logger.trace("candidate: " + candidate + "/" + sequenceData.length );

            // A null range means the framer cannot frame this candidate, and the peak check is
            // then skipped entirely.
            final Range<Integer> newCall = callFramer.getCallRange(candidate);
            if (newCall == null)
            {
                logger.trace("invalid call range");
                return;
            }

            if (peakChecker.checkPeak(sequenceData, candidate))
            {
                logger.trace("candidate " + candidate + " was chosen");
                callRanges.add( newCall );
                // Later candidates are framed after the framer is told that data up to this
                // frame's end has been used.
                callFramer.setProcessedUntilIndex( newCall.getMaximum() );
            }
        });

        return callRangesToCallFrames( callRanges );
    }

    public List<CallFrame>  callRangesToCallFrames(final List<Range<Integer>> callRanges)
    {
        // Each range's minimum and maximum become a frame's two bounds, in the order the ranges
        // were accepted.
        return callRanges.stream().map( range -> new CallFrame( range.getMinimum(), range.getMaximum())).collect(Collectors.<CallFrame>toList());
    }
}
