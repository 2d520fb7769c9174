/*
 * Exercises the "me" screens of a signed-in user against a fresh education server on loopback for
 * each test. signIn adds a numbered account on the server and mirrors it into the local user store
 * and the "user_mono_id" preference. Tests open a screen, click, and follow each started Intent
 * with next, which resolves it if needed, builds the target activity and lets its loads settle.
 * Results travel back up the screen stack only through returnResult, because Robolectric does not
 * deliver them by itself. Outcomes are checked both on screen and in the account record the server
 * returned.
 */
package com.fenrorex.educate.children.me;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.educate.children.me.activity.account.MeAccountActivity;
import com.fenrorex.educate.children.login.activity.login.LoginActivity;
import com.fenrorex.educate.children.me.activity.info.UserInfoActivity;
import com.fenrorex.educate.children.me.activity.me.MeActivity;
import com.fenrorex.educate.children.me.activity.me.MeFragment;
import com.fenrorex.educate.children.me.activity.security.SecurityActivity;
import com.fenrorex.educate.children.me.activity.security.bindaccount.BindAccountActivity;
import com.fenrorex.educate.children.me.activity.security.newaccount.NewAccountActivity;
import com.fenrorex.educate.children.me.activity.security.newaccount.NewPhoneActivity;
import com.fenrorex.educate.children.me.activity.settings.SettingsActivity;
import com.fenrorex.educate.children.me.activity.userinfo.BirthdayActivity;
import com.fenrorex.educate.children.me.activity.userinfo.city.CityActivity;
import com.fenrorex.educate.children.me.activity.userinfo.school.SchoolActivity;
import com.fenrorex.educate.children.me.activity.wordbook.WordBookActivity;
import com.fenrorex.educate.children.me.activity.security.pwd.PwdChangeActivity;
import com.fenrorex.educate.children.me.activity.signature.MeSignatureActivity;
import com.fenrorex.educate.AppRunner;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The "me" jobs of a signed-in user against the education server stand-in on loopback: the user
 * is in the local store and the login preference as the login leaves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
public class MeJobsTest {

    /**
     * The password every account is created with; the password tests type it as the old one and
     * expect it unchanged when a change is refused.
     */
    private static final String PASSWORD = "abc12345";
    /**
     * Bumped once per test, so with serial 1 the account number is "13900000001"; static because
     * JUnit makes a new instance for every test.
     */
    private static int serial;

    /**
     * A new server for each test, so no account or code from one test is seen by another.
     */
    private EducationServer server;
    /**
     * The server's record for this account; the tests read it after UI actions to see what the
     * server stored, and signIn writes the nickname into it directly.
     */
    private JSONObject account;
    /**
     * The account's login number, which the account-security screen is expected to show.
     */
    private String phone;

    @Before
    public void signIn() throws Exception {
        AppRunner.startStandIns();
        server = EducationServer.start();
        serial++;
        phone = "1390000" + String.format("%04d", serial);
        account = server.state().addUser(phone, PASSWORD);
        // The nickname goes into the server record first, and the local user below copies it, so
        // the server and the store agree.
        account.put("nickname", "Kid " + serial);

        Context context = RuntimeEnvironment.getApplication();
        UserEntity user = new UserEntity();
        user.setMonoId(account.getString("monoid"));
        user.setNickName(account.getString("nickname"));
        user.setAccount(phone);
        UserDbHelper.saveUser(user);
        // Marks this user as signed in; the log-out test expects this preference cleared to "".
        PreferenceUtil.putValueInScope(context, "user_mono_id", user.getMonoId(), false);
    }

