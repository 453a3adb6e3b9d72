/*
 * Cuts an audio stream into call frames. It decodes every frame to doubles and builds one
 * CallFramer, which the candidate finder and the peak checker share. The finder's sorted candidate
 * indexes then go with the checker to the evaluator, whose list is returned. init must run before
 * cut, because cut reads the parameters that init fetches from the plugin's static state.
 */
package ch.wsl.batscope4.plugins.cutter.peaksearch;

import ch.wsl.batscope4.api.cut.CallFrame;
import ch.wsl.batscope4.api.cut.Cutter;
import ch.wsl.batscope4.api.util.BSAudioStream;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.pf4j.Extension;

@Extension
public class PeakSearchCutter implements Cutter {

  private CutterParameters params;

  public PeakSearchCutter() {
  }

  @Override
  public final void init() {
    // The plugin sets these parameters in its start method and they are null before that, so init
    // is only useful after the plugin has started.
    this.params = PeakSearchCutterPlugin.getCutterParameters();
  }

  @Override
  public final List<CallFrame> cut(final AudioInputStream audioInputStream) {

    final AudioFormat format = audioInputStream.getFormat();
    final int length = (int) audioInputStream.getFrameLength();

    // The buffer holds all frames; bytes that readNBytes does not deliver stay zero.
    final byte[] readBuffer = new byte[length * format.getFrameSize()];
    try {
      audioInputStream.readNBytes(readBuffer, 0, readBuffer.length);
    } catch (IOException ex) {
      throw new RuntimeException("Could not read the audio input stream.", ex);
    }

    // The array has one double per frame, so its length equals the frame count.
    final double[] sequenceData = new double[length];
    BSAudioStream.bytes2doubles(readBuffer, sequenceData, format);

    if (sequenceData.length < params.callLength) {
      throw new RuntimeException("The sequence is shorter than a single call. Can not cut it.");
    }

    // Both the finder and the checker receive this same framer, so candidate clearing and
    // call-range checks use the same preCount, callLength and sequence length.
    final CallFramer callFramer = new CallFramer(params.preCount, params.callLength, sequenceData.length);
    final PeakChecker peakChecker = new PeakChecker(params.endCount, params.peakWidth, params.peakEndLimit, callFramer);
    final PeakCandidateFinder peakPositionFinder = new PeakCandidateFinder(params.peakFactor, params.minSignalLevel, params.maxCalls, params.windowSize, params.startOffset, peakChecker.getCallFramer());

    final Collection<Integer> peakCandidateIndexes = peakPositionFinder.getPeakPositions(sequenceData);

    final PeakCandidateEvaluator peakCandidateEvaluator = new PeakCandidateEvaluator(peakChecker);

    return peakCandidateEvaluator.evaluate(sequenceData, peakCandidateIndexes);
  }

  @Override
  public final Map<String, String> getParameters() {

    // Callers get a read-only view of the parameter map.
    return Collections.unmodifiableMap(params.mapped());
  }

  @Override
  public final String getName() {
    return "Peak Search Cutter";
  }

  @Override
  public final String getAuthor() {
    return PeakSearchCutterPlugin.getProvider();
  }

  @Override
  public final String getVersion() {
    return PeakSearchCutterPlugin.getVersion();
  }

  @Override
  public final String toString() {
    return "PeakSearchCutter{" + "cutterParameters=" + params + '}';
  }
}
