/*
 * Robolectric tests that drive the start screen Main through its start and its clicks, and check
 * its texts, the activities it starts and the files it writes. setUp calls freshStart before each
 * test. freshStart resets the AppState values that Main fills and makes AsyncTasks run on the
 * calling thread, so a background load has finished by the time setup() returns. Files are written
 * into the app's private storage with writeFile before startMain, because the tests expect Main to
 * read them while it starts. The static helpers are shared with SettingsTest.
 */
package com.galvozo.berlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvozo.berlin_demo.R;

import org.acra.ACRA;
import org.acra.util.ToastSender;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/** The start screen's jobs, each from Main's own start and buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        freshStart();
    }

    /** State as a new process of the app has it; background loads run at once. */
    static void freshStart() {
        // Running each AsyncTask inline makes the loads that Main starts finish before the next
        // assertion; without this, a test could read AppState before it is filled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clearing loaded makes the next loadSettings read the file again instead of returning the
        // cached value.
        AppState.loaded = false;
        AppState.fixCount = 0;
        AppState.resourceCount = 0;
        AppState.resourceTotal = 0;
        AppState.lastResourceName = "";
    }

    static void writeFile(String name, String text) throws IOException {
        // Mode 0 is Context.MODE_PRIVATE, so an existing file is overwritten, not appended to.
        OutputStreamWriter writer = new OutputStreamWriter(RuntimeEnvironment.getApplication().openFileOutput(name, 0));
        writer.write(text);
        writer.close();
    }

    static String readFirstLine(String name) throws IOException {
        FileInputStream stream = RuntimeEnvironment.getApplication().openFileInput(name);
        try {
            // Reads only the first line, which is where Username stores the name.
            return new BufferedReader(new InputStreamReader(stream)).readLine();
        } finally {
            stream.close();
        }
    }

    static Main startMain() {
        // setup() runs create, start, resume and makes the activity visible, so Main's start work
        // and its inline tasks are done when this returns.
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity that Main started last. */
    static Intent lastStarted(Main main) {
        // Each call removes the intent it returns, so repeated calls step through the started
        // activities and give null once none are left.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void startShowsVersionLabelSeriesAndDemoNotice() throws IOException {
        Main main = startMain();
        // With no username.txt the label shows NoName and ends with the tap hint.
        assertTrue(text(main, R.id.main_version).startsWith("v4.4.4.0    @NoName"));
        assertTrue(text(main, R.id.main_version).endsWith("(tap to change)"));
        assertTrue(text(main, R.id.main_conflict_series).startsWith("This campaign is part of"));
        assertTrue(text(main, R.id.main_headline).contains("B E R L I N"));
        // Main starts the demo notice by itself at start, before any click.
        Intent notice = lastStarted(main);
        assertEquals(Anyview.class.getName(), notice.getComponent().getClassName());
        assertTrue(notice.getStringExtra("iiString").startsWith("FREE TURN-LIMITED DEMO VERSION"));

        // A new Main rereads the file; with a name saved, the hint is gone and the padding before
        // the at sign is wider.
        writeFile("username.txt", "Zhukov\n");
        assertEquals("v4.4.4.0           @Zhukov", text(startMain(), R.id.main_version));

        // An empty username.txt leaves no name, which gets the hint.
        writeFile("username.txt", "");
        assertEquals("v4.4.4.0    @   (tap to change)", text(startMain(), R.id.main_version));
    }

    @Test
    public void battleSaveFillsAppStateInBothLayouts() throws IOException {
        // The test expects Main to take the count, total and name from this longer record; the
        // shorter record below holds them at other places.
        writeFile("battlexy.txt", "1002|1|2|3|4|7|5|20|1|2|3|4|5|6|7|8|9|10|11|12|13|Seelow|99|\n");
        startMain();
        assertEquals(7, AppState.resourceCount);
        assertEquals(20, AppState.resourceTotal);
        assertEquals("Seelow", AppState.lastResourceName);

        // Empty fields are read as 0.
        writeFile("battlexy.txt", "2570||12|Oder|\n");
        startMain();
        assertEquals(0, AppState.resourceCount);
        assertEquals(12, AppState.resourceTotal);
        assertEquals("Oder", AppState.lastResourceName);
    }

    @Test
    public void moreThanEighteenTurnsSwitchTheSeriesText() throws IOException {
        // Eighteen turns used keep the campaign text and nineteen switch it, so the bound is a
        // strict greater-than on the first field of TUC.txt.
        writeFile("TUC.txt", "18|\n");
        assertTrue(text(startMain(), R.id.main_conflict_series).startsWith("This campaign"));
        writeFile("TUC.txt", "19|\n");
        assertTrue(text(startMain(), R.id.main_conflict_series).startsWith("Four latest games"));
    }

    @Test
    public void unfinishedLoadOpensTheWarning() throws IOException {
        // The file only has to exist; it is left empty.
        writeFile("loadgameinprogress.txt", "");
        Main main = startMain();
        // The first call takes the demo notice and the second takes the warning, so an unfinished
        // load adds a second started activity instead of replacing the notice.
        assertTrue(lastStarted(main).getStringExtra("iiString").startsWith("FREE TURN-LIMITED DEMO"));
        assertTrue(lastStarted(main).getStringExtra("iiString").startsWith("WARNING"));
    }

    @Test
    public void applicationIsMyAcraWithAcrasCrashHandler() {
        // The manifest's Application must be MyACRA, and its start must install ACRA's reporter as
        // the default handler for uncaught exceptions.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyACRA);
        assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
        // Shows the configured crash toast text without any crash, to check that the text resource
        // is set.
        ToastSender.sendToast(RuntimeEnvironment.getApplication(), ACRA.getConfig().resToastText(), Toast.LENGTH_LONG);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry"));
    }

    @Test
    public void recentChangesOpenTheChangeLog() {
        Main main = startMain();
        main.findViewById(R.id.main_recentchanges).performClick();
        Intent info = lastStarted(main);
        assertEquals(Anyview.class.getName(), info.getComponent().getClassName());

        // Anyview is built from the very intent Main sent, so the extra it reads is the one Main
        // put in.
        Anyview anyview = Robolectric.buildActivity(Anyview.class, info).setup().get();
        TextView infoText = anyview.findViewById(R.id.anyview_text);
        assertTrue(infoText.getText().toString().startsWith("CHANGE LOG  &  CAMPAIGN NOTES"));
        // A tap on the text finishes the screen.
        infoText.performClick();
        assertTrue(anyview.isFinishing());
    }

    @Test
    public void playOpensGameOrTheUsernameScreen() throws IOException {
        writeFile("username.txt", "Ab\n");
        Main main = startMain();
        // A two-character name is long enough, so Play goes straight to Game.
        main.findViewById(R.id.main_play).performClick();
        assertEquals(Game.class.getName(), lastStarted(main).getComponent().getClassName());

        // A one-character name is too short, so Play opens Username instead and passes the current
        // name in the iUN extra.
        writeFile("username.txt", "A\n");
        main = startMain();
        main.findViewById(R.id.main_play).performClick();
        Intent username = lastStarted(main);
        assertEquals(Username.class.getName(), username.getComponent().getClassName());
        assertEquals("A", username.getStringExtra("iUN"));
    }

    @Test
    public void developerImageSendsFeedbackOrShowsTheNoEmailNotice() {
        Main main = startMain();
        main.findViewById(R.id.main_developer).performClick();
        Intent email = lastStarted(main);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("feedback@wargames.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body is expected to end with the version written without dots.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("v4440"));

        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // that nothing resolves, as on a device with no app to handle them. Main then starts an
        // info screen whose text begins with EMAIL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.main_developer).performClick();
        assertTrue(lastStarted(main).getStringExtra("iiString").startsWith("EMAIL"));
    }

    @Test
    public void hofOpensTheHallOfFameOrNothingWithoutBrowser() {
        Main main = startMain();
        main.findViewById(R.id.main_hof_button).performClick();
        Intent hof = lastStarted(main);
        assertEquals(Intent.ACTION_VIEW, hof.getAction());
        assertEquals("https://www.wargames.example/HOF/hof.php?GI=GAME_ID_PLACEHOLDER", hof.getDataString());

        lastStarted(main); // the demo notice
        // With no app to open the link, Main starts nothing, so once the notice has been taken the
        // queue is empty.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.main_hof_button).performClick();
        assertNull(lastStarted(main));
    }

    @Test
    public void guideOpensTheGuideMenuWhoseFaqOpensItsLink() {
        Main main = startMain();
        main.findViewById(R.id.main_guide_button).performClick();
        Intent guide = lastStarted(main);
        assertEquals(Guidemenu.class.getName(), guide.getComponent().getClassName());

        // Guidemenu is built from Main's intent so that its FAQ button can be clicked.
        Guidemenu guidemenu = Robolectric.buildActivity(Guidemenu.class, guide).setup().get();
        guidemenu.findViewById(R.id.guidemenu_faq).performClick();
        Intent faq = shadowOf(guidemenu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://www.wargames.example/FAQ/faq.php", faq.getDataString());
    }

    static Username openUsernameScreen(Main main) {
        // A tap on the version label opens Username.
        main.findViewById(R.id.main_version).performClick();
        Intent intent = lastStarted(main);
        return Robolectric.buildActivity(Username.class, intent).setup().get();
    }

    @Test
    public void usernameScreenSavesTheNameThatMainThenShows() throws IOException {
        Main main = startMain();
        Username username = openUsernameScreen(main);
        EditText nameField = username.findViewById(R.id.username_name);
        // With no name saved, Main fills the field with the current name, NoName.
        assertTrue(nameField.getText().toString().startsWith("NoName"));

        nameField.setText("Konev");
        username.findViewById(R.id.username_save).performClick();
        assertEquals("Konev", readFirstLine("username.txt"));
        assertTrue(username.isFinishing());

        // The focus change plays the return to Main, which then rereads username.txt.
        main.onWindowFocusChanged(true);
        assertEquals("v4.4.4.0           @Konev", text(main, R.id.main_version));
    }

    @Test
    public void usernameScreenKeepsANameShorterThanTwo() {
        Username username = openUsernameScreen(startMain());
        EditText nameField = username.findViewById(R.id.username_name);
        // The empty name and the one-character name are both refused: no file is written and the
        // screen stays open.
        for (String shortName : new String[] { "", "A" }) {
            nameField.setText(shortName);
            username.findViewById(R.id.username_save).performClick();
            assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("username.txt").exists());
            assertFalse(username.isFinishing());
        }
        // Only the latest toast can be read, and both clicks show this same text.
        assertEquals("The name needs at least two characters.", ShadowToast.getTextOfLatestToast());
    }
}
