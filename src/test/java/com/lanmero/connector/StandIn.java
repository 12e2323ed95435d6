package com.lanmero.connector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.fail;

/** The stand-in ATK server (stubs/AtkServer.java) started as a process, and what it prints. */
public class StandIn implements AutoCloseable {
    public final int port;
    private final Process process;
    private final List<String> lines = new ArrayList<>();

    public StandIn() throws IOException {
        this(freePort());
    }

    public StandIn(int port) throws IOException {
        this.port = port;
        // Uses the running JVM's java, so no java on PATH is needed. stubs/AtkServer.java is
        // launched as a source file, relative to the working directory.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // stderr is merged into stdout, so the server's stack traces also end up in lines.
        process = new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "stubs/AtkServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (lines) {
                        lines.add(line);
                    }
                }
            } catch (IOException e) {
                // the process has ended
            }
        });
        // Daemon, so a read still blocked on the child never keeps the test JVM from exiting.
        reader.setDaemon(true);
        reader.start();
        waitFor("AtkServer listening on 127.0.0.1:" + port);
    }

    public static int freePort() throws IOException {
        // Port 0 lets the OS choose a free port; the socket closes before returning, so the port
        // is free but no longer held.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Waits until the stand-in has printed this line, a command it received. */
    public void waitFor(String line) {
        await(() -> received().contains(line), () -> "the stand-in never printed \"" + line + "\"; it printed " + received());
    }

    public List<String> received() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    @Override
    public void close() {
        process.destroy();
    }

    /**
     * Polls every 20 ms for up to 10 seconds, then fails the test; the message supplier runs only
     * on failure, so it can read state lazily.
     */
    public static void await(BooleanSupplier condition, Supplier<String> message) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail(message.get());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing, so the interruption is not lost.
                Thread.currentThread().interrupt();
                fail(e);
            }
        }
    }
}
