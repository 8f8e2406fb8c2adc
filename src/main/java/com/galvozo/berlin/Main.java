/*
 * Runs the game's fullscreen start menu: onCreate wires the views to onClick, reads the saved
 * battle line, username and turn count from private files, starts background tasks and shows info
 * screens. onClick switches on the view id to start the game, settings, username, guide or info
 * activities, a send-mail intent or a browser view. loadBattleSave writes into the static AppState
 * fields, and loadUsername fills the username field that updateVersionLabel shows. startGame sets
 * gameLaunchState to 1 so that onWindowFocusChanged, on the next focus gain, clears it and reruns
 * GameResumeTask. Each focus gain also rereads username.txt, so a name saved from the username
 * screen shows up on return.
 */
package com.galvozo.berlin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvozo.berlin_demo.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Main extends Activity implements OnClickListener  {
    
    private Button hofButton;
    private Button playButton;
    private Button guideButton;
    private Button recentChangesButton;
    private Button headlineButton;
    
    private TextView messageView;
    private TextView versionView;
    private TextView seriesView;
       
    private ImageView developerImage;
    private ImageView settingsButton;
    
    /**
     * Kept so onDestroy can cancel whichever task is still running; gameResumeTask is replaced
     * each time a new run starts.
     */
    private StartupLoadTask startupTask;
    private GameResumeTask gameResumeTask;

    /**
     * 1 means startGame has launched Game and the rerun of GameResumeTask on the next focus gain
     * is still pending; onWindowFocusChanged resets it to 0.
     */
    private int gameLaunchState = 0;
    
    /**
     * Default name is "NoName" plus the time seed divided by 100, so it holds at most seven
     * digits; updateVersionLabel adds the "(tap to change)" hint to any name containing "NoName".
     */
    private String username = "NoName" + (currentTimeSeed() / 100);

    /**
     * Used only in onCreate to test for the loadgameinprogress.txt marker file.
     */
    private FileHelper saveFileChecker = new FileHelper();
	   
    /**
     * Null or empty text opens nothing; otherwise Anyview gets the text under "iiString" and "0"
     * under "extraTime".
     */
    private void showInfoScreen (String text) {
    	if (text != null && text.length() > 0) {
	    	Intent intent = new Intent (this, Anyview.class);
	    	intent.putExtra("iiString", text);
	    	intent.putExtra("extraTime", "0");
	    	startActivity(intent);
    	}
    }
    
    private void updateVersionLabel () {
    	// Any username containing "NoName", including one the player typed, is treated as unset
    	// and gets the hint, as does no name at all (null, from an empty username.txt).
    	if (username == null || username.contains("NoName"))
    		versionView.setText("v4.4.4.0" + "    @" + (username == null ? "" : username) + "   (tap to change)");
    	else
    		versionView.setText("v4.4.4.0" + "           @" + username);
    }
    
    
    /**
     * A name of at least two characters is required; a null or one-character name opens the
     * username screen instead, prefilled with "username" when it is null.
     */
    private void startGame () {
        if (username != null && username.length() > 1) {
            // Set before startActivity so the focus regained on return from Game triggers the
            // GameResumeTask rerun.
            gameLaunchState = 1;
            Intent intent = new Intent (Main.this, Game.class);
            startActivity(intent);
        } else 
            openUsernameScreen (username == null ? "username" : username);
    }
    
    private int currentTimeSeed () { //converts System.currentTimeMillis(); into something that fits to integer
    	long tryseed;
    	tryseed = System.currentTimeMillis();
    	// Subtracts 1,000,000,000 until the value is at most 999,999,999, which always fits an
    	// int; for example 1,234,567,890,123 ms ends as 567,890,123 after 1,234 passes.
    	while (tryseed > 999999999)
    		tryseed -= 1000000000;
    	return (int)tryseed;
    }
    
    /**
     * Reads only the first line of battlexy.txt; a missing file throws FileNotFoundException, an
     * IOException, so AppState keeps its prior values.
     */
    private void loadBattleSave (){
        FileInputStream fis = null;
        try {
            fis = openFileInput("battlexy.txt");
            if (fis != null) {
                int fieldStart;
                String mapData = new BufferedReader(new InputStreamReader(fis), 40000).readLine();
                if (mapData != null) 
                {
                	mapData = mapData.replace("||", "|0|"); //empty fields are read as 0
                	//fields are separated by "|", the first field selects the layout of the rest
                	fieldStart = mapData.indexOf( "|", 0);
                	// Lines holding "<" or "½" match one of these two branches first, so they
                	// leave AppState untouched even if they also start with a number.
                	if (mapData.contains("<"))
                	{
                	}
                		else if (mapData.contains("½"))
                    {
                	}
                		else if (fieldStart > -1)
                	{
                		// Only layouts 1002 and 2570 are read; any other leading number leaves
                		// AppState as it was.
                		int saveVersion = Integer.parseInt(mapData.substring(0, fieldStart));
                	    if (saveVersion  == 1002)
                	    {
                	    	// Moves past the first separator to the start of field 2; the four
                	    	// nested searches then land on the start of field 6.
                	    	fieldStart++;
                	    	//skip four fields
                	    	fieldStart = mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", fieldStart) + 1) + 1) + 1) + 1;
                	    	
                	    	// With "1002|a|b|c|d|7|x|9|", field 6 gives resourceCount 7.
                	    	int fieldEnd = mapData.indexOf( "|", fieldStart);
                		    if (fieldEnd > 0)
                		    	AppState.resourceCount = Integer.parseInt(mapData.substring(fieldStart, fieldEnd));
                		    // From here on, fieldStart jumps from fieldEnd, so when the count
                		    // field had no closing separator the later indexOf calls start from 0.
                		    fieldEnd++;
                		    // Lands on the start of field 8, so the same example gives
                		    // resourceTotal 9.
                		    fieldStart = mapData.indexOf( "|", fieldEnd) + 1; //skip one field
                	    
                		    fieldEnd = mapData.indexOf( "|", fieldStart);
                		    if (fieldEnd > 0)
                		    	AppState.resourceTotal = Integer.parseInt(mapData.substring(fieldStart, fieldEnd));
                		    // Now at the start of field 9; thirteen separator hops below reach
                		    // field 22.
                		    fieldEnd++;
                		    
                		    //skip thirteen fields
                	    	fieldStart = mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", mapData.indexOf( "|", fieldEnd) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1;
                    		
                		    fieldEnd = mapData.indexOf( "|", fieldStart); 
                    	    if (fieldEnd > 0)
                    	    {
                    	    	// Field 22 is read only when a separator follows it, so a name in
                    	    	// the last field with no trailing "|" is not read.
                    	    	AppState.lastResourceName = mapData.substring(fieldStart, fieldEnd);
                    	    }
                	    }
                	    else if (saveVersion  == 2570)
                	    {
                	    	// In this layout count, total and name sit in fields 2, 3 and 4 back
                	    	// to back, e.g. "2570|12|40|abc|" gives 12, 40 and "abc".
                	    	fieldStart++;
                	    	
                    		int fieldEnd = mapData.indexOf( "|", fieldStart);
                    	    if (fieldEnd > 0)
                    	    {
                    	    	AppState.resourceCount = Integer.parseInt(mapData.substring(fieldStart, fieldEnd));
                    	    }
                		    fieldStart = fieldEnd + 1;
                		    
                    	    fieldEnd = mapData.indexOf( "|", fieldStart); 
                    	    if (fieldEnd > 0)
                    	    {
                    	    	AppState.resourceTotal = Integer.parseInt(mapData.substring(fieldStart, fieldEnd));
                    	    }
                		    fieldStart = fieldEnd + 1;
                    	    
                		    fieldEnd = mapData.indexOf( "|", fieldStart); 
                    	    if (fieldEnd > 0)
                    	    {
                    	    	AppState.lastResourceName = mapData.substring(fieldStart, fieldEnd);
                    	    }
                	    }
                	}
                    
                }
            }
        } catch (IOException e) 
        {
        } finally {
            // Closed in finally so the stream is released whether parsing finished, returned early
            // or threw.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * Takes only the first line; when the file is missing the exception is swallowed and username
     * keeps its previous value, the generated default on first start.
     */
    private void loadUsername (){
        FileInputStream fis = null;
        try {
            fis = openFileInput("username.txt");
            if (fis != null) {
                username = new BufferedReader(new InputStreamReader(fis), 4000).readLine();
            }
        } catch (IOException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Called after loadUsername in onCreate and onWindowFocusChanged, so the label shows the name
     * just read.
     */
    private void refreshVersionText () {  
        updateVersionLabel();
    }  
    
    /**
     * Sends a plain-text ACTION_SEND with no chooser; when no app can handle it, startActivity
     * throws ActivityNotFoundException and an info screen is shown instead.
     */
    private void sendFeedbackEmail () {
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{ "feedback@wargames.example" });
            email.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + "Battle of Berlin 1945");
            email.putExtra(Intent.EXTRA_TEXT, "Hi,\n\nWrite your comments here.\n\n\n\nThank you for taking the time to help to improve this strategy game series! If you're new to the series please consider taking a look at the FAQ and GUIDE, I receive hundreds of messages each day so there is a decent chance that most common topics have already been covered over the years." + "\n\n" + "v" + "4440");
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(email);
        } catch (ActivityNotFoundException e) {
        	showInfoScreen("EMAIL\n\n"
                    + "There are no email clients installed on your device.");
        }
    }
    
    private void openSettings ()
    {
        Intent intent = new Intent (Main.this, SettingsView2.class);
        startActivity(intent);
    }
    
    /**
     * Returns the number before the first "|" of TUC.txt's first line, e.g. "23|..." gives 23; a
     * missing file, an empty file, a line without "|" or one starting with "|" all give 0.
     */
    int loadTurnsUsed (){
    	int turnCounter = 0;
    	FileInputStream fis = null;
        try {
            fis = openFileInput("TUC.txt");
            if (fis != null) {
                String line = new BufferedReader(new InputStreamReader(fis), 99).readLine();
                if (line != null)
                {
                	int fieldEnd = line.indexOf( "|", 0);
                	if (fieldEnd > 0)
                	{
    	                turnCounter = Integer.parseInt(line.substring(0, fieldEnd));
                	}
                }
            }
        } catch (IOException e) {
        	
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return turnCounter;
    	
    }
    
    /**
     * Passes the name under "iUN"; the version label path can pass null here when username.txt was
     * empty.
     */
    void openUsernameScreen (String name){  
    	Intent intent = new Intent (Main.this, Username.class);
    	intent.putExtra("iUN", name);
    	startActivity(intent);
    	

    }
    
    @Override 
    public void onClick(View v) {
        // Branches run on the clicked view id; the headline, message and series views also have
        // this listener but match no branch, so their clicks do nothing.
        if (v.getId() == R.id.main_recentchanges) {
        	showInfoScreen ("CHANGE LOG  &  CAMPAIGN NOTES\n\n" + "v4." + "4.4\n+ War Status: Shows number of hexagons the player gained/lost during the previous turn\n+ Getting Extra MPs in quiet rear area unified more along the other campaigns (not so strict, one nearby enemy held hexagon won't block getting MPs)\n+ Fix: In long games some resource might appear on map (memory leak)\n+ HOF refresh\n\nv4." + "4.2\n+ Seelow Heights refinements\n+ Call-for-Support resource arrives via a request by a general from now on\n+ Setting: Rounded Display: If turned ON, the game tries to pad the status line text to prevent info being covered by the rounded corner\n+ Setting: Turn making a failsafe copy of the current ongoing game ON/OFF (turn OFF for decade old devices totally out of storage space)\n+ Fix: Movement arrows didn't scale correctly on some devices" + "\n\nv4." + "4\n+ Revamped movement arrow drawing mechanism\n+ Artillery can now use MPs to prepare for the barrage to make it more efficient\n+ Setting: Scattered Units marked with symbols instead of icons (various options)\n+ Setting: Alter how strongly hexagon grid is drawn on the map\n+ Setting: MAP button can either show full screen map with default city icons or VP is drawn over the city in a circle (covers units in city)\n+ Setting: Make support units to be at higher or lower initial selection priority when using NEXT button\n+ Setting: Turn AutoMove ON/OFF or alter its effective range (moving the selected unit multiple hexagons after one faraway tap) (UNIT SELECTION segment of Settings)\n+ Setting: Automove can focus the map into direction of travel (less need to move map around)\n+ Units that will get a combat bonus from the selected General marked with black-and-white edges instead of the previous solid color\n+ Rear area units with multiple MPs might not leave movement arrows to avoid filling the entire map with them\n+ Slightly bigger Status Line at the bottom of the screen (useful on tablets/horizontal-use)\n+ Only one Disband action (via long press of REL button) allowed per turn\n+ AI: Less excessive tactical-task-switching\n+ 40 UNDOs" + "\n\nv4." + "2.2\n+ Setting: General switched from ON/OFF to % chance of getting each general (options 0-100)\n+ If a unit covers a tactical route, narrow green line drawn over the unit to indicate the route (similar to blue line draw on units to indicate a river)\n+ Simplified Shield-styled city icons\n\nv4.2\n+ Added Soviet commanders (both new and ongoing game)\n+ General can request werewolf sabotage: few nearby enemy controlled hexagon change sides\n+ Setting: Draw 1921–1933 war ensign flag over empty spots on map over player controlled area (if any) (take II)\n+ AI: More comprehensive situation assessment before attacking over rivers\n+ Resorted items on generals' action-menu\n+ Stats include length of the front-line\n+ HOF cleared from the oldest scores\n+ Fix: Special Order not expiring\n+ Stats show total travel by ground combat units per turn\n" + "+ When MP or HP resource selected, eligible units will have yellow edges\n+ HOF cleared from the oldest scores" + "\n\n" + "CAMPAIGN NOTES\n\n" + "+ Victory Conditions: Hold on as long as possible. Or if you can manage to do the impossible: Stop the Soviet Red Army and seize their supply cities.\n\n+ Please note that the HOF (Hall of Fame) includes BOTH scores with victories (full VPs) and lose games (zero VP).\n\n+ Generals AKA HQs have actions like Disband, Breach, and Withdraw.\n\n" + "+ HQ can give up 6 MPs to give all the ground forces a free step west within a range of two hexagons.\n\n" + "+ Unit Cohesion: Each (nearby) lost battle decreases cohesion, and similarly victories increase it. Warnings appear if cohesion below 20 percent, unit scatters if cohesion is at zero. You can think of it as morale (but since abbreviation MO would be too confusing, cohesion (CO) is used instead).\n\n" + "+ Usually the aim of a campaign is to capture cities and gain Victory Points, or capture certain targets in certain order, but in Berlin 1945, you simply must hold the central of Berlin as long as possible.\n\n" + "" + "+ The civil flag of Berlin was chosen for the logo to keep the bear looking tolerable on smaller low resolution screen.\n\n" + "" + "+ This campaign is meant to be a one where Germans lack everything - especially movement - so if you had excess of something, let me know.\n\n" + "+ There is a special stacking limit in this campaign, due to the Berlin being such a central target.\n\n" + "+ Some slightly incorrect military-history terms (like Fort for minor dugouts) are used simply because they are short (map won't be flooded with long text tags) and these terms are known to even non-native English speakers.\n\n" + "+ For more generic answers about this strategy game series please check out FAQ (Frequently Asked Questions) from the Guide menu (FAQ opens up a website link, which includes a ton of answers and questions I have received over the years - like 100,000 characters worth).\n\n"
        			+ "Please keep the games updated! New versions add features, fix issues, optimize the game engine, balance out campaigns, and clear the Hall of Fame from the ancient scores reached under totally different settings and environments. We developers do not work hard to push out updates to annoy people. And since I actually know what I'm doing, my games are tiny, only 1 MB in size (that includes all graphics, etc.). In addition, it helps me a lot if we're all talking about the same version; it's not the best use of my time to react to remarks about a version that was out two years ago. Do yourself a favor and switch on Auto-update apps' from the settings of the Play Store app.\n\n"
        			+ "\nBUG REPORTS\n\nSince this strategy game series is supporting closer to 20,000 different Android devices and there are plenty of settings and countless different strategies to play this campaign, it is impossible for me to spend 99 years before every update playing through every single possible combination of style, event, tactic, setting, variation, and device to test them, so don't hesitate to send me a to-the-point email if you spot something that is off—just punch my face to send a message. ;-)" + "\n\n" + "Thank you for your support. :-)");
        }
        else if (v.getId() == R.id.main_play) {
        	// Goes through the username check in startGame, so PLAY may open the username screen
        	// instead of Game.
        	startGame();
        }
        else if (v.getId() == R.id.main_logo) {
            // main_logo is the settingsButton ImageView.
            openSettings();
        }
        else if (v.getId() == R.id.main_version) {
        	// Tapping the version label opens the username screen with the current name.
        	openUsernameScreen(this.username);
        }
        else if (v.getId() == R.id.main_developer) {
            sendFeedbackEmail();
        }
        else if (v.getId() == R.id.main_hof_button){
            // A device with no app for the web view intent just ignores the tap, since the
            // exception is caught and dropped.
            try {
                Intent hof = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wargames.example/HOF/hof.php?GI=GAME_ID_PLACEHOLDER"));
                startActivity(hof);
            } catch (ActivityNotFoundException e) { }
        	
        }
        else if (v.getId() == R.id.main_guide_button)
    	{
    			// No try around this start, since it targets an activity class by name rather than
    			// an outside handler.
    			Intent intent = new Intent(this, Guidemenu.class);
    			startActivity(intent);
    	}
    		
    } 
 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	        	
        // Window features have to be requested before any content is set, so these calls come
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        recentChangesButton = findViewById(R.id.main_recentchanges);
        recentChangesButton.setOnClickListener(this);
        
        playButton = findViewById(R.id.main_play);
        playButton.setOnClickListener(this);
        
        headlineButton = findViewById(R.id.main_headline);
        headlineButton.setOnClickListener(this);
        headlineButton.setText("BATTLE OF" 
        								+ "\nB E R L I N\n(1945)");
         
        hofButton = findViewById(R.id.main_hof_button);
        hofButton.setOnClickListener(this);

        guideButton = findViewById(R.id.main_guide_button);
        guideButton.setOnClickListener(this);

        messageView = findViewById(R.id.main_msg);
        messageView.setOnClickListener(this);
        messageView.setVerticalScrollBarEnabled(false);
        messageView.setHorizontalScrollBarEnabled(false);

        seriesView = findViewById(R.id.main_conflict_series);
        seriesView.setOnClickListener(this);
        
        developerImage = findViewById(R.id.main_developer);
        developerImage.setOnClickListener(this);
        
        settingsButton = findViewById(R.id.main_logo);
        settingsButton.setOnClickListener(this);
        
        // Both files are read before the version label is updated, so the label reflects the
        // stored name on first show.
        loadBattleSave();
        loadUsername();
        
        // versionView must be looked up before refreshVersionText below, which sets its text.
        versionView = findViewById(R.id.main_version);
        versionView.setOnClickListener(this);
       
        refreshVersionText();  //updates version label
        
        startupTask = new StartupLoadTask();
        // Both tasks receive this activity; onDestroy cancels them if they are still running.
        startupTask.execute(this);
        
        // GameResumeTask runs only when SettingsStore.statusVisible is positive, the same
        // condition used on return from Game.
        if (SettingsStore.statusVisible > 0)
        {
        	gameResumeTask = new GameResumeTask();
        	gameResumeTask.execute(this);
        }
        
        // The marker file's presence alone triggers the warning; its contents are not read here.
        if (saveFileChecker.fileExists(this, "loadgameinprogress.txt")) {
        	showInfoScreen("WARNING\n\nThere seems to have been an issue loading the saved game data.\n\nYou can try again by hitting the PLAY button, or you can change the username to 'forcenewgame' to bypass loading the current ongoing saved game and force the app to start a new game (the current ongoing saved game will be permanently lost). If you force a new game, remember to change the username back to normal or you'll just keep bypassing the saved game.\n\nIf there is a clear obvious issue with the app I will see the flood of crash report and roll out an fix within 24 hours. But if the issue only affects one device and the data is messed up for one reason of another (bad storage, apps running on the background stealing too much of the processing power at the crucial moment, etc), there really isn't much I can do.");
        }
               
        // 19 or more turns recorded in TUC.txt switches the series text to the list of latest
        // games.
        if (loadTurnsUsed() > 18)
        	seriesView.setText("Four latest games by Pat Sample" + '\n' + ":: Defending Spanish Republic 1936 ::" + '\n' + ":: Battle of Tinian 1944 ::" + '\n' + ":: Panzers to Baku 1942 ::" + '\n' + ":: The Union 1861 (American Civil War) ::");
        else
        	seriesView.setText("This campaign is part of the strategy game series developed by Pat Sample since 2011 :: For the wargamers by a wargamer :: wargames.example");       
        
        // Started after the possible warning, so this demo notice opens on top of it every time
        // the menu is created.
        showInfoScreen("FREE TURN-LIMITED DEMO VERSION\n\nThis is a free turn-limited no-ads no-tracking no-in-app-purchases demo version of the game BATTLE OF BERLIN 1945 by Pat Sample.\n\nThe full game, that is a separate app, can be purchased in most countries via either the Google Play Store or the Amazon App Store. The easiest way to relocate the app in your preferred store is to go the website wargames.example\n\nYour skill and wits, not the amount of money you pump into the in-app purchases, decides your rank and score in the Hall of Fame.\n\n");
        
    }
    
    @Override
    protected void  onDestroy() {
    	// Only tasks not yet FINISHED are cancelled; cancel(true) may interrupt a running
    	// background thread.
    	if (gameResumeTask != null)
    		if (gameResumeTask.getStatus() != AsyncTask.Status.FINISHED)
    			gameResumeTask.cancel(true);
    	if (startupTask != null)
    		if (startupTask.getStatus() != AsyncTask.Status.FINISHED)
    			startupTask.cancel(true);
    	
    	super.onDestroy();
    }
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
    	// Focus also returns after info screens, settings and the username screen, so the username
    	// reread below happens on all of those.
    	if (hasFocus)
    	{
    		if (gameLaunchState == 1)
    		{
    			gameLaunchState = 0;
	        	// GameResumeTask reruns only on the first focus gain after startGame launched
	        	// Game, and only if the status setting is still positive.
	        	if (SettingsStore.statusVisible > 0)
	        	{
	    			gameResumeTask = new GameResumeTask();
	    			gameResumeTask.execute(this);
	        	}
    		}
        	
    		// Rereads the stored name so a change made on the username screen shows at once; a
    		// missing file keeps the current value.
    		loadUsername();
    		refreshVersionText();
    	}
        super.onWindowFocusChanged (hasFocus);
    }
    
}
