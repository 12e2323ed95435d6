/*
 * Carries one parsed command as three strings: command, object path and parameter. There is no
 * constructor, so each field stays null until set. Main sets only as many fields as its input
 * supplies.
 */
package com.lanmero.connector.tcp;

/**
 * 描述：命令实体类
 */
public class CommandData {
    //命令列
    String strCommand;
    //object path
    String strObjPath;
    //命令参数
    String strCMDParam;

    public String getStrCommand() {
        return strCommand;
    }

    public void setStrCommand(String strCommand) {
        this.strCommand = strCommand;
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
