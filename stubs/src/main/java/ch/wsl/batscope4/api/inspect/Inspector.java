package ch.wsl.batscope4.api.inspect;

import java.util.Map;

import javax.sound.sampled.AudioInputStream;

import org.pf4j.ExtensionPoint;

/**
 * Stands in for the host's extension point of inspectors, which measure the features of a call
 * from its spectrogram.
 */
public interface Inspector extends ExtensionPoint {

    void init();

    Map<String, String> getParameters();

    Map<String, Double> inspect(double[][] spectrogramData, double frequencyPerPixel, double timePerPixel,
            AudioInputStream callAudioInputStream);

    String getName();

    String getAuthor();

    String getVersion();
}
