/*
 * Turns text received over the connection into command results, and separately splits script-style
 * call strings into their parts. Each receive method is handed the text buffered so far in
 * strNetData. It cuts that buffer at each newline, checks the first reply line for ACK or NACK,
 * and reads a header of a reply name followed by a length. It then copies that many characters
 * into g_strReturn, carrying any unfinished count into the next call. Progress between calls is
 * kept in the caller's Pointer holders and StringBuilders: nstrLength is the count still awaited,
 * g_bReceiveACK records that the acknowledgement was seen, and for multi-record replies nDataCount
 * and nDataIndex hold the announced and received record counts, with nDataCount set to -1 after a
 * reply completes. code becomes 200 whenever a reply is finished or a NACK is taken, and
 * atkConnectCMDAnalysis uses none of this state, returning its findings in an AnalysisResult.
 */
package com.lanmero.connector.tcp;

import com.lanmero.connector.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description ReceiveProcess
 * 
 *              Processes Received Msg
 * 
 */
public class ReceiveProcess {
    /**
     * Drains complete lines from strNetData, then handles any tail that has no newline yet. The
     * code handles an ACK line, a header line such as "ALLINSTANCENAMES 25", and then the
     * announced number of payload characters, which are appended to g_strReturn followed by a
     * newline. A leftover positive nstrLength makes the next line be read as payload, so it has to
     * be 0 before a new reply, and g_bReceiveACK has to be false for the first line to be checked.
     */
    public static void atkAllInstanceNamesReceive(Pointer<Integer> nstrLength, StringBuilder strNetData,
            Pointer<Boolean> g_bReceiveACK, CmdResult g_cCmdResult, StringBuilder g_strReturn, String g_strCommand,
            Pointer<Integer> code) {
        String strNetDataNew;
        int nIndex = 0;
        int nIndex1 = 0;
        String strNetData1 = "";
        String strParam = "";
        do {
            // Reset for every line so that a token cut from the previous line is not matched as
            // this line's header.
            strNetData1 = "";
            strParam = "";
            // nIndex also drives the loop condition, so the loop runs again after each line and
            // stops on the first pass that finds no newline. Clearing strNetData inside a pass
            // therefore ends the loop on the following pass.
            nIndex = strNetData.indexOf("\n");
            if (-1 != nIndex) {
                strParam = strNetData.substring(0, nIndex);
                // The line and its newline are removed from the caller's buffer in place, so
                // strNetData keeps only unread text between passes and between calls.
                strNetDataNew = strNetData.substring(nIndex + 1, strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);

                // Only lines before the acknowledgement is seen are checked; once g_bReceiveACK is
                // true, lines go straight to payload and header handling.
                if (!g_bReceiveACK.getValue()) {
                    // The line is cut just after the first "ACK". A line "NACK" matches at index 1
                    // and gives the token "NACK"; "ACK" gives "ACK"; any text after the match
                    // stays in strParam.
                    nIndex1 = strParam.indexOf("ACK");
                    // A line with no "ACK" at all is handled like a NACK: the result is replaced
                    // by "NACK", code 200 ends the wait and the rest of the buffer is dropped.
                    // strNetData1 stays empty here, so neither token check below fires.
                    if (-1 == nIndex1) {
                        g_strReturn.setLength(0);
                        g_strReturn.append("NACK");
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                        code.setValue(200);
                    }
                    else {
                        strNetData1 = strParam.substring(0, nIndex1 + 3);
                        strParam = strParam.substring(nIndex1 + 3, strParam.length());
                    }
                    // The comparison is exact, so a line such as "xACK" yields a token that is
                    // neither value, g_bReceiveACK stays false, and the next line is checked
                    // again.
                    if ("ACK".equals(strNetData1)) {
                        g_bReceiveACK.setValue(true);
                    }
                    else if ("NACK".equals(strNetData1)) {
                        // A NACK discards anything already collected and the rest of the buffer,
                        // and marks the acknowledgement as seen so later lines are not checked for
                        // it.
                        g_strReturn.setLength(0);
                        g_strReturn.append(strNetData1);
                        code.setValue(200);
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                    }
                }

                // Deal with the data.
                if (0 < nstrLength.getValue()) {
                    // A pending length means this line is payload. It takes nstrLength - 1
                    // characters, one fewer than the tail case after the loop, and the newline
                    // removed by the split is re-added after it. With nstrLength 25 and a
                    // 30-character line, 24 characters are kept and the last 6 go on to header
                    // parsing.
                    try {
                        strNetData1 = strParam.substring(0, nstrLength.getValue() - 1);
                        strParam = strParam.substring(nstrLength.getValue() - 1, strParam.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the substring above threw, strNetData1 still holds the token from the ACK
                    // check or is empty, and that value is what gets appended.
                    g_strReturn.append(strNetData1);
                    g_strReturn.append("\n");
                    // One payload line completes the reply: code 200, no pending length, and the
                    // rest of the buffer is cleared, so later lines in the same read are dropped.
                    code.setValue(200);
                    nstrLength.setValue(0);
                    strNetData.setLength(0);
                    g_strCommand = "";
                }
                
                // Analyze the head of new Msg.
                nIndex1 = strParam.indexOf(" ");
                // The line is split at its first space. With no space, strNetData1 keeps its
                // earlier value from this line. Text left after an ACK on the same line starts
                // with a space, so for "ACK POSITION 12" the token is empty and no length is read;
                // a header is matched only when it begins its line.
                if (-1 != nIndex1) {
                    strNetData1 = strParam.substring(0, nIndex1);
                    strParam = strParam.substring(nIndex1 + 1, strParam.length());
                }
                // For these reply names the next token is the payload length; "POSITION 40 x" sets
                // nstrLength to what StringUtils.digitInteger gives for "40". Any other first word
                // leaves nstrLength unchanged, and text after the length token on the header line
                // is not kept as payload.
                switch (strNetData1) {
                case "ALLINSTANCENAMES":
                case "POSITION":
                case "GRAPHICS_R":
                case "SENSORQUERY":
                case "GETANIMATIONDATA":
                    nIndex1 = strParam.indexOf(" ");
                    if (-1 == nIndex1) {
                        strNetData1 = strParam.substring(0, strParam.length());
                        strParam = "";
                    }
                    else {
                        strNetData1 = strParam.substring(0, nIndex1);
                        strParam = strParam.substring(nIndex1 + 1, strParam.length());
                    }
                    nstrLength.setValue(StringUtils.digitInteger(strNetData1));
                    break;
                default:
                    break;
                }
            }
        } while (-1 != nIndex);

        // After the last newline, a non-empty tail with a pending length is raw payload. If it
        // holds at least nstrLength characters, that many are appended with a newline and the
        // reply is complete; the extra characters are cleared with the buffer. Otherwise all of it
        // is appended and the shortfall is carried: nstrLength 25 with a 10-character tail leaves
        // 15 for the next call.
        if (0 < nstrLength.getValue() && strNetData.length() > 0) {
            if (nstrLength.getValue() <= strNetData.length()) {
                strNetData1 = strNetData.substring(0, nstrLength.getValue());
                strNetDataNew = strNetData.substring(nstrLength.getValue(), strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);
                g_strReturn.append(strNetData1);
                g_strReturn.append("\n");
                code.setValue(200);
                nstrLength.setValue(0);
                g_strCommand = "";
                strNetData.setLength(0);
            }
            else {
                // A partial payload goes straight into g_strReturn; its newline is added only when
                // the last chunk arrives, by this tail path or by the line path above.
                g_strReturn.append(strNetData);
                nstrLength.setValue(nstrLength.getValue() - strNetData.length());
                strNetData.setLength(0);
            }
        }
        else if (strNetData.length() > 0) {
            // With no pending length, a tail containing "NACK" anywhere ends the wait with "NACK",
            // even without a newline; any other tail is left in strNetData for the next call to
            // complete.
            nIndex = strNetData.indexOf("NACK");
            if (-1 != nIndex) {
                g_strReturn.setLength(0);
                g_strReturn.append("NACK");
                g_bReceiveACK.setValue(true);
                code.setValue(200);
                g_strCommand = "";
                strNetData.setLength(0);
            }
        }
    }

    /**
     * Follows the same flow as atkAllInstanceNamesReceive for GETTIMEPERIOD, DOESOBJEXIST and
     * GETDIRECTORY replies, with the same pending-length and ACK rules and a single payload per
     * reply.
     */
    public static void atkGetTimePeriodReceive(Pointer<Integer> nstrLength, StringBuilder strNetData,
            Pointer<Boolean> g_bReceiveACK, CmdResult g_cCmdResult, StringBuilder g_strReturn, String g_strCommand,
            Pointer<Integer> code) {
        String strNetDataNew;
        int nIndex = 0;
        int nIndex1 = 0;
        String strNetData1 = "";
        String strParam = "";
        do {
            strNetData1 = "";
            strParam = "";
            // Each pass removes one line from the front of strNetData; the loop ends on the first
            // pass that finds no newline.
            nIndex = strNetData.indexOf("\n");
            if (-1 != nIndex) {
                strParam = strNetData.substring(0, nIndex);
                strNetDataNew = strNetData.substring(nIndex + 1, strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);

                // The first line checked must contain "ACK". The text up to and including it
                // becomes the token, and the rest stays for the header check.
                if (!g_bReceiveACK.getValue()) {
                    nIndex1 = strParam.indexOf("ACK");
                    // With no ACK at all, the result becomes "NACK", code 200 is set, and the
                    // buffer is emptied so the next pass ends the loop.
                    if (-1 == nIndex1) {
                        g_strReturn.setLength(0);
                        g_strReturn.append("NACK");
                        code.setValue(200);
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                    }
                    else {
                        strNetData1 = strParam.substring(0, nIndex1 + 3);
                        strParam = strParam.substring(nIndex1 + 3, strParam.length());
                    }
                    // Only an exact "ACK" or "NACK" token is acted on; other text before the match
                    // leaves g_bReceiveACK false so the next line is checked again.
                    if ("ACK".equals(strNetData1)) {
                        g_bReceiveACK.setValue(true);
                    }
                    else if ("NACK".equals(strNetData1)) {
                        g_strReturn.setLength(0);
                        g_strReturn.append(strNetData1);
                        code.setValue(200);
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                    }
                }

                // Deal with the data.
                if (0 < nstrLength.getValue()) {
                    // There is no try block here: a line shorter than nstrLength - 1 throws
                    // StringIndexOutOfBoundsException out of this method, with strNetData already
                    // shortened by that line.
                    strNetData1 = strParam.substring(0, nstrLength.getValue() - 1);
                    strParam = strParam.substring(nstrLength.getValue() - 1, strParam.length());
                    g_strReturn.append(strNetData1);
                    g_strReturn.append("\n");
                    // A single payload line finishes the reply and drops whatever else is in the
                    // buffer.
                    code.setValue(200);
                    nstrLength.setValue(0);
                    strNetData.setLength(0);
                    g_strCommand = "";
                }
                
                // Analyze the head of new Msg.
                nIndex1 = strParam.indexOf(" ");
                // Header words are taken from the start of the line; a line with no space keeps
                // the earlier token and so is not read as a header.
                if (-1 != nIndex1) {
                    strNetData1 = strParam.substring(0, nIndex1);
                    strParam = strParam.substring(nIndex1 + 1, strParam.length());
                }
                // "DOESOBJEXIST 2" sets nstrLength from "2". Then either the next line's first 1
                // character, or the next 2 characters of a tail without a newline, becomes the
                // payload.
                if ("GETTIMEPERIOD".equals(strNetData1) || "DOESOBJEXIST".equals(strNetData1)
                        || "GETDIRECTORY".equals(strNetData1)) {
                    nIndex1 = strParam.indexOf(" ");
                    if (-1 == nIndex1) {
                        strNetData1 = strParam.substring(0, strParam.length());
                        strParam = "";
                    }
                    else {
                        strNetData1 = strParam.substring(0, nIndex1);
                        strParam = strParam.substring(nIndex1 + 1, strParam.length());
                    }
                    nstrLength.setValue(StringUtils.digitInteger(strNetData1));
                }
            }
        } while (-1 != nIndex);

        // Tail handling works as in atkAllInstanceNamesReceive: the reply is complete when the
        // tail holds nstrLength characters; otherwise the tail is appended and the shortfall is
        // carried into the next call.
        if (0 < nstrLength.getValue() && strNetData.length() > 0) {
            if (nstrLength.getValue() <= strNetData.length()) {
                strNetData1 = strNetData.substring(0, nstrLength.getValue());
                strNetDataNew = strNetData.substring(nstrLength.getValue(), strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);
                g_strReturn.append(strNetData1);
                g_strReturn.append("\n");
                code.setValue(200);
                nstrLength.setValue(0);
                g_strCommand = "";
                strNetData.setLength(0);
            }
            else {
                g_strReturn.append(strNetData);
                nstrLength.setValue(nstrLength.getValue() - strNetData.length());
                strNetData.setLength(0);
            }
        }
        else if (strNetData.length() > 0) {
            // A tail containing "NACK" with no pending length ends the wait; other tails stay
            // buffered.
            nIndex = strNetData.indexOf("NACK");
            if (-1 != nIndex) {
                g_strReturn.setLength(0);
                g_strReturn.append("NACK");
                code.setValue(200);
                g_bReceiveACK.setValue(true);
                g_strCommand = "";
                strNetData.setLength(0);
            }
        }
    }

    /**
     * Receives a reply of several records. Within the loop, a pending length applies to the next
     * line: a line shorter than that length is read as the record count into nDataCount, otherwise
     * one record is cut from it. nDataIndex counts the records taken, and once it equals
     * nDataCount, code becomes 200 and the counters reset. Before cutting, lengths are lowered by
     * one per character in the CJK ideograph, CJK punctuation and fullwidth ranges.
     */
    public static void atkAstrogator_RMReceive(Pointer<Integer> nDataCount, Pointer<Integer> nDataIndex,
            Pointer<Integer> nstrLength, StringBuilder strNetData, Pointer<Boolean> g_bReceiveACK,
            CmdResult g_cCmdResult, StringBuilder g_strReturn, String g_strCommand, Pointer<Integer> code) {
        String strNetDataNew;
        int nIndex = 0;
        int nIndex1 = 0;
        String strNetData1 = "";
        String strParam = "";

        do {
            strNetData1 = "";
            strParam = "";
            nIndex = strNetData.indexOf("\n");
            // A buffer holding exactly "ACK" with no newline is taken as the acknowledgement and
            // cleared. nIndex was computed before the clear and is -1 in that case, so the loop
            // ends on this pass.
            if ("ACK".equals(strNetData.toString())) {
                g_bReceiveACK.setValue(true);
                strNetData.setLength(0);
            }
            if (-1 != nIndex) {
                strParam = strNetData.substring(0, nIndex);

                // The line is removed from the shared buffer before the ACK check, so a NACK that
                // clears strNetData discards only the text after it.
                strNetDataNew = strNetData.substring(nIndex + 1, strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);
                // The ACK check matches the other receive methods: the cut is made after the first
                // "ACK", an exact "ACK" or "NACK" token is acted on, and a line without "ACK"
                // yields a NACK result.
                if (!g_bReceiveACK.getValue()) {
                    nIndex1 = strParam.indexOf("ACK");
                    if (-1 == nIndex1) {
                        g_strReturn.setLength(0);
                        g_strReturn.append("NACK");
                        code.setValue(200);
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                    }
                    else {
                        strNetData1 = strParam.substring(0, nIndex1 + 3);
                        strParam = strParam.substring(nIndex1 + 3, strParam.length());
                    }
                    if ("ACK".equals(strNetData1)) {
                        g_bReceiveACK.setValue(true);
                    }
                    else if ("NACK".equals(strNetData1)) {
                        g_strReturn.setLength(0);
                        g_strReturn.append(strNetData1);
                        code.setValue(200);
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                    }
                }

                // Deal with the data.
                if (0 < nstrLength.getValue()) {
                    // A pending length longer than the whole line makes the line be read as the
                    // record count. Length 30 and line "4" store in nDataCount what
                    // StringUtils.digitInteger gives for "4", and nDataIndex is not touched.
                    if (nstrLength.getValue() > strParam.length()) {
                        nDataCount.setValue(StringUtils.digitInteger(strParam));
                        strParam = "";
                        nstrLength.setValue(0);
                    }
                    else {
                        // Otherwise the line holds one record, and the record counter advances
                        // before its text is cut.
                        nDataIndex.setValue(nDataIndex.getValue() + 1);

                        // Deal with the Chinese char.
                        int count = 0;
                        // Counts characters in U+4E00–U+9FFF, U+3000–U+303F and U+FF00–U+FFEF and
                        // lowers the length by one for each, so each such character counts as two
                        // units of the announced length. For line "中文ab" with length 4, the check
                        // above sends it here (4 is not above 4), two matches leave 2, "中文" is
                        // taken and "ab" goes on to header parsing.
                        String regex = "[\\u4e00-\\u9fff\\u3000-\\u303f\\uff00-\\uffef]";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(strParam);
                        while (matcher.find()) {
                            count++;
                        }
                        nstrLength.setValue(nstrLength.getValue() - count);

                        strNetData1 = strParam.substring(0, nstrLength.getValue());
                        strParam = strParam.substring(nstrLength.getValue(), strParam.length());
                        g_strReturn.append(strNetData1);
                        g_strReturn.append("\n");
                        // Unlike the single-payload methods, code is not set here; completion
                        // waits for the record-count check after the loop.
                        nstrLength.setValue(0);
                    }
                }

                // Analyze the head of new Msg.
                nIndex1 = strParam.indexOf(" ");
                if (-1 != nIndex1) {
                    strNetData1 = strParam.substring(0, nIndex1);
                    strParam = strParam.substring(nIndex1 + 1, strParam.length());
                }
                // These four names announce a length for the next line, whether that line turns
                // out to be a count or a record.
                if ("ASTROGATOR_RM".equals(strNetData1) || "TRANSMITTER_RM".equals(strNetData1)
                        || "RECEIVER_RM".equals(strNetData1) || "REPORT_RM".equals(strNetData1)) {
                    nIndex1 = strParam.indexOf(" ");
                    if (-1 == nIndex1) {
                        strNetData1 = strParam.substring(0, strParam.length());
                        strParam = "";
                    }
                    else {
                        strNetData1 = strParam.substring(0, nIndex1);
                        strParam = strParam.substring(nIndex1 + 1, strParam.length());
                    }
                    nstrLength.setValue(StringUtils.digitInteger(strNetData1));
                }
            }
        } while (-1 != nIndex);

        // Judge if there is still msg in strNetData.
        if (strNetData.length() > 0) {
            // The same character reduction is applied to any non-empty tail before the completion
            // checks, including a tail that follows no pending length.
            int count = 0;
            String regex = "[\\u4e00-\\u9fff\\u3000-\\u303f\\uff00-\\uffef]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(strNetData);
            while (matcher.find()) {
                count++;
            }
            nstrLength.setValue(nstrLength.getValue() - count);
        }

        // The whole msg has been received else save the data and waiting.
        if (0 == nDataCount.getValue() && strNetData.length() == 0) {
            // nDataCount 0 with an empty buffer finishes only when nDataIndex is also 0. The reset
            // to -1 matches neither completion branch, so afterwards only the NACK check applies
            // to leftover text until a new count is read.
            if (nDataIndex.getValue().equals(nDataCount.getValue())) {
                nDataCount.setValue(-1);
                nDataIndex.setValue(0);
                strNetData.setLength(0);
                g_strCommand = "";
                code.setValue(200);
            }
        }
        else if (0 <= nDataCount.getValue() && strNetData.length() > 0) {
            // With a count known (0 or more) and text left, a tail of at least nstrLength
            // characters gives one record, and any extra characters stay in strNetData for the
            // next call.
            if (nstrLength.getValue() <= strNetData.length()) {
                nDataIndex.setValue(nDataIndex.getValue() + 1);
                strNetData1 = strNetData.substring(0, nstrLength.getValue());
                strNetDataNew = strNetData.substring(nstrLength.getValue(), strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);

                g_strReturn.append(strNetData1);
                g_strReturn.append("\n");
                nstrLength.setValue(0);
            }
            else {
                // A shorter tail is appended whole with the shortfall carried in nstrLength, and
                // nDataIndex is not advanced for this partial record.
                g_strReturn.append(strNetData);
                nstrLength.setValue(nstrLength.getValue() - strNetData.length());
                strNetData.setLength(0);
            }
            // Completion is checked after each tail. With nDataCount 3, nDataIndex must be
            // advanced three times across the line and tail paths before code becomes 200 and both
            // counters reset.
            if (nDataIndex.getValue().equals(nDataCount.getValue())) {
                nDataCount.setValue(-1);
                nDataIndex.setValue(0);
                strNetData.setLength(0);
                g_strCommand = "";
                code.setValue(200);
            }
        }
        else if (strNetData.length() > 0) {
            // With nDataCount negative, as it is after a reset, leftover text containing "NACK"
            // ends the wait; other text waits in the buffer.
            nIndex = strNetData.indexOf("NACK");
            if (-1 != nIndex) {
                g_strReturn.setLength(0);
                g_strReturn.append("NACK");
                g_bReceiveACK.setValue(true);
                g_strCommand = "";
                strNetData.setLength(0);
                code.setValue(200);
            }
        }
    }

    /**
     * Handles multi-record EXEC_REPORT_RM replies, following atkAstrogator_RMReceive but without
     * the CJK length reduction or the bare "ACK" buffer check. Each finished record with its
     * newline is moved from g_strReturn into g_cCmdResult's data vector, so results come back as
     * one vector entry per record. The tail branch here needs nDataCount above 0, so a zero count
     * with text left over falls through to the NACK check.
     */
    public static void atkAstrogator_ERMReceive(Pointer<Integer> nDataCount, Pointer<Integer> nDataIndex,
            Pointer<Integer> nstrLength, StringBuilder strNetData, Pointer<Boolean> g_bReceiveACK,
            CmdResult g_cCmdResult, StringBuilder g_strReturn, String g_strCommand, Pointer<Integer> code) {
        String strNetDataNew;
        int nIndex = 0;
        int nIndex1 = 0;
        String strNetData1 = "";
        String strParam = "";

        do {
            strNetData1 = "";
            strParam = "";
            // Each pass removes one line from the front of strNetData; the loop ends on the first
            // pass without a newline.
            nIndex = strNetData.indexOf("\n");
            if (-1 != nIndex) {
                strParam = strNetData.substring(0, nIndex);
                strNetDataNew = strNetData.substring(nIndex + 1, strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);

                // As in the other methods, the first line checked must contain "ACK", and a NACK
                // or a line without "ACK" replaces the result with "NACK" and empties the buffer.
                if (!g_bReceiveACK.getValue()) {
                    nIndex1 = strParam.indexOf("ACK");
                    if (-1 == nIndex1) {
                        g_strReturn.setLength(0);
                        g_strReturn.append("NACK");
                        code.setValue(200);
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                    }
                    else {
                        strNetData1 = strParam.substring(0, nIndex1 + 3);
                        strParam = strParam.substring(nIndex1 + 3, strParam.length());
                    }
                    if ("ACK".equals(strNetData1)) {
                        g_bReceiveACK.setValue(true);
                    }
                    else if ("NACK".equals(strNetData1)) {
                        g_strReturn.setLength(0);
                        g_strReturn.append(strNetData1);
                        code.setValue(200);
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                    }
                }

                // Deal with the data.
                if (0 < nstrLength.getValue()) {
                    // A line shorter than the pending length is the record count; the record
                    // counter is left as it is.
                    if (nstrLength.getValue() > strParam.length()) {
                        nDataCount.setValue(StringUtils.digitInteger(strParam));
                        strParam = "";
                        nstrLength.setValue(0);
                    }
                    else {
                        // A line at least as long as the pending length holds one record, which is
                        // cut without any character-range adjustment.
                        nDataIndex.setValue(nDataIndex.getValue() + 1);
                        strNetData1 = strParam.substring(0, nstrLength.getValue());
                        strParam = strParam.substring(nstrLength.getValue(), strParam.length());
                        g_strReturn.append(strNetData1);
                        g_strReturn.append("\n");
                        // g_strReturn is a staging area for one record. Its whole content,
                        // including any partial text appended by an earlier call, becomes one
                        // vector entry and is then cleared.
                        g_cCmdResult.getmVectData().add(g_strReturn.toString());
                        g_strReturn.setLength(0);
                        nstrLength.setValue(0);
                    }
                }

                // Analyze the head of new Msg.
                nIndex1 = strParam.indexOf(" ");
                if (-1 != nIndex1) {
                    strNetData1 = strParam.substring(0, nIndex1);
                    strParam = strParam.substring(nIndex1 + 1, strParam.length());
                }
                // Only EXEC_REPORT_RM announces a length in this method.
                if ("EXEC_REPORT_RM".equals(strNetData1)) {
                    nIndex1 = strParam.indexOf(" ");
                    if (-1 == nIndex1) {
                        strNetData1 = strParam.substring(0, strParam.length());
                        strParam = "";
                    }
                    else {
                        strNetData1 = strParam.substring(0, nIndex1);
                        strParam = strParam.substring(nIndex1 + 1, strParam.length());
                    }
                    nstrLength.setValue(StringUtils.digitInteger(strNetData1));
                }
            }
        } while (-1 != nIndex);

        // The whole msg has been received else save the data and
        // waiting.
        if (0 == nDataCount.getValue() && strNetData.length() == 0) {
            // An empty reply (count 0 and nothing received) completes at once, and nDataCount -1
            // afterwards keeps both completion branches from matching.
            if (nDataIndex.getValue().equals(nDataCount.getValue())) {
                strNetData.setLength(0);
                nDataCount.setValue(-1);
                nDataIndex.setValue(0);
                strNetData.setLength(0);
                g_strCommand = "";
                code.setValue(200);
            }
        }
        else if (0 < nDataCount.getValue() && strNetData.length() > 0) {
            // A tail of at least nstrLength characters is one record, and the rest stays in
            // strNetData for the next call.
            if (nstrLength.getValue() <= strNetData.length()) {
                nDataIndex.setValue(nDataIndex.getValue() + 1);
                strNetData1 = strNetData.substring(0, nstrLength.getValue());
                strNetDataNew = strNetData.substring(nstrLength.getValue(), strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);

                g_strReturn.append(strNetData1);
                g_strReturn.append("\n");
                g_cCmdResult.getmVectData().add(g_strReturn.toString());
                g_strReturn.setLength(0);
                nstrLength.setValue(0);
            }
            else {
                // A shorter tail is staged in g_strReturn with the shortfall carried in
                // nstrLength; it reaches the vector only when a later call finishes the record.
                g_strReturn.append(strNetData);
                nstrLength.setValue(nstrLength.getValue() - strNetData.length());
                strNetData.setLength(0);
            }
            // When the record count is reached, code 200 is set and the counters reset to -1 and
            // 0.
            if (nDataIndex.getValue().equals(nDataCount.getValue())) {
                strNetData.setLength(0);
                g_strCommand = "";
                nDataCount.setValue(-1);
                nDataIndex.setValue(0);
                strNetData.setLength(0);
                code.setValue(200);
            }
        }
        else if (strNetData.length() > 0) {
            // With no positive count, leftover text containing "NACK" ends the wait with "NACK" in
            // g_strReturn.
            nIndex = strNetData.indexOf("NACK");
            if (-1 != nIndex) {
                g_strReturn.setLength(0);
                g_strReturn.append("NACK");
                g_strCommand = "";
                strNetData.setLength(0);
                g_bReceiveACK.setValue(true);
                strNetData.setLength(0);
                code.setValue(200);
            }
        }
    }

    /**
     * Handles multi-record GETATTITUDE replies with the same line, count and tail logic as
     * atkAstrogator_RMReceive, but without the CJK length reduction or the bare "ACK" buffer
     * check. Records are appended to g_strReturn one per line. The tail branch requires nDataCount
     * above 0, so a zero count with text left over falls through to the NACK check.
     */
    public static void atkGetAttitudeReceive(Pointer<Integer> nDataCount, Pointer<Integer> nDataIndex,
            Pointer<Integer> nstrLength, StringBuilder strNetData, Pointer<Boolean> g_bReceiveACK,
            CmdResult g_cCmdResult, StringBuilder g_strReturn, String g_strCommand, Pointer<Integer> code) {
        String strNetDataNew;
        int nIndex = 0;
        int nIndex1 = 0;
        String strNetData1 = "";
        String strParam = "";
        do {
            strNetData1 = "";
            strParam = "";
            // 接收消息，以\n区分
            nIndex = strNetData.indexOf("\n");
            if (-1 != nIndex) {
                strParam = strNetData.substring(0, nIndex);
                strNetDataNew = strNetData.substring(nIndex + 1, strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);

                if (!g_bReceiveACK.getValue()) {
                    nIndex1 = strParam.indexOf("ACK");
                    // 如果不含ACK，则存入NACK码
                    if (-1 == nIndex1) {
                        g_strReturn.setLength(0);
                        g_strReturn.append("NACK");
                        code.setValue(200);
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                    }
                    // 如果有ACK，则去除ACK消息
                    else {
                        strNetData1 = strParam.substring(0, nIndex1 + 3);
                        strParam = strParam.substring(nIndex1 + 3, strParam.length());
                    }
                    // 如果存入的是ACK，则标记已经接收到
                    if ("ACK".equals(strNetData1)) {
                        g_bReceiveACK.setValue(true);
                    }
                    // 如果存入的是NACK，则立刻生成结果字符串，并且清空所有存储器
                    else if ("NACK".equals(strNetData1)) {
                        g_strReturn.setLength(0);
                        g_strReturn.append(strNetData1);
                        code.setValue(200);
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                    }
                }

                // Deal with the data.
                if (0 < nstrLength.getValue()) {
                    // A pending length longer than the line makes the line be read as the record
                    // count, so a header line followed by "2" sets nDataCount from "2".
                    if (nstrLength.getValue() > strParam.length()) {
                        nDataCount.setValue(StringUtils.digitInteger(strParam));
                        strParam = "";
                        nstrLength.setValue(0);
                    }
                    else {
                        // Otherwise one record of exactly nstrLength characters is taken, and
                        // whatever follows it on the line is checked as a header.
                        nDataIndex.setValue(nDataIndex.getValue() + 1);
                        strNetData1 = strParam.substring(0, nstrLength.getValue());
                        strParam = strParam.substring(nstrLength.getValue(), strParam.length());
                        g_strReturn.append(strNetData1);
                        g_strReturn.append("\n");
                        nstrLength.setValue(0);
                    }
                }

                // Analyze the head of new Msg.
                nIndex1 = strParam.indexOf(" ");
                if (-1 != nIndex1) {
                    strNetData1 = strParam.substring(0, nIndex1);
                    strParam = strParam.substring(nIndex1 + 1, strParam.length());
                }
                // Only GETATTITUDE announces a length here; the value applies to the next line or
                // tail.
                if ("GETATTITUDE".equals(strNetData1)) {
                    nIndex1 = strParam.indexOf(" ");
                    if (-1 == nIndex1) {
                        strNetData1 = strParam.substring(0, strParam.length());
                        strParam = "";
                    }
                    else {
                        strNetData1 = strParam.substring(0, nIndex1);
                        strParam = strParam.substring(nIndex1 + 1, strParam.length());
                    }
                    nstrLength.setValue(StringUtils.digitInteger(strNetData1));
                }
            }
        } while (-1 != nIndex);

        // The whole msg has been received else save the data and
        // waiting.
        if (0 == nDataCount.getValue() && strNetData.length() == 0) {
            // A reply that announced zero records and sent none completes here; the reset of
            // nDataCount to -1 stops later calls from matching either completion branch.
            if (nDataIndex.getValue().equals(nDataCount.getValue())) {
                nDataCount.setValue(-1);
                nDataIndex.setValue(0);
                strNetData.setLength(0);
                g_strCommand = "";
                code.setValue(200);
            }
        }
        else if (0 < nDataCount.getValue() && strNetData.length() > 0) {
            // A complete record in the tail advances nDataIndex; a partial one is appended with
            // the shortfall kept in nstrLength for the next call.
            if (nstrLength.getValue() <= strNetData.length()) {
                nDataIndex.setValue(nDataIndex.getValue() + 1);
                strNetData1 = strNetData.substring(0, nstrLength.getValue());
                strNetDataNew = strNetData.substring(nstrLength.getValue(), strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);

                g_strReturn.append(strNetData1);
                g_strReturn.append("\n");
                nstrLength.setValue(0);
            }
            else {
                g_strReturn.append(strNetData);
                nstrLength.setValue(nstrLength.getValue() - strNetData.length());
                strNetData.setLength(0);
            }
            // The reply completes when nDataIndex reaches nDataCount, checked after each tail.
            if (nDataIndex.getValue().equals(nDataCount.getValue())) {
                nDataCount.setValue(-1);
                nDataIndex.setValue(0);
                strNetData.setLength(0);
                g_strCommand = "";
                code.setValue(200);
            }
        }
        else if (strNetData.length() > 0) {
            // With no positive count, a tail containing "NACK" ends the wait; other text stays
            // buffered.
            nIndex = strNetData.indexOf("NACK");
            if (-1 != nIndex) {
                g_strReturn.setLength(0);
                g_strReturn.append("NACK");
                g_bReceiveACK.setValue(true);
                g_strCommand = "";
                strNetData.setLength(0);
                code.setValue(200);
            }
        }
    }

    /**
     * Uses the same record logic as atkGetAttitudeReceive, for replies headed GETPROPNAME or
     * GETDIRECTORY. GETDIRECTORY is also matched by atkGetTimePeriodReceive, where it is read as a
     * single payload rather than as counted records.
     */
    public static void atkGetPropNameReceive(Pointer<Integer> nDataCount, Pointer<Integer> nDataIndex,
            Pointer<Integer> nstrLength, StringBuilder strNetData, Pointer<Boolean> g_bReceiveACK,
            CmdResult g_cCmdResult, StringBuilder g_strReturn, String g_strCommand, Pointer<Integer> code) {
        String strNetDataNew;
        int nIndex = 0;
        int nIndex1 = 0;
        String strNetData1 = "";
        String strParam = "";
        do {
            strNetData1 = "";
            strParam = "";
            // Each pass removes one line from the front of strNetData; the loop ends on the first
            // pass without a newline.
            nIndex = strNetData.indexOf("\n");
            if (-1 != nIndex) {
                strParam = strNetData.substring(0, nIndex);
                strNetDataNew = strNetData.substring(nIndex + 1, strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);

                // The first line checked must contain "ACK"; a NACK or a line without "ACK" yields
                // a "NACK" result with code 200 and an empty buffer.
                if (!g_bReceiveACK.getValue()) {
                    nIndex1 = strParam.indexOf("ACK");
                    if (-1 == nIndex1) {
                        g_strReturn.setLength(0);
                        g_strReturn.append("NACK");
                        code.setValue(200);
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                    }
                    else {
                        strNetData1 = strParam.substring(0, nIndex1 + 3);
                        strParam = strParam.substring(nIndex1 + 3, strParam.length());
                    }
                    if ("ACK".equals(strNetData1)) {
                        g_bReceiveACK.setValue(true);
                    }
                    else if ("NACK".equals(strNetData1)) {
                        g_strReturn.setLength(0);
                        g_strReturn.append(strNetData1);
                        code.setValue(200);
                        g_bReceiveACK.setValue(true);
                        g_strCommand = "";
                        strNetData.setLength(0);
                    }
                }

                // Deal with the data.
                if (0 < nstrLength.getValue()) {
                    // A line shorter than the pending length is read as the record count.
                    if (nstrLength.getValue() > strParam.length()) {
                        nDataCount.setValue(StringUtils.digitInteger(strParam));
                        strParam = "";
                        nstrLength.setValue(0);
                    }
                    else {
                        // Otherwise one record is cut from the line, and the record counter
                        // advances.
                        nDataIndex.setValue(nDataIndex.getValue() + 1);
                        strNetData1 = strParam.substring(0, nstrLength.getValue());
                        strParam = strParam.substring(nstrLength.getValue(), strParam.length());
                        g_strReturn.append(strNetData1);
                        g_strReturn.append("\n");
                        nstrLength.setValue(0);
                    }
                }

                // Analyze the head of new Msg.
                nIndex1 = strParam.indexOf(" ");
                if (-1 != nIndex1) {
                    strNetData1 = strParam.substring(0, nIndex1);
                    strParam = strParam.substring(nIndex1 + 1, strParam.length());
                }
                // For these two names, the token after the name sets the length that the next line
                // or tail is measured against.
                if ("GETPROPNAME".equals(strNetData1) || "GETDIRECTORY".equals(strNetData1)) {
                    nIndex1 = strParam.indexOf(" ");
                    if (-1 == nIndex1) {
                        strNetData1 = strParam.substring(0, strParam.length());
                        strParam = "";
                    }
                    else {
                        strNetData1 = strParam.substring(0, nIndex1);
                        strParam = strParam.substring(nIndex1 + 1, strParam.length());
                    }
                    nstrLength.setValue(StringUtils.digitInteger(strNetData1));
                }
            }
        } while (-1 != nIndex);

        // The whole msg has been received else save the data and
        // waiting.
        if (0 == nDataCount.getValue() && strNetData.length() == 0) {
            // A zero count with nothing received completes the reply and resets the counters.
            if (nDataIndex.getValue().equals(nDataCount.getValue())) {
                nDataCount.setValue(-1);
                nDataIndex.setValue(0);
                strNetData.setLength(0);
                g_strCommand = "";
                code.setValue(200);
            }
        }
        else if (0 < nDataCount.getValue() && strNetData.length() > 0) {
            // A tail of at least nstrLength characters gives one record; a shorter one is appended
            // whole and the shortfall is carried.
            if (nstrLength.getValue() <= strNetData.length()) {
                nDataIndex.setValue(nDataIndex.getValue() + 1);
                strNetData1 = strNetData.substring(0, nstrLength.getValue());
                strNetDataNew = strNetData.substring(nstrLength.getValue(), strNetData.length());
                strNetData.replace(0, strNetData.length(), strNetDataNew);

                g_strReturn.append(strNetData1);
                g_strReturn.append("\n");
                nstrLength.setValue(0);
            }
            else {
                g_strReturn.append(strNetData);
                nstrLength.setValue(nstrLength.getValue() - strNetData.length());
                strNetData.setLength(0);
            }
            // The reply completes once nDataIndex equals nDataCount.
            if (nDataIndex.getValue().equals(nDataCount.getValue())) {
                nDataCount.setValue(-1);
                nDataIndex.setValue(0);
                strNetData.setLength(0);
                g_strCommand = "";
                code.setValue(200);
            }
        }
        else if (strNetData.length() > 0) {
            // With no positive count, a tail containing "NACK" ends the wait with "NACK".
            nIndex = strNetData.indexOf("NACK");
            if (-1 != nIndex) {
                g_strReturn.setLength(0);
                g_strReturn.append("NACK");
                g_bReceiveACK.setValue(true);
                g_strCommand = "";
                strNetData.setLength(0);
                code.setValue(200);
            }
        }
    }

    /**
     * Parses one script-style call, such as "conid = atkConnect(conid, 'A', 'B', 'C')", into
     * function name, command, object path and parameter. nReturn is 1 when the function is
     * recognized and -10 when it is not, when the first quoted argument lacks its closing quote, or
     * when stkOpen's quoted argument lacks ':'. strCMD, strObjPath and strCMDParam come back as
     * passed in wherever the input gives no value for them.
     */
    public static AnalysisResult atkConnectCMDAnalysis(String strInput, String strFunc, String strCMD,
            String strObjPath, String strCMDParam) {
        AnalysisResult analysisResult = new AnalysisResult();
        int nIndex = -1;
        int nIndexE = -1;
        String strTemp;
        String strRemain;
        strTemp = "";
        // Without a '(' the input is accepted only as a bare atkOpen call.
        nIndex = strInput.indexOf('(');
        if (-1 == nIndex) {
            nIndex = strInput.indexOf("atkOpen");
            if (-1 == nIndex) {
                analysisResult.setStrFunc(strFunc);
                analysisResult.setStrCMD(strCMD);
                analysisResult.setStrObjPath(strObjPath);
                analysisResult.setStrCMDParam(strCMDParam);
                analysisResult.setnReturn(-10);
                return analysisResult;
            }
            // This keeps the text from the first "atkOpen" to the end, so anything before it, such
            // as an assignment, is ignored.
            strFunc = strInput.substring(nIndex, strInput.length());
            nIndex = strFunc.indexOf(" ");
            while (-1 != nIndex) {
                String strFuncNIndex = strFunc.substring(nIndex, nIndex + 1);
                // String.replace removes every occurrence of the character at once, so the loop
                // body runs at most once and the loop only re-checks.
                strFunc = strFunc.replace(strFuncNIndex, "");
                nIndex = strFunc.indexOf(" ");
            }
            nIndex = strFunc.indexOf(';');
            while (-1 != nIndex) {
                String strFuncNIndex = strFunc.substring(nIndex, nIndex + 1);
                strFunc = strFunc.replace(strFuncNIndex, "");
                nIndex = strFunc.indexOf(';');
            }
            // Any text left after the name, such as arguments without parentheses, makes it differ
            // and returns -10, while "atkOpen ;" passes once spaces and ';' are stripped.
            if (!"atkOpen".equals(strFunc)) {
                analysisResult.setStrFunc(strFunc);
                analysisResult.setStrCMD(strCMD);
                analysisResult.setStrObjPath(strObjPath);
                analysisResult.setStrCMDParam(strCMDParam);
                analysisResult.setnReturn(-10);
                return analysisResult;
            }
            // A bare atkOpen carries no arguments, so all three fields are returned empty.
            strCMD = "";
            strObjPath = "";
            strCMDParam = "";
        }
        else {
            // strTemp is the text before the first '(' and strRemain is everything after it,
            // closing ')' included.
            strTemp = strInput.substring(0, nIndex);
            strRemain = strInput.substring(nIndex + 1, strInput.length());
            nIndex = strTemp.indexOf(" ");
            while (-1 != nIndex) {
                String strTempNIndex = strTemp.substring(nIndex, nIndex + 1);
                strTemp = strTemp.replace(strTempNIndex, "");
                nIndex = strTemp.indexOf(" ");
            }
            // The name is taken after the last '=': "conid = atkConnect(" becomes
            // "conid=atkConnect" and then "atkConnect". With no '=', the whole prefix is the name.
            nIndexE = strTemp.lastIndexOf('=');
            if (-1 == nIndexE) {
                strFunc = strTemp;
            }
            else {
                strFunc = strTemp.substring(nIndexE + 1, strTemp.length());
            }

            // Analyze stkFunctions.
            if ("stkOpen".equals(strFunc)) {
                // strRemain looks like "'A:B')". A remainder of one character or less, such as
                // ")", clears all three fields.
                if (strRemain.length() > 1) {
                    // With no quote among the arguments, the fields keep the values passed in;
                    // strCMDParam is never set from stkOpen's arguments.
                    nIndex = strRemain.indexOf('\'');
                    if (-1 != nIndex) {
                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                        nIndex = strRemain.indexOf('\'');
                        if (-1 == nIndex) {
                            analysisResult.setStrFunc(strFunc);
                            analysisResult.setStrCMD(strCMD);
                            analysisResult.setStrObjPath(strObjPath);
                            analysisResult.setStrCMDParam(strCMDParam);
                            analysisResult.setnReturn(-10);
                            return analysisResult;
                        }
                        strTemp = strRemain.substring(0, nIndex);
                        // The quoted text must hold ':', or the result is -10. 'A:B' gives command
                        // "A" and path "B".
                        nIndex = strTemp.indexOf(':');
                        if (-1 == nIndex) {
                            analysisResult.setStrFunc(strFunc);
                            analysisResult.setStrCMD(strCMD);
                            analysisResult.setStrObjPath(strObjPath);
                            analysisResult.setStrCMDParam(strCMDParam);
                            analysisResult.setnReturn(-10);
                            return analysisResult;
                        }
                        strCMD = strTemp.substring(0, nIndex);
                        strObjPath = strTemp.substring(nIndex + 1, strTemp.length());
                    }
                }
                else {
                    strCMD = "";
                    strObjPath = "";
                    strCMDParam = "";
                }
            }
            // Analyze atkFunctions.
            else if ("atkOpen".equals(strFunc)) {
                // atkOpen takes either 'cmd:path' in one quoted argument or a quoted command
                // followed by a second argument. "atkOpen('localhost', 5001)" gives strCMD
                // "localhost" and, since the second argument is not quoted, strObjPath " 5001"
                // from the text between the next ',' and ')', leading space included.
                if (strRemain.length() > 1) {
                    nIndex = strRemain.indexOf('\'');
                    if (-1 != nIndex) {
                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                        nIndex = strRemain.indexOf('\'');
                        if (-1 == nIndex) {
                            analysisResult.setStrFunc(strFunc);
                            analysisResult.setStrCMD(strCMD);
                            analysisResult.setStrObjPath(strObjPath);
                            analysisResult.setStrCMDParam(strCMDParam);
                            analysisResult.setnReturn(-10);
                            return analysisResult;
                        }
                        strTemp = strRemain.substring(0, nIndex);
                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                        // A colon in the first quoted argument splits it as for stkOpen, and any
                        // later arguments are then ignored.
                        nIndex = strTemp.indexOf(':');
                        if (-1 == nIndex) {
                            strCMD = strTemp;
                            // A second quoted argument, as in "atkOpen('A', 'B')", gives the path
                            // "B"; an opening quote without its closing one returns -10.
                            nIndex = strRemain.indexOf('\'');
                            if (-1 != nIndex) {
                                strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                                nIndex = strRemain.indexOf('\'');
                                if (-1 == nIndex) {
                                    analysisResult.setStrFunc(strFunc);
                                    analysisResult.setStrCMD(strCMD);
                                    analysisResult.setStrObjPath(strObjPath);
                                    analysisResult.setStrCMDParam(strCMDParam);
                                    analysisResult.setnReturn(-10);
                                    return analysisResult;
                                }
                                strObjPath = strRemain.substring(0, nIndex);
                            }
                            else {
                                // With neither a quote nor a ',' left, strObjPath keeps its
                                // passed-in value.
                                nIndex = strRemain.indexOf(',');
                                if (-1 != nIndex) {
                                    strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                                    // An unquoted second argument without a closing ')' returns
                                    // -10.
                                    nIndex = strRemain.indexOf(')');
                                    if (-1 == nIndex) {
                                        analysisResult.setStrFunc(strFunc);
                                        analysisResult.setStrCMD(strCMD);
                                        analysisResult.setStrObjPath(strObjPath);
                                        analysisResult.setStrCMDParam(strCMDParam);
                                        analysisResult.setnReturn(-10);
                                        return analysisResult;
                                    }
                                    strObjPath = strRemain.substring(0, nIndex);
                                }
                            }
                        }
                        else {
                            strCMD = strTemp.substring(0, nIndex);
                            strObjPath = strTemp.substring(nIndex + 1, strTemp.length());
                        }
                    }
                }
                else {
                    strCMD = "";
                    strObjPath = "";
                    strCMDParam = "";
                }
            }
            else if ("stkConnect".equals(strFunc)) {
                // Up to three quoted arguments fill strCMD, strObjPath and strCMDParam in that
                // order. Unquoted arguments such as a connection id are skipped because only
                // quotes are searched, so "stkConnect(conid, 'Cmd', 'Obj', 'P')" gives "Cmd",
                // "Obj" and "P".
                if (strRemain.length() > 1) {
                    nIndex = strRemain.indexOf('\'');
                    if (-1 != nIndex) {
                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                        nIndex = strRemain.indexOf('\'');
                        if (-1 == nIndex) {
                            analysisResult.setStrFunc(strFunc);
                            analysisResult.setStrCMD(strCMD);
                            analysisResult.setStrObjPath(strObjPath);
                            analysisResult.setStrCMDParam(strCMDParam);
                            analysisResult.setnReturn(-10);
                            return analysisResult;
                        }
                        strCMD = strRemain.substring(0, nIndex);
                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                        nIndex = strRemain.indexOf('\'');
                        // Only the first quoted argument has to be closed. When a later one is
                        // missing or unclosed, that field and every field after it become empty
                        // instead of failing.
                        if (-1 == nIndex) {
                            strObjPath = "";
                            strCMDParam = "";
                        }
                        else {
                            strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                            nIndex = strRemain.indexOf('\'');
                            if (-1 == nIndex) {
                                strObjPath = "";
                                strCMDParam = "";
                            }
                            else {
                                strObjPath = strRemain.substring(0, nIndex);
                                strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                                nIndex = strRemain.indexOf('\'');
                                if (-1 == nIndex) {
                                    strCMDParam = "";
                                }
                                else {
                                    strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                                    nIndex = strRemain.indexOf('\'');
                                    if (-1 == nIndex) {
                                        strCMDParam = "";
                                    }
                                    else {
                                        strCMDParam = strRemain.substring(0, nIndex);
                                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    strCMD = "";
                    strObjPath = "";
                    strCMDParam = "";
                }
            }
            else if ("atkConnect".equals(strFunc)) {
                // Parsed exactly like stkConnect: quoted arguments map to command, path and
                // parameter, and within this branch an unclosed first quote is the one case that
                // returns -10.
                if (strRemain.length() > 1) {
                    nIndex = strRemain.indexOf('\'');
                    if (-1 != nIndex) {
                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                        nIndex = strRemain.indexOf('\'');
                        if (-1 == nIndex) {
                            analysisResult.setStrFunc(strFunc);
                            analysisResult.setStrCMD(strCMD);
                            analysisResult.setStrObjPath(strObjPath);
                            analysisResult.setStrCMDParam(strCMDParam);
                            analysisResult.setnReturn(-10);
                            return analysisResult;
                        }
                        strCMD = strRemain.substring(0, nIndex);
                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                        nIndex = strRemain.indexOf('\'');
                        if (-1 == nIndex) {
                            strObjPath = "";
                            strCMDParam = "";
                        }
                        else {
                            strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                            nIndex = strRemain.indexOf('\'');
                            if (-1 == nIndex) {
                                strObjPath = "";
                                strCMDParam = "";
                            }
                            else {
                                strObjPath = strRemain.substring(0, nIndex);
                                strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                                nIndex = strRemain.indexOf('\'');
                                if (-1 == nIndex) {
                                    strCMDParam = "";
                                }
                                else {
                                    strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                                    nIndex = strRemain.indexOf('\'');
                                    if (-1 == nIndex) {
                                        strCMDParam = "";
                                    }
                                    else {
                                        strCMDParam = strRemain.substring(0, nIndex);
                                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    strCMD = "";
                    strObjPath = "";
                    strCMDParam = "";
                }
            }
            else if ("atkExecuteCommand".equals(strFunc)) {
                // Uses the same quoted-argument parsing as atkConnect. "r =
                // atkExecuteCommand(conid, 'Cmd', 'Path')" gives strCMD "Cmd", strObjPath "Path"
                // and an empty strCMDParam, because no third quote follows.
                if (strRemain.length() > 1) {
                    nIndex = strRemain.indexOf('\'');
                    if (-1 != nIndex) {
                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                        nIndex = strRemain.indexOf('\'');
                        if (-1 == nIndex) {
                            analysisResult.setStrFunc(strFunc);
                            analysisResult.setStrCMD(strCMD);
                            analysisResult.setStrObjPath(strObjPath);
                            analysisResult.setStrCMDParam(strCMDParam);
                            analysisResult.setnReturn(-10);
                            return analysisResult;
                        }
                        strCMD = strRemain.substring(0, nIndex);
                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                        nIndex = strRemain.indexOf('\'');
                        if (-1 == nIndex) {
                            strObjPath = "";
                            strCMDParam = "";
                        }
                        else {
                            strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                            nIndex = strRemain.indexOf('\'');
                            if (-1 == nIndex) {
                                strObjPath = "";
                                strCMDParam = "";
                            }
                            else {
                                strObjPath = strRemain.substring(0, nIndex);
                                strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                                nIndex = strRemain.indexOf('\'');
                                if (-1 == nIndex) {
                                    strCMDParam = "";
                                }
                                else {
                                    strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                                    nIndex = strRemain.indexOf('\'');
                                    if (-1 == nIndex) {
                                        strCMDParam = "";
                                    }
                                    else {
                                        strCMDParam = strRemain.substring(0, nIndex);
                                        strRemain = strRemain.substring(nIndex + 1, strRemain.length());
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    strCMD = "";
                    strObjPath = "";
                    strCMDParam = "";
                }
            }
            else if ("stkClose".equals(strFunc) || "atkClose".equals(strFunc)) {
            }
            else {
                // Any other name returns -10, whereas stkClose and atkClose are accepted just
                // above with nothing parsed, so their fields come back unchanged with nReturn 1.
                analysisResult.setStrFunc(strFunc);
                analysisResult.setStrCMD(strCMD);
                analysisResult.setStrObjPath(strObjPath);
                analysisResult.setStrCMDParam(strCMDParam);
                analysisResult.setnReturn(-10);
                return analysisResult;
            }
        }
        // Every accepted form reaches this point, including the parenthesis-free atkOpen and the
        // close calls, and all of them return 1.
        analysisResult.setStrFunc(strFunc);
        analysisResult.setStrCMD(strCMD);
        analysisResult.setStrObjPath(strObjPath);
        analysisResult.setStrCMDParam(strCMDParam);
        analysisResult.setnReturn(1);
        return analysisResult;
    }

}
