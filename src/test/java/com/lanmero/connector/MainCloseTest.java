package com.lanmero.connector;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class MainCloseTest {

    @Test
    void closeSendsTheDisconnectAndAReopenWorks() throws Exception {
        try (StandIn server = new StandIn()) {
            Console console = new Console();
            String open = "atkOpen('127.0.0.1','" + server.port + "')";
            console.type(open);
            String printed = console.waitFor("开始等待指令输入");
            console.send(server, "atkConnect(conid,'New','/','Scenario S1')", "New / Scenario S1");
            console.type("atkClose(conid)");
            console.type(open);
            printed += console.waitFor("开始等待指令输入");
            console.send(server, "atkConnect(conid,'New','/','Scenario S2')", "New / Scenario S2");
            console.type("atkConnect(conid,'New','/','Scenario S3');atkClose(conid)");
            console.type(open);
            printed += console.waitFor("开始等待指令输入");
            // Adds whatever was printed after the last prompt, so a connection error printed late
            // still fails the check.
            printed += console.printed();
            assertEquals(Arrays.asList("New / Scenario S1", "concontrol / disconnect", "New / Scenario S2",
                    "New / Scenario S3", "concontrol / disconnect"), server.received().subList(1, 6));
            assertFalse(printed.contains("连接异常"), printed);
        }
    }
}
