package com.galvozo.berlin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galvozo.berlin_demo.R;

/**
 * Info screen: shows the text of the "iiString" extra in a view that scrolls. A tap on the text,
 * or Back, closes it.
 */
public class Anyview extends Activity implements OnClickListener {

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anyview);

        TextView infoText = findViewById(R.id.anyview_text);
        // Without the extra, getStringExtra returns null and the view shows no text.
        infoText.setText(getIntent().getStringExtra("iiString"));
        infoText.setOnClickListener(this);
    }

    @Override
    public void onClick (View v) {
        // Closes only this screen; the activity that started it comes back.
        finish();
    }
}
