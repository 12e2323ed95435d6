/*
 * Calls the reply parsers of ReceiveProcess directly, with the holders a reader keeps across
 * reads: buffered network text, expected payload length, record count and index, the ACK flag, the
 * result code and the accumulated return text. Each helper appends one read's text before its
 * call, so splitting a reply over calls imitates TCP delivering it in pieces. A parser marks a
 * finished reply by setting code to 200. Record parsers must also leave count at -1 and index at
 * 0, ready for the next reply.
 */
package com.lanmero.connector.tcp;

import org.junit.jupiter.api.Test;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The reply rules of ReceiveProcess, called as ReadRunnable calls them: the same holders, read back
 * after each call.
 */
class ReceiveProcessTest {
    /**
     * Starts at -1 and is expected back at -1 after every records reply, so -1 means no record
     * count is pending.
     */
    private final Pointer<Integer> nDataCount = new Pointer<>(-1);
    private final Pointer<Integer> nDataIndex = new Pointer<>(0);
    private final Pointer<Integer> nstrLength = new Pointer<>(0);
    private final Pointer<Boolean> g_bReceiveACK = new Pointer<>(false);
    /**
     * -1 until a parser finishes a reply, then 200; a partial read must leave it at -1.
     */
    private final Pointer<Integer> code = new Pointer<>(-1);
    private final CmdResult g_cCmdResult = new CmdResult();
    private final StringBuilder g_strReturn = new StringBuilder();
    private final StringBuilder strNetData = new StringBuilder();

    /**
     * A record framed with its length in GBK bytes, the unit the *_RM parser counts. The other record
     * parsers count characters, the same number for the ASCII text their tests use.
     */
    private static String record(String header, String text) throws UnsupportedEncodingException {
        // For example, record("REPORT_RM", "状态 一x") gives "REPORT_RM 8\n状态 一x": three CJK
        // characters of two GBK bytes each, a space, and x.
        return header + " " + text.getBytes("GBK").length + "\n" + text;
    }

    private void allInstanceNames(String read) {
        strNetData.append(read);
        ReceiveProcess.atkAllInstanceNamesReceive(nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, "AllInstanceNames", code);
    }

    private void getTimePeriod(String read) {
        strNetData.append(read);
        ReceiveProcess.atkGetTimePeriodReceive(nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, "GetTimePeriod", code);
    }

    private void reportRm(String read) {
        strNetData.append(read);
        ReceiveProcess.atkAstrogator_RMReceive(nDataCount, nDataIndex, nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, "Report_RM", code);
    }

    /** What AtkClientTools resets before it sends the next command. */
    private void nextReply() {
        g_strReturn.setLength(0);
        code.setValue(-1);
        g_bReceiveACK.setValue(false);
    }

    private void assertReplyDone(String text) {
        assertEquals(text, g_strReturn.toString());
        assertEquals(200, (int) code.getValue());
    }

    private void assertRecordsDone(String records) {
        assertReplyDone(records);
        assertEquals(-1, (int) nDataCount.getValue());
        assertEquals(0, (int) nDataIndex.getValue());
    }

    @Test
    void onePayloadReplyCountsItsNewlineInTheLength() {
        // 13 is the 12 characters of /Scenario/S1 plus the newline, which the payload length
        // includes; afterwards nstrLength must be back at 0.
        allInstanceNames("ACKALLINSTANCENAMES 13\n/Scenario/S1\n");
        assertReplyDone("/Scenario/S1\n");
        assertEquals(0, (int) nstrLength.getValue());
    }

    @Test
    void onePayloadSplitOverTwoReadsComesOutWhole() {
        // 24 covers both reads: "1 Jan 2026" is 10 characters and " - 2 Jan 2026\n" is 14. After
        // the first read only 10 are buffered, so code must still be -1.
        getTimePeriod("ACKGETTIMEPERIOD 24\n1 Jan 2026");
        assertEquals(-1, (int) code.getValue());
        getTimePeriod(" - 2 Jan 2026\n");
        assertReplyDone("1 Jan 2026 - 2 Jan 2026\n");
    }

    @Test
    void nackEndsAOnePayloadReply() {
        // A bare NACK finishes the reply: its text is NACK and code is 200, for both one-payload
        // parsers.
        allInstanceNames("NACK");
        assertReplyDone("NACK");

        nextReply();
        getTimePeriod("NACK");
        assertReplyDone("NACK");
    }

