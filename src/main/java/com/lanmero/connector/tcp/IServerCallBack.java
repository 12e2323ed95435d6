package com.lanmero.connector.tcp;

/**
 * Server-side events are keyed by the client address string alone, unlike IClientCallBack's host
 * and port pair.
 */
public interface IServerCallBack {

    /**
     * 错误返回
     *
     * @param error 错误
     */
    void onError(Throwable error);

    /**
     * 等待客户端连接
     *
     * @param address 地址
     */
    void onAccept(String address);

    /**
     * 收到消息
     *
     * @param address 用户地址
     * @param bytes   用户数据
     */
    void onReceived(String address, byte[] bytes);

    /**
     * 发送消息
     *
     * @param address 用户地址
     * @param bytes   用户数据
     */
    void onSent(String address, byte[] bytes);

}