    /** Lets the screen's first loads (the user from the store) finish. */
    private static void settle() throws InterruptedException {
        // Twenty-five rounds of idling the main looper with a 20 ms sleep, about half a second,
        // let background loads post their results and the looper run them.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The "me" screen as the app's navigation opens it, by its action. */
    private MeActivity openMe() throws InterruptedException {
        // Resolving the action through the manifest checks that it still reaches MeActivity, as
        // the app's navigation relies on.
        Intent intent = resolve(new Intent("com.fenrorex.educate.children.me"));
        MeActivity me = (MeActivity) Robolectric.buildActivity(MeActivity.class, intent).setup().get();
        settle();
        return me;
    }

    @Test
    public void membershipOpensFromMeAndShowsUnpaid() throws Exception {
        MeActivity me = openMe();
        // The nickname shown comes from the local store, read before any click.
        assertEquals(account.getString("nickname"), text(me, R.id.me_tv_name));
        me.findViewById(R.id.me_rl_account).performClick();

        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes the
        // Intent off the queue.
        await(() -> Shadows.shadowOf(me).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(me).getNextStartedActivity();
        assertEquals(MeAccountActivity.class.getName(), next.getComponent().getClassName());
        MeAccountActivity membership = Robolectric.buildActivity(MeAccountActivity.class, next).setup().get();
        settle();
        assertEquals(View.VISIBLE, membership.findViewById(R.id.account_ll_unpaid).getVisibility());
        assertEquals(View.GONE, membership.findViewById(R.id.account_ll_pay).getVisibility());
        assertEquals(membership.getString(R.string.account_hint, 30), text(membership, R.id.account_tv_day));
    }

    /** The activity the screen started last, built as the system would start it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Waits by peeking so the Intent is still queued for the get on the next line.
        await(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // Explicit Intents are used as they are; implicit ones get their component from the
        // manifest through resolve.
        if (intent.getComponent() == null) intent = resolve(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }

    /** Hands a screen's result back to the screen that started it for that result. */
    private static void returnResult(Activity from, Activity to) {
        // ShadowActivity matches from's own Intent against what to started for a result in order
        // to find the request code, so from must have been built from that very Intent, as next
        // does.
        Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(),
                Shadows.shadowOf(from).getResultIntent());
    }

    /** The texts of one view in each row a list shows. */
    private static List<String> rows(Activity screen, int listId, int textId) {
        RecyclerView list = screen.findViewById(listId);
        // Lays the list out at 480 by 2000 so rows get bound; only laid-out children are counted,
        // so rows that do not fit in 2000 pixels are missed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Rows whose layout has no view with textId are skipped.
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Taps the row of a list that shows the text. */
    private static void tapRow(Activity screen, int listId, int textId, String label) {
        RecyclerView list = screen.findViewById(listId);
        // Called for its layout, so the children scanned below are bound to current data.
        rows(screen, listId, textId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && label.equals(text.getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // The failure message lists the labels that were laid out.
        throw new AssertionError(label + " not in " + rows(screen, listId, textId));
    }

    /** A request to the server as another part of the app sends it (here: the lessons). */
    private void post(String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            // The body is wrapped in an envelope: "{...}" is sent as {"body":{...}}.
            out.write(("{\"body\":" + body + "}").getBytes(StandardCharsets.UTF_8));
        }
        // A non-200 reply fails the test before any screen is opened.
        assertEquals(200, http.getResponseCode());
        http.disconnect();
    }

    @Test
    public void wordBookShowsTheLearntWordsAndTheWrongOnes() throws Exception {
        // the user began lesson L0-1-1-1 (words 人 and 口) and got 口 wrong in the word drill
        String monoid = account.getString("monoid");
        // The monoid is inserted without quotes, so it becomes a JSON number; for example "123"
        // gives {"monoid":123,...}.
        post("/biz-app/educationclass/queryClassLearnProcess", "{\"monoid\":" + monoid + ",\"classtid\":\"L0-1-1-1\"}");
        post("/biz-app/educationclass/settingSpecialCompletion", "{\"monoid\":" + monoid + ",\"completeList\":["
                + "{\"sid\":\"L0-1-1-1/2/2/0\",\"classtid\":\"L0-1-1-1\",\"sidtype\":2,\"passSign\":0},"
                + "{\"sid\":\"L0-1-1-1/2/2/1\",\"classtid\":\"L0-1-1-1\",\"sidtype\":2,\"passSign\":1}]}");

        MeActivity me = openMe();
        me.findViewById(R.id.me_rl_word).performClick();
        WordBookActivity book = next(me, WordBookActivity.class);
        // Waiting for exactly two rows ensures both learnt words are loaded before the order is
        // compared.
        await(() -> rows(book, R.id.word_recyclerView, R.id.book_tv_name).size() == 2);
        assertEquals(Arrays.asList("人", "口"), rows(book, R.id.word_recyclerView, R.id.book_tv_name));

        ((CheckBox) book.findViewById(R.id.me_checkbox)).setChecked(true);
        await(() -> rows(book, R.id.word_recyclerView, R.id.book_tv_name).size() == 1);
        assertEquals(Arrays.asList("口"), rows(book, R.id.word_recyclerView, R.id.book_tv_name));
    }

    @Test
    public void regionAndSchoolAreChosenInTheProfile() throws Exception {
        MeActivity me = openMe();
        me.findViewById(R.id.me_ll_info).performClick();
        UserInfoActivity info = next(me, UserInfoActivity.class);

        info.findViewById(R.id.user_rl_district).performClick();
        CityActivity city = next(info, CityActivity.class);
        // Each level is tapped only after its rows have loaded, so province, city and district are
        // chosen in that order.
        for (String region : new String[]{"广东省", "深圳市", "南山区"}) {
            await(() -> rows(city, R.id.city_recyclerView, R.id.item_address_city).contains(region));
            tapRow(city, R.id.city_recyclerView, R.id.item_address_city, region);
        }
        // The screen finishes after the last level, and only then is the server's address checked.
        await(city::isFinishing);
        assertEquals("广东省 深圳市 南山区", account.getString("adr"));
        assertEquals("44 4403 440305", account.getString("adrId"));
        // Hands the chosen region back to the profile; without it the district text below is never
        // updated.
        returnResult(city, info);
        await(() -> text(info, R.id.user_tv_district).contains("南山区"));

        info.findViewById(R.id.user_rl_school).performClick();
        SchoolActivity school = next(info, SchoolActivity.class);
        await(() -> rows(school, R.id.school_recyclerView, R.id.item_text_choice).contains("南山区实验小学"));
        tapRow(school, R.id.school_recyclerView, R.id.item_text_choice, "南山区实验小学");
        await(school::isFinishing);
        assertEquals("南山区实验小学", account.getString("school"));
        returnResult(school, info);
        await(() -> "南山区实验小学".equals(text(info, R.id.user_tv_school)));
        assertEquals("南山区实验小学", text(info, R.id.user_tv_school));
    }

    @Test
    public void phoneIsRebound() throws Exception {
        // The "1370000" prefix gives a new number that differs from the account's "1390000" number
        // for the same serial.
        String newPhone = "1370000" + String.format("%04d", serial);
        MeActivity me = openMe();
        me.findViewById(R.id.me_rl_account_security).performClick();
        SecurityActivity security = next(me, SecurityActivity.class);
        assertEquals(phone, text(security, R.id.security_tv_account));

        security.findViewById(R.id.security_rl_phone).performClick();
        BindAccountActivity bind = next(security, BindAccountActivity.class);
        bind.findViewById(R.id.bind_btn_change).performClick();
        // Lets the click open the password dialog, which ShadowDialog.getLatestDialog then
        // returns.
        settle();
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.dialog_et_pwd)).setText(PASSWORD);
        pwd.findViewById(R.id.dialog_bt_sure).performClick();

        NewPhoneActivity newPhoneScreen = next(bind, NewPhoneActivity.class);
        ((EditText) newPhoneScreen.findViewById(R.id.phone_et_phone)).setText(newPhone);
        newPhoneScreen.findViewById(R.id.phone_bt_done).performClick();
        NewAccountActivity code = next(newPhoneScreen, NewAccountActivity.class);
        // Moving on from the new-phone screen makes the server record a code for that number,
        // which is typed back as the user would.
        assertNotNull(server.state().lastCode(newPhone));
        ((EditText) code.findViewById(R.id.account_et_code)).setText(server.state().lastCode(newPhone));
        code.findViewById(R.id.account_bt_done).performClick();

        await(code::isFinishing);
        // The server's username and the local store's account field both change to the new number.
        assertEquals(newPhone, account.getString("username"));
        assertEquals(newPhone, UserDbHelper.findUserByMonoId(account.getString("monoid")).getAccount());
        // each screen hands RESULT_OK back; account security shows the new number
        returnResult(code, newPhoneScreen);
        await(newPhoneScreen::isFinishing);
        returnResult(newPhoneScreen, bind);
        await(bind::isFinishing);
        returnResult(bind, security);
        await(() -> newPhone.equals(text(security, R.id.security_tv_account)));
        assertEquals(newPhone, text(security, R.id.security_tv_account));
    }

    @Test
    public void settingsSwitchAndLogOutLandOnLogin() throws Exception {
        // the me tab as the main screen shows it
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MeFragment.newInstance()).commitNow();
        settle();
        assertEquals(account.getString("nickname"), text(host, R.id.me_tv_name));
        host.findViewById(R.id.me_rl_setting).performClick();
        SettingsActivity settings = next(host, SettingsActivity.class);

        // vibration off: incoming messages read this setting
        CheckBox vibrate = settings.findViewById(R.id.settings_cb_chock);
        assertTrue(vibrate.isChecked());
        // The click toggles the box, and the setting is in the "edu_children_public" preferences
        // right away; reading with default true means a missing value would also fail.
        vibrate.performClick();
        assertFalse(settings.getSharedPreferences("edu_children_public", Context.MODE_PRIVATE)
                .getBoolean("message_tips_chock", true));

        settings.findViewById(R.id.settings_btn_logout).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Logging out asks first; confirming the prompt performs it.
        prompt.findViewById(R.id.prompt_btn_confirm).performClick();
        // next asserts that the login screen was started.
        next(settings, LoginActivity.class);
        assertEquals("", PreferenceUtil.getValueInScope(settings, "user_mono_id", "", false));
        assertTrue(settings.isFinishing());
    }

