/*
 * Wraps one reusable MediaPlayer that plays local or network audio and reports to a single
 * PlayListener. play checks the path's extension, resets the player, registers this object as
 * prepared, completion and error listener, and sets the source. Network paths are prepared
 * asynchronously and started in onPrepared; other paths are prepared and started at once.
 * playFromAssets reuses the same player but clears those listeners, and release drops both player
 * and listener so the next play builds a fresh player.
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

/**
 * {@link MediaPlayer} 封装
 */
public class AudioPlayer2 implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private final static String TAG = AudioPlayer2.class.getSimpleName();

    private MediaPlayer mediaPlayer;

    private PlayListener playListener;

    public AudioPlayer2() {
        mediaPlayer = new MediaPlayer();
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * @param path 支持网络路径播放 或者 本地路径播放
     * @return play now return true , if error return false
     */
    public boolean play(String path) {
        // A null, empty or extensionless path is rejected here as well, which keeps isNetworkUrl
        // from ever seeing null.
        if (isUnsupportedAudio(path)) {
            if (playListener != null) {
                playListener.onError("path is illegality by " + path);
            }
            return false;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // reset stops the current sound and returns the player to its idle state, so
                // setDataSource can be called again.
                reset();
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(path);
            if (isNetworkUrl(path)) {
                // prepareAsync returns at once; playback begins in onPrepared, and preparation
                // errors arrive through onError rather than as an IOException here.
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i(TAG + " onError  Exception:" + e.toString());
            if (playListener != null) {
                playListener.onError("Exception\n" + e.toString());
            }
        }
        return false;
    }

    /**
     * @return true if network url
     */
    public static boolean isNetworkUrl(String path) {
        // Any path starting with http counts, which includes https; a null path throws
        // NullPointerException.
        return path.startsWith("http");
    }

    /**
     * 检查是否是合法的音频
     *
     * @param path 走磁盘路径的
     * @return is illegality
     */
    public static boolean isUnsupportedAudio(String path) {
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf(".");
            if (index != -1) {
                index = index + 1;
                // The suffix is everything after the last dot, compared ignoring case. "a/b.MP3"
                // gives "MP3" and passes, while "a/b" has no dot and "a/b." gives an empty suffix,
                // so both are rejected. A URL ending in "song.mp3?x=1" gives "mp3?x=1" and is
                // rejected too.
                String suffix = path.substring(index);
                //判断是否是波形文件 声音文件的格式
                if (!TextUtils.isEmpty(suffix) && ("mp3".equalsIgnoreCase(suffix) || "aac".equalsIgnoreCase(suffix)
                        || "wav".equalsIgnoreCase(suffix) || "3gp".equalsIgnoreCase(suffix)
                        || "amr".equalsIgnoreCase(suffix) || "pcm".equalsIgnoreCase(suffix))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starting here is what makes an asynchronously prepared source begin playing.
        mp.start();
        if (playListener != null) {
            playListener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playListener != null) {
            playListener.onCompletion();
        }
    }

    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * 该方法有点耗时
     * A player of its own reads the file, so a sound that is playing goes on.
     *
     * @return 0 if not available
     */
    public int getDuration(String path) {
        if (isUnsupportedAudio(path)) {
            return 0;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            // The duration is in milliseconds.
            return player.getDuration();
        } catch (IOException e) {
            return 0;
        } finally {
            // Releasing in finally frees the temporary player whether prepare succeeded or threw.
            player.release();
        }
    }

    /**
     * 音频是否在播放
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                // Nulling the field lets the next play or playFromAssets build a new
                // player instead of using a released one.
                mediaPlayer = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // The listener is cleared even when stopping throws, so later callbacks from the player
        // find it null and report nothing.
        playListener = null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.i(TAG + " onError  what:" + what + "   extra:" + extra);
        if (playListener != null) {
            playListener.onError(String.format("OnErrorListener what:%d extra:%d", what, extra));
        }
        // Returning true also keeps MediaPlayer from calling onCompletion after the error.
        return true; // true if the method handled the error, false if it didn't.
    }

    public void playFromAssets(Context context, String assetPath) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                reset(); // reset之后还需要prepare才能播放音频
            }
            // Clearing the three listeners means asset sounds neither start through onPrepared nor
            // report to playListener.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd(assetPath);
            try {
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            } finally {
                // setDataSource has finished with the descriptor by the time it returns, so it is
                // closed here, and the finally also closes it when setDataSource throws.
                fileDescriptor.close();
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i("playAssetsAudio: " + e.toString());
        }
    }

    public interface PlayListener {
        void onPrepared();

        void onCompletion();

        void onError(String errorMessage);
    }
}
