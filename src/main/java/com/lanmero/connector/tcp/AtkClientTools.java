/*
 * Keeps one shared client that opens TCP connections on a cached thread pool, sends text commands
 * framed by a four-byte big-endian length, and reads replies back, handing results to an
 * IClientCallBack. atkOpen registers a callback and queues ClientRunnable. That task connects,
 * stores the socket and its streams in clientInfoMap under the key address+port, and queues a
 * ReadRunnable for the socket. atkConnect and atkExecuteCommand reset the shared reply state,
 * record the command word in g_strCommand and queue a WriteRunnable; the reader then picks a
 * parser from that word, gathers text in strNetData, and fires onReceived or onReceivedEx.
 * Commands sent through atkConnect are run one at a time by the static commandFlag, which is
 * cleared on send and set again by whichever path finishes the command. atkConnectEx parses a
 * script of open, connect, execute and close lines and drives the same calls, so its results
 * arrive through the callback.
 */
package com.lanmero.connector.tcp;

import com.lanmero.connector.util.StringUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All reply state lives in fields of the single instance, some of them static, and is shared by
 * every connection, so only one command's reply can be tracked at a time.
 */
public class AtkClientTools {
    /**
     * Created lazily by getInstance; nothing resets it, so the same object serves every caller for
     * the life of the process.
     */
    private static AtkClientTools atkClientHelper;
    private static final String LOCK = "client";
    /**
     * Overwritten by every getInstance call, so the most recent caller's flag decides logging for
     * all users of the shared instance.
     */
    private static boolean isDebug = false;
    /**
     * Command word passed to the callbacks. It is set together with g_strCommand on send, but it
     * is cleared only after the reader has delivered a result, so it outlives g_strCommand, which
     * several reply branches clear first.
     */
    private static String g_strCommandCallBack = "";
    /**
     * Word that ReadRunnable switches on to choose how a reply chunk is parsed; cleared once a
     * reply is complete, and while it is empty any chunk falls to the default branch.
     */
    private static String g_strCommand = "";
    /**
     * Text handed to onReceived; the reader puts "NACK" here on a refusal, and the ReceiveProcess
     * helpers are given it to write their results into.
     */
    private StringBuilder g_strReturn = new StringBuilder();
    /**
     * Set only by the atkExecuteCommand line of atkConnectEx.
     */
    private String strFuncFlag = "";

    private static Logger logger = Logger.getLogger("@AtkClientTools ");

    private Boolean g_bReceive = false;
    /**
     * The Pointer wraps let the static ReceiveProcess helpers write results back into these
     * fields; the ACK flag set to true makes the reader report "ACK" to onReceived.
     */
    private Pointer<Boolean> g_bReceiveACK = new Pointer<>(false);
    private Boolean g_bConnect = false;

    /**
     * Reset to -1 after each read; a value other than -1 after a receive helper runs sets
     * isReturnFlag in the reader.
     */
    private Pointer<Integer> code = new Pointer<>(-1);
    /**
     * Must be -1 for the reader to pass g_strReturn to onReceived; the report helpers are given
     * this holder and may change it.
     */
    private Pointer<Integer> nDataCount = new Pointer<>(-1);
    private Pointer<Integer> nDataIndex = new Pointer<>(0);
    private Pointer<Integer> nstrLength = new Pointer<>(0);
    private ReceiveResult receiveResult;

    /**
     * Gathers reply text across reads for the multi-part commands, and also serves as the lock
     * that orders the senders' resets against the reader's parsing.
     */
    private StringBuilder strNetData = new StringBuilder();

    /**
     * Result list passed to onReceivedEx. NACK replies to the first group of single-reply commands
     * are added to it, and it is replaced by a new empty list at atkExecuteCommand and after each
     * Exec_Report_RM delivery.
     */
    private CmdResult g_cCmdResult = new CmdResult();

    /**
     * Static pool that runs the connect, read and write tasks; recycle shuts it down for the whole
     * process.
     */
    private static ExecutorService executorPool = Executors.newCachedThreadPool();

    private ConcurrentMap<String, IClientCallBack> clientCallBackMap = new ConcurrentHashMap<>();

    /**
     * Same key. ClientRunnable fills it once the socket is up, and closeClientSocket or the reader
     * removes the entry when the stream ends.
     */
    private ConcurrentMap<String, ClientData> clientInfoMap = new ConcurrentHashMap<>();

    /**
     * False while a command sent through atkConnect is outstanding. waitCommandFlag spins on it,
     * and the reader, a failed write or an ended connection set it back to true.
     */
    public static boolean commandFlag = true;

    private AtkClientTools() { }//单例模式

    /**
     * Synchronized on the class, so two first callers cannot build two instances; every call
     * returns the same object, whatever debug is passed.
     */
    public static synchronized AtkClientTools getInstance(boolean debug) {
        isDebug = debug;
        if(atkClientHelper == null) {
            synchronized(LOCK) {
                atkClientHelper = new AtkClientTools();
            }
        }
        return atkClientHelper;
    }

