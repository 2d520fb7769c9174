package com.fenrorex.educate.children.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fenrorex.educate.AppRunner;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.login.activity.login.LoginActivity;

import educate.dosmono.common.app.EducateApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The app's start as the manifest wires it: application, launcher, the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
public class StartTest {

    /** With nobody signed in the splash opens the login screen, code tab selected, both tabs shown. */
    @Test
    public void startWithNobodySignedInEndsOnLoginWithItsTwoTabs() throws Exception {
        Activity top = AppRunner.launch();

        assertEquals(LoginActivity.class, top.getClass());
        View codeTab = top.findViewById(R.id.login_tv_tab_left);
        View passwordTab = top.findViewById(R.id.login_tv_tab_right);
        List<String> texts = AppRunner.visibleTexts(top);
        assertTrue(texts.toString(), texts.contains(top.getString(R.string.login_tab_code)));
        assertTrue(texts.toString(), texts.contains(top.getString(R.string.login_tab_pwd)));
        // the selected tab is the one left disabled: the SMS-code tab first, its code field shown
        assertFalse(codeTab.isEnabled());
        assertTrue(passwordTab.isEnabled());
        assertEquals(View.VISIBLE, top.findViewById(R.id.login_rl_code).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.login_ll_pwd).getVisibility());
    }
}
