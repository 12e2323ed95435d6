/*
 * Bundles the state of one received reply. It holds the return code, the command that was sent, a
 * StringBuilder for returned text, a CmdResult for list data, a data count and index, a string
 * length, an ACK flag and the raw network data. Only code is initialised; the rest keep Java
 * defaults, so the builder and CmdResult are null until set.
 */
package com.lanmero.connector.tcp;

/**
 * 描述：收到的数据解析后数据实体
 */
public class ReceiveResult {

    //函数调用返回值
    private Integer code;
    //当前发送的指令
    private String g_strCommand;
    //命令执行后返回结果
    private StringBuilder g_strReturn;
    //由返回结果组装成的键值对结构
    private CmdResult g_cCmdResult;
    //数据长度

    private int nDataCount;
    /**
     * nDataCount and nDataIndex both start at 0 and change only through their setters.
     */
    private int nDataIndex;

    private int nstrLength;
    /**
     * Starts false; it becomes true only through setG_bReceiveACK.
     */
    private boolean g_bReceiveACK;
    private String strNetData;

   /**
    * code starts at -1, so getCode returns a value rather than null before setCode is first
    * called.
    */
   public ReceiveResult(){
       code=-1;
   }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getG_strCommand() {
        return g_strCommand;
    }

    public void setG_strCommand(String g_strCommand) {
        this.g_strCommand = g_strCommand;
    }

    public StringBuilder getG_strReturn() {
        return g_strReturn;
    }

    /**
     * The builder reference itself is stored, so appends made through the caller's reference show
     * up in getG_strReturn.
     */
    public void setG_strReturn(StringBuilder g_strReturn) {
        this.g_strReturn = g_strReturn;
    }

    public CmdResult getG_cCmdResult() {
        return g_cCmdResult;
    }

    public void setG_cCmdResult(CmdResult g_cCmdResult) {
        this.g_cCmdResult = g_cCmdResult;
    }

    public int getnDataCount() {
        return nDataCount;
    }

    public void setnDataCount(int nDataCount) {
        this.nDataCount = nDataCount;
    }

    public int getnDataIndex() {
        return nDataIndex;
    }

    public void setnDataIndex(int nDataIndex) {
        this.nDataIndex = nDataIndex;
    }

    public int getNstrLength() {
        return nstrLength;
    }

    public void setNstrLength(int nstrLength) {
        this.nstrLength = nstrLength;
    }

    public String getStrNetData() {
        return strNetData;
    }

    public void setStrNetData(String strNetData) {
        this.strNetData = strNetData;
    }

    public boolean isG_bReceiveACK() {
        return g_bReceiveACK;
    }

    public void setG_bReceiveACK(boolean g_bReceiveACK) {
        this.g_bReceiveACK = g_bReceiveACK;
    }
}
