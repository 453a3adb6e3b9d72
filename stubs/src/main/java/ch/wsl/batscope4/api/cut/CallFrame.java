package ch.wsl.batscope4.api.cut;

/**
 * Stands in for the host's call frame: the first and the last sample of one call in a recording.
 */
public final class CallFrame {

    private final int start;
    private final int end;

    public CallFrame(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return start + ".." + end;
    }
}
