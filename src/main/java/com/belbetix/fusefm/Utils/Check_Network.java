/*
 * Shows a no-network screen that opens MainActivity and closes itself once ConnectionDetector
 * reports a connection. The same check runs in onCreate and again in onResume. Returning from the
 * wireless settings opened by the button therefore re-tests the connection. Without a connection,
 * each check shows a short toast, so a first launch offline shows it twice.
 */
package com.belbetix.fusefm.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.R;

public class Check_Network extends AppCompatActivity {
    ConnectionDetector cd;
   Button btn_setting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check__network);

       // Must be assigned here, because onResume runs after onCreate and calls cd without a null
       // check.
       cd = new ConnectionDetector(this);
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, R.string.network_connection_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            Intent mainActivity = new Intent(this, MainActivity.class);
            startActivity(mainActivity);
            // Finishing removes this screen, so Back from MainActivity does not return to it.
            // Finishing inside onCreate also skips onResume, so the check is not repeated.
            finish();
        }
        btn_setting = findViewById(R.id.btn_setting);
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system wireless settings while this activity stays in the back stack,
                // so onResume runs again when the user comes back.
                Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(i);
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, R.string.network_connection_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            Intent mainActivity = new Intent(this, MainActivity.class);
            startActivity(mainActivity);
            finish();
        }
    }
}
