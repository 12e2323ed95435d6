package com.lanmero.connector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The reply jobs typed into Main against the stand-in server; the first test opens the connection. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainReplyJobsTest {
    private static StandIn server;
    private static Console console;

    @BeforeAll
    static void start() throws Exception {
        server = new StandIn();
        console = new Console();
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    @Order(1)
    void openReportsAFailedConnectionThenConnects() throws Exception {
        console.type("atkOpen('127.0.0.1','" + StandIn.freePort() + "')");
        console.waitFor("连接异常");
        console.type("atkOpen('127.0.0.1','" + server.port + "')");
        console.waitFor("开始等待指令输入");
    }

    @Test
    @Order(2)
    void newPrintsOnlyItsSendAndARefusedCommandPrintsNack() throws Exception {
        console.send(server, "atkConnect(conid,'New','/','Scenario S1')", "New / Scenario S1");
        console.type("atkConnect(conid,'New','/Nope','Satellite X')");
        assertEquals("Client-Sent: success\nClient-Sent: success\nNACK", console.waitFor("NACK").trim());
    }

    @Test
    @Order(3)
    void allInstanceNamesListsTheObjectsMade() throws Exception {
        console.send(server, "atkConnect(conid,'New','/','Scenario A')", "New / Scenario A");
        console.send(server, "atkConnect(conid,'New','/Scenario/A','Satellite Sat1')", "New /Scenario/A Satellite Sat1");
        console.type("atkConnect(conid,'AllInstanceNames','/')");
        console.waitFor("/Scenario/A /Scenario/A/Satellite/Sat1\n");
    }

    @Test
    @Order(4)
    void reportRmPrintsEachRecordWhole() throws Exception {
        console.send(server, "atkConnect(conid,'New','/','Scenario R')", "New / Scenario R");
        console.send(server, "atkConnect(conid,'SetState','/Scenario/R','abc 1')", "SetState /Scenario/R abc 1");
        console.send(server, "atkConnect(conid,'SetAnalysisTimePeriod','/Scenario/R','时间 一')", "SetAnalysisTimePeriod /Scenario/R 时间 一");
        console.type("atkConnect(conid,'Report_RM','/Scenario/R')");
        console.waitFor("SetState abc 1\nSetAnalysisTimePeriod 时间 一\n");
    }

    @Test
    @Order(5)
    void execReportRmReachesOnReceivedEx() throws Exception {
        console.send(server, "atkConnect(conid,'New','/','Scenario E')", "New / Scenario E");
        console.send(server, "atkConnect(conid,'SetState','/Scenario/E','on')", "SetState /Scenario/E on");
        console.send(server, "atkConnect(conid,'Save','/Scenario/E','e.sc')", "Save /Scenario/E e.sc");
        console.type("atkExecuteCommand(conid,'Exec_Report_RM','/Scenario/E','x')");
        String printed = console.waitFor("Save e.sc\n");
        assertTrue(printed.contains("gStrCommandExec_Report_RM#data_size:2\nSetState on\n\nSave e.sc"), printed);
    }
}
