package ch.wsl.batscope4.plugins.cutter.period;

import ch.wsl.batscope4.api.cut.CallFrame;
import ch.wsl.batscope4.api.cut.Cutter;
import ch.wsl.batscope4.api.util.BSAudioStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.pf4j.Extension;

/**
 * Implementation of the Cutter type, by using the CutterParameters and the PeriodAlgorithm classes.
 */
@Extension
public class PeriodCutter implements Cutter
{
    // #####################
    // # FIELDS
    // #####################
    private CutterParameters params;
    private PeriodAlgorithm periodAlgorithm;

    // #####################
    // # PUBLIC METHODS
    // #####################

    @Override
    public final void init()
    {
        // we use the parameters from the Plugin itself, so a LazyInstantation will work
        params = PeriodCutterPlugin.getCutterParameters();
        // The parameters come from the static plugin field, so init must run after
        // PeriodCutterPlugin.start(), otherwise params is null. All cutters share that one
        // instance.
        periodAlgorithm = new PeriodAlgorithm(params);
    }

    @Override
    public final List<CallFrame> cut(@Nonnull AudioInputStream audioInputStream)
    {
        // read the frame data in bytes
        AudioFormat format = audioInputStream.getFormat();
        int length = (int)audioInputStream.getFrameLength();
        // One frame holds the samples of all channels, so the buffer size is frames times frame
        // size in bytes. sequenceData below gets one entry per frame.
        byte[] readBuffer = new byte[length * format.getFrameSize()];
        try {
            audioInputStream.readNBytes(readBuffer, 0, readBuffer.length);
        } catch (IOException ex) {
            throw new RuntimeException("Could not read the audio input stream.", ex);
        }

        // convert the bytes to doubles according to the audio format
        double[] sequenceData = new double[length];
        BSAudioStream.bytes2doubles(readBuffer, sequenceData, format);

        // check if we run into an impl problem here
        final int callLength = params.callLength;
        // Sequences shorter than callLength are rejected with an unchecked exception, because
        // every frame built later spans callLength samples.
        if(sequenceData.length >= callLength) {
            return performCut(sequenceData,callLength);
        }else{
            throw new RuntimeException("The sequence is shorter than a single call. Can not cut it.");
        }
    }

    @Override
    public final Map<String, String> getParameters()
    {
        // mapped() already returns an unmodifiable map, so the result is read-only either way.
        return Collections.unmodifiableMap(params.mapped());
    }

    /**
     * Executes the algorithm to cut the signal.
     *
     * @param sequenceData The data of the signal to cut. Must not be empty or null.
     * @param callLength The length of a call in number of samples. Must be greater 0. Must be smaller sequenceData.length.
     * @return A list of CallFrame objects for each call found in the signal. Every index selects a region of <i>callLength</i> samples from the original signal.
     */
    private List<CallFrame> performCut(@Nonnull double[] sequenceData, @Nonnull int callLength)
    {
        // ### let the algorithm do its magic
        final List<SignalSelection> selectionList = periodAlgorithm.execute(sequenceData);

        // convert the selections to CallFrames (with enough space around them)
        final int sequenceDataLength = sequenceData.length;
        final List<CallFrame> callFrameList = new ArrayList<>();
        // There is one frame per selection, in the order found. Frames can overlap, since
        // selections may lie closer than callLength, e.g. 6656 versus 8192 with the defaults.
        for (int i = 0; i < selectionList.size(); i++) {
            final CallFrame callFrame = createNewCallFrame(selectionList, sequenceDataLength, callLength, i);
            callFrameList.add(callFrame);
        }


        return callFrameList;
    }


    /**
     * Creates a single CallFrame for the selection with the given index. Shifts the frame so that it does not exceed the bounds of the samples data array.
     *
     * @param selectionList A list of 1 or more selections. Must not be null or empty.
     * @param sequenceDataLength The length of the sequence from which the samples are cutten. Must be greater 0.
     * @param callLength The samples count of a complete call. Must be greater 0.
     * @param selectionIndex The index of the selection where to center the frame on. Must be in range of <i>selectionList</i> bounds.
     * @return A new CallFrame instance.
     */
    private CallFrame createNewCallFrame(@Nonnull List<SignalSelection> selectionList, int sequenceDataLength, int callLength, int selectionIndex)
    {
        // create call frame around the energy peak with correct offsets
        int frameStart;
        int frameEnd;

        // The frame is centred on the energy peak and, after the clamps below, end minus start is
        // callLength (one less in a sequence of just callLength samples). Example with callLength
        // 8192 and 10000 samples: a peak at 1000 gives start -3096, shifted to 0..8192; a peak at
        // 9000 gives end 13096, shifted to 1807..9999.
        final int halfCallLength = callLength / 2;
        final SignalSelection currentSelection = selectionList.get(selectionIndex);
        frameStart = determineStartIndex(currentSelection, halfCallLength);
        frameEnd = determineEndIndex(currentSelection, halfCallLength);
        // Start clamping runs first, and the end clamp below may shift the start again.
        if (frameStart < 0) {
            frameStart = 0;
            frameEnd = callLength;
        }

        if (frameEnd >= sequenceDataLength) {
            frameEnd = sequenceDataLength - 1;
            frameStart = Math.max(0, frameEnd - callLength);
        }
        return new CallFrame(frameStart, frameEnd);
    }

    /**
     * Calculates the end index of the current selection.
     *
     * @param currentSelection The current selection for which the end is calculated. Must not be null.
     * @param halfCallLength Half the length of the call.
     * @return The current end index of the current selection.
     */
    private int determineEndIndex(@Nonnull SignalSelection currentSelection, int halfCallLength)
    {
        return currentSelection.maxEnergyPosition + halfCallLength;
    }

    /**
     * Calculates the start index of the current selection.
     *
     * @param currentSelection The current selection for which the start is calculated. Must not be null.
     * @param halfCallLength Half the length of the call.
     * @return The current start index of the current selection.
     */
    private int determineStartIndex(@Nonnull SignalSelection currentSelection, int halfCallLength)
    {
        return currentSelection.maxEnergyPosition - halfCallLength;
    }


    // #####################
    // # INFO AND TOSTRING
    // #####################
    @Override
    public final String getName()
    {
        return "Period Cutter";
    }

    @Override
    public final String getAuthor()
    {
        return PeriodCutterPlugin.getProvider();
    }
    @Override
    public final String getVersion()
    {
        return PeriodCutterPlugin.getVersion();
    }

    @Override
    public final String toString()
    {
        return "PeriodCutter{" + "cutterParameters=" + params + '}';
    }
}
