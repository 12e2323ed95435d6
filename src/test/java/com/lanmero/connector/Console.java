/*
 * Runs Main in this JVM as a user would. Typed lines go through a pipe that replaces System.in,
 * and System.out is redirected into a buffer that the waits search. The constructor swaps both
 * streams before starting Main, then waits for its prompt for a connection command. A mark records
 * how much output earlier waits have consumed, so each wait matches only text printed after the
 * last match.
 */
package com.lanmero.connector;

import com.lanmero.connector.tcp.AtkClientTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/** Main as a user runs it: lines typed into System.in, and what it prints to System.out. */
public class Console {
    private final PipedOutputStream keyboard = new PipedOutputStream();
    private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    private int mark;

    public Console() throws IOException {
        // Both swaps are JVM-wide, so anything printed to System.out lands in screen. The 64 KiB
        // pipe buffer lets type return while Main has not yet read earlier lines.
        System.setIn(new PipedInputStream(keyboard, 65536));
        System.setOut(new PrintStream(screen, true, "UTF-8"));
        Main.main(new String[0]);
        waitFor("开始等待连接指令输入");
    }

    public void type(String line) throws IOException {
        keyboard.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        keyboard.flush();
    }

    /** Types a call and waits until the stand-in has received its command and the command has finished. */
    public void send(StandIn server, String line, String received) throws IOException {
        type(line);
        server.waitFor(received);
        // Then polls AtkClientTools.commandFlag until it is true, which these tests take as the
        // command having finished.
        StandIn.await(() -> AtkClientTools.commandFlag, () -> "no reply to " + line + "; printed:\n" + printed());
    }

    /** What was printed since the last wait that returned. */
    public String printed() {
        try {
            return screen.toString("UTF-8").substring(mark);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until text has been printed since the last wait that returned, and returns all printed up to it. */
    public String waitFor(String text) {
        StandIn.await(() -> printed().contains(text), () -> "\"" + text + "\" was never printed; printed:\n" + printed());
        String printed = printed();
        // The mark moves to just past the match: waiting for "ok" in "a ok b" adds 4 to mark and
        // leaves " b" for the next printed().
        int end = printed.indexOf(text) + text.length();
        mark += end;
        return printed.substring(0, end);
    }
}
