/*
 * This stub differs from PlayerBase's BaseVideoView in what it reports. Only the seven listed
 * player event codes are sent, each with a null bundle. The receiver event listener and the event
 * handler are stored but never called. With no pause method, the state never becomes paused.
 */
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PlayerBase's BaseVideoView (com.kk.taurus.playerbase, not served). Plays the data
 * source with the platform VideoView and lays the covers of its receiver group over it, by level.
 * Player events go to the listener and to every receiver; touch gestures go to the receivers that
 * listen for them.
 */
public class BaseVideoView extends FrameLayout implements PlayerStateGetter {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PLAYBACK_COMPLETE = 6;
    private static final int ERROR_EVENT_COMMON = -88011;

    private final VideoView videoView;
    private final FrameLayout coverContainer;
    private final List<IReceiver> receivers = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private OnPlayerEventListener onPlayerEventListener;
    private OnReceiverEventListener onReceiverEventListener;
    private OnVideoViewEventHandler eventHandler;
    private int state = STATE_IDLE;
    private boolean buffering;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER));
        coverContainer = new FrameLayout(context);
        addView(coverContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(mp -> {
            state = STATE_PREPARED;
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED);
        });
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                buffering = true;
                dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                buffering = false;
                dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END);
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START);
            }
            return false;
        });
        videoView.setOnCompletionListener(mp -> {
            state = STATE_PLAYBACK_COMPLETE;
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE);
        });
        // Every playback error reaches the receivers as the single code ERROR_EVENT_COMMON with a
        // null bundle, whatever what and extra hold. Returning true stops the platform VideoView
        // from showing its own error dialog.
        videoView.setOnErrorListener((mp, what, extra) -> {
            state = STATE_ERROR;
            for (IReceiver receiver : receivers) {
                receiver.onErrorEvent(ERROR_EVENT_COMMON, null);
            }
            return true;
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (OnTouchGestureListener l : gestureListeners()) l.onDown(e);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (OnTouchGestureListener l : gestureListeners()) l.onSingleTapUp(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (OnTouchGestureListener l : gestureListeners()) l.onDoubleTap(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (OnTouchGestureListener l : gestureListeners()) l.onScroll(e1, e2, distanceX, distanceY);
                return true;
            }
        });
    }

    private List<OnTouchGestureListener> gestureListeners() {
        List<OnTouchGestureListener> list = new ArrayList<>();
        for (IReceiver receiver : receivers) {
            if (receiver instanceof OnTouchGestureListener) list.add((OnTouchGestureListener) receiver);
        }
        return list;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (OnTouchGestureListener l : gestureListeners()) l.onEndGesture();
        }
        return handled || super.onTouchEvent(event);
    }

    private void dispatchPlayerEvent(int eventCode) {
        if (onPlayerEventListener != null) {
            onPlayerEventListener.onPlayerEvent(eventCode, null);
        }
        for (IReceiver receiver : receivers) {
            receiver.onPlayerEvent(eventCode, null);
        }
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        onPlayerEventListener = listener;
    }

    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        onReceiverEventListener = listener;
    }

    public void setEventHandler(OnVideoViewEventHandler handler) {
        eventHandler = handler;
    }

    public void setReceiverGroup(ReceiverGroup group) {
        receivers.clear();
        coverContainer.removeAllViews();
        List<BaseCover> covers = new ArrayList<>();
        for (IReceiver receiver : group.getReceivers()) {
            receivers.add(receiver);
            if (receiver instanceof BaseCover) covers.add((BaseCover) receiver);
        }
        // Lower levels first, so higher covers are drawn above them.
        covers.sort((x, y) -> Integer.compare(x.getCoverLevel(), y.getCoverLevel()));
        for (BaseCover cover : covers) {
            View view = cover.getView();
            coverContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            cover.attach(this);
        }
    }

    public void setDataSource(DataSource dataSource) {
        if (dataSource.getData() != null) {
            videoView.setVideoURI(Uri.parse(dataSource.getData()));
        }
        state = STATE_INITIALIZED;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET);
    }

    public void start() {
        videoView.start();
        state = STATE_STARTED;
    }

    public void start(int msc) {
        videoView.seekTo(msc);
        start();
    }

    /**
     * Here stop already releases the player, because the platform VideoView's stopPlayback does,
     * so a later start plays nothing until setDataSource is called again. In PlayerBase, stop
     * keeps the player and only stopPlayback destroys it.
     */
    public void stop() {
        videoView.stopPlayback();
        state = STATE_STOPPED;
        buffering = false;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP);
    }

    /** Stops and releases the player: the platform VideoView's stop already releases it. */
    public void stopPlayback() {
        stop();
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }
}
