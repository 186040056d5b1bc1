/*
 * Gives the app's activities two helpers that read system services through the activity itself:
 * one hides the soft keyboard of the focused view, the other tells whether a network is connected.
 */
package com.valnoria.nebi.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base activity of the app's screens, with the action bar of the app's theme
 */
public class BaseActionBarActivity extends Activity {

    public void HideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean CheckInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network gives false, and so does one that exists but is not connected.
        return network != null && network.isConnected();
    }
}
