package com.galvozo.berlin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.galvozo.berlin_demo.R;

/**
 * Guide menu: its FAQ button opens the FAQ page of the game's site.
 */
public class Guidemenu extends Activity implements OnClickListener {

    private Button faqButton;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidemenu);

        faqButton = findViewById(R.id.guidemenu_faq);
        // The activity handles the clicks itself; onClick tells the buttons apart by id.
        faqButton.setOnClickListener(this);
    }

    @Override
    public void onClick (View v) {
        if (v.getId() == R.id.guidemenu_faq) {
            // Ignored when no app can open the link, as in Main for HOF.
            try {
                // ACTION_VIEW on an https link lets the system pick a browser; with none
                // installed, startActivity throws ActivityNotFoundException.
                Intent faq = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wargames.example/FAQ/faq.php"));
                startActivity(faq);
            } catch (ActivityNotFoundException e) { }
        }
    }
}
