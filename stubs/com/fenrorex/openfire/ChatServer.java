// Stand-in for the app's chat server, an Openfire with the maker's own IQ handlers (namespaces
// com.fenrorex.openfire.*), which can't be had. Apache Vysper does the XMPP protocol (TLS, login,
// presence, roster, messages); the app's IQ queries (contacts, groups, user search, teacher detail,
// offline messages, location), its rooms and its unsubscribe message are answered here from what
// the clients registered and sent. It listens on the loopback address only. Started in the same
// process as the education server stand-in, it takes that server's new accounts, changed passwords
// and profiles, the teachers of its roster and learning circle notices, as the product's backend
// hands them on.
//
// Run: java -cp <classpath> com.fenrorex.openfire.ChatServer <port> [monoid:password:nickname ...]
package com.fenrorex.openfire;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.educate.server.LoginEndpoints;
import com.fenrorex.educate.server.MessageEndpoints;

import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.SASLMechanism;
import org.apache.vysper.xmpp.authorization.SimpleUserAuthorization;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public class ChatServer {

    /** The user domain the app writes into its JIDs. */
    public static final String DOMAIN = "im.example";

    private static final String KEY_PASSWORD = "standin";

    private final Directory directory = new Directory();
    private final SimpleUserAuthorization accounts = new SimpleUserAuthorization();
    private final HeldOfflineStore offline = new HeldOfflineStore();
    private XMPPServer server;
    private LoopbackEndpoint endpoint;
    private File trustStore;

    /**
     * An account as the account server registers it: its monoid, password and nickname.
     */
    public ChatServer addUser(String monoid, String password, String nickname) {
        accounts.addUser(new EntityImpl(monoid, DOMAIN, null), password);
        JSONObject user = new JSONObject(true);
        user.put("username", monoid);
        user.put("nickname", nickname);
        user.put("avatar", "");
        user.put("intro", "");
        user.put("sex", "0");
        user.put("creationDate", String.valueOf(System.currentTimeMillis()));
        user.put("source", 0);
        synchronized (directory) {
            directory.users.put(monoid, user);
        }
        return this;
    }

    /**
     * Starts on the given port of the loopback address; 0 takes a free port.
     */
    public void start(int port) throws Exception {
        File keyStore = makeKeys();
        OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
        storage.add(accounts);
        storage.add(new MemoryRosterManager());
        storage.add(offline);

        server = new XMPPServer(DOMAIN);
        server.setStorageProviderRegistry(storage);
        server.setTLSCertificateInfo(new ByteArrayInputStream(Files.readAllBytes(keyStore.toPath())), KEY_PASSWORD);
        // the app's own PLAIN in place of Vysper's, which XMPPServer holds with no way to remove it
        Field mechanisms = XMPPServer.class.getDeclaredField("saslMechanisms");
        mechanisms.setAccessible(true);
        ((List<?>) mechanisms.get(server)).clear();
        server.setSASLMechanisms(Collections.<SASLMechanism>singletonList(new AccountPlain(accounts)));
        endpoint = new LoopbackEndpoint(port);
        server.addEndpoint(endpoint);
        server.start();
        // Vysper hands each stanza to a thread pool, so a session's stanzas can be handled out of
        // order (a login's stream restart racing its SASL success): handle them in the session's
        // own I/O thread, in the order they came
        Field processor = DefaultServerRuntimeContext.class.getDeclaredField("stanzaProcessor");
        processor.setAccessible(true);
        processor.set(server.getServerRuntimeContext(), new ProtocolWorker());
        // the app's unsubscribe message ends a friendship on its way to the friend
        Field relay = DefaultServerRuntimeContext.class.getDeclaredField("stanzaRelay");
        relay.setAccessible(true);
        relay.set(server.getServerRuntimeContext(),
                new UnsubscribeRelay(directory, server.getServerRuntimeContext().getStanzaRelay()));
        server.addModule(new XmppPingModule());
        server.addModule(new IqHandlerModule(directory, offline));
        server.addModule(new RoomModule(directory, offline));
        // the education server's accounts log in here with the same password and show under the
        // profile's nickname; its notices reach the user; its roster's teachers have their detail here
        LoginEndpoints.accountCreated = this::account;
        LoginEndpoints.passwordChanged = this::account;
        LoginEndpoints.profileChanged = this::account;
        MessageEndpoints.notice = this::notice;
        MessageEndpoints.teacherAdded = this::teacher;
    }

    /** An account of the education server, with its password as it is now. */
    private void account(JSONObject user) {
        String nickname = user.getString("nickname");
        addUser(user.getString("monoid"), user.getString("password"), nickname == null ? "" : nickname);
    }

    /** A teacher on the education server's roster: the detail answered is the roster's own entry. */
    private void teacher(JSONObject teacher) {
        synchronized (directory) {
            directory.teachers.put(teacher.getString("monoid"), teacher);
        }
    }

    /** A message (the app's protocol, as JSON) from the server to a user; held while he is away. */
    public void notice(String monoid, String body) {
        EntityImpl from = new EntityImpl(null, DOMAIN, null);
        RoomModule.deliver(server.getServerRuntimeContext(), offline, StanzaBuilder.createMessageStanza(from,
                new EntityImpl(monoid, DOMAIN, null), MessageStanzaType.CHAT, null, body).build(), from,
                Collections.singletonList(monoid));
    }

    public int getPort() {
        return endpoint.getPort();
    }

    /**
     * A trust store holding this server's certificate, for the clients to trust.
     */
    public File getTrustStore() {
        return trustStore;
    }

    public void stop() {
        LoginEndpoints.accountCreated = null;
        LoginEndpoints.passwordChanged = null;
        LoginEndpoints.profileChanged = null;
        MessageEndpoints.notice = null;
        MessageEndpoints.teacherAdded = null;
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** A self-signed key for the server's TLS, and a trust store with its certificate. */
    private File makeKeys() throws Exception {
        File dir = Files.createTempDirectory("chat-standin").toFile();
        File keyStore = new File(dir, "server.jks");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + DOMAIN, "-storetype", "JKS",
                "-keystore", keyStore.getPath(), "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD)
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, KEY_PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry(DOMAIN, keys.getCertificate("server"));
        trustStore = new File(dir, "trust.jks");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, KEY_PASSWORD.toCharArray());
        }
        return keyStore;
    }

    public static void main(String[] args) throws Exception {
        ChatServer chatServer = new ChatServer();
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split(":", 3);
            chatServer.addUser(account[0], account[1], account.length > 2 ? account[2] : account[0]);
        }
        chatServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 5222);
        System.out.println("chat server stand-in on 127.0.0.1:" + chatServer.getPort() + ", domain " + DOMAIN
                + ", clients trust " + chatServer.getTrustStore() + " (password " + KEY_PASSWORD + ")");
    }
}
