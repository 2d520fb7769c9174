/*
 * Drives the dialog shown while audio is recording and the dialog that shows a follow-along
 * result. showRecording builds a dialog from the recording layout and keeps its views in fields.
 * showUpToCancel, showWantToCancel, setVolume and dismissRecording then change those same views,
 * so they depend on showRecording having run first. showFollowResult replaces the current dialog
 * with a result dialog that closes itself two seconds later. The cancelled flag is set only from
 * outside and decides whether the cancel methods swap the record and cancel icons.
 */
package educate.dosmono.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import educate.dosmono.common.R;

public class RecordDialogManager {

    /**
     * The dialog currently shown. Each show call replaces it, and only dismiss sets it to null,
     * and only when it was still showing.
     */
    private Dialog dialog;
    private RelativeLayout recordLayout;
    private TextView recordTip;
    private TextView timeText;
    private ImageView recordIcon;
    private ImageView cancelIcon;
    private Context context;
    /**
     * This class never changes it; callers set it. While it is true, showUpToCancel and
     * showWantToCancel leave the icon visibility as it is.
     */
    private boolean cancelled = false;

    public RecordDialogManager(Context context) {
        this.context = context;
    }

    public void showRecording() {
        // A new dialog is created on every call; an earlier one is dismissed first.
        dismiss();
        dialog = new Dialog(context, R.style.Theme_audioDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_manager, null);
        dialog.setContentView(view);

        recordLayout = view.findViewById(R.id.teacher_rl_record);
        recordIcon = view.findViewById(R.id.teacher_iv_record);
        cancelIcon = view.findViewById(R.id.teacher_iv_cancel);
        recordTip = view.findViewById(R.id.teacher_tv_record);
        timeText = view.findViewById(R.id.teacher_tv_record_time);
        // An outside touch does not close the dialog; the dismiss methods end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public  void showFollowResult(int result,String content){
        dismiss();
        dialog = new Dialog(context, R.style.Theme_audioDialog);
        final Dialog resultDialog = dialog;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_follow_result, null);
        dialog.setContentView(view);
        ImageView resultIcon = view.findViewById(R.id.follow_iv_icon);
        TextView resultTip = view.findViewById(R.id.follow_tv_tips);
        resultTip.setText(content);
        // A result of 1 shows the pass icon; any other value, such as 0 or 2, shows the error
        // icon.
        resultIcon.setImageResource(result == 1?R.mipmap.icon_follow_pass:R.mipmap.icon_follow_error);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The result dialog is captured here, so only that dialog is dismissed when the message
        // arrives.
        Handler handler = new Handler(msg -> {
            if (msg.what == 1){
                resultDialog.dismiss();
            }
            return false;
        });
        // After 2000 ms the posted runnable sends message 1, and the callback above dismisses the
        // result dialog. The Handler uses the calling thread's Looper, so this must be called on a
        // thread that has one.
        handler.postDelayed(()->{handler.sendEmptyMessage(1);},2000);
    }

    public void showUpToCancel() {
        if (dialog != null && dialog.isShowing()) {
            recordLayout.setVisibility(View.VISIBLE);
            if (!isCancelled()) {
                recordIcon.setVisibility(View.VISIBLE);
                cancelIcon.setVisibility(View.INVISIBLE);
            }
            recordTip.setText(R.string.up_for_cancel);
            // The cast assumes the record icon's background from the layout is an
            // AnimationDrawable; starting it runs the recording animation.
            AnimationDrawable rocketAnimation = (AnimationDrawable) recordIcon.getBackground();
            rocketAnimation.start();
            recordTip.setBackground(null);
        }
    }

    public void showWantToCancel() {
        if (dialog != null && dialog.isShowing()) {
            AnimationDrawable background = (AnimationDrawable) recordIcon.getBackground();
            if (background != null) {
                background.stop();
            }
            if (!isCancelled()) {
                cancelIcon.setVisibility(View.VISIBLE);
                recordIcon.setVisibility(View.INVISIBLE);
            }
            recordTip.setText(R.string.want_to_cancle);
            // The orange tip background set here is cleared again by showUpToCancel.
            recordTip.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.app_orange));
        }
    }

    public void dismissRecording() {
        if (dialog != null && dialog.isShowing()) {
            AnimationDrawable background = (AnimationDrawable) recordIcon.getBackground();
            if (background != null) {
                background.stop();
            }
            // Stops the animation and hides the layout before closing. Unlike dismiss, this keeps
            // the reference in the dialog field.
            recordLayout.setVisibility(View.GONE);
            dialog.dismiss();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // A dialog that is not showing is left in the field.
            dialog = null;
        }
    }

    /**
     * Uses the views from showRecording without checking the dialog, so showRecording must have
     * run first. Any level other than -1 replaces the icon with the number, for example 7 shows
     * "7"; -1 hides the number and restarts the icon animation.
     */
    public void setVolume(int level) {
        if (level != -1) {
            recordIcon.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText("" + level);
        } else {
            timeText.setVisibility(View.INVISIBLE);
            recordIcon.setVisibility(View.VISIBLE);
            AnimationDrawable background = (AnimationDrawable) recordIcon.getBackground();
            if (background != null) {
                background.start();
            }
        }

    }
    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
