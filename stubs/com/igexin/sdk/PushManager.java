/*
 * Stand-in for the Getui push client (com.igexin.sdk), which no registry serves. No push server is
 * reached: initialize gives this install a client id, the bound alias is kept and turnOnPush is
 * recorded, so the app's own push set-up runs.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private String alias;
    private boolean pushOn;
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("cid", null) == null) {
            prefs.edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        log("initialize cid=" + prefs.getString("cid", ""));
    }

    /** The client id, or null before initialize. */
    public String getClientid(Context context) {
        return prefs(context).getString("cid", null);
    }

    public boolean bindAlias(Context context, String alias) {
        if (getClientid(context) == null) {
            return false;
        }
        this.alias = alias;
        log("bindAlias " + alias);
        return true;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
        log("turnOnPush");
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    private void log(String s) {
        if (logger != null) {
            logger.log(s);
        }
    }
}
