package ch.wsl.batscope4.lib.rserve;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Semaphore;

import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Stands in for the host library's pool of R sessions over Rserve.
 * <p>
 * Starts Rserve on this machine (Rscript with the Rserve package, on the port of the system
 * property batscope.rserve.port, default 6311), waits for it up to maxInitialWaitTime ms and hands
 * out up to maxCPU sessions at a time, each with the libraries loaded and the data files (R
 * scripts) sourced from the model folder. A session given back is kept for the next caller until
 * clear().
 * </p>
 */
public class RPool implements AutoCloseable {

    private final int port = Integer.getInteger("batscope.rserve.port", 6311);
    private final Path modelPath;
    private final Process rserve;
    private final Semaphore free;
    private final Deque<RSession> idle = new ArrayDeque<>();
    private String[] libraries = {};
    private String[] dataFiles = {};

    public RPool(Path modelPath, Integer maxCPU, Long maxInitialWaitTime) {
        this.modelPath = modelPath;
        this.free = new Semaphore(maxCPU);
        try {
            rserve = new ProcessBuilder("Rscript", "-e", "Rserve::run.Rserve(port = " + port + ")")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            final long until = System.currentTimeMillis() + maxInitialWaitTime;
            while (rserve.isAlive() && System.currentTimeMillis() < until && !listening()) {
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("Failed to start Rserve", e);
        }
    }

    private boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public RPool withLibraries(String... libraries) {
        this.libraries = libraries;
        return this;
    }

    public RPool withDataFiles(String... dataFiles) {
        this.dataFiles = dataFiles;
        return this;
    }

    /**
     * A session, once one of the maxCPU is free; a new one connects, still waiting for Rserve
     * while it is starting.
     */
    public RSession getSession() {
        try {
            free.acquire();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        synchronized (idle) {
            if (!idle.isEmpty()) {
                return idle.pop();
            }
        }
        try {
            final RSession session = new RSession(this, connect());
            for (String library : libraries) {
                session.eval("suppressPackageStartupMessages(library(" + library + "))");
            }
            for (String dataFile : dataFiles) {
                session.eval("source('" + modelPath.resolve(dataFile) + "', chdir = TRUE)");
            }
            return session;
        } catch (RuntimeException e) {
            free.release();
            throw e;
        }
    }

    private RConnection connect() {
        while (true) {
            try {
                return new RConnection("127.0.0.1", port);
            } catch (RserveException e) {
                if (!rserve.isAlive()) {
                    throw new RuntimeException("Rserve is not running on port " + port, e);
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void giveBack(RSession session) {
        synchronized (idle) {
            idle.push(session);
        }
        free.release();
    }

    /**
     * Closes the idle sessions.
     */
    public void clear() {
        synchronized (idle) {
            idle.forEach(session -> session.connection.close());
            idle.clear();
        }
    }

    /**
     * Closes the idle sessions and stops Rserve.
     */
    @Override
    public void close() {
        clear();
        rserve.destroy();
        try {
            rserve.waitFor();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
