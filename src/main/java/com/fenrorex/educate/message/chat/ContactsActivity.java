package com.fenrorex.educate.message.chat;

import android.os.Bundle;

import com.fenrorex.educate.message.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;

/**
 * 通讯录页面: the contacts tab (teachers, friends, new friends, groups) as a screen of its own,
 * opened through the action com.fenrorex.educate.message.chat.ContactsActivity.
 */
public class ContactsActivity extends IMVPActivity<IPresenter> {

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.message_activity_contacts;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_contacts;
    }

    @Override
    public void setupActivityComponent() {
        if (getSupportFragmentManager().findFragmentById(R.id.contacts_fl_content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contacts_fl_content, ContactFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
