/*
 * Builds the settings list by reflection. onCreate loads the settings through SettingsStore,
 * collects its static int fields in the order getDeclaredFields returns them, and shows one "name:
 * value" row for each field. A tap opens a dialog whose OK button hands the typed text to
 * changeSetting. changeSetting writes the field, raises AppState.fixCount, saves with the cached
 * value and redraws the list. A row's position in the list is also its index in settingFields, so
 * the two must keep the same order.
 */
package com.galvozo.berlin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.galvozo.berlin_demo.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen: lists every setting of SettingsStore (its public static int fields) with its
 * current value. Tapping one asks for a new whole number, which is counted as a change and saved.
 * Range checks are left to loadSettings at the next start.
 */
public class SettingsView2 extends Activity implements OnItemClickListener {

    private final SettingsStore settingsStore = new SettingsStore();
    /**
     * Holds the fields in the same order as the adapter's rows, so a clicked position indexes
     * straight into this list.
     */
    private final List<Field> settingFields = new ArrayList<Field>();
    private ArrayAdapter<String> settingsAdapter;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingsview2);

        // Loads first so the fields hold the stored values before they are listed. If the settings
        // were already loaded, this returns the cached value unchanged, and that value is passed
        // to every later save.
        AppState.cachedValue = settingsStore.loadSettings(this);
        for (Field field : SettingsStore.class.getDeclaredFields()) {
            // Only static int fields count as settings; instance fields and static fields of other
            // types are left off the list.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class)
                settingFields.add(field);
        }

        settingsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        showSettings();
        ListView settingsList = findViewById(R.id.settings_list);
        settingsList.setAdapter(settingsAdapter);
        settingsList.setOnItemClickListener(this);
    }

    /**
     * Rebuilds every row from the current field values, which is why changeSetting calls it again
     * after each change.
     */
    private void showSettings () {
        settingsAdapter.clear();
        for (Field field : settingFields)
            settingsAdapter.add(field.getName() + ": " + readSetting(field));
    }

    private int readSetting (Field field) {
        try {
            // A null target works here because the list holds only static fields.
            return field.getInt(null);
        } catch (IllegalAccessException e) {
            // Rethrown unchecked so that readSetting can be used inside expressions such as the
            // row text and the hint.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        final Field field = settingFields.get(position);
        final EditText valueField = new EditText(this);
        // Signed number input lets a negative value be typed; the text is still parsed in
        // changeSetting.
        valueField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // The current value is shown only as a hint, so the field starts empty. Pressing OK
        // without typing gives an empty entry, which changes nothing.
        valueField.setHint(String.valueOf(readSetting(field)));

        new AlertDialog.Builder(this)
                .setTitle(field.getName())
                .setView(valueField)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int which) {
                        // Reads the text at the moment OK is pressed. Cancel has no listener and
                        // leaves the setting alone.
                        changeSetting(field, valueField.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * An empty entry, or one that is no whole number, changes nothing.
     */
    private void changeSetting (Field field, String entry) {
        int value;
        try {
            // For example, "-3" gives -3, while "" or "1.5" throw here and return before any field
            // or file is touched.
            value = Integer.parseInt(entry);
        } catch (NumberFormatException e) {
            return;
        }
        try {
            field.setInt(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Counted before saving because saveSettings writes only while fixCount is positive.
        AppState.fixCount++;
        // Passes the value kept from loadSettings, so this save leaves that value as it was.
        settingsStore.saveSettings(this, AppState.cachedValue);
        showSettings();
    }
}
