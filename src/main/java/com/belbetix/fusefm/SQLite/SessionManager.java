package com.belbetix.fusefm.SQLite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login session, kept in the same "Login" preferences as the user's id: logged in while a user id is stored.
 */
public class SessionManager {

    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return !preferences.getString("user_id", "").equals("");
    }
}
