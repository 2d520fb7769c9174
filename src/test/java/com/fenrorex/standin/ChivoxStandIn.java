package com.fenrorex.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

/**
 * Stand-in for the pronunciation-scoring service (wss, Chivox protocol) on loopback: the first
 * text frame is the signed app header, the second the request, then binary audio frames closed by
 * an empty one. The score answers from the request: the share of voiced 20 ms frames in the audio.
 */
public class ChivoxStandIn extends WebSocketListener implements AutoCloseable {
    public final MockWebServer server = new MockWebServer();
    public final List<String> texts = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();

    public ChivoxStandIn() throws Exception {
        server.enqueue(new MockResponse().withWebSocketUpgrade(this));
        server.start();
    }

    public String url() {
        return "ws://" + server.getHostName() + ":" + server.getPort() + "/ws?e=0&t=0&version=2";
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        texts.add(text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        if (bytes.size() > 0) {
            audio.write(bytes.toByteArray(), 0, bytes.size());
            return;
        }
        JSONObject request = JSON.parseObject(texts.get(texts.size() - 1));
        JSONObject core = request.getJSONObject("request");
        int score = Pcm.voicedPercent(audio.toByteArray());
        audio.reset();
        JSONObject result = new JSONObject();
        result.put("overall", score);
        result.put("pron", score);
        result.put("integrity", score);
        result.put("accuracy", score);
        JSONObject fluency = new JSONObject();
        fluency.put("overall", score);
        result.put("fluency", fluency);
        JSONObject reply = new JSONObject();
        reply.put("tokenId", request.getString("tokenId"));
        reply.put("result", result);
        JSONObject echo = new JSONObject();
        echo.put("coreType", core.getString("coreType"));
        echo.put("refText", core.get("refText"));
        reply.put("request", echo);
        webSocket.send(reply.toJSONString());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(code, null);
    }

    @Override
    public void close() throws Exception {
        server.shutdown();
    }
}
