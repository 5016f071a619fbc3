/*
 * Installs MultiDex when the base context attaches, then in onCreate stores itself for getInstance
 * and sets the view tag id Glide's ViewTarget uses.
 */
package com.cymevan.karamtraining.constants;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.request.target.ViewTarget;
import com.cymevan.karamtraining.R;

public class AppController extends Application {

    private static AppController instance;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ViewTarget.setTagId(R.id.glide_tag);
    }

}
