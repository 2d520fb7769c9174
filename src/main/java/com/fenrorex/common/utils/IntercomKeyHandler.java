/*
 * Watches key events for three key codes copied from CommonConfig at construction and fires an
 * abstract callback once per long hold. handleKeyEvent sets handled on the first qualifying
 * repeat, so later repeats and the closing key-up are consumed without firing again.
 * promptConversation and promptIntercom show a confirm dialog, and any item click in it clears
 * handled so a new hold can fire.
 */
package com.fenrorex.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.fenrorex.common.CommonConfig;
import com.fenrorex.common.R;
import com.fenrorex.common.view.CenterItemDialog;
import com.fenrorex.common.view.ExitDialogBuilder;
import com.fenrorex.logger.Logger2;

/**
 * Turns a long hold of the A or B key into onConversationLongPress and of the intercom key into
 * onIntercomLongPress, once a hold; the prompts ask before going to the conversation or the
 * intercom.
 */
public abstract class IntercomKeyHandler {

    private final Activity activity;
    private final int keyACode;
    private final int keyBCode;
    private final int intercomKeyCode;
    private boolean handled;

    public IntercomKeyHandler(Activity activity) {
        this.activity = activity;
        CommonConfig config = CommonConfig.getInstance();
        keyACode = config.getKeyACode();
        keyBCode = config.getKeyBCode();
        intercomKeyCode = config.getIntercomKeyCode();
    }

    public abstract void onIntercomLongPress();

    public abstract void onConversationLongPress();

    /** @return true when the event was one of the long-hold keys and is consumed */
    public boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean conversation = keyCode == keyACode || keyCode == keyBCode;
        boolean intercom = keyCode == intercomKeyCode;
        if (!conversation && !intercom) return false;
        // A hold counts only after more than 10 auto-repeats: the first down event has repeat
        // count 0, so the 12th down event is the first to pass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() > 10) {
            if (!handled) {
                handled = true;
                // If one code matches both the A/B and the intercom setting, the intercom callback
                // is the one run.
                if (intercom) onIntercomLongPress();
                else onConversationLongPress();
            }
            return true;
        }
        // Consumes the key-up ending a handled hold, so the caller can drop it instead of treating
        // it as a short press.
        if (event.getAction() == KeyEvent.ACTION_UP && handled) {
            return true;
        }
        return false;
    }

    public void promptConversation() {
        prompt(activity.getString(R.string.universal_jump_conv), new Runnable() {
            @Override
            public void run() {
                // Implicit intent on an action string; if no app handles it, startActivity throws
                // and the failure is only logged.
                Intent intent = new Intent("com.fenrorex.partner.Dialogue");
                intent.putExtra("fastjump", true);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.warn("no conversation app: " + e.getMessage());
                }
            }
        });
    }

    public void promptIntercom() {
        prompt(activity.getString(R.string.universal_jump_intercom), new Runnable() {
            @Override
            public void run() {
                IntercomUtils.startIntercom(activity);
            }
        });
    }

    private void prompt(String content, final Runnable onConfirm) {
        new ExitDialogBuilder(activity).showExitDialog(new CenterItemDialog.CenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterItemDialog dialog, View view) {
                if (view.getId() == R.id.tv_delete_ok) {
                    onConfirm.run();
                    dialog.cancel();
                } else if (view.getId() == R.id.tv_cancel) {
                    dialog.cancel();
                }
                // Runs for any item click, not only the two buttons, so a new hold can fire even
                // while the dialog stays open.
                handled = false;
            }
        }, content).show();
    }
}
