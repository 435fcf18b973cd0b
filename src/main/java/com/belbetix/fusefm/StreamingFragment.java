/*
 * Plays the live stream from the URL stored in the preferences through the MediaPlayer held on
 * MainActivity, so playback goes on after this fragment's view is gone. Play creates and prepares
 * a player only when none exists. Stop releases it and clears the field, so a later Play starts a
 * new one.
 */
package com.belbetix.fusefm;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.Utils.URLs;

import java.io.IOException;

/**
 * The live stream (prefs url). It plays in MainActivity's player, so it goes on while other sections are open,
 * until Stop.
 */
public class StreamingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_streaming, container, false);
        final MainActivity main = MainActivity.getInstance();
        // resolve puts a URL that starts with "/" under the server's base URL.
        final String url = URLs.resolve(getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("url", ""));
        v.findViewById(R.id.btn_play).setOnClickListener(view -> {
            // The null check keeps a second tap from starting a second stream next to the first.
            if (main.mediaPlayer == null) {
                main.mediaPlayer = new MediaPlayer();
                try {
                    main.mediaPlayer.setDataSource(url);
                    // prepareAsync prepares off the main thread, and playback starts from the
                    // prepared callback.
                    main.mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                    main.mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    // After a bad data source the player stays non-null, so Play does nothing more
                    // until Stop releases it.
                    Toast.makeText(main, String.valueOf(e), Toast.LENGTH_LONG).show();
                }
            }
        });
        v.findViewById(R.id.btn_stop).setOnClickListener(view -> {
            if (main.mediaPlayer != null) {
                main.mediaPlayer.release();
                // Clearing the field lets the next Play build a new player, because a released
                // MediaPlayer can't be used again.
                main.mediaPlayer = null;
            }
        });
        return v;
    }
}
