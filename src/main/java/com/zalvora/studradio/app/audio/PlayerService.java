/*
 * Runs one MediaPlayer for the URL held in the static MainActivity.streamUrl, and is driven only
 * by start commands. onStartCommand sends each command to play() or stop(). play() calls stop()
 * first, so at most one player exists and a repeated play starts over. stop() is the one place
 * that releases the player and gives up audio focus; the stop command, a failed data source and
 * onDestroy all go through it. On focus loss the service only sends a broadcast and keeps the
 * player running until a stop command arrives.
 */
package com.zalvora.studradio.app.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.zalvora.studradio.app.R;
import com.zalvora.studradio.app.activity.MainActivity;

import java.io.IOException;

import web.JavaScriptBridge;

/**
 * Plays MainActivity.streamUrl on ACTION_PLAY and stops on ACTION_STOP, both given as EXTRA_ACTION.
 * Holds audio focus while playing and reports its loss with ACTION_LOST_AUDIO_FOCUS.
 */
public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;

    /**
     * Non-null from play() creating it until the next stop(); it stays null when play() returns
     * early.
     */
    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives a null action, which matches neither branch, so
        // the command does nothing.
        String action = intent == null ? null : intent.getStringExtra(getString(R.string.EXTRA_ACTION));
        if (getString(R.string.ACTION_PLAY).equals(action)) {
            play();
        } else if (getString(R.string.ACTION_STOP).equals(action)) {
            stop();
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new command is sent.
        return START_NOT_STICKY;
    }

    private void play() {
        // Releasing any earlier player and focus first means two plays in a row still leave a
        // single player.
        stop();
        // The page may ask to play before it has set a stream URL: nothing plays then.
        if (MainActivity.streamUrl == null || audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(MainActivity.streamUrl);
        } catch (IOException e) {
            e.printStackTrace();
            // Releases the player whose data source failed and hands back the focus that was just
            // granted.
            stop();
            return;
        }
        // start() runs only after the asynchronous preparation finishes, and prepareAsync keeps
        // the stream fetch off the calling thread.
        player.setOnPreparedListener(MediaPlayer::start);
        player.prepareAsync();
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Runs even when no player exists, for example after play() returned early or on a second
        // stop.
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Both permanent and transient loss are reported; AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and
        // gains are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // The activity handles this broadcast; MainActivityTest expects it to answer with an
            // ACTION_STOP command.
            JavaScriptBridge.sendPlaybackAction(this, R.string.ACTION_LOST_AUDIO_FOCUS, null);
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
