package com.lanmero.connector;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Each command waits for the earlier one to finish, however that one ends. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainCommandWaitTest extends MainSession {

    @Test
    @Order(1)
    void aWriteWithNoConnectionDoesNotBlockTheNextCommand() throws Exception {
        // Typed before any atkOpen, so it has no connection; the test passes only if the open and
        // the later New are still carried out.
        console.type("atkConnect(conid,'New','/','Scenario S0')");
        console.type("atkOpen('127.0.0.1','" + server.port + "')");
        console.waitFor("开始等待指令输入");
        console.type("atkConnect(conid,'New','/','Scenario S1')");
        server.waitFor("New / Scenario S1");
    }

    @Test
    @Order(2)
    void aTwoSegmentLinePrintsTheListOfItsSecondCommand() throws Exception {
        // The list is the second segment's output, and S2 ending it shows the first segment's New
        // ran before it.
        console.type("atkConnect(conid,'New','/','Scenario S2');atkConnect(conid,'AllInstanceNames','/')");
        console.waitFor("/Scenario/S2\n");
    }

    @Test
    @Order(3)
    void execReportRmSentThroughAtkConnectFinishesItsCommand() throws Exception {
        console.type("atkConnect(conid,'Exec_Report_RM','/','x')");
        console.type("atkConnect(conid,'New','/','Scenario S3')");
        server.waitFor("Exec_Report_RM / x");
        server.waitFor("New / Scenario S3");
    }
}
