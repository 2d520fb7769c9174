/*
 * Plays voice chat messages one at a time and can chain to the next unread voice message after
 * each one finishes. playAudio either plays the given entry at once or, when continuing, searches
 * the ordered nextEntities for the entry right after the current one and plays it only if it is
 * unread. playVoice marks the message read in the database, picks a local or remote audio source
 * and hands it to the shared AudioPlayer. Its start and finish callbacks update currentEntities
 * and pass the entry's key to playerCallback through AppUtil.runOnUiThread. On finish they call
 * playAudio again, so playback keeps chaining until no unread successor is found or stopPlayback
 * is called.
 */
package educate.dosmono.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.dao.ChatEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.msgbean.AudioMessageBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.universal.player.IPlayerCallback;

import educate.fenrorex.common.httprequest.BaseDataCallback;

import io.reactivex.disposables.Disposable;

import java.io.File;

public class AudioPlaybackManager {

    private static AudioPlaybackManager instance;

    private IPlayerCallback playerCallback;
    /**
     * Each array holds entries keyed by the int that is passed to playerCallback as its what
     * value. Once playback has started, currentEntities holds exactly the one entry now playing.
     * nextEntities is walked in index order, so its order decides which message follows.
     */
    private SparseArray<ChatEntity> currentEntities, nextEntities;
    /**
     * True only when nextEntities was non-empty at the last playAudio call; stopPlayback clears it
     * so the finish callback stops chaining.
     */
    private boolean autoPlayNext;
    private Context context;

    public static AudioPlaybackManager getInstance() {
        if (instance == null) {
            instance = new AudioPlaybackManager();
        }
        return instance;
    }

    private AudioPlaybackManager() {
    }

    private void playVoice(SparseArray<ChatEntity> sparseArray) {
        AudioPlayer.getInstance().stop();
        // Only the first entry of the array is played; its content is JSON for an
        // AudioMessageBean.
        AudioMessageBean audioMessageBean = JSON.parseObject(sparseArray.valueAt(0).getContent(), AudioMessageBean.class);
        // The local file is used when its path is non-empty and the file exists; otherwise the
        // remote URL is used. For example, a stored local path whose file was deleted falls back
        // to the URL.
        String audioUrl = TextUtils.isEmpty(audioMessageBean.getLocalAudioUrl()) ? audioMessageBean.getAudioUrl() : (!new File(audioMessageBean.getLocalAudioUrl()).exists() ? audioMessageBean.getAudioUrl() : audioMessageBean.getLocalAudioUrl());

        // The stored row is looked up by message id and marked read before playback starts;
        // unique() expects at most one row per message id.
        ChatEntity entity = DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().queryBuilder().where(ChatEntityDao.Properties.messageId.eq(sparseArray.valueAt(0).getMessageId())).build().unique();
        entity.setMessageState(SendState.READ.getValue());
        DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().update(entity);

        AudioPlayer.getInstance().play(audioUrl, new IPlayerCallback() {
            @Override
            public void onPlayerStarted(int what) {
                AppUtil.runOnUiThread(() -> {
                    // currentEntities is replaced only once playback actually starts, so until
                    // then it still refers to the previous message.
                    if (currentEntities == null)
                        currentEntities = new SparseArray<>();
                    else currentEntities.clear();

                    currentEntities.put(sparseArray.keyAt(0), sparseArray.valueAt(0));

                    if (playerCallback != null)
                        playerCallback.onPlayerStarted(currentEntities.keyAt(0));
                });
            }

            @Override
            public void onPlayerFinished(int what) {
                AppUtil.runOnUiThread(() -> {
                    // Passing the finished entry as current makes the search begin just after it,
                    // and isFirstSound false selects the search.
                    if (autoPlayNext)
                        playAudio(context, currentEntities, nextEntities, false);

                    if (playerCallback != null)
                        playerCallback.onPlayerFinished(currentEntities.keyAt(0));
                });
            }

            @Override
            public void onPlayerFailure(int what, int why) {
                AppUtil.runOnUiThread(() -> {
                    if (playerCallback != null)
                        playerCallback.onPlayerFailure(what, why);
                });
            }
        });
    }

    /**
     * With isFirstSound true, currentEntities is played directly. Otherwise the next unread entry
     * after currentEntities' first value is searched for in nextEntities, and nothing happens when
     * nextEntities is null or empty. The search's subscription is kept in disposable so
     * stopPlayback can cancel it.
     */
    @SuppressLint("CheckResult")
    public void playAudio(Context context, SparseArray<ChatEntity> currentEntities, SparseArray<ChatEntity> nextEntities, boolean isFirstSound) {
        this.nextEntities = nextEntities;
        this.context = context;
        this.autoPlayNext = nextEntities != null && nextEntities.size() > 0;

        if (!isFirstSound) {
            if (nextEntities != null && nextEntities.size() > 0) {
                disposable = RxUtils.subscribeWithCallback(new BaseDataCallback() {
                    @Override
                    public void onSuccess(Object nextSparseArray) {
                        playVoice((SparseArray<ChatEntity>) nextSparseArray);
                    }

                    @Override
                    public void onFail(String error) {
                        LogUtils.e(error);
                    }

                    @Override
                    public void onFinish() {

                    }
                }, e -> {
                    // Find out next entity, then callback to play it.
                    boolean isFindCurrent = false;
                    int size = nextEntities.size();
                    for (int i = 0; i < size; i++) {
                        ChatEntity entity = nextEntities.get(nextEntities.keyAt(i));
                        // Entries are matched by message id, not by key. Once the current entry is
                        // seen, only the entry right after it is examined: if unread, it is marked
                        // read in memory and emitted; otherwise an error ends the chain. For
                        // example, with ids A, B, C and current A, an unread B is played, but a
                        // read B stops the chain even if C is unread. If the current entry is
                        // last, the loop ends without emitting anything.
                        if (entity.getMessageId().compareTo(currentEntities.valueAt(0).getMessageId()) == 0)
                            isFindCurrent = true;
                        else if (isFindCurrent) {
                            if (entity.getMessageState() == SendState.UNREAD.getValue()) {
                                SparseArray<ChatEntity> param = new SparseArray<>(1);
                                param.put(nextEntities.keyAt(i), entity);
                                entity.setMessageState(SendState.READ.getValue());
                                e.onNext(param);
                                break;
                            } else {
                                e.onError(new Exception("Not Found Next Voice"));
                                break;
                            }
                        }
                    }
                    // An error is raised when the current entry is not in nextEntities at all.
                    if (!isFindCurrent) e.onError(new Exception("Not Found Next Voice"));
                });
            }
        } else {
            playVoice(currentEntities);
        }
    }

    public void stopPlayback() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        // The finish event is sent only when an entry is stored under key 0, and it carries that
        // key's index.
        if (playerCallback != null && currentEntities != null && currentEntities.size() > 0 && currentEntities.indexOfKey(0) >= 0)
            playerCallback.onPlayerFinished(currentEntities.indexOfKey(0));
        AudioPlayer.getInstance().stop();
        autoPlayNext = false;
    }

    /**
     * Subscription of the pending next-message search, or null when none is pending.
     */
    private Disposable disposable;

    public void setPlayerCallback(IPlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }
}
