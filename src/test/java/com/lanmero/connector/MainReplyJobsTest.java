package com.lanmero.connector;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The reply jobs typed into Main against the stand-in server; the first test opens the connection. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainReplyJobsTest extends MainSession {

    private static void newScenarioWithTwoValues(String name, String state, String period) throws IOException {
        String path = "/Scenario/" + name;
        console.send(server, "atkConnect(conid,'New','/','Scenario " + name + "')", "New / Scenario " + name);
        console.send(server, "atkConnect(conid,'SetState','" + path + "','" + state + "')", "SetState " + path + " " + state);
        console.send(server, "atkConnect(conid,'SetAnalysisTimePeriod','" + path + "','" + period + "')",
                "SetAnalysisTimePeriod " + path + " " + period);
    }

    @Test
    @Order(1)
    void openReportsAFailedConnectionThenConnects() throws Exception {
        // freePort gives a port with no listener, so this open is expected to print 连接异常 before
        // the real open succeeds.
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
        // send never moves the console mark, so the checked text starts after test 1's prompt. It
        // holds one Client-Sent line for each of the two commands and then NACK, because /Nope
        // names no object.
        assertEquals("Client-Sent: success\nClient-Sent: success\nNACK", console.waitFor("NACK").trim());
    }

    @Test
    @Order(3)
    void allInstanceNamesListsTheObjectsMade() throws Exception {
        console.send(server, "atkConnect(conid,'New','/','Scenario A')", "New / Scenario A");
        console.send(server, "atkConnect(conid,'New','/Scenario/A','Satellite 卫星')", "New /Scenario/A Satellite 卫星");
        console.type("atkConnect(conid,'AllInstanceNames','/')");
        // Names are space-separated in creation order. S1 from the earlier test precedes this
        // matched tail, which contains reaches.
        console.waitFor("/Scenario/A /Scenario/A/Satellite/卫星\n");
    }

    @Test
    @Order(4)
    void reportRmPrintsEachRecordWhole() throws Exception {
        newScenarioWithTwoValues("R", "abc 1", "时间 一");
        console.type("atkConnect(conid,'Report_RM','/Scenario/R')");
        // Each record is printed whole, CJK text intact, one per line, so both values set by the
        // helper show in order.
        console.waitFor("SetState abc 1\nSetAnalysisTimePeriod 时间 一\n");
    }

    @Test
    @Order(5)
    void execReportRmReachesOnReceivedEx() throws Exception {
        newScenarioWithTwoValues("E", "名称 卫星九号", "1 Jan 2026");
        // Sent with atkExecuteCommand. The expected text is the onReceivedEx output: the command
        // name, then data_size 2, then each record followed by a blank line.
        console.type("atkExecuteCommand(conid,'Exec_Report_RM','/Scenario/E','x')");
        String printed = console.waitFor("SetAnalysisTimePeriod 1 Jan 2026\n");
        assertTrue(printed.contains("gStrCommandExec_Report_RM#data_size:2\nSetState 名称 卫星九号\n\nSetAnalysisTimePeriod"), printed);
    }
}
