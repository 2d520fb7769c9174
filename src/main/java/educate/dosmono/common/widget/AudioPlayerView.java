/*
 * Shows a voice-message bubble as a text view whose trailing icon animates while a clip plays
 * through the shared AudioPlayer singleton. setAudio stores the clip path and a side value that
 * picks the frame set, and togglePlay either stops playback or starts it with this view's
 * callback. The callback sets the playing flag and starts or stops a Handler loop that swaps the
 * icon every 250 ms; on finish or failure it also stops the player. Only that callback changes the
 * playing flag, so isPlaying reflects what the player last reported rather than what togglePlay
 * requested.
 */
package educate.dosmono.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.universal.player.IPlayerCallback;

import educate.dosmono.common.R;
import educate.dosmono.common.util.AudioPlayer;

public class AudioPlayerView extends AppCompatTextView {

    /**
     * Frame-set selector: 1 uses rightFrames, and any other value uses leftFrames.
     */
    private int side = 1;
    String audioPath;
    boolean playing = false;
    private IPlayerCallback callback;
    private Handler handler;
    private int[] leftFrames = new int[]{
            R.mipmap.voice_left_1,
            R.mipmap.voice_left_2,
            R.mipmap.voice_left_3};

    private int[] rightFrames = new int[]{
            R.mipmap.voice_right_1,
            R.mipmap.voice_right_2,
            R.mipmap.voice_right_3};
    /**
     * Counter taken modulo 3 to pick a frame; startAnimation resets it to 0.
     */
    private int frameIndex;
    private Runnable updateRunnable;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // The callback is built once, so every togglePlay passes the same instance to the player.
        initCallback();
    }

    public boolean isPlaying() {
        return playing;
    }

    private void initCallback() {
        if (callback == null) {
            callback = new IPlayerCallback() {
                @Override
                public void onPlayerStarted(int i) {
                    playing = true;
                    startAnimation();
                }

                @Override
                public void onPlayerFinished(int i) {
                    stopAnimation();
                    playing = false;
                    AudioPlayer.getInstance().stop();
                }

                @Override
                public void onPlayerFailure(int i, int i1) {
                    stopAnimation();
                    playing = false;
                    AudioPlayer.getInstance().stop();
                }
            };
        }
    }

    public IPlayerCallback getCallback() {
        return callback;
    }

    public void startAnimation() {
        frameIndex = 0;
        if (updateRunnable == null) {
            // Cycles through the three voice frames every 250 ms
            updateRunnable = new Runnable() {
                public void run() {
                    // Reposts itself before drawing, so the loop runs until stopAnimation removes
                    // it from the handler. Example: frameIndex 0, 1, 2, 3 shows frames 0, 1, 2, 0.
                    handler.postDelayed(this, 250);
                    if (side == 1) {
                        setDrawableLeft(rightFrames[frameIndex % 3]);
                    } else {
                        setDrawableLeft(leftFrames[frameIndex % 3]);
                    }
                    frameIndex++;
                }
            };
        }
        // Removing any pending run before posting keeps a repeated start from running two loops at
        // once, which would double the frame rate.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 250);
    }

    public void stopAnimation() {
        // Reset icon to last frame
        setDrawableLeft(side == 1 ? rightFrames[2] : leftFrames[2]);
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
        }
    }

    /**
     * Posts through AppUtil to the UI thread so it can be called from any thread. The drawable is
     * sized to its minimum dimensions and placed in the end (right) slot, and the other three
     * slots are cleared.
     */
    private void setDrawableLeft(@DrawableRes final int resId) {
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable bar = getResources().getDrawable(resId);
                bar.setBounds(0, 0, bar.getMinimumWidth(), bar
                        .getMinimumHeight());
                setCompoundDrawables(null, null, bar, null);
            }
        });

    }

    public void setAudio(String audioPath, int side) {
        this.side = side;
        this.audioPath = audioPath;
    }


    public void togglePlay() {
        if (isPlaying()) {
            stopAnimation();
            AudioPlayer.getInstance().stop();
        } else {
            // A null or empty path does nothing, so the view stays idle.
            if (!TextUtils.isEmpty(audioPath)) {
                AudioPlayer.getInstance().play(audioPath, callback);
            }
        }
    }


}
