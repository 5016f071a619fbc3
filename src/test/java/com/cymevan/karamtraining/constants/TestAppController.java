package com.cymevan.karamtraining.constants;

import com.bumptech.glide.request.target.ViewTarget;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's AppController for tests (robolectric.properties). Robolectric keeps Glide's statics
 * between tests in one JVM, and Glide takes its tag id once per process, so the id the previous
 * test's start set is released before AppController sets it again.
 */
public class TestAppController extends AppController {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        super.onCreate();
    }
}
