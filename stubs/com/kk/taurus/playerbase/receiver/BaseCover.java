package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for PlayerBase's BaseCover (com.kk.taurus.playerbase, not served): a receiver with a
 * view laid over the video. Covers of a higher level lie above those of a lower one.
 */
public abstract class BaseCover implements IReceiver {

    private final Context context;
    private View view;
    private PlayerStateGetter playerStateGetter;

    public BaseCover(Context context) {
        this.context = context;
    }

    protected abstract View onCreateCoverView(Context context);

    public View getView() {
        if (view == null) {
            view = onCreateCoverView(context);
        }
        return view;
    }

    protected void onCoverAttachedToWindow() {
    }

    public void attach(PlayerStateGetter playerStateGetter) {
        this.playerStateGetter = playerStateGetter;
        onCoverAttachedToWindow();
    }

    protected PlayerStateGetter getPlayerStateGetter() {
        return playerStateGetter;
    }

    protected void setCoverVisibility(int visibility) {
        getView().setVisibility(visibility);
    }

    public int getCoverLevel() {
        return levelLow(0);
    }

    protected int levelLow(int priority) {
        return priority;
    }

    protected int levelMedium(int priority) {
        return 32 + priority;
    }
}
