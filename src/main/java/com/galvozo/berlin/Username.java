package com.galvozo.berlin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galvozo.berlin_demo.R;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Username screen: starts with the "iUN" extra and saves the name as the first line of
 * username.txt, which Main rereads when it has focus again.
 */
public class Username extends Activity implements OnClickListener {

    private EditText nameField;
    private Button saveButton;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.username);

        nameField = findViewById(R.id.username_name);
        // Prefilled with the name Main passed; without the extra the field starts empty.
        nameField.setText(getIntent().getStringExtra("iUN"));

        saveButton = findViewById(R.id.username_save);
        saveButton.setOnClickListener(this);
    }

    /**
     * A name needs at least two characters, as Main.startGame requires; a shorter one is not saved
     * and the screen stays.
     */
    @Override
    public void onClick (View v) {
        String name = nameField.getText().toString();
        // length() > 1 means two characters or more; spaces count.
        if (name.length() > 1) {
            saveUsername(name);
            // The file is written before finishing, so Main's reload on regaining focus reads the
            // new name.
            finish();
        } else
            Toast.makeText(this, "The name needs at least two characters.", Toast.LENGTH_SHORT).show();
    }

    private void saveUsername (String name) {
        OutputStreamWriter writer = null;
        try {
            // MODE_PRIVATE replaces the whole file, so only the new name is left in it.
            writer = new OutputStreamWriter(openFileOutput("username.txt", Context.MODE_PRIVATE));
            // The newline ends the first line, which is the line read as the name.
            writer.write(name + "\n");
        } catch (IOException e) {
        } finally {
            // writer stays null when openFileOutput throws. Write and close errors are ignored,
            // and the screen still closes.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
