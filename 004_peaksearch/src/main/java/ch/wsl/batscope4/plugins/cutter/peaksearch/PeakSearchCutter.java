/*
 * Cuts an audio stream into call frames. The whole stream is read into memory as one double per
 * frame. A candidate finder then scans for peaks, and an evaluator keeps the framed candidates
 * that pass the peak checker. The finder and the checker work through the framer the checker
 * holds. The parameters come from the plugin, so init must run before cut or getParameters.
 */
package ch.wsl.batscope4.plugins.cutter.peaksearch;

import ch.wsl.batscope4.api.cut.CallFrame;
import ch.wsl.batscope4.api.cut.Cutter;
import ch.wsl.batscope4.api.util.BSAudioStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.pf4j.Extension;

@Extension
public class PeakSearchCutter implements Cutter
{
    //
// Object members
//
    private CutterParameters params;

    //
// Interface Object
//
    /**
     * Returns a string representation of the cutter.
     * @return a string representation of the cutter.
     */
    @Override
    public final String toString()
    {
        return "PeakSearchCutter{"
                + "cutterParameters=" + params
                + '}';
    }

    //
// Interface Cutter
//

    @Override
    public final void init()
    {
        // This reads the instance the plugin builds in its start method. It stays null until the
        // plugin has started.
        params = PeakSearchCutterPlugin.getCutterParameters();
    }

    @Override
    public final List<CallFrame> cut(final AudioInputStream audioInputStream)
    {
        final AudioFormat format         = audioInputStream.getFormat();
        // If the frame length is unknown (-1), the result is below any positive call length and
        // the check below returns an empty list.
        final int         dataSamples    = (int)audioInputStream.getFrameLength();
        final int         callLength     = params.callLength;

        // Do NOT search calls in the audio stream if the frame length
        // is less than the call length

        if (dataSamples < callLength)
        {
            // With the default call length of 8192, a stream of 8000 frames yields an empty,
            // modifiable list.
            return new ArrayList<>();
        }

        // The buffer holds every frame. For example, 10000 frames of a 2-byte mono format need
        // 20000 bytes.
        final byte readBuffer[] = new byte[dataSamples * format.getFrameSize()];

        try
        {
            audioInputStream.readNBytes(readBuffer, 0, readBuffer.length);
        }
        catch (IOException ex)
        {
            // Read failures are rethrown unchecked because cut declares no checked exceptions.
            throw new RuntimeException("Could not read the audio input stream.", ex);
        }

        final double[] sequenceData = new double[dataSamples];
        // The bytes are decoded according to the stream's format into one value per frame.
        BSAudioStream.bytes2doubles(readBuffer, sequenceData, format);

        //
        // Find the peak candidates in the sequence
        //
        final CallFramer callFramer = new CallFramer( params.preCount, params.callLength, sequenceData.length );

        final PeakChecker peakChecker = new PeakChecker( params.endCount, params.peakWidth, params.peakEndLimit , callFramer );

        final PeakCandidateFinder peakPositionFinder =
            new PeakCandidateFinder(params.peakFactor, params.minSignalLevel, params.maxCalls, params.windowSize, params.startOffset,
                                    peakChecker.getCallFramer() );

        // The candidates are indices into sequenceData.
        final Collection<Integer> peakCandidateIndexes = peakPositionFinder.getPeakPositions(sequenceData);

        //
        // Keep the framed calls whose peak passes the peak checker
        //

        final PeakCandidateEvaluator peakCandidateEvaluator = new PeakCandidateEvaluator( peakChecker );
        final List<CallFrame> frameList = peakCandidateEvaluator.evaluate(sequenceData, peakCandidateIndexes );

        return frameList;
    }

    @Override
    public final Map<String, String> getParameters()
    {
        // mapped already returns an unmodifiable map holding only window.size and start.offset.
        return Collections.unmodifiableMap( params.mapped() );
    }

    @Override
    public final String getName()
    {
        return "Peak Search Cutter";
    }

    @Override
    public final String getAuthor()
    {
        // Null until the plugin's constructor has stored the descriptor's provider.
        return PeakSearchCutterPlugin.getProvider();
    }

    @Override
    public final String getVersion()
    {
        return PeakSearchCutterPlugin.getVersion();
    }
}
