/*
 * Robolectric tests of the settings round trip. Values are set on SettingsStore's static fields
 * and written through saveSettings. They are then read back either by Main's start or by
 * loadSettings, after freshStart has cleared AppState. The fields are static and the test process
 * is shared, so restoreDefaults puts every tested setting back after each test. Some tests also
 * call it midway, so that a value checked afterwards can only have come from the file. The
 * settings screen is driven through Main's logo, its list and its dialog in enterSetting.
 */
package com.galvozo.berlin;

import static com.galvozo.berlin.MainTest.freshStart;
import static com.galvozo.berlin.MainTest.lastStarted;
import static com.galvozo.berlin.MainTest.startMain;
import static com.galvozo.berlin.MainTest.text;
import static com.galvozo.berlin.MainTest.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galvozo.berlin_demo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

/** Settings loaded and saved at start, the settings screen, and the game status at start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SettingsStore settingsStore = new SettingsStore();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        freshStart();
    }

    /** Static settings outlive a test here, as they do not in a new process of the app. */
    @After
    public void restoreDefaults() {
        // These are the values the tests treat as defaults, and the checks below compare against
        // them.
        SettingsStore.volumeLevel = 5;
        SettingsStore.brightness = 80;
        SettingsStore.marginTop = 1;
        SettingsStore.headerHeight = 900;
        SettingsStore.statusVisible = 1;
        SettingsStore.tocVisible = 1;
    }

    /** Writes settings.txt from the values now set, then starts over as a new process. */
    private void saveAndRestart(int firstValue) {
        // fixCount is set to 1 because saveSettings writes only while it is positive.
        AppState.fixCount = 1;
        settingsStore.saveSettings(context, firstValue);
        // freshStart clears loaded, so the next loadSettings reads the file just written.
        freshStart();
    }

    @Test
    public void startCorrectsOutOfRangeSettingsAndWritesThemBack() {
        // The test expects 42 to be out of range and reset to 5 at start, while 60 is kept.
        SettingsStore.volumeLevel = 42;
        SettingsStore.brightness = 60;
        // 143 is written as the value that loadSettings returns, and is expected in
        // AppState.cachedValue after start.
        saveAndRestart(143);

        startMain();
        assertEquals(5, SettingsStore.volumeLevel);
        assertEquals(60, SettingsStore.brightness);
        assertEquals(143, AppState.cachedValue);

        // The corrected value is in the file: the next load finds nothing to correct.
        freshStart();
        // fixCount stays 0 after this load, which shows nothing needed correcting: the start
        // already wrote 5 back to the file.
        settingsStore.loadSettings(context);
        assertEquals(5, SettingsStore.volumeLevel);
        assertEquals(0, AppState.fixCount);
    }

    @Test
    public void nothingIsWrittenWhileEverySettingIsItsDefault() {
        // Entering the value a setting already has still counts as a change and calls
        // saveSettings, yet the test expects no file while every setting is at its default.
        assertEquals("statusVisible: 1", enterSetting("statusVisible", "1"));
        assertFalse(context.getFileStreamPath("settings.txt").exists());
    }

    @Test
    public void savedSettingsComeBackOnTheNextLoad() throws IOException {
        SettingsStore.marginTop = 2;
        SettingsStore.headerHeight = 700;
        SettingsStore.statusVisible = 0;
        SettingsStore.tocVisible = 0;
        saveAndRestart(150);
        // The defaults go back into the fields, so the values checked below can only have come
        // from the file.
        restoreDefaults();

        assertEquals(150, settingsStore.loadSettings(context));
        assertEquals(2, SettingsStore.marginTop);
        assertEquals(700, SettingsStore.headerHeight);
        assertEquals(0, SettingsStore.statusVisible);
        assertEquals(0, SettingsStore.tocVisible);
        assertEquals(0, AppState.fixCount);

        // A file cut short keeps the values read before the cut, and the start goes on.
        freshStart();
        // A record that stops after three fields: the test expects the second field as the cached
        // value and the third in marginTop, and Main still starts.
        writeFile("settings.txt", "1000|150|3|");
        startMain();
        assertEquals(3, SettingsStore.marginTop);
        assertEquals(150, AppState.cachedValue);
    }

    @Test
    public void gameStatusIsShownAtStartAndAfterTheGame() throws IOException {
        // Without TUC.txt the message is empty, as it is when no turn has been used.
        assertEquals("", text(startMain(), R.id.main_msg));

        writeFile("TUC.txt", "5|\n");
        // With these values the message is expected to read "Fuel: 7 / 20".
        writeFile("battlexy.txt", "2570|7|20|Fuel|\n");
        Main main = startMain();
        assertEquals("ONGOING GAME\nTurns used: 5\nFuel: 7 / 20", text(main, R.id.main_msg));

        writeFile("TUC.txt", "6|\n");
        // Play opens Game; the focus change then plays the return to Main with six turns now in
        // TUC.txt.
        main.findViewById(R.id.main_play).performClick();
        main.onWindowFocusChanged(true);
        // Idling the main looper lets anything Main posted on its return run before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ONGOING GAME\nTurns used: 6\nFuel: 7 / 20", text(main, R.id.main_msg));
    }

    /** Opens the settings screen from Main's logo, enters a value for one setting, returns its line. */
    private Object enterSetting(String name, String entry) {
        Main main = startMain();
        // Main's logo opens SettingsView2, which is then built from the intent Main started.
        main.findViewById(R.id.main_logo).performClick();
        SettingsView2 settingsView = Robolectric.buildActivity(SettingsView2.class, lastStarted(main)).setup().get();
        ListView settingsList = settingsView.findViewById(R.id.settings_list);
        int position = 0;
        // Steps through the rows until one starts with the setting's name and a colon, so the test
        // does not depend on field order.
        while (!settingsList.getAdapter().getItem(position).toString().startsWith(name + ": "))
            position++;
        settingsList.performItemClick(null, position, 0);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(entry);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling makes sure the click's work is done before the row is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // The row is read after showSettings rebuilt the list, in the form name: value.
        return settingsList.getAdapter().getItem(position);
    }

    @Test
    public void settingsScreenSavesAChangeThatTheNextStartUses() throws IOException {
        assertEquals("statusVisible: 0", enterSetting("statusVisible", "0"));

        // The field is set back to 1, so the 0 seen after start must come from settings.txt.
        SettingsStore.statusVisible = 1;
        freshStart();
        writeFile("TUC.txt", "5|\n");
        Main main = startMain();
        assertEquals(0, SettingsStore.statusVisible);
        // The test expects the message to stay empty with statusVisible at 0, even with five turns
        // used.
        assertEquals("", text(main, R.id.main_msg));
    }

    @Test
    public void emptyEntryOnTheSettingsScreenChangesNothing() {
        // An empty entry fails to parse, so the row keeps 1 and no file is written.
        assertEquals("statusVisible: 1", enterSetting("statusVisible", ""));
        assertFalse(context.getFileStreamPath("settings.txt").exists());
    }
}
