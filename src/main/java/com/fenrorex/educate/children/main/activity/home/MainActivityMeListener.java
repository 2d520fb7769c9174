package com.fenrorex.educate.children.main.activity.home;

import com.fenrorex.educate.children.me.activity.me.MeFragment;

/**
 * MeFragment listener bound to the MainActivity passed in.
 */
final class MainActivityMeListener implements MeFragment.MeFragmentListener {

    private final MainActivity activity;

    MainActivityMeListener(MainActivity activity) {
        this.activity = activity;
    }

}
