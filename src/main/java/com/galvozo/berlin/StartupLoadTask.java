package com.galvozo.berlin;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Loads and checks the settings in the background at start, then writes back the values that
 * loadSettings corrected.
 */
public class StartupLoadTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground (Context... contexts) {
        SettingsStore settingsStore = new SettingsStore();
        // loadSettings never sets cachedValue itself.
        AppState.cachedValue = settingsStore.loadSettings(contexts[0]);
        // Writes back at once; when loadSettings corrected nothing, fixCount stays 0 and nothing
        // is written.
        settingsStore.saveSettings(contexts[0], AppState.cachedValue);
        return null;
    }
}
