package ch.wsl.batscope4.api.cut;

import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;

import org.pf4j.ExtensionPoint;

/**
 * Stands in for the host's extension point of cutters, which cut a recording into call frames.
 */
public interface Cutter extends ExtensionPoint {

    void init();

    List<CallFrame> cut(AudioInputStream audioInputStream);

    Map<String, String> getParameters();

    String getName();

    String getAuthor();

    String getVersion();
}
