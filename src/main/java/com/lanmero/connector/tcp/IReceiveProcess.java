package com.lanmero.connector.tcp;

/**
 * 描述：服务器端返回消息处理接口
 */
public interface IReceiveProcess {
    /**
     * atkAllInstanceNamesReceive函数返回数据集处理方式
     * @param nDataIndex
     * @param strNetData
     */
    CmdResult atkAllInstanceNamesReceive(int nDataIndex, String strNetData);

    /**
     * atkGetTimePeriodReceive函数返回数据集处理方式
     * @param nDataIndex
     * @param strNetData
     */
    CmdResult atkGetTimePeriodReceive(int nDataIndex, String strNetData);

    /**
     * atkAstrogator_RMReceive函数返回数据集处理方式
     * @param nReturn
     * @param nDataIndex
     * @param nDataCount
     * @param strNetData
     */
    CmdResult atkAstrogator_RMReceive(int nReturn,int nDataIndex,int nDataCount,String strNetData);

    /**
     * atkAstrogator_ERMReceive函数返回数据集处理方式
     * @param nReturn
     * @param nDataIndex
     * @param nDataCount
     * @param strNetData
     */
    CmdResult atkAstrogator_ERMReceive(int nReturn,int nDataIndex,int nDataCount, String strNetData);

    /**
     * atkGetAttitudeReceive函数返回数据集处理方式
     * @param nReturn
     * @param nDataIndex
     * @param nDataCount
     * @param strNetData
     */
    CmdResult atkGetAttitudeReceive(int nReturn,int nDataIndex,int nDataCount, String strNetData);

    /**
     * atkGetPropNameReceive函数返回数据集处理方式
     * @param nReturn
     * @param nDataIndex
     * @param nDataCount
     * @param strNetData
     */
    CmdResult atkGetPropNameReceive(int nReturn,int nDataIndex,int nDataCount, String strNetData);
    /**
     *
     * 处理接收数据
     * @param nReturn
     * @param strFunc
     * @param strCMD
     * @param strObjPath
     * @param strCMDParam
     *
     */
    int atkConnectCMDAnalysis(String nReturn, String strFunc, String strCMD, String strObjPath, String strCMDParam);
}
