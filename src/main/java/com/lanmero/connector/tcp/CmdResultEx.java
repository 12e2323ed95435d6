/*
 * Pairs an int return value with an output string; with no constructor, they start as 0 and null.
 */
package com.lanmero.connector.tcp;

/**
 * 描述：除了Get、Describe等命令得到的数据，其他命令返回的数据
 */
public class CmdResultEx {


    //结果返回值
    private int nReturn;

    //输出函数调用结果
    private String strOutput;

    public int getnReturn() {
        return nReturn;
    }

    public void setnReturn(int nReturn) {
        this.nReturn = nReturn;
    }

    public String getStrOutput() {
        return strOutput;
    }

    public void setStrOutput(String strOutput) {
        this.strOutput = strOutput;
    }
}
