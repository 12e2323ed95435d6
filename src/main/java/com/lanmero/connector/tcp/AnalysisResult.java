/*
 * Holds one analysed reply: an int return code plus the function, command, object path and
 * parameter strings, each filled through its setter.
 */
package com.lanmero.connector.tcp;

public class AnalysisResult {

    //函数调用返回值
    private int nReturn;
    //输出函数调用结果
    private String strFunc;
    //返回的命令列 "CMD" 在函数中的位置
    private String strCMD;
    //返回的命令列 "object path" 在函数中的位置
    private String strObjPath;
    //返回的命令列 "CMD param" 在函数中的位置
    private String strCMDParam;

    /**
     * Starting nReturn at -1 and every string at "" means getters return non-null values until a
     * setter stores null.
     */
    public AnalysisResult(){
        nReturn=-1;
        strFunc="";
        strCMD="";
        strObjPath="";
        strCMDParam="";
    }

    public int getnReturn() {
        return nReturn;
    }

    public void setnReturn(int nReturn) {
        this.nReturn = nReturn;
    }

    public String getStrFunc() {
        return strFunc;
    }

    public void setStrFunc(String strFunc) {
        this.strFunc = strFunc;
    }

    public String getStrCMD() {
        return strCMD;
    }

    public void setStrCMD(String strCMD) {
        this.strCMD = strCMD;
    }

    public String getStrObjPath() {
        return strObjPath;
    }

    public void setStrObjPath(String strObjPath) {
        this.strObjPath = strObjPath;
    }

    public String getStrCMDParam() {
        return strCMDParam;
    }

    public void setStrCMDParam(String strCMDParam) {
        this.strCMDParam = strCMDParam;
    }
}