    /** Clearing the cache in settings leaves the files others saved in the shared download folder. */
    @Test
    public void clearingTheCacheKeepsTheSharedDownloads() throws Exception {
        // Puts a file in the shared public download folder before settings opens, so the cache
        // clearing below has something of the shared folder to leave alone.
        File saved = new File(Environment.getExternalStoragePublicDirectory("download"), "story.txt");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "a story".getBytes(StandardCharsets.UTF_8));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MeFragment.newInstance()).commitNow();
        settle();
        host.findViewById(R.id.me_rl_setting).performClick();
        SettingsActivity settings = next(host, SettingsActivity.class);

        settings.findViewById(R.id.settings_rl_clean_cache).performClick();
        // The success toast shows once cleaning has finished, so the file check follows the wait.
        await(() -> settings.getString(R.string.me_clean_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(settings.getString(R.string.me_clean_success), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.exists());
    }

    @Test
    public void signatureIsSavedOnTheServerAndInTheProfile() throws Exception {
        MeSignatureActivity screen = Robolectric.buildActivity(MeSignatureActivity.class).setup().get();
        settle(); // the presenter loads the user from the store
        ((EditText) screen.findViewById(R.id.signature_et_text)).setText("HappyReading");
        screen.findViewById(R.id.signature_tv_save).performClick();

        // Waits for both the server's intro field and the RESULT_OK result code.
        await(() -> "HappyReading".equals(account.getString("intro"))
                && Shadows.shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertEquals("HappyReading", account.getString("intro"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // The local store is updated on its own, so it gets a separate wait.
        await(() -> "HappyReading".equals(UserDbHelper.findUserByMonoId(account.getString("monoid")).getIntro()));
        assertEquals("HappyReading", UserDbHelper.findUserByMonoId(account.getString("monoid")).getIntro());
    }

    /** The old birthday screen: its save sends nothing and the screen stays. */
    @Test
    public void birthdaySaveKeepsTheScreen() throws Exception {
        // Built directly without settle; the click is checked only for leaving the screen open.
        BirthdayActivity screen = Robolectric.buildActivity(BirthdayActivity.class).setup().get();
        screen.findViewById(R.id.tv_function).performClick();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptySignatureGetsTheMessage() throws Exception {
        MeSignatureActivity screen = Robolectric.buildActivity(MeSignatureActivity.class).setup().get();
        settle();
        ((EditText) screen.findViewById(R.id.signature_et_text)).setText("   ");
        screen.findViewById(R.id.signature_tv_save).performClick();

        await(() -> !text(screen, R.id.signature_tv_hint).isEmpty());
        assertEquals(screen.getString(R.string.error_request_9005), text(screen, R.id.signature_tv_hint));
        // containsKey shows the server never received an intro at all.
        assertFalse(account.containsKey("intro"));
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        PwdChangeActivity screen = Robolectric.buildActivity(PwdChangeActivity.class).setup().get();
        settle();
        ((EditText) screen.findViewById(R.id.pwd_et_old)).setText(PASSWORD);
        ((EditText) screen.findViewById(R.id.pwd_et_new)).setText("new12345");
        screen.findViewById(R.id.pwd_bt_sure).performClick();

        // The screen finishes only after the change succeeds, and then the server holds the new
        // password.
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
        // Two characters leave the confirm button disabled, so the short case never reaches the
        // presenter.
        assertFalse(screen.findViewById(R.id.pwd_bt_sure).isEnabled());
        // 25 characters, one over the rule: the presenter tells
        ((EditText) screen.findViewById(R.id.pwd_et_new)).setText("abcdefghij0123456789abcde");
        assertTrue(screen.findViewById(R.id.pwd_bt_sure).isEnabled());
        screen.findViewById(R.id.pwd_bt_sure).performClick();

        // No wait here: the hint is expected to be set during the click itself.
        assertEquals(screen.getString(R.string.error_pwd), text(screen, R.id.pwd_tv_hint));
        // The refused change leaves the server's password as it was.
        assertEquals(PASSWORD, account.getString("password"));
        assertFalse(screen.isFinishing());
    }
}
