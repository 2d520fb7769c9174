/*
 * Extends BasicActivity so that back-view clicks finish the activity and a long hold of a
 * configured key asks for confirmation before leaving: A or B offers a conversation screen, the
 * intercom key offers intercom through IntercomUtils. Key codes come from CommonConfig in
 * onCreate, after BasicActivity has set up the layout. isJumping keeps one dialog pending at a
 * time and is cleared by a dialog click or by onStart.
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

@Deprecated
public abstract class BasicLongKeyActivity extends BasicActivity {

    //对讲的keyCode
    private int keyCodeIntercom;
    /**
     * All three codes are 0 until onCreate reads CommonConfig.
     */
    private int keyCodeA;
    private int keyCodeB;

    /**
     * True from showing a dialog until a click in it or the next onStart.
     */
    private boolean isJumping;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonConfig configuration = CommonConfig.getInstance();
        keyCodeA = configuration.getKeyACode();
        keyCodeB = configuration.getKeyBCode();
        keyCodeIntercom = configuration.getIntercomKeyCode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isJumping   = false;
    }

    @Override
    public void onBackClick(View backView) {
        // Subclasses still supply getLayoutId; back simply closes this activity.
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {//获取按键keycode
        int keyCode = event.getKeyCode();
        // Down events with a repeat count above 10 count as a long press: counts 0 to 10 fall
        // through to super, so a short tap still reaches normal handling, and the twelfth down
        // event of a hold triggers. When two configured codes are equal, the earlier branch
        // handles the key.
        if (keyCode == keyCodeA && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() > 10) {
            if(!isJumping) {
                showConvDialog();
                isJumping   = true;
            }
        } else if (keyCode == keyCodeB && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() > 10) {
            if(!isJumping) {
                showConvDialog();
                isJumping   = true;
            }
        } else if (keyCode == keyCodeIntercom && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() > 10) {
            if(!isJumping) {
                showIntercomDialog();
                isJumping   = true;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        // Long-press events of watched keys are consumed, including repeats that arrive after the
        // dialog is already shown.
        return true;
    }

    /**
     * 快速跳转到对话界面
     */
    private void jump2convsingle(){
        Intent intent = new Intent("com.fenrorex.partner.Dialogue");
        // The action string picks the target screen, which receives a true "fastjump" extra.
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
                // Confirm jumps and then closes, cancel only closes; other items call no cancel
                // here but still reset the flag.
                if(view.getId() == R.id.tv_delete_ok){
                    jump2convsingle();
                    dialog.cancel();
                }else if(view.getId() == R.id.tv_cancel){
                    dialog.cancel();
                }
                isJumping = false;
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
                // Clearing lets a later long press show a dialog again.
                isJumping   = false;
            }
        },getString(R.string.common_jump_intercom)).show();
    }

}
