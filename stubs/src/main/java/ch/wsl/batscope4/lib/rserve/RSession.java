package ch.wsl.batscope4.lib.rserve;

import java.util.LinkedHashMap;
import java.util.Map;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Stands in for the host library's R session, taken from an RPool: one Rserve connection.
 */
public class RSession implements AutoCloseable {

    private final RPool pool;
    final RConnection connection;

    RSession(RPool pool, RConnection connection) {
        this.pool = pool;
        this.connection = connection;
    }

    private REXP get(String expression) {
        try {
            final REXP result = connection.parseAndEval("try({" + expression + "\n}, silent = TRUE)");
            if (result.inherits("try-error")) {
                throw new RuntimeException("R failed on " + expression + ": " + result.asString().trim());
            }
            return result;
        } catch (REngineException | REXPMismatchException e) {
            throw new RuntimeException("R failed on " + expression, e);
        }
    }

    public void eval(String expression) {
        get(expression);
    }

    /**
     * The value of the expression, a named numeric vector or list, as a Map of its names to its
     * values (the one type the callers ask for).
     */
    public <T> T evalAndGet(String expression, Class<T> type) {
        final REXP result = get("unlist(" + expression + ")");
        final Map<String, Double> map = new LinkedHashMap<>();
        try {
            final String[] names = result.getAttribute("names").asStrings();
            final double[] values = result.asDoubles();
            for (int i = 0; i < names.length; i++) {
                map.put(names[i], values[i]);
            }
        } catch (REXPMismatchException e) {
            throw new RuntimeException("Not a named numeric vector or list: " + expression, e);
        }
        return type.cast(map);
    }

    /**
     * Gives the session back to its pool.
     */
    @Override
    public void close() {
        pool.giveBack(this);
    }
}
