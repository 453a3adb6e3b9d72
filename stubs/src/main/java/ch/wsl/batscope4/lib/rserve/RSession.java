package ch.wsl.batscope4.lib.rserve;

/**
 * Stands in for the host library's R session, taken from an RPool.
 */
public class RSession implements AutoCloseable {

    public void eval(String expression) {
        throw new UnsupportedOperationException("not yet");
    }

    public <T> T evalAndGet(String expression, Class<T> type) {
        throw new UnsupportedOperationException("not yet");
    }

    @Override
    public void close() {
    }
}
