/*
 * Keeps one OkHttp WebSocket open to the scoring service and passes its events to a single
 * listener. Callers connect, wait for onSendMessage when the socket opens, then send; text replies
 * are parsed into a result or an error for the listener. The open, closing, closed and failure
 * callbacks ignore any socket other than the one currently held. As a result, a cancelled or
 * replaced socket cannot change the shared connected flag.
 */
package com.fenrorex.library.evaluation.engine;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.fenrorex.logger.Logger2;
import com.fenrorex.library.evaluation.entity.WebSocketError;
import com.fenrorex.library.evaluation.entity.WebSocketResult;

import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * 评测服务的 WebSocket 连接管理（单例）
 */
public class WebSocketManager {

    private static WebSocketManager instance = null;

    /**
     * 评测服务地址（设置项：可指向本机的替代服务）
     */
    public static String serverUrl = "wss://cloud.chivox.com/ws?e=0&t=0&version=2";

    private WebSocket webSocket;
    private OkHttpClient client;

    /**
     * Set to true only by the open callback. It is cleared by close(), by the closing callback on
     * code 1005, by the closed callback, and by any failure.
     */
    private volatile boolean connected = false;

    /**
     * Timeouts are 8 s to connect, 10 s per read and 12 s per write; this one client serves every
     * reconnect.
     */
    private WebSocketManager() {
        client = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(12, TimeUnit.SECONDS)
                .connectTimeout(8, TimeUnit.SECONDS)
                .build();
    }

    public static WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    public void setOnSendMessageListener(OnSendMessageListener listener) {
        this.listener = listener;
    }

    public void connect() {
        // When the JVM system property educate.scoring.server is set, it overrides serverUrl.
        Request request = new Request.Builder()
                .url(System.getProperty("educate.scoring.server", serverUrl))
                .build();

        // Cancels the previous webSocket instance, if any, and overwrites the reference.
        if (webSocket != null) {
            webSocket.cancel();
        }
        webSocket = client.newWebSocket(request, webSocketListener);

    }

    public void send(String text) {
        // While not connected, the text is dropped: a connect starts and the listener at once gets
        // error -2, so the caller has to resend after onSendMessage.
        if (!connected) {
            // 未连接时先发起连接，本次消息按失败回调
            connect();

            if (listener != null) {
                listener.onError(-2, "连接失败");
            }
        } else if (webSocket != null) {
            webSocket.send(text);
        }
    }

    public void send(ByteString byteString) {
        // Binary frames are silently dropped while not connected, with no error callback.
        if (connected && webSocket != null) {
            webSocket.send(byteString);
        }
    }

    /**
     * Does nothing when no socket is held, for example after close() or cancel(), since both null
     * the reference.
     */
    public void reconnect() {
        if (webSocket != null) {
            webSocket.cancel();
            connect();
        }
    }

    public void close() {
        connected = false;

        if (webSocket != null) {
            webSocket.close(1000, null);
            // Nulling the field makes the later onClosing and onClosed of this socket fail the
            // identity check, so code 1005 cannot trigger a reconnect after close().
            webSocket = null;
        }
    }

    /**
     * 立即中断连接（不等待关闭握手），下次发送时重新连接
     */
    public void cancel() {
        connected = false;

        if (webSocket != null) {
            webSocket.cancel();
            webSocket = null;
        }
    }

    /**
     * 断开连接并释放监听
     */
    public void destroy() {
        close();
        listener = null;
    }

    private WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);

            Logger2.info("WebSocketManager  onOpen:连接打开");
            // An open from a socket that was already replaced or cancelled is ignored, so it
            // cannot mark the manager connected.
            if (webSocket != WebSocketManager.this.webSocket) return;

            connected = true;

            // Fires on every successful open, including the one after an automatic reconnect on
            // code 1005.
            if (listener != null) listener.onSendMessage();

        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);

            WebSocketResult result = null;

            try {
                // A parse failure is only logged; result stays null and the message drops to the
                // error branch.
                result = JSON.parseObject(text, WebSocketResult.class);
            } catch (Exception e) {
                Logger2.error("WebSocketManager 解析WebSocketResult失败:" + e.toString());
            }

            // A reply counts as a success only when it parses and its result part is non-null;
            // otherwise it is tried as an error.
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

                    // Reached only when the error parse also gives no object; the listener then
                    // gets the generic code -1.
                    if (listener != null)
                        listener.onError(-1, "评分失败");
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);

            // Binary replies are only logged by size and never reach the listener.
            Logger2.info("WebSocketManager  onMessage 收到消息 ByteString：" + (bytes != null ? bytes.size() : 0));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);

            Logger2.info("WebSocketManager  onClosing:连接正在关闭  code：" + code + "  reason:" + reason);
            if (webSocket != WebSocketManager.this.webSocket) return;


            // 1005 is the WebSocket code for a close frame with no status; only that case clears
            // connected and reconnects, while other codes wait for onClosed.
            if (code == 1005) {
                connected = false;
                connect();
            }

        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);

            Logger2.info("WebSocketManager  onClosed:连接关闭");
            if (webSocket != WebSocketManager.this.webSocket) return;
            connected = false;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            super.onFailure(webSocket, t, response);

            Logger2.error("WebSocketManager  onFailure error：" + (t != null ? t.toString() : null) + "  response:" + (response != null ? response.toString() : "null"));
            // Any failure of the current connection clears connected, so the next send reconnects.
            if (webSocket == WebSocketManager.this.webSocket) {
                connected = false;
            }
        }
    };


    /**
     * May be null; every use checks it first, so events with no listener are simply skipped.
     */
    private OnSendMessageListener listener;
    /**
     * onError gets server error ids, -1 for a reply in an unknown format, and -2 when a text send
     * comes before the connection is open.
     */
    public interface OnSendMessageListener {
        // 连接上服务器成功
        void onSendMessage();

        // 错误回调：errId：错误码，error 错误信息
        void onError(int errId, String error);

        // 收到结果回调
        void onResult(WebSocketResult webSocketResult);
    }

}