    @Test
    void rmRecordsComeOutInOrderEachCutByItsGbkLength() throws Exception {
        // The ACK comes in a read of its own. The next read holds the header whose length 2 covers
        // "2\n", then the count 2, then two records.
        reportRm("ACK");
        reportRm("REPORT_RM 2\n2\n" + record("REPORT_RM", "状态 一x") + record("REPORT_RM", "时间 abcd"));
        assertRecordsDone("状态 一x\n时间 abcd\n");
    }

    @Test
    void rmReplyInTheReadOfItsAckOrWithNoRecordsFinishes() throws Exception {
        // Here the ACK shares one read with the whole reply. The single record's text, 状态 一, is 7
        // GBK bytes.
        reportRm("ACKREPORT_RM 2\n1\n" + record("REPORT_RM", "状态 一"));
        assertRecordsDone("状态 一\n");

        nextReply();
        // A count of 0 finishes at once with empty text and still leaves the record holders reset.
        reportRm("ACKREPORT_RM 2\n0\n");
        assertRecordsDone("");
    }

    @Test
    void propNameAndAttitudeRecordsComeOutInOrder() throws Exception {
        // Same shape as the *_RM replies. The parser appends a newline after each record's text,
        // which has none of its own, giving "Mass\nArea\n".
        strNetData.append("ACKGETPROPNAME 2\n2\n" + record("GETPROPNAME", "Mass") + record("GETPROPNAME", "Area"));
        ReceiveProcess.atkGetPropNameReceive(nDataCount, nDataIndex, nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, "GetPropName", code);
        assertRecordsDone("Mass\nArea\n");

        nextReply();
        strNetData.append("ACKGETATTITUDE 2\n2\n" + record("GETATTITUDE", "0 0 1") + record("GETATTITUDE", "1 0 0"));
        ReceiveProcess.atkGetAttitudeReceive(nDataCount, nDataIndex, nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, "GetAttitude", code);
        assertRecordsDone("0 0 1\n1 0 0\n");
    }

    @Test
    void execReportRmPutsEachRecordInTheListAsItsOwnEntry() throws Exception {
        strNetData.append("ACKEXEC_REPORT_RM 2\n2\n" + record("EXEC_REPORT_RM", "hello") + record("EXEC_REPORT_RM", "world"));
        // Exec_Report_RM records go into the CmdResult list, each with a newline appended, and
        // g_strReturn stays empty while code still reaches 200.
        ReceiveProcess.atkAstrogator_ERMReceive(nDataCount, nDataIndex, nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, "Exec_Report_RM", code);
        assertEquals(Arrays.asList("hello\n", "world\n"), g_cCmdResult.getmVectData());
        assertRecordsDone("");
    }

    @Test
    void cmdAnalysisReadsAtkAndStkForms() {
        // nReturn 1 marks a parsed call. The leading "conid = " is accepted and dropped, and the
        // quoted arguments fill command, object path and parameter in order.
        AnalysisResult atk = ReceiveProcess.atkConnectCMDAnalysis("conid = atkConnect(conid,'New','/','Scenario S1')", "", "", "", "");
        assertEquals(Arrays.asList(1, "atkConnect", "New", "/", "Scenario S1"), Arrays.asList(atk.getnReturn(),
                atk.getStrFunc(), atk.getStrCMD(), atk.getStrObjPath(), atk.getStrCMDParam()));

        AnalysisResult stk = ReceiveProcess.atkConnectCMDAnalysis("stkConnect(conid,'SetState','/Scenario/S1','x')", "", "", "", "");
        assertEquals(Arrays.asList(1, "stkConnect", "SetState", "/Scenario/S1", "x"), Arrays.asList(stk.getnReturn(),
                stk.getStrFunc(), stk.getStrCMD(), stk.getStrObjPath(), stk.getStrCMDParam()));

        // For atkOpen, the host lands in strCMD and the port text in strObjPath, keeping the space
        // that followed the comma.
        AnalysisResult open = ReceiveProcess.atkConnectCMDAnalysis("conid = atkOpen('127.0.0.1', 5001)", "", "", "", "");
        assertEquals(Arrays.asList(1, "atkOpen", "127.0.0.1", " 5001"), Arrays.asList(open.getnReturn(),
                open.getStrFunc(), open.getStrCMD(), open.getStrObjPath()));

        // An unknown function name gives -10, the same code atkConnectEx returns in
        // AtkConnectExTest.
        assertEquals(-10, ReceiveProcess.atkConnectCMDAnalysis("conid = atkFoo(conid)", "", "", "", "").getnReturn());
    }
}
