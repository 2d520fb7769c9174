package com.fenrorex.educate;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrorex.asmack.config.AsmackConfig;
import com.fenrorex.asmack.service.XmppMessageService;
import com.fenrorex.educate.server.EducationServer;
import com.fenrorex.educate.server.EngineServer;
import com.fenrorex.educate.server.RobotChatServer;
import com.fenrorex.educate.server.SceneOcrServer;
import com.fenrorex.educate.server.ScoringServer;
import com.fenrorex.openfire.ChatServer;

import org.jivesoftware.smack.SmackConfiguration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import com.fenrorex.standin.PushHost;

import educate.dosmono.common.app.EducateApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: Robolectric creates the manifest's application, this
 * resolves the manifest's launcher, starts it, follows the screens it opens (explicit or through
 * an intent filter), and prints the activity on top and its visible texts. Before the start, the
 * stand-ins of the app's servers run and the app is pointed at them ({@link #startStandIns}).
 *
 * Run: mvn -o test -Dtest=AppRunner   (or call AppRunner.main from a class path that has the tests)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
// the chat server stand-in's TLS runs on the JDK's own provider, which Robolectric's Conscrypt breaks
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppRunner {

    /** At most this many screens are followed, so two screens that open each other stop. */
    private static final int MAX_HOPS = 10;

    /** The chat server stand-in, once started. */
    public static ChatServer chat;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppRunner.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        startStandIns();
        Activity top = launch();
        System.out.println(describe(top));
    }

    /**
     * Starts the stand-ins (stubs/) the app needs, once a process, each setting the system property
     * the app reads for its address: the education server, the chat server (which takes the
     * education server's accounts), the engines, the robot chat, pronunciation scoring, photo text
     * and scene tags, push. Points the running application, if any, at the chat server: the chat config that
     * EducateApp makes from res/values/start_chat.xml, with the stand-in's port, and the message
     * service that the system binds.
     */
    public static synchronized void startStandIns() throws Exception {
        EducationServer.start();
        EngineServer.start();
        RobotChatServer.start();
        ScoringServer.start();
        SceneOcrServer.start();
        if (chat == null) {
            chat = new ChatServer();
            chat.start(0);
            System.setProperty("javax.net.ssl.trustStore", chat.getTrustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            // a busy machine: replies get more time than Smack's 5 seconds
            SmackConfiguration.setDefaultPacketReplyTimeout(20000);
        }
        Application app = RuntimeEnvironment.getApplication();
        if (app == null) {
            return; // a test class's start, before its tests' applications
        }
        AsmackConfig.build().serverHost(app.getString(com.fenrorex.educate.R.string.chat_server_host))
                .serverPort(chat.getPort()).serverName(app.getString(com.fenrorex.educate.R.string.chat_server_name))
                .loginResource(app.getString(com.fenrorex.educate.R.string.chat_login_resource)).init(app);
        XmppMessageService service = Robolectric.buildService(XmppMessageService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XmppMessageService.class),
                service.onBind(new Intent(app, XmppMessageService.class)));
        PushHost.start(app);
    }

    /** Starts the launcher activity and returns the activity on top once no more screens open. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        ActivityInfo info = launchers.get(0).activityInfo;
        main.setClassName(info.packageName, info.name);
        Activity top = start(main);
        for (int i = 0; i < MAX_HOPS; i++) {
            idle();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            top = start(next);
        }
        idle();
        return top;
    }

    private static Activity start(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolved == null) {
                throw new IllegalStateException("no activity answers " + intent);
            }
            name = resolved.activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's class and the texts a user sees on it, one per line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("on top: ").append(activity.getClass().getName());
        if (activity.isFinishing()) {
            out.append(" (finishing)");
        }
        for (String text : visibleTexts(activity)) {
            out.append("\n  ").append(text);
        }
        return out.toString();
    }

    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
