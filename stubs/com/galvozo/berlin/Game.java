package com.galvozo.berlin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the game screen. The game itself (its map, units and AI) is not part of this
 * project and is not rebuilt here: this screen only shows one word, and Back returns to Main,
 * which then runs its return path (GameResumeTask and the username reload).
 */
public class Game extends Activity {

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView gameText = new TextView(this);
        gameText.setText("GAME");
        setContentView(gameText);
    }
}
