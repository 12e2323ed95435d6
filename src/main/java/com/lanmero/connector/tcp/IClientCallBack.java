package com.lanmero.connector.tcp;

/**
 * 描述：消息返回接口
 */
public interface IClientCallBack {

    /**
     * 错误返回
     *
     * @param error 错误
     */
    void onError(Throwable error);

    /**
     * 连接成功
     *
     * @param hostname 服务器Ip地址
     * @param port     服务器端口
     */
    void onConnected(String hostname, int port );

    /**
     * 收到消息
     *
     * @param hostname 服务器Ip地址
     * @param port     服务器端口
     * @param result     返回数据
     */
    void onReceived(String hostname, int port , String result, String gStrCommand);

    //扩展方法

    /**
     * 收到消息
     *
     * @param hostname 服务器Ip地址
     * @param port     服务器端口
     * @param cResult     返回数据结构
     * @param nReturn     返回值
     */
    void onReceivedEx(String hostname, int port ,CmdResult cResult,int nReturn,String gStrCommand);

    /**
     * 发送消息
     *
     * @param hostname 服务器Ip地址
     * @param port     服务器端口
     * @param bytes    发送数据
     */
    void onSent(String hostname, int port , byte[] bytes);

}
