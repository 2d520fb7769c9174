package com.fenrorex.library.evaluation.engine;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.fenrorex.logger.Logger2;
import com.fenrorex.library.evaluation.entity.WebSocketError;
import com.fenrorex.library.evaluation.entity.WebSocketResult;

import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import okhttp3.ab;
import okhttp3.af;
import okhttp3.ag;
import okhttp3.w;
import okhttp3.z;

import okio.e;

/**
 * 评测服务的 WebSocket 连接管理（单例）
 */
public class WebSocketManager {

    private static WebSocketManager instance = null;

    private af webSocket;
    private w client;

    /**
     * Set to true only by the open callback. It is cleared by close(), by the closing callback on
     * code 1005, by the closed callback, and by a failure caused by a SocketException.
     */
    private boolean connected = false;

    private WebSocketManager() {
        client = new w.a()
                .b(10, TimeUnit.SECONDS)
                .c(12, TimeUnit.SECONDS)
                .a(8, TimeUnit.SECONDS)
                .a();
    }

    public static WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    public void setOnSendMessageListener(SendMessageListener listener) {
        this.listener = listener;
    }

    public void connect() {
        z request = new z.a()
                .a("wss://cloud.chivox.com/ws?e=0&t=0&version=2")
                .b();

        // Overwrites the previous webSocket reference. reconnect() calls webSocket.a() on the old
        // instance before calling this.
        webSocket = client.a(request, webSocketListener);

    }

    /**
     * When not connected, this text is not sent. A connection is started, and the listener
     * immediately gets onError(-2). The caller has to send again after onConnected.
     */
    public void send(String text) {
        if (!connected) {
            // 未连接时先发起连接，本次消息按失败回调
            connect();

            if (listener != null) {
                listener.onError(-2, "连接失败");
            }
        } else if (webSocket != null) {
            webSocket.a(text);
        }
    }

    /**
     * Unlike send(String), this drops the data with no callback when not connected.
     */
    public void send(e byteString) {
        if (connected && webSocket != null) {
            webSocket.a(byteString);
        }
    }

    public void reconnect() {
        // Does nothing when webSocket is null, for example after close(). Call connect() in that
        // case.
        if (webSocket != null) {
            webSocket.a();
            connect();
        }
    }

    public void close() {
        // Cleared before the socket is released, so later sends are refused at once.
        connected = false;

        if (webSocket != null) {
            webSocket.a();
            webSocket = null;
        }
    }

    private ag webSocketListener = new ag() {
        @Override
        public void a(af webSocket, ab response) {
            super.a(webSocket, response);

            Logger2.info("WebSocketManager  onOpen:连接打开");

            // This is the only place connected becomes true.
            connected = true;

            if (listener != null) listener.onConnected();

        }

        @Override
        public void a(af webSocket, String text) {
            super.a(webSocket, text);

            WebSocketResult result = null;

            try {
                result = JSON.parseObject(text, WebSocketResult.class);
            } catch (Exception e) {
                Logger2.error("WebSocketManager 解析WebSocketResult失败:" + e.toString());
            }

            // A message counts as a result only when it parses and has a non-null result.
            // Otherwise it is parsed as WebSocketError, and if that also fails, it is reported as
            // onError(-1).
            if (result != null && result.getResult() != null) {
                // 收到评分成功消息

                Logger2.info("WebSocketManager  onMessage 收到评分成功消息 text：" + text);

                if (listener != null) {
                    listener.onResult(result);
                }
            } else {
                WebSocketError errResult = null;
                try {
                    errResult = JSON.parseObject(text, WebSocketError.class);
                } catch (Exception e) {
                    // 不是错误格式的消息，按未知消息处理
                }

                if (errResult != null) {
                    // 收到评分失败消息

                    Logger2.info("WebSocketManager  onMessage 收到评分失败消息 text：" + text);

                    if (listener != null) listener.onError(errResult.getErrId(), errResult.getError());

                } else {
                    // 收到未知格式的消息

                    Logger2.info("WebSocketManager  onMessage 收到消息 text：" + text);

                    if (listener != null)
                        listener.onError(-1, "评分失败");
                }
            }
        }

        @Override
        public void a(af webSocket, e bytes) {
            super.a(webSocket, bytes);

            // Binary frames are only logged and never reach the listener.
            Logger2.info("WebSocketManager  onMessage 收到消息 ByteString：" + (bytes != null ? bytes.size() : 0));
        }

        @Override
        public void a(af webSocket, int code, String reason) {
            super.a(webSocket, code, reason);

            Logger2.info("WebSocketManager  onClosing:连接正在关闭  code：" + code + "  reason:" + reason);


            // Only close code 1005 reconnects automatically. For other codes, connected stays as
            // it was until the closed callback clears it.
            if (code == 1005) {
                connected = false;
                connect();
            }

        }

        @Override
        public void b(af webSocket, int code, String reason) {
            super.b(webSocket, code, reason);

            Logger2.info("WebSocketManager  onClosed:连接关闭");
            connected = false;
        }

        @Override
        public void a(af webSocket, Throwable t, @Nullable ab response) {
            super.a(webSocket, t, response);

            Logger2.error("WebSocketManager  onFailure error：" + (t != null ? t.toString() : null) + "  response:" + (response != null ? response.toString() : "null"));
            // Other kinds of failure leave connected unchanged.
            if (t instanceof SocketException) {
                connected = false;
            }
        }
    };


    /**
     * Holds one listener at a time, and setting a new one replaces the old. Every callback checks
     * it for null.
     */
    private SendMessageListener listener;
    public interface SendMessageListener {
        // 连接上服务器成功
        void onConnected();

        // 错误回调：errId：错误码，error 错误信息
        void onError(int errId, String error);

        // 收到结果回调
        void onResult(WebSocketResult webSocketResult);
    }

}
