/*
 * Plays one audio URL passed in the intent, with the intent's title shown above it. The player is
 * prepared asynchronously and starts itself once ready. Until then the play/pause button stays
 * disabled, so it can't call start or pause on a player that isn't ready. onDestroy releases the
 * player.
 */
package com.belbetix.fusefm;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belbetix.fusefm.Utils.URLs;

import java.io.IOException;

/**
 * Plays a submenu's audio (extra url) as soon as it is ready; the button pauses and resumes it.
 */
public class SubMenu_Audio_Activity extends AppCompatActivity {
    /**
     * Created with the activity and released in onDestroy, so each screen owns exactly one player.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu_audio);
        setTitle(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_title)).setText(getTitle());
        final Button btn_play_pause = findViewById(R.id.btn_play_pause);
        btn_play_pause.setOnClickListener(view -> {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                btn_play_pause.setText(R.string.play);
            } else {
                mediaPlayer.start();
                btn_play_pause.setText(R.string.pause);
            }
        });
        // Disabled before preparing starts; the prepared callback turns it back on.
        btn_play_pause.setEnabled(false);
        try {
            // A URL that starts with "/" is resolved under the server's base URL.
            mediaPlayer.setDataSource(URLs.resolve(getIntent().getStringExtra("url")));
            mediaPlayer.setOnPreparedListener(player -> {
                btn_play_pause.setEnabled(true);
                player.start();
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Toast.makeText(this, String.valueOf(e), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing stops playback and frees the player's resources when the screen closes.
        mediaPlayer.release();
        super.onDestroy();
    }
}
