package com.fenrorex.educate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the robot's chat server (the monkey of children.risk, POST
 * /assistant/chat/communicate with the form fields param = what the child said and from = en|zh;
 * the reply is plain text). A plain HTTP server on loopback, in this process. It is no chat
 * engine: it answers greetings, its name, thanks and goodbyes, and otherwise asks the child to
 * say more about what it said, in the language asked for.
 * <p>
 * {@link #start()} sets the system property {@value #SETTING} to "http://127.0.0.1:&lt;port&gt;",
 * which RiskChatPresenter sends its chat requests to in place of the address written there.
 */
public final class RobotChatServer {

    /** The setting the app reads for the chat server's address (unset: the address as written). */
    public static final String SETTING = "educate.chat.server";

    public static final String PATH = "/assistant/chat/communicate";

    private static HttpServer server;

    private RobotChatServer() {
    }

    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext(PATH, RobotChatServer::answer);
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SETTING, url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(SETTING);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        byte[] reply = reply(form.get("param"), form.get("from")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The robot's answer to one thing the child said; empty when it said nothing. */
    static String reply(String text, String from) {
        if (text == null || text.trim().isEmpty()) return "";
        boolean en = !"zh".equals(from);
        String said = text.trim();
        String lower = said.toLowerCase(Locale.ROOT);
        if (lower.matches(".*\\b(hello|hi|hey)\\b.*") || said.contains("你好")) {
            return en ? "Hello! I am the monkey. What do you want to talk about?" : "你好！我是小猴子，你想聊什么？";
        }
        if (lower.contains("your name") || said.contains("你叫什么")) {
            return en ? "My name is Monkey." : "我叫小猴子。";
        }
        if (lower.matches(".*\\b(thank|thanks)\\b.*") || said.contains("谢谢")) {
            return en ? "You are welcome!" : "不客气！";
        }
        if (lower.matches(".*\\b(bye|goodbye)\\b.*") || said.contains("再见")) {
            return en ? "Goodbye! See you next time." : "再见，下次再聊！";
        }
        return en ? "You said \"" + said + "\". Tell me more about it!" : "你说“" + said + "”。再多告诉我一些吧！";
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
