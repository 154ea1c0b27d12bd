/*
 * Adds a socket endpoint and a text payload to the generic request bean; it only holds data, and
 * the setters store values as given.
 */
package com.jd.mrd.network_common.bean;

/**
 * socket 请求：连接 host:port，发送 message 加一个换行，返回读到的一行
 *
 * @param <T>
 */
public class SocketRequestBean<T> extends HttpRequestBean<T> {

    private String host;

    /**
     * Stays 0 when unset; no range check is made here.
     */
    private int port;

    private String message;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
