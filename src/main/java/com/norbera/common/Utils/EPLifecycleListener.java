package com.norbera.common.Utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.norbera.common.App;

// Observes the whole process (ProcessLifecycleOwner): when the app leaves the screen the
// background manager takes over the alert and EPConnect updates at its slow rate.
public class EPLifecycleListener implements DefaultLifecycleObserver {

    private static final String TAG = "EPLifecycleListener";

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        LogUtil.d(TAG, "App moved to foreground");
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        LogUtil.d(TAG, "App moved to background");
        if (App.getManifest().isInitialized())
            App.data().getBackgroundMgr().run();
    }
}
