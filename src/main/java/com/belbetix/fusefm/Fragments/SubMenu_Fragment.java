/*
 * Shows the submenu list saved as JSON in the "Login" preferences and passes each tap to
 * MainActivity. An item opens directly unless the item or its section needs a login. If a login is
 * needed and no one is logged in, the login flow opens. A logged-in user's stored access token
 * goes to MainActivity's server check, with a fresh time-based token.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.Modal.Food;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.SQLite.SessionManager;
import com.belbetix.fusefm.Utils.Adapter_SubMenu;
import com.belbetix.fusefm.Utils.URLs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The submenu of a section (prefs subMenuList). An item of a section or item that needs a login opens Log_in
 * when no one is logged in and is checked against the server's token when someone is.
 */
public class SubMenu_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_submenu, container, false);
        final SharedPreferences preferences = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Gson turns the stored JSON back into Food objects, and the TypeToken keeps the List's
        // element type.
        final List<Food> submenuList = new Gson().fromJson(preferences.getString("subMenuList", ""),
                new TypeToken<List<Food>>() {
                }.getType());
        final MainActivity main = MainActivity.getInstance();
        // The header is written onto MainActivity's field, so whoever creates this fragment must
        // pass a submenu_header argument.
        main.header = getArguments().getString("submenu_header");
        ListView listView = v.findViewById(R.id.submenu_list);
        listView.setAdapter(new Adapter_SubMenu(getActivity(), submenuList));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Food model = submenuList.get(position);
            // A login is needed when the item's login_required or the section's login_required
            // pref equals 1. For example, an item with 0 in a section with 1 still takes one of
            // the login branches.
            if (model.getLogin_required() != 1 && preferences.getInt("login_required", 0) != 1) {
                main.showSubmenu(model);
            } else if (!new SessionManager(getActivity()).isLoggedIn()) {
                main.openLoginSubmenu(model);
            } else {
                // Sends both the user's stored access token and a newly encrypted timestamp token;
                // opening the item is left to MainActivity's check.
                main.validateSubmenuAccessToken(model, preferences.getString("access_token", ""),
                        Encrypt_Decrypt.encrypt("SIGNIN_ENC|" + URLs.Timestamps(), URLs.KEY, URLs.IV));
            }
        });
        return v;
    }
}
