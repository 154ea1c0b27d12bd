/*
 * Sends one line over a fresh TCP connection and returns one line. onStartCallBack is dispatched
 * first; then a worker thread connects, writes the message plus a newline, reads a single reply
 * line and posts success or failure to the main looper. The start callback is run or queued before
 * the thread begins, so it reaches the main thread ahead of the result.
 */
package com.jd.mrd.network_common.Management;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jd.mrd.network_common.Interface.IHttpCallBack;
import com.jd.mrd.network_common.bean.SocketRequestBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * socket 请求：在工作线程中连接bean的host和port，发送message加一个换行，
 * 读回一行作为结果，结果回到主线程
 *
 */
public class SocketManager {

    @SuppressWarnings("rawtypes")
    public static void sendSocket(Context context, final SocketRequestBean socketBean) {
        final IHttpCallBack callBack = socketBean.getCallBack();
        final Handler handler = new Handler(Looper.getMainLooper());
        ManagementUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStartCallBack(socketBean.getUrl());
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(socketBean.getHost(),
                            socketBean.getPort()), ManagementUtil.TIME_OUT);
                    // A 15-second read timeout makes a silent server end in a
                    // SocketTimeoutException and so in onFailureCallBack.
                    socket.setSoTimeout(ManagementUtil.TIME_OUT);
                    Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                    out.write(socketBean.getMessage() + "\n");
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            socket.getInputStream(), "UTF-8"));
                    // Only the first line is read; anything after it is discarded when the socket
                    // closes.
                    final String line = in.readLine();
                    if (line == null) {
                        // A server that closes without replying takes the same failure path as any
                        // other error.
                        throw new IOException("连接已关闭，没有返回数据");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccessCallBack(line, socketBean.getUrl());
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message is the exception's toString, so it includes the
                            // exception class name.
                            callBack.onFailureCallBack(e.toString(), socketBean.getUrl());
                        }
                    });
                } finally {
                    try {
                        // Runs on success and failure alike, so each call leaves no open socket.
                        socket.close();
                    } catch (IOException e) {
                        // 忽略
                    }
                }
            }
        }).start();
    }
}