    //采用线程池，获取Client实例
    public synchronized void atkOpen(String address, int port, IClientCallBack callBack){
        if(StringUtils.isEmpty(address)) address = "127.0.0.1";
        if(port == 0) port = 6655;
        // The flag goes false at once and turns true only when ClientRunnable has connected, so
        // atkConnectEx refuses connect lines until then.
        g_bConnect = false;

        ClientData clientInfo = clientInfoMap.get(address + port);
        // An entry with an open socket means the pair is already connected; the caller is told
        // through onError, and the existing connection and its callback are kept.
        if(clientInfo != null && ! clientInfo.mSocket.isClosed()) {
            if(isDebug) {
                logger.log(Level.INFO , "The client exist! Ip: " + address + " Port: " + port);
            }
            g_bConnect = false;
            callBack.onError(new IllegalStateException("The client exist! Ip: " + address
                    + " Port: " + port));
        } else {
            // The callback is stored before the connect task is queued. WriteRunnable looks it up
            // by the same key and refuses to write without it.
            clientCallBackMap.put(address + port, callBack);
            if (isDebug)
                logger.log(Level.INFO, "Starting client!");
            // Returns at once; success is reported later through onConnected on a pool thread.
            executorPool.execute(new ClientRunnable(address, port, callBack));
        }
    }

    /**
     * Holds this object's monitor while it waits for the previous command, then sends one line:
     * command, path and parameter joined by single spaces and ended by a newline. E.g.
     * "GetTimePeriod", "Scenario/Sc1" and no parameter give "GetTimePeriod Scenario/Sc1\n", 27
     * bytes.
     */
    public synchronized void atkConnect(String address, int port, CommandData data, Boolean isBig) {
        waitCommandFlag();
        StringBuilder sendStrTemp = new StringBuilder();
        // The reset runs under strNetData so the reader never parses a chunk halfway through it;
        // an empty command leaves g_strCommand and g_strCommandCallBack as they were.
        synchronized (strNetData) {
            strNetData.setLength(0);
            g_bReceiveACK.setValue(false);
            g_strReturn.setLength(0);

            if (StringUtils.isNotEmpty(data.getStrCommand())) {
                g_strCommand = data.getStrCommand();
                g_strCommandCallBack = data.getStrCommand();
                sendStrTemp.append(data.getStrCommand());
            }
        }
        if (StringUtils.isNotEmpty(data.getStrObjPath())) {
            sendStrTemp.append(" ");
            sendStrTemp.append(data.getStrObjPath());
        }
        if (StringUtils.isNotEmpty(data.getStrCMDParam())) {
            sendStrTemp.append(" ");
            sendStrTemp.append(data.getStrCMDParam());
        }
        sendStrTemp.append("\n");

        // The line is encoded as UTF-8 here, while the reader decodes replies as GBK.
        byte[] writeData = sendStrTemp.toString().getBytes(StandardCharsets.UTF_8);
        // The flag is cleared before the write is queued, since the reply can come back before
        // this thread runs on.
        commandFlag = false;
        // The write runs on the pool, so this method returns before the bytes are sent; failures
        // reach the callback, not the caller.
        executorPool.execute(new WriteRunnable(address, port, writeData, writeData.length));
    }

