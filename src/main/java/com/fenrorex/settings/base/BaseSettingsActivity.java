/*
 * Base activity for MVP screens that turns a long press on one of three hardware keys into a
 * confirmation dialog. onCreate loads the key codes from CommonConfig; dispatchKeyEvent watches
 * for held keys, where the A and B keys offer a jump to a conversation screen and the intercom key
 * a jump to intercom. isJump blocks a second dialog while one is pending and is cleared by any
 * click in the dialog or by onStart.
 */
package com.fenrorex.settings.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.fenrorex.common.CommonConfig;
import com.fenrorex.common.utils.IntercomUtils;
import com.fenrorex.common.view.CenterItemDialog;
import com.fenrorex.common.view.ExitDialogBuilder;
import com.fenrorex.settings.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public abstract class BaseSettingsActivity extends IMVPActivity<IPresenter> implements IView {

    //监听对讲键快速启动
    private int KEY_INTERCOM;
    private int KEY_A_CODE;
    private int KEY_B_CODE;
    
    private boolean isSelf;
    /**
     * Set when a dialog is shown; cleared on a dialog click and in onStart.
     */
    private boolean isJump;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonConfig configuration = CommonConfig.getInstance();
        KEY_A_CODE = configuration.getKeyACode();
        KEY_B_CODE = configuration.getKeyBCode();
        KEY_INTERCOM = configuration.getIntercomKeyCode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the guard when this screen comes back, e.g. after leaving through the dialog's
        // jump.
        isJump  = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {//获取按键keycode
        int keyCode = event.getKeyCode();
        // A held key sends repeated ACTION_DOWN events with rising repeat counts; counts 0 to 10
        // pass to super, and the dialog opens at count 11, the twelfth down event. If two
        // configured codes are equal, the earlier branch handles the key.
        if (keyCode == KEY_A_CODE && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() > 10) {
            if(!isJump) {
                showConvDialog();
                isJump  = true;
            }
        } else if (keyCode == KEY_B_CODE && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() > 10) {
            if(!isJump) {
                showConvDialog();
                isJump  = true;
            }
        } else if (keyCode == KEY_INTERCOM && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() > 10) {
            if(!isJump) {
                showIntercomDialog();
                isJump  = true;
            }
        } else {
            // Every other key, plus key-up and early repeats of the watched keys, goes through
            // normal dispatch.
            return super.dispatchKeyEvent(event);
        }
        // Matched long-press events are consumed even when isJump stops a new dialog from opening.
        return true;
    }

    /**
     * 快速跳转到对话界面
     */
    private void jump2convsingle(){
        Intent intent = new Intent("com.fenrorex.partner.Dialogue");
        // Sets a true "fastjump" extra for the screen that handles this action.
        intent.putExtra("fastjump",true);
        startActivity(intent);
    }

    /**
     * 快速跳转到intercom对讲
     */
    private void jump2Intercom(){
        IntercomUtils.startIntercom(this);
    }

    /**
     * 弹出跳转到对话界面的确认dialog
     */
    private void showConvDialog(){
        ExitDialogBuilder builder = new ExitDialogBuilder(this);
        builder.showExitDialog(new CenterItemDialog.CenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterItemDialog dialog, View view) {
                // Only the confirm button jumps; the cancel button just closes; other items call
                // no cancel here but still clear isJump.
                if(view.getId() == R.id.tv_delete_ok){
                    jump2convsingle();
                    dialog.cancel();
                }else if(view.getId() == R.id.tv_cancel){
                    dialog.cancel();
                }
                // Resetting here lets a later long press open a dialog again.
                isJump = false;
            }
        },getString(R.string.common_jump_conv)).show();
    }

    /**
     * 弹出跳转到对讲的确认dialog
     */
    private void showIntercomDialog(){
        ExitDialogBuilder builder = new ExitDialogBuilder(this);
        builder.showExitDialog(new CenterItemDialog.CenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterItemDialog dialog, View view) {
                if(view.getId() == R.id.tv_delete_ok){
                    jump2Intercom();
                    dialog.cancel();
                }else if(view.getId() == R.id.tv_cancel){
                    dialog.cancel();
                }
                isJump = false;
            }
        },getString(R.string.common_jump_intercom)).show();
    }
}
