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
 * Cutter that centres a frame of callLength samples on each energy peak found by PeriodAlgorithm.
 */
@Extension
public class PeriodCutter implements Cutter {

    private CutterParameters params;
    private PeriodAlgorithm periodAlgorithm;

    @Override
    public final void init() {
        // The parameters exist only after PeriodCutterPlugin.start() has run; before that this is
        // null.
        params = PeriodCutterPlugin.getCutterParameters();
        periodAlgorithm = new PeriodAlgorithm(params);
    }

    /**
     * Cuts a given {@link AudioInputStream} into pieces and returns a {@link List} of {@link CallFrame}.
     *
     * @param audioInputStream {@link AudioInputStream} containing some samples.
     * @return {@link List} of {@link CallFrame} of position information on the {@param audioInputStream}. If the
     * audio input stream holds fewer samples than a call length, then an empty list is returned.
     */
    @Override
    public final List<CallFrame> cut(@Nonnull final AudioInputStream audioInputStream) {
        final AudioFormat format = audioInputStream.getFormat();
        // An unknown length reads as -1 (AudioSystem.NOT_SPECIFIED), which falls below any
        // non-negative call length and yields an empty list.
        final int dataSamples = (int) audioInputStream.getFrameLength();

        final int callLength = params.callLength;
        if (dataSamples < callLength) {
            return new ArrayList<>();
        }

        // Frame length counts frames, so the buffer holds every frame of all channels.
        final byte[] readBuffer = new byte[dataSamples * format.getFrameSize()];
        try {
            audioInputStream.readNBytes(readBuffer, 0, readBuffer.length);
        } catch (IOException ex) {
            throw new RuntimeException("Could not read the audio input stream.", ex);
        }
        final double[] sequenceData = new double[dataSamples];
        BSAudioStream.bytes2doubles(readBuffer, sequenceData, format);

        return performCut(sequenceData, callLength);
    }

    @Override
    public final Map<String, String> getParameters() {
        return Collections.unmodifiableMap(params.mapped());
    }

    /**
     * Method which actually performs the cutting operation.
     *
     * @param sequenceData Double array of the audio signal
     * @param callLength   Length of a call in the samples.
     * @return {@link List} of {@link CallFrame} of position information on the {@link AudioInputStream} of the
     * {@code samples}, in the order of detection.
     */
    private List<CallFrame> performCut(@Nonnull final double[] sequenceData, @Nonnull int callLength) {
        final List<SignalSelection> selectionList = periodAlgorithm.execute(sequenceData);
        final int sequenceDataLength = sequenceData.length;
        final List<CallFrame> callFrameList = new ArrayList<>();

        for (int i = 0; i < selectionList.size(); i++) {
            final CallFrame callFrame = createNewCallFrame(selectionList, sequenceDataLength, callLength, i);
            callFrameList.add(callFrame);
        }
        return callFrameList;
    }

    /**
     * Convenience method for creating a {@link CallFrame} out of a {@link SignalSelection} list.
     *
     * @param selectionList      {@link List} of {@link SignalSelection}.
     * @param sequenceDataLength Length of the array of samples.
     * @param callLength         Length of a call in samples.
     * @param selectionIndex     Current index on the {@link List} of {@link SignalSelection}.
     * @return New {@link CallFrame} based on the the {@link SignalSelection} of the {@code selectionList}.
     */
    private CallFrame createNewCallFrame(@Nonnull final List<SignalSelection> selectionList,
                                         final int sequenceDataLength,
                                         final int callLength,
                                         final int selectionIndex) {
        // Example: callLength 1000 and a peak at 4800 give 4300..5300. With 5000 samples the end
        // is clamped to 4999 and the start moved to 3999. Odd lengths lose one sample to the
        // halving, except in the clamped cases.
        final int halfCallLength = callLength / 2;
        final SignalSelection currentSelection = selectionList.get(selectionIndex);

        int startIndex = determineStartIndex(currentSelection, halfCallLength);
        int endIndex = determineEndIndex(currentSelection, halfCallLength);

        // A peak near the start, such as 300 with callLength 1000, gives 0..1000.
        if (startIndex < 0) {
            startIndex = 0;
            endIndex = callLength;
        }

        // Runs after the start clamp, so when both apply the end-based frame wins.
        if (endIndex >= sequenceDataLength) {
            endIndex = sequenceDataLength - 1;
            startIndex = Math.max(0, endIndex - callLength);
        }

        return new CallFrame(startIndex, endIndex);
    }

    private int determineEndIndex(@Nonnull SignalSelection currentSelection, int halfCallLength) {
        return currentSelection.maxEnergyPosition + halfCallLength;
    }

    private int determineStartIndex(@Nonnull SignalSelection currentSelection, int halfCallLength) {
        return currentSelection.maxEnergyPosition - halfCallLength;
    }

    @Override
    public final String getName() {
        return "Period Cutter";
    }

    @Override
    public final String getAuthor() {
        return PeriodCutterPlugin.getProvider();
    }

    @Override
    public final String getVersion() {
        return PeriodCutterPlugin.getVersion();
    }

    @Override
    public final String toString() {
        return "PeriodCutter{"
                + "cutterParameters=" + params
                + '}';
    }
}
