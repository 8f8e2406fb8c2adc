package com.galvozo.berlin;

import android.os.AsyncTask;
import android.widget.TextView;

import com.galvozo.berlin_demo.R;

/**
 * Shows the ongoing game's status in the start screen's message view: the turns used and the
 * battle summary that Main read into AppState. With no turn used it shows nothing.
 */
public class GameResumeTask extends AsyncTask<Main, Void, String> {

    private Main main;

    @Override
    protected String doInBackground (Main... mains) {
        // Kept for onPostExecute, which runs on the main thread after this method.
        main = mains[0];
        int turnsUsed = main.loadTurnsUsed();
        // With no turn used the text is empty, which also clears an earlier status.
        if (turnsUsed < 1)
            return "";
        return "ONGOING GAME\nTurns used: " + turnsUsed + "\n" + AppState.lastResourceName + ": "
                + AppState.resourceCount + " / " + AppState.resourceTotal;
    }

    @Override
    protected void onPostExecute (String status) {
        // The view is touched only here, on the main thread, never in doInBackground.
        TextView messageView = main.findViewById(R.id.main_msg);
        messageView.setText(status);
    }
}
