/*
 * Wraps three format-specific players behind one singleton that must be created with init before
 * getInstance is used. play stops every player, installs the callback on all three, then routes
 * the path by substrings to the MP3, PCM or AAC player. stop and release fan out to all three
 * players.
 */
package educate.dosmono.common.util;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.fenrorex.universal.player.AACPlayer;
import com.fenrorex.universal.player.AudioData;
import com.fenrorex.universal.player.IPlayerCallback;
import com.fenrorex.universal.player.MP3Player;
import com.fenrorex.universal.player.PCMPlayer;
import com.fenrorex.universal.utils.FileUtils;

import educate.dosmono.common.app.EducateApp;

public class AudioPlayer {

    private static volatile AudioPlayer instance;
    private final AACPlayer aacPlayer = new AACPlayer();
    private final MP3Player mp3Player;
    private final PCMPlayer pcmPlayer;

    private AudioPlayer(Context context) {
        mp3Player = new MP3Player(context);
        pcmPlayer = new PCMPlayer();
    }

    /**
     * u need init first in {@link Application}
     *
     * @return AudioPlayer singleton
     */
    public static AudioPlayer getInstance() {
        // Throws until init has been called, rather than creating the instance lazily.
        if (instance == null)
            throw new UnsupportedOperationException("u can't instantiate me...");
        return instance;
    }

    public static void init(Application context) {
        // Double-checked locking on the volatile field creates the instance once, even if init
        // runs on several threads.
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null)
                    instance = new AudioPlayer(context);
            }
        }
    }

    public void play(String path, IPlayerCallback callback) {
        // Stopping every player first keeps a previous clip from overlapping the new one.
        stop();
        // A null callback leaves the callbacks installed by an earlier call in place.
        if (callback != null) {
            // 回调传递给三个播放器
            aacPlayer.setCallback(callback);
            mp3Player.callback(callback);
            pcmPlayer.callback(callback);
        }
        try {
            // Matches substrings anywhere in the path, not the extension. ".mp3" is tested before
            // ".pcm", and local MP3 and PCM are read as whole files. Remote MP3 and everything else
            // go to the AAC player.
            if (path.contains(".mp3") && !path.contains("http")){
                // The player is reset before the whole file is written to it as one AudioData
                // block.
                mp3Player.stopPlay();
                mp3Player.cleanPlay();
                mp3Player.startPlay();
                byte[] audio = FileUtils.fileToBytes(path);
                AudioData audioData = new AudioData(0, audio);
                mp3Player.writeAudio(audioData);
            }else if (path.contains(".pcm")){
                byte[] audio = FileUtils.fileToBytes(path);
                pcmPlayer.stopPlay();
                pcmPlayer.cleanPlay();
                pcmPlayer.startPlay();
                AudioData audioData = new AudioData(0, audio);
                pcmPlayer.writeAudio(audioData);
            }else {
                if (aacPlayer.isPlaying())
                    aacPlayer.stopPlay();

                // Paths containing "http" are streamed by URI, using the application instance as
                // context; other paths are played as local files.
                if (path.contains("http")) {
                    Uri uri = Uri.parse(path);
                    aacPlayer.playByUri(EducateApp.getInstance(), 0, uri);
                } else
                    aacPlayer.playByFile(0, path);
            }
        } catch (Exception e) {
            // Errors such as an unreadable file are only printed, and play returns normally.
            e.printStackTrace();
        }
    }

    public void stop() {
        aacPlayer.stopPlay();
        // Clearing the AAC playing flag keeps the isPlaying check in play in step with this stop.
        aacPlayer.setPlaying(false);
        mp3Player.cleanPlay();
        mp3Player.stopPlay();
        pcmPlayer.cleanPlay();
        pcmPlayer.stopPlay();
    }

    public void release() {
        // Destroys the MP3 and PCM players but only stops the AAC player.
        aacPlayer.stopPlay();
        mp3Player.destroy();
        pcmPlayer.destroy();
    }
}
