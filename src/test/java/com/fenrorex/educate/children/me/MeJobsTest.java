package com.fenrorex.educate.children.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.educate.children.me.activity.account.MeAccountActivity;
import com.fenrorex.educate.children.me.activity.me.MeActivity;
import com.fenrorex.educate.children.me.activity.security.pwd.PwdChangeActivity;
import com.fenrorex.educate.children.me.activity.signature.MeSignatureActivity;
import com.fenrorex.educate.server.EducationServer;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.data.UserDbHelper;
import educate.dosmono.common.util.PreferenceUtil;
import educate.fenrorex.common.entity.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Supplier;

/**
 * The "me" jobs of a signed-in user against the education server stand-in on loopback: the user
 * is in the local store and the login preference as the login leaves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
public class MeJobsTest {

    private static final String PASSWORD = "abc12345";
    private static int serial;

    private JSONObject account;

    @Before
    public void signIn() {
        EducationServer server = EducationServer.start();
        serial++;
        String phone = "1390000" + String.format("%04d", serial);
        account = server.state().addUser(phone, PASSWORD);
        account.put("nickname", "Kid " + serial);

        Context context = RuntimeEnvironment.getApplication();
        UserEntity user = new UserEntity();
        user.setMonoId(account.getString("monoid"));
        user.setNickName(account.getString("nickname"));
        user.setAccount(phone);
        UserDbHelper.saveUser(user);
        PreferenceUtil.putValueInScope(context, "user_mono_id", user.getMonoId(), false);
    }

    /** Runs the main looper while a request goes to the server, until the condition holds. */
    private static void await(Supplier<Boolean> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.get() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets the screen's first loads (the user from the store) finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The intent as the system delivers it: the activity the manifest maps its action to. */
    private static Intent resolve(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        return new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** The "me" screen as the app's navigation opens it, by its action. */
    private MeActivity openMe() throws InterruptedException {
        Intent intent = resolve(new Intent("com.fenrorex.educate.children.me"));
        MeActivity me = (MeActivity) Robolectric.buildActivity(MeActivity.class, intent).setup().get();
        settle();
        return me;
    }

    @Test
    public void membershipOpensFromMeAndShowsUnpaid() throws Exception {
        MeActivity me = openMe();
        assertEquals(account.getString("nickname"), text(me, R.id.me_tv_name));
        me.findViewById(R.id.me_rl_account).performClick();

        await(() -> Shadows.shadowOf(me).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(me).getNextStartedActivity();
        assertEquals(MeAccountActivity.class.getName(), next.getComponent().getClassName());
        MeAccountActivity membership = Robolectric.buildActivity(MeAccountActivity.class, next).setup().get();
        settle();
        assertEquals(View.VISIBLE, membership.findViewById(R.id.account_ll_unpaid).getVisibility());
        assertEquals(View.GONE, membership.findViewById(R.id.account_ll_pay).getVisibility());
        assertEquals(membership.getString(R.string.account_hint, 30), text(membership, R.id.account_tv_day));
    }

    @Test
    public void signatureIsSavedOnTheServerAndInTheProfile() throws Exception {
        MeSignatureActivity screen = Robolectric.buildActivity(MeSignatureActivity.class).setup().get();
        settle(); // the presenter loads the user from the store
        ((EditText) screen.findViewById(R.id.signature_et_text)).setText("HappyReading");
        screen.findViewById(R.id.signature_tv_save).performClick();

        await(() -> "HappyReading".equals(account.getString("intro"))
                && Shadows.shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertEquals("HappyReading", account.getString("intro"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        await(() -> "HappyReading".equals(UserDbHelper.findUserByMonoId(account.getString("monoid")).getIntro()));
        assertEquals("HappyReading", UserDbHelper.findUserByMonoId(account.getString("monoid")).getIntro());
    }

    @Test
    public void emptySignatureGetsTheMessage() throws Exception {
        MeSignatureActivity screen = Robolectric.buildActivity(MeSignatureActivity.class).setup().get();
        settle();
        ((EditText) screen.findViewById(R.id.signature_et_text)).setText("   ");
        screen.findViewById(R.id.signature_tv_save).performClick();

        await(() -> !text(screen, R.id.signature_tv_hint).isEmpty());
        assertEquals(screen.getString(R.string.error_request_9005), text(screen, R.id.signature_tv_hint));
        assertFalse(account.containsKey("intro"));
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        PwdChangeActivity screen = Robolectric.buildActivity(PwdChangeActivity.class).setup().get();
        settle();
        ((EditText) screen.findViewById(R.id.pwd_et_old)).setText(PASSWORD);
        ((EditText) screen.findViewById(R.id.pwd_et_new)).setText("new12345");
        screen.findViewById(R.id.pwd_bt_sure).performClick();

        await(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals("new12345", account.getString("password"));
    }

    @Test
    public void passwordOutsideTheRuleGetsTheMessage() throws Exception {
        PwdChangeActivity screen = Robolectric.buildActivity(PwdChangeActivity.class).setup().get();
        settle();
        ((EditText) screen.findViewById(R.id.pwd_et_old)).setText(PASSWORD);
        // too short: the button stays off
        ((EditText) screen.findViewById(R.id.pwd_et_new)).setText("12");
        assertFalse(screen.findViewById(R.id.pwd_bt_sure).isEnabled());
        // 25 characters, one over the rule: the presenter tells
        ((EditText) screen.findViewById(R.id.pwd_et_new)).setText("abcdefghij0123456789abcde");
        assertTrue(screen.findViewById(R.id.pwd_bt_sure).isEnabled());
        screen.findViewById(R.id.pwd_bt_sure).performClick();

        assertEquals(screen.getString(R.string.error_pwd), text(screen, R.id.pwd_tv_hint));
        assertEquals(PASSWORD, account.getString("password"));
        assertFalse(screen.isFinishing());
    }
}
