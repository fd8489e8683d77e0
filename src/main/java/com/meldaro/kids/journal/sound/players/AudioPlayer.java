package com.meldaro.kids.journal.sound.players;

import android.content.Context;
import android.media.MediaPlayer;

import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.kids.journal.utils.L;
import com.meldaro.kids.journal.viewer.JournalActivity;

import java.io.File;
import java.io.IOException;

/**
 * Plays sounds of the open journal. MediaPlayer needs a file, so each sound is copied out of the
 * archive first and the copy is removed when it has played.
 */
public class AudioPlayer {
    private static final String TEMP_FILE = "temp_audio";
    private static AudioPlayer instance;

    /**
     * The context is not kept. The first call creates the one shared player object, and later
     * calls return it.
     */
    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void playSound(String sound) {
        // Copies the sound entry out of the open journal's "idata.dat" archive, found through
        // JournalActivity.projectId.
        File file = FileUtils.copyStreamToTempFile(sound, FileUtils.getSdCardPath("idata.dat", JournalActivity.projectId), TEMP_FILE);
        MediaPlayer player = new MediaPlayer();
        // The player is released and the temporary copy removed only after playback ends. If
        // prepare or start fails, the catch releases the player instead.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                FileUtils.removeTempAudioFile(TEMP_FILE);
            }
        });
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            player.start();
        } catch (IOException e) {
            L.e("Cannot play " + sound, e);
            player.release();
        }
    }
}
