/*
 * Shows one video in a full-window dialog. newInstance stores the URL in the arguments,
 * onCreateView reads it back and hands it to a BaseVideoView that starts playing at once. Two
 * covers sit on the player through a ReceiverGroup. A loading cover runs an animated spinner while
 * certain player events say the video is loading. A full-size gesture cover stops playback and
 * dismisses the dialog when clicked. The fragment also listens to player events to restart
 * playback from zero on one event code, and it stops playback when its view is destroyed.
 */
package com.fenrorex.educate.message.circle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrorex.educate.message.R;
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;
import com.kk.taurus.playerbase.widget.BaseVideoView;

/**
 * Function:视频播放容器
 */

public class VideoPlayerFragment extends AppCompatDialogFragment implements OnPlayerEventListener, OnReceiverEventListener {

    /**
     * Bundle key written by newInstance and read by onCreateView, so both sides must use this same
     * string.
     */
    private final static String ARGS_URL = "ARGS_URL";
    /**
     * Stays null when no arguments Bundle was set, in which case the DataSource is built with a
     * null URL.
     */
    private String videoUrl;

    /**
     * The URL goes into the arguments Bundle rather than a field so it survives the framework
     * recreating the fragment.
     */
    public static VideoPlayerFragment newInstance(String videoUrl) {
        Bundle args = new Bundle();
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        args.putString(ARGS_URL, videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by the event callback, the gesture cover's click handler and onDestroyView so they
     * all act on the same player; null until onCreateView runs.
     */
    private BaseVideoView videoView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, which is why it sits in onCreate rather than
        // onCreateView.
        setStyle(R.style.CommonBackgroundTheme, R.style.CommonBackgroundTheme);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videoplayer, container, false);
        // The content fills the dialog window in both directions.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_khaki));
        // getDialog() is usable here because this fragment is shown as a dialog; if it were
        // embedded as a plain fragment, getDialog() would return null and this line would throw.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        Bundle bundle = getArguments();
        if(bundle!=null) {
            videoUrl = bundle.getString(ARGS_URL);
        }
        videoView = view.findViewById(R.id.videoView);
        DataSource dataSource = new DataSource(videoUrl);
        // Both listeners are registered before setDataSource and start, so events from the very
        // start of playback reach this fragment.
        videoView.setOnPlayerEventListener(this);
        videoView.setOnReceiverEventListener(this);
        // The keys only label receivers within this group. Stacking comes from getCoverLevel: the
        // loading cover (medium level) sits above the gesture cover (low level).
        ReceiverGroup receiverGroup = new ReceiverGroup();
        receiverGroup.addReceiver("KEY_LOADING_COVER",new LoadingCover(getContext()));
        receiverGroup.addReceiver("KEY_GESTURE_COVER",new GestureCover(getContext()));
        videoView.setReceiverGroup(receiverGroup);
        OnVideoViewEventHandler eventProducer = new OnVideoViewEventHandler();
        videoView.setEventHandler(eventProducer);
        videoView.setDataSource(dataSource);
        // Playback starts as soon as the view is built; there is no separate play action.
        videoView.start();
        return view;
    }

    @Override
    public void onPlayerEvent(int i, Bundle bundle) {
        switch (i){
            // playback complete: restart from the beginning
            case -99016:
                // This makes the video loop: each completion restarts it, and only a click on the
                // gesture cover or onDestroyView stops it.
                videoView.start(0);
                break;
        }
    }

    @Override
    public void onReceiverEvent(int i, Bundle bundle) {

    }

    @Override
    public void onDestroyView() {
        // The null check covers the case where onCreateView never assigned the player. The player
        // is stopped before the view hierarchy is torn down by super.
        if(videoView!=null) {
            videoView.stopPlayback();
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Spinner overlay whose visibility and animation are driven only by setLoading. Player events
     * in the first group of codes hide it, those in the second group show it, and any error event
     * hides it.
     */
    private class LoadingCover extends BaseCover implements IReceiver {

        public LoadingCover(Context context) {
            super(context);
        }

        @Override
        protected void onCoverAttachedToWindow() {
            super.onCoverAttachedToWindow();
            // When the cover is attached in mid-playback, it matches the player's current
            // buffering flag instead of waiting for the next event. This step is skipped when
            // there is no state getter or when the state is one of the excluded values.
            PlayerStateGetter playerStateGetter = this.getPlayerStateGetter();
            if (playerStateGetter != null && isPlayableState(playerStateGetter)) {
                this.setLoading(playerStateGetter.isBuffering());
            }

        }

        private boolean isPlayableState(PlayerStateGetter playerStateGetter) {
            int state = playerStateGetter.getState();
            // Returns false only for the five listed state values. For example, a state of 3
            // passes, and a state of 1 does not.
            return state != -2 && state != -1 && state != 0 && state != 1 && state != 5;
        }

        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            switch (eventCode) {

                case -99052:
                case -99015:
                case -99014:
                case -99011:
                case -99007:
                    this.setLoading(false);
                    break;
                case -99050:
                case -99013:
                case -99010:
                case -99001:
                    this.setLoading(true);
                    break;
            }

        }

        @Override
        public void onErrorEvent(int eventCode, Bundle bundle) {
           setLoading(false);
        }
        private void setLoading(boolean isLoading) {
            if(isLoading) {
                // animationDrawable is assigned in onCreateCoverView, so setLoading assumes the
                // cover view has already been created.
                animationDrawable.start();
            }else {
                animationDrawable.stop();
            }
            this.setCoverVisibility(isLoading?View.VISIBLE:View.GONE);
        }


        @Override
        public void onReceiverEvent(int i, Bundle bundle) {

        }

        private AnimationDrawable animationDrawable;
        @Override
        public View onCreateCoverView(Context context) {
            View view = View.inflate(context, R.layout.layout_loading_cover, null);
            ImageView loadingView = view.findViewById(educate.fenrorex.common.R.id.iv_loading);
            // The ImageView's background must be an AnimationDrawable; any other drawable makes
            // this cast throw ClassCastException.
            animationDrawable = (AnimationDrawable) loadingView.getBackground();
            return view;
        }

        @Override
        public int getCoverLevel() {
            // The medium level keeps the spinner above the gesture cover, which returns a low
            // level.
            return levelMedium(1);
        }
    }

    /**
     * Full-size overlay used only as a click target; all its player, receiver and touch-gesture
     * callbacks are empty.
     */
    private class GestureCover extends BaseCover implements OnTouchGestureListener {

        public GestureCover(Context context) {
            super(context);
        }

        @Override
        protected View onCreateCoverView(Context context) {
            View view = View.inflate(context, R.layout.layout_gesture_cover, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player is stopped before the dialog is dismissed.
                    // dismissAllowingStateLoss avoids an exception if the click arrives after the
                    // host has saved its state.
                    videoView.stop();
                    dismissAllowingStateLoss();
                }
            });
            return view;
        }

        @Override
        public void onPlayerEvent(int i, Bundle bundle) {

        }

        @Override
        public void onErrorEvent(int i, Bundle bundle) {

        }

        @Override
        public void onReceiverEvent(int i, Bundle bundle) {

        }

        @Override
        public void onSingleTapUp(MotionEvent motionEvent) {

        }

        @Override
        public void onDoubleTap(MotionEvent motionEvent) {

        }

        @Override
        public void onDown(MotionEvent motionEvent) {

        }

        @Override
        public void onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

        }

        @Override
        public void onEndGesture() {

        }

        @Override
        public int getCoverLevel() {
            return levelLow(0);
        }
    }
}
