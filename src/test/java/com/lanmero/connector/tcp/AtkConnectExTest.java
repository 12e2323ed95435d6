package com.lanmero.connector.tcp;

import com.lanmero.connector.StandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Script text run through atkConnectEx, as other programs call it, against the stand-in on the default port. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AtkConnectExTest {
    private static final String HOST = "127.0.0.1";
    private static final int PORT = 6655;
    private static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Only onError, onConnected and onReceived record events; onReceivedEx and onSent do nothing
     * here.
     */
    private static final IClientCallBack callBack = new IClientCallBack() {
        public void onError(Throwable error) {
            events.add("error " + error.getMessage());
        }
        public void onConnected(String hostname, int port) {
            events.add("connected");
        }
        public void onReceived(String hostname, int port, String result, String gStrCommand) {
            events.add(result);
        }
        public void onReceivedEx(String hostname, int port, CmdResult cResult, int nReturn, String gStrCommand) {
        }
        public void onSent(String hostname, int port, byte[] bytes) {
        }
    };
    private static final AtkClientTools tools = AtkClientTools.getInstance(false);
    private static StandIn server;

    @BeforeAll
    static void start() throws Exception {
        server = new StandIn(PORT);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    private static CmdResultEx run(String script) {
        return tools.atkConnectEx(HOST, PORT, script, false, callBack);
    }

    /** Waits for the nth onConnected, and for the connection to count as open once it has returned. */
    private static void awaitConnected(int n) throws InterruptedException {
        // Counting, rather than checking presence, makes each open wait for its own event. n is
        // cumulative across the ordered tests: 1, then 2, then 3.
        StandIn.await(() -> Collections.frequency(events, "connected") == n, () -> "not connected: " + events);
        Thread.sleep(300);
    }

    @Test
    @Order(1)
    void errorPaths() throws Exception {
        // -10 is the return for a function name the parser rejects, with the message in strOutput.
        // stkOpen is rejected too, though ReceiveProcessTest shows stkConnect is parsed.
        CmdResultEx unknown = run("conid = atkFoo(conid)");
        assertEquals(-10, unknown.getnReturn());
        assertTrue(unknown.getStrOutput().contains("Unexpected ATK connector expression"));
        assertEquals(-10, run("conid = stkOpen('127.0.0.1')").getnReturn());

        // Before any open, a command returns -2 and says the connection is not open.
        CmdResultEx notOpen = run("atkConnect(conid,'New','/','Scenario S1')");
        assertEquals(-2, notOpen.getnReturn());
        assertTrue(notOpen.getStrOutput().contains("connection not open"));

        run("conid = atkOpen('127.0.0.1', " + PORT + ")");
        awaitConnected(1);
        // Once connected, New with no object path or parameter also returns -2, this time for the
        // wrong number of inputs.
        CmdResultEx noPath = run("atkConnect(conid,'New')");
        assertEquals(-2, noPath.getnReturn());
        assertTrue(noPath.getStrOutput().contains("incorrect number of inputs"));
        run("atkClose(conid)");

        // A null callback returns this message in strOutput instead of running the script.
        assertEquals("callBack 不能为null", tools.atkConnectEx(HOST, PORT, "conid = atkOpen('127.0.0.1:6655')", false, null).getStrOutput());
    }

    @Test
    @Order(2)
    void openSendThenCloseTheConnectionTheScriptNames() throws Exception {
        run("conid = atkOpen");
        awaitConnected(2);
        // Two commands separated by a newline run in one call. The list reply reaches onReceived
        // later, so it is polled for.
        run("atkConnect(conid,'New','/','Scenario S1')\natkConnect(conid,'AllInstanceNames','/')");
        StandIn.await(() -> events.contains("/Scenario/S1\n"), () -> "no list: " + events);

        run("atkClose(conid)");
        assertTrue(server.received().contains("concontrol / disconnect"), server.received().toString());
        run("conid = atkOpen");
        awaitConnected(3);
    }

    @Test
    @Order(3)
    void recycleEndsThePool() {
        // After recycle, submitting atkOpen throws RejectedExecutionException, the executor's
        // answer once shut down. Port 1 is never reached.
        tools.recycle();
        assertThrows(RejectedExecutionException.class, () -> tools.atkOpen(HOST, 1, callBack));
    }
}