    /**
     * This spins until the previous command has finished and commandFlag is back to true: its
     * reply has come in ReadRunnable, its connection has ended, or its write has failed.
     * Its callers are synchronized, so other callers block too. Any path that finishes a command
     * has to restore the flag, or the next call waits here forever.
     */
    private void waitCommandFlag() {
        while(! commandFlag){
            try {
                Thread.sleep(1);
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the same kind of line as atkConnect, but it neither waits on nor clears commandFlag,
     * so its reply can overlap another command's; it also replaces the result list with an empty
     * one.
     */
    public synchronized void atkExecuteCommand(String address, int port, CommandData data, Boolean isBig) {
        StringBuilder sendStrTemp = new StringBuilder();
        synchronized (strNetData) {
            strNetData.setLength(0);
            g_bReceiveACK.setValue(false);
            g_strReturn.setLength(0);
            g_cCmdResult.setmVectData(new ArrayList<String>());

            if (StringUtils.isNotEmpty(data.getStrCommand())) {
                g_strCommand = data.getStrCommand();
                g_strCommandCallBack = data.getStrCommand();
                sendStrTemp.append(data.getStrCommand());
            }
        }
        if (StringUtils.isNotEmpty(data.getStrObjPath())) {
            sendStrTemp.append(" ");
            sendStrTemp.append(data.getStrObjPath());
        }
        if (StringUtils.isNotEmpty(data.getStrCMDParam())) {
            sendStrTemp.append(" ");
            sendStrTemp.append(data.getStrCMDParam());
        }
        sendStrTemp.append("\n");

        byte[] writeData = sendStrTemp.toString().getBytes(StandardCharsets.UTF_8);
        executorPool.execute(new WriteRunnable(address, port, writeData, writeData.length));
    }

    // ATK命令执行
    public synchronized CmdResultEx atkConnectEx(String address, int port, String strInput, Boolean isBig, IClientCallBack callBack) {
        // The returned code is that of the last piece analysed. The output holds an error text or,
        // when anything was started, a note that results come through the callback.
        CmdResultEx cmdResultEx = new CmdResultEx();
        StringBuilder strOutput = new StringBuilder();

        int nIndex=-1,nIndexS=-1,nIndexB=-1;
        int nReturn=-1;
        String strTemp = "";
        String strFunc = "";
        String strCMD = "127.0.0.1";
        // nPort is not reset per piece (the reset at the top of the loop leaves it alone). An open
        // without a port later in the same input therefore uses the port taken from an earlier
        // open, or 6655.
        Integer nPort = 6655;
        String strPath = "";
        String strParam = "";

        // Each pass cuts one piece off strInput. A newline is preferred to a semicolon, and a
        // semicolon to a closing parenthesis, whatever their positions: "f(a)g;h" is cut at ';'
        // into "f(a)g" and "h", while "f(a)g" alone is cut after ')' into "f(a)" and "g".
        nIndex = strInput.indexOf('\n');
        nIndexS = strInput.indexOf(';');
        nIndexB = strInput.indexOf(')');
        Boolean needQuickReturn = true;
        while(-1 != nIndex || -1 != nIndexS || -1 != nIndexB)
        {
            strTemp = ""; strFunc = ""; strCMD = ""; strPath = ""; strParam = "";
            if(-1 != nIndex)
            {
                strTemp = strInput.substring(0,nIndex);
                strInput = strInput.substring(nIndex+1, strInput.length());
            }
            else if(-1 != nIndexS)
            {
                strTemp = strInput.substring(0,nIndexS);
                strInput = strInput.substring(nIndexS+1,strInput.length());
            }
            else
            {
                // The parenthesis stays in the piece, unlike a newline or semicolon, which is
                // dropped.
                strTemp = strInput.substring(0, nIndexB + 1);
                strInput = strInput.substring(nIndexB + 1,strInput.length());
            }

            // ReceiveProcess returns the function name, a command or host in strCMD, a path or
            // port in strPath, and the parameters. The strings passed in are only inputs, since
            // Java cannot write back into them.
            AnalysisResult analysisResult = ReceiveProcess.atkConnectCMDAnalysis(strTemp, strFunc, strCMD, strPath, strParam);
            nReturn = analysisResult.getnReturn();
            strFunc = analysisResult.getStrFunc();
            strCMD = analysisResult.getStrCMD();
            strPath = analysisResult.getStrObjPath();
            strParam = analysisResult.getStrCMDParam();

            // -10 stops the whole script at the first bad piece; the pieces before it have already
            // been acted on.
            if( -10 == nReturn)
            {
                strOutput.append(strTemp);
                strOutput.append("\nError: Unexpected ATK connector expression.\n");
                cmdResultEx.setnReturn(nReturn);
                cmdResultEx.setStrOutput(strOutput.toString());
                return cmdResultEx;
            }
            // For open lines strCMD is the host and strPath, when present, the port. The callback
            // is required because atkOpen reports only through it.
            if("stkOpen".equals(strFunc))
            {
                if(null == callBack) {
                    cmdResultEx.setnReturn(nReturn);
                    cmdResultEx.setStrOutput("callBack 不能为null");
                    return cmdResultEx;
                }
                needQuickReturn = false;
                if(strPath.length()>0)
                {
                    // The port parsed here stays in nPort and is used by later open lines that
                    // name no port.
                    nPort = StringUtils.digitInteger(strPath);
                    atkOpen(strCMD, nPort, callBack);
                }
                else
                {
                    if(strCMD.length()>0 && StringUtils.isEmpty(strPath))
                    {
                        atkOpen(strCMD, nPort, callBack);
                    }
                    else
                    {
                        atkOpen(strCMD, nPort, callBack);
                    }
                }
            }
            else if("atkOpen".equals(strFunc))
            {
                if(null == callBack) {
                    cmdResultEx.setnReturn(nReturn);
                    cmdResultEx.setStrOutput("callBack 不能为null");
                    return cmdResultEx;
                }
                needQuickReturn = false;
                if(strPath.length()>0)
                {
                    nPort = StringUtils.digitInteger(strPath);
                    atkOpen(strCMD, nPort, callBack);
                }
                else
                {
                    if(strCMD.length()>0 && StringUtils.isEmpty(strPath))
                    {
                        atkOpen(strCMD, nPort, callBack);
                    }
                    else
                    {
                        atkOpen(strCMD, nPort, callBack);
                    }
                }
            }
            else if ("stkConnect".equals(strFunc))
            {
                // g_bConnect is set only by ClientRunnable once the socket is up, so a connect
                // line that follows an open in the same script goes through only if that pool task
                // has already connected.
                if(false == g_bConnect)
                {
                    strOutput.append("\nError connection not open.\n");
                    cmdResultEx.setnReturn(-2);
                    cmdResultEx.setStrOutput(strOutput.toString());
                    return cmdResultEx;
                }
                if(StringUtils.isEmpty(strPath))
                {
                    strOutput.append(strTemp);
                    strOutput.append("\nError incorrect number of inputs, check command for valid syntax.\n");
                    cmdResultEx.setnReturn(-2);
                    cmdResultEx.setStrOutput(strOutput.toString());
                    return cmdResultEx;
                }
                needQuickReturn = false;
                // Here strCMD is the command word, and the line goes to this method's address and
                // port, not to the host of an earlier open line.
                CommandData data = new CommandData();
                data.setStrCommand(strCMD);
                data.setStrObjPath(strPath);
                data.setStrCMDParam(strParam);
                // atkConnect may block here until the previous line's command has finished, which
                // keeps the lines of one script in order.
                atkConnect(address,port,data,false);
            }
            else if("atkConnect".equals(strFunc))
            {
                if(false == g_bConnect)
                {
                    strOutput.append("\nError connection not open.\n");
                    cmdResultEx.setnReturn(-2);
                    cmdResultEx.setStrOutput(strOutput.toString());
                    return cmdResultEx;
                }
                if(StringUtils.isEmpty(strPath))
                {
                    strOutput.append(strTemp);
                    strOutput.append("\nError incorrect number of inputs, check command for valid syntax.\n");
                    cmdResultEx.setnReturn(-2);
                    cmdResultEx.setStrOutput(strOutput.toString());
                    return cmdResultEx;
                }
                needQuickReturn = false;
                CommandData data = new CommandData();
                data.setStrCommand(strCMD);
                data.setStrObjPath(strPath);
                data.setStrCMDParam(strParam);
                atkConnect(address,port,data,false);
            }
            else if("atkExecuteCommand".equals(strFunc))
            {
                if(false == g_bConnect)
                {
                    strOutput.append("\nError connection not open.\n");
                    cmdResultEx.setnReturn(-2);
                    cmdResultEx.setStrOutput(strOutput.toString());
                    return cmdResultEx;
                }
                if(StringUtils.isEmpty(strPath))
                {
                    strOutput.append(strTemp);
                    strOutput.append("\nError incorrect number of inputs, check command for valid syntax.\n");
                    cmdResultEx.setnReturn(-2);
                    cmdResultEx.setStrOutput(strOutput.toString());
                    return cmdResultEx;
                }
                needQuickReturn = false;
                // This branch sends through atkConnect, so it waits on commandFlag and keeps the
                // current result list, unlike atkExecuteCommand.
                strFuncFlag = strFunc;
                CommandData data = new CommandData();
                data.setStrCommand(strCMD);
                data.setStrObjPath(strPath);
                data.setStrCMDParam(strParam);
                atkConnect(address,port,data,false);
            }
            else if("stkClose".equals(strFunc))
            {
                // The connection closed is the one given by this method's address and port, on which
                // the connect lines send.
                atkClose(address, port);
            }
            else if("atkClose".equals(strFunc))
            {
                atkClose(address, port);
            }

            // The separators are searched again in the shortened input, so a script is consumed
            // from the front.
            nIndex = strInput.indexOf('\n');
            nIndexS = strInput.indexOf(';');
            nIndexB = strInput.indexOf(')');
        }

        // Text after the last separator is analysed once more. Here an open line is the only kind
        // acted on, and it calls atkOpen with null and port 0, whatever host the text named.
        if (StringUtils.isNotEmpty(strInput))
        {
            AnalysisResult analysisResult = ReceiveProcess.atkConnectCMDAnalysis(strInput, strFunc, strCMD, strPath, strParam);
            nReturn = analysisResult.getnReturn();
            strFunc = analysisResult.getStrFunc();
            strCMD = analysisResult.getStrCMD();
            strPath = analysisResult.getStrObjPath();
            strParam = analysisResult.getStrCMDParam();
            // An unexpected expression in this tail returns -2, where the same error inside the
            // loop returns -10.
            if (-10 == nReturn) {
                strOutput.append(strInput);
                strOutput.append("\nError: Unexpected ATK connector expression.\n");
                cmdResultEx.setnReturn(-2);
                cmdResultEx.setStrOutput(strOutput.toString());
                return cmdResultEx;
            }
            if("stkOpen".equals(strFunc) || "atkOpen".equals(strFunc)) {
                needQuickReturn = false;
                atkOpen(null,0,callBack);
            }
        }

        // 如果没有异步操作，直接返回
        if(needQuickReturn ) {
            // needQuickReturn stays true only if no open, connect or execute line was acted on;
            // close lines do not clear it.
            cmdResultEx.setnReturn(nReturn);
            cmdResultEx.setStrOutput(strOutput.toString());
            return cmdResultEx;
        } else {
            cmdResultEx.setnReturn(nReturn);
            cmdResultEx.setStrOutput("异步操作，请监听IClientCallBack");
            return cmdResultEx;
        }
    }

    /**
     * The disconnect command goes through atkConnect, so it also waits on commandFlag. The socket
     * is closed once that command has finished: its reply has come, or the connection has ended.
     */
    public synchronized void atkClose(String address, int port) {
        // The reply state is cleared under the reader's lock before the disconnect line is built.
        synchronized (strNetData) {
            g_bReceiveACK.setValue(false);
            g_strReturn.setLength(0);
            g_strCommand = "";
            g_strCommandCallBack = "";
        }
        CommandData data = new CommandData();
        // With path and parameter empty, the line sent is "concontrol / disconnect\n", and
        // g_strCommand holds that whole string.
        data.setStrCommand("concontrol / disconnect");
        data.setStrObjPath("");
        data.setStrCMDParam("");
        atkConnect(address, port, data, false);
        waitCommandFlag();
        // The connection flags are cleared before the socket is closed, so atkConnectEx refuses
        // connect lines from this point.
        g_bReceive = false;
        g_bConnect = false;
        closeClientSocket(address, port);
    }

    /**
     * Shuts the static pool for every user. After this, execute rejects any new open, send or read
     * task with RejectedExecutionException, so it belongs at the very end of use.
     */
    public void recycle() {
        if (! executorPool.isShutdown()) {
            executorPool.shutdown();
        }
    }

    //清除Client资源
    public synchronized void closeClientSocket(String address, int port) {
        try {
            // The input stream, output stream and socket are closed in that order. If one close
            // throws, the rest and the map removal are skipped, and the exception is only printed.
            ClientData clientInfo = clientInfoMap.get(address + port);
            if(clientInfo != null) {
                clientInfo.mIs.close();
                clientInfo.mOs.close();
                clientInfo.mSocket.close();
                clientInfoMap.remove(address + port);
            }
            // The removal is logged even when no client was registered under the key.
            if(isDebug) {
                logger.log(Level.INFO , "Client removed. Ip: " + address + " Port: " + port);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //线程，连接服务端
    private class ClientRunnable implements Runnable {

        private final String mAddress;
        private final int mPort;
        private final IClientCallBack mCallBack;

        ClientRunnable(String address, int port, IClientCallBack callBack) {
            mAddress = address;
            mPort = port;
            mCallBack = callBack;
        }
        @Override
        public void run() {
            // Connects, registers the streams, reports onConnected and then queues the reader. On
            // any failure, such as a refused connection, no map entry is made and the error goes
            // to onError.
            try {
                // The Socket constructor blocks this pool thread until the connection is made or
                // fails.
                Socket socket = new Socket(mAddress, mPort);
                if(isDebug)
                    logger.log(Level.INFO , "Connected to Server. Ip: " + mAddress + " Port: " + mPort);
                ClientData clientInfo = new ClientData(socket, socket.getInputStream(), socket.getOutputStream());
                // The map entry is made before onConnected, so a send started from that callback
                // finds the client; g_bConnect becomes true only after onConnected returns.
                clientInfoMap.put(mAddress + mPort, clientInfo);
                mCallBack.onConnected(mAddress, mPort);
                g_bConnect = true;
                Thread.sleep(100);

                // 循环读取消息
                if(isDebug)
                    logger.log(Level.INFO , "Starting to read data. Ip: " + mAddress + " Port: " + mPort);
                // One reader task per connection, sharing this connection's ClientData and
                // callback.
                executorPool.execute(new ReadRunnable(mAddress, mPort, clientInfo, mCallBack));
            } catch(Exception e) {
                mCallBack.onError(e);
                g_bConnect = false;
                e.printStackTrace();
            }
        }
    }

    //线程，循环读取服务端消息
    private class ReadRunnable implements Runnable {
        private final ClientData mClientInfo;
        private final IClientCallBack mCallBack;
        private final String mAddress;
        private final int mPort;
        private Boolean isSendFlag = true;
        /**
         * Carried across reads: a receive helper that leaves code other than -1 sets it, and the
         * Exec_Report_RM delivery uses it up.
         */
        private Boolean isReturnFlag = true;
        /**
         * First space-delimited word of a reply and the rest of it, kept between reads.
         */
        private String strTemp = "";
        private String strParam = "";

        ReadRunnable(String address, int port, ClientData clientInfo, IClientCallBack callBack) {
            mClientInfo = clientInfo;
            mCallBack = callBack;
            mAddress = address;
            mPort = port;
        }
        @Override
        public void run() {
            // Each pass does one blocking read of up to 5120 bytes and treats it as one reply
            // chunk. The loop ends when the socket is closed, on an "exit" chunk, or when a read
            // yields nothing.
            try {
                List<Byte> readData = new ArrayList<>();
                while (! mClientInfo.mSocket.isClosed()) {
                    readData.clear();
                    // 取字节数组存储接收到的数据，数组容量决定每次能接收的最大字符长度
                    byte[] buffer = new byte[1024*5];
                    byte[] tempBuf;
                    int index = 0;
                    byte[] readHeader = new byte[]{};
                    try {
                        int len;
                        // read returns -1 at end of stream, which leaves readData empty and sends
                        // this pass to the cleanup branch below; a read that throws is swallowed
                        // here and ends the same way.
                        if ((len = mClientInfo.mIs.read(buffer)) != -1) {
                            if (index == 0) {
                                // The first four bytes are copied aside, but the whole chunk,
                                // those bytes included, goes into readData and is decoded.
                                readHeader = Arrays.copyOf(buffer, 4);
                            }
                            if (index != 0 || readHeader.length >= 4) {
                                tempBuf = Arrays.copyOf(buffer, len);
                                for (byte aTempBuf : tempBuf) {
                                    readData.add(aTempBuf);
                                }
                                index++;
                            }
                        }
                    }catch (Exception e) {

                    }
                    if (!readData.isEmpty()) {
                        byte[] result = new byte[readData.size()];
                        for (int i = 0; i < readData.size(); i++) {
                            result[i] = readData.get(i);
                        }
                        // 以GBK解码接收到的数据
                        String s = new String(result, "GBK");
                        // A chunk closes the client here only if it decodes to exactly "exit";
                        // "exit" inside a longer chunk is handled as a reply.
                        if ("exit".equals(s)) {
                            if(isDebug)
                                logger.log(Level.INFO, "Client closed! Ip: " + mAddress + " Port: " + mPort);
                            closeClientSocket(mAddress, mPort);
                            break;
                        }
                        if(isDebug)
                            logger.log(Level.INFO, "Client received data! Ip: " + mAddress + " Port: " + mPort);
                        // The reply buffers are shared with the callers' resets, so a read is
                        // parsed and delivered under their lock.
                        if (result.length > 0) synchronized (strNetData) {
                            String revData = s;
                            // The command recorded at send time picks the parser. Single-reply
                            // commands reset strNetData first, while multi-part ones append to it,
                            // so text split over several reads is joined before parsing.
                            switch(g_strCommand)
                            {
                                case "New":
                                case "NewMulti":
                                case "SetState":
                                case "SetAnalysisTimePeriod":
                                case "Save":
                                case "Animate":
                                case "Astrogator":
                                    strNetData.setLength(0);
                                    strNetData.append(revData);

                                    // E.g. "NACK bad path" splits into "NACK" and "bad path"; a
                                    // reply with no space is taken whole.
                                    int nIndex = strNetData.indexOf(" ");
                                    if(-1 == nIndex)
                                    {
                                        strTemp = strNetData.toString();
                                        strParam = "";
                                    }
                                    else
                                    {
                                        strTemp = strNetData.substring(0, nIndex);
                                        strParam = strNetData.substring(nIndex + 1, strNetData.length());
                                    }

                                    // Only a refusal is recorded: NACK goes to g_strReturn and to
                                    // the result list. Every reply, refused or not, sets the ACK
                                    // flag below.
                                    if("NACK".equals(strTemp))
                                    {
                                        g_strReturn.setLength(0);
                                        g_strReturn.append(strTemp);
                                        g_cCmdResult.getmVectData().add(g_strReturn.toString());
                                    }
                                    g_bReceiveACK.setValue(true);
                                    g_strCommand = "";
                                    strNetData.setLength(0);
                                    isSendFlag = true;
                                    break;
                                case "AllInstanceNames":
                                case "Position":
                                case "Graphics_R":
                                case "SensorQuery":
                                case "GetAnimationData":
                                    strNetData.append(revData);
                                    // The helper gets the joined text and the shared holders and
                                    // reports through code: -1 leaves isReturnFlag false, any
                                    // other value sets it. Both branches then leave the switch.
                                    ReceiveProcess.atkAllInstanceNamesReceive
                                            (nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, g_strCommand, code);
                                    if(code.getValue() == -1) {
                                        isReturnFlag = false;
                                        break;
                                    } else {
                                        isReturnFlag = true;
                                    }
                                    break;
                                case "GetTimePeriod":
                                case "DoesObjExist":
                                case "GetDirectory":
                                    strNetData.append(revData);
                                    // Same pattern as the group above, with a different parser for
                                    // these replies.
                                    ReceiveProcess.atkGetTimePeriodReceive
                                            (nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, g_strCommand, code);
                                    if(code.getValue() == -1) {
                                        isReturnFlag = false;
                                        break;
                                    } else {
                                        isReturnFlag = true;
                                    }
                                    break;
                                // Report-style commands also pass the data count and index
                                // holders, which the helper can update across reads.
                                case "Astrogator_RM":
                                case "Transmitter_RM":
                                case "Receiver_RM":
                                case "Report_RM":
                                    strNetData.append(revData);
                                    ReceiveProcess.atkAstrogator_RMReceive
                                            (nDataCount, nDataIndex, nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, g_strCommand, code);
                                    if(code.getValue() == -1) {
                                        isReturnFlag = false;
                                        break;
                                    } else {
                                        isReturnFlag = true;
                                    }
                                    break;
                                case "GetPropName":
                                    strNetData.append(revData);
                                    ReceiveProcess.atkGetPropNameReceive
                                            (nDataCount, nDataIndex, nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, g_strCommand, code);
                                    if(code.getValue() == -1) {
                                        isReturnFlag = false;
                                        break;
                                    } else {
                                        isReturnFlag = true;
                                    }
                                    break;
                                case "GetAttitude":
                                    strNetData.append(revData);
                                    ReceiveProcess.atkGetAttitudeReceive
                                            (nDataCount, nDataIndex, nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, g_strCommand, code);
                                    if(code.getValue() == -1) {
                                        isReturnFlag = false;
                                        break;
                                    } else {
                                        isReturnFlag = true;
                                    }
                                    break;
                                // For Exec_Report_RM the result is delivered after the switch, and
                                // only once this helper has set isReturnFlag.
                                case "Exec_Report_RM":
                                    strNetData.append(revData);
                                    ReceiveProcess.atkAstrogator_ERMReceive
                                            (nDataCount, nDataIndex, nstrLength, strNetData, g_bReceiveACK, g_cCmdResult, g_strReturn, g_strCommand, code);
                                    if(code.getValue() == -1) {
                                        isReturnFlag = false;
                                        break;
                                    } else {
                                        isReturnFlag = true;
                                    }
                                    break;
                                // Matches only when g_strCommand is exactly this word. It clears
                                // the command and buffer without setting the ACK flag or
                                // g_strReturn, so the callbacks after the switch have nothing to
                                // report for this chunk.
                                case "concontrol":
                                    g_strCommand = "";
                                    strNetData.setLength(0);
                                    break;
                                // Any other command, or none, is handled as a single reply like
                                // the first group, except that a NACK is not added to the result
                                // list.
                                default:
                                    strNetData.setLength(0);
                                    strNetData.append(revData);
                                    nIndex = strNetData.indexOf(" ");
                                    if(-1 == nIndex)
                                    {
                                        strTemp = strNetData.substring(0, strNetData.length());
                                        strParam = "";
                                    }
                                    else
                                    {
                                        strTemp = strNetData.substring(0, nIndex);
                                        strParam = strNetData.substring(nIndex + 1, strNetData.length());
                                    }

                                    if("NACK".equals(strTemp))
                                    {
                                        g_strReturn.setLength(0);
                                        g_strReturn.append(strTemp);
                                    }
                                    g_bReceiveACK.setValue(true);
                                    g_strCommand = "";
                                    strNetData.setLength(0);
                                    break;
                            }
                        } else {
                            g_bReceiveACK.setValue(false);
                            g_strReturn.setLength(0);
                            g_strCommand = "";
                            g_bReceive = false;
                            g_bConnect = false;
                        }

                        // Exec_Report_RM results go only to onReceivedEx, once a receive call has
                        // set isReturnFlag. That finishes the command, and the result list is then
                        // replaced, so the next command starts empty.
                        if("Exec_Report_RM".equals(g_strCommandCallBack))
                        {
                            if(isReturnFlag)
                            {
                                mCallBack.onReceivedEx(mAddress,mPort,g_cCmdResult,-1,g_strCommandCallBack);
                                g_strCommandCallBack = "";
                                strNetData.setLength(0);
                                isReturnFlag = false;
                                code.setValue(-1);
                                g_cCmdResult.setmVectData(new ArrayList<String>());
                                commandFlag = true;
                            }
                        }else {
                            // Worked through for a NACK to "Save": g_strReturn is "NACK" and, with
                            // nDataCount still -1, onReceived gets "NACK". The ACK flag is also
                            // true, so onReceived is called again with "ACK". A plain
                            // acknowledgement leaves g_strReturn empty and gives only the second
                            // call.
                            if (StringUtils.isNotEmpty(g_strReturn.toString()) && nDataCount.getValue() == -1) {
                                // 回调接口的接收消息方法
                                mCallBack.onReceived(mAddress, mPort, g_strReturn.toString(), g_strCommandCallBack);
                                commandFlag = true;
                            }
                            isReturnFlag = false;
                            // code is reset after every read outside Exec_Report_RM, so each
                            // helper call starts from -1.
                            code.setValue(-1);
                            if (g_bReceiveACK.getValue()) {
                                mCallBack.onReceived(mAddress, mPort, "ACK", g_strCommandCallBack);
                                commandFlag = true;
                            }
                            // Cleared after each such read, even one that delivered nothing, so a
                            // later chunk of the same reply is reported with an empty command
                            // name.
                            g_strCommandCallBack = "";
                        }
                    } else {
                        // The connection has ended. Only this connection is cleaned up, without
                        // sending, and the command waiting on it is finished.
                        mClientInfo.mSocket.close();
                        // The two-argument remove drops the entry only while it still maps to this
                        // ClientData, so a client opened again under the same key by a later
                        // atkOpen stays registered.
                        clientInfoMap.remove(mAddress + mPort, mClientInfo);
                        g_bConnect = false;
                        commandFlag = true;
                    }
                }
            } catch (Exception e) {
                // An exception thrown outside the inner read, such as one from a callback, ends
                // this reader task; the socket is left as it is and only g_bConnect is cleared.
                mCallBack.onError(e);
                g_bConnect = false;
            }
        }
    }

    //写入消息
    private class WriteRunnable implements Runnable {
        private final String mAddress;
        private final int mPort;
        private final byte[] mData;
        /**
         * Payload length written into the frame header; atkConnect and atkExecuteCommand pass the
         * array's length.
         */
        private final int mlen;

        WriteRunnable(String address, int port, byte[] data, int len) {
            mAddress = address;
            mPort = port;
            mData = data;
            mlen = len;
        }
        @Override
        public void run() {
            // The callback is required. Without one, the exception is thrown on the pool thread,
            // and the caller of atkConnect never sees it. A write that fails finishes its command.
            IClientCallBack callBack = clientCallBackMap.get(mAddress + mPort);
            if (callBack != null) {
                try {
                    //获取客户端
                    ClientData clientInfo = clientInfoMap.get(mAddress + mPort);
                    //向server写入消息
                    if (clientInfo != null) {
                        if (! clientInfo.mSocket.isClosed()) {
                            // Frame: the length as a four-byte big-endian int, the default order
                            // of ByteBuffer, then the payload; a 27-byte line gets the header 00
                            // 00 00 1B.
                            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
                            byteBuffer.putInt(mlen);
                            clientInfo.mOs.write(byteBuffer.array());
                            clientInfo.mOs.flush();
                            clientInfo.mOs.write(mData);
                            clientInfo.mOs.flush();
                            // Decoded with the platform default charset; a payload of exactly
                            // "exit" returns without onSent.
                            String s = new String(mData);
                            if ("exit".equals(s)) {
                                if(isDebug)
                                    logger.log(Level.INFO, "Client start to close! Ip: " + mAddress + " Port: " + mPort);
                                return;
                            }
                            if(isDebug)
                                logger.log(Level.INFO, "Client sent data! Ip: " + mAddress + " Port: " + mPort);
                            // onSent only means the bytes were flushed; the reply comes later
                            // through the reader.
                            callBack.onSent(mAddress, mPort, mData);
                        } else {
                            if(isDebug)
                                logger.log(Level.INFO , "Connection disconnected! Ip: " + mAddress + " Port: " + mPort);
                            // A closed socket both marks the client as not connected and finishes
                            // the waiting command.
                            g_bConnect = false;
                            commandFlag = true;
                            callBack.onError(new IllegalStateException("Connection disconnected! Ip: " + mAddress + " Port: " + mPort));
                        }
                    } else {
                        if(isDebug)
                            logger.log(Level.INFO , "Find no Client by the Ip: " + mAddress + " Port: " + mPort);
                        // With no registered client the command is finished at once, so a waiting
                        // caller is released.
                        commandFlag = true;
                        callBack.onError(new IllegalArgumentException("Find no Client by the Ip: "
                                + mAddress + " Port: " + mPort));
                    }
                } catch (Exception e) {
                    commandFlag = true;
                    e.printStackTrace();
                    callBack.onError(e);
                }
            } else {
                if(isDebug)
                    logger.log(Level.INFO , "No Client! Please create Client first! Ip: " + mAddress + " Port: " + mPort);
                commandFlag = true;
                throw new IllegalStateException("No Client! Please create Client first! Ip: "
                        + mAddress + " Port: " + mPort);
            }
        }
    }

    /**
     * Holds a socket and its two streams together so that closeClientSocket can close all three.
     */
    private class ClientData {
        Socket mSocket;
        InputStream mIs;
        OutputStream mOs;

        ClientData(Socket socket, InputStream is, OutputStream os) {
            mSocket = socket;
            mIs = is;
            mOs = os;
        }
    }
}
