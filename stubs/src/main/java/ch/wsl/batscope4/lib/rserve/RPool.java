package ch.wsl.batscope4.lib.rserve;

import java.nio.file.Path;

/**
 * Stands in for the host library's pool of R sessions over Rserve.
 */
public class RPool implements AutoCloseable {

    public RPool(Path modelPath, Integer maxCPU, Long maxInitialWaitTime) {
    }

    public RPool withLibraries(String... libraries) {
        return this;
    }

    public RPool withDataFiles(String... dataFiles) {
        return this;
    }

    public RSession getSession() {
        throw new UnsupportedOperationException("not yet");
    }

    public void clear() {
    }

    @Override
    public void close() {
    }
}
