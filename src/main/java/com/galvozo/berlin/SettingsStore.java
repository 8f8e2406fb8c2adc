/*
 * Keeps a reader's settings in public static int fields and persists them to the app-private file
 * settings.txt as one line of '|'-terminated integers. loadSettings reads that line once per
 * process, guarded by AppState.loaded, and parses the fields in a fixed order. It then resets each
 * out-of-range value to a default and raises AppState.fixCount for most of those resets.
 * saveSettings writes only when AppState.fixCount is at least 1, rebuilds the whole line in the
 * same order, and clears the counter. Both methods depend on the same field order, the 1000 marker
 * and the filler positions, so a change to one must be mirrored in the other.
 */
package com.galvozo.berlin;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

// Settings are kept in settings.txt as one '|'-separated line; the "87" fields are fillers that are skipped on load
public class SettingsStore {
    /**
     * Used only by saveSettings, to test whether settings.txt exists and to delete it before
     * rewriting. loadSettings opens the file through the Context directly.
     */
    private final FileHelper store = new FileHelper();

    /**
     * Every setting is a process-wide mutable static that loadSettings fills in place and other
     * code reads directly. These initializers are the values kept when no file is read or a field
     * is absent. The all-defaults test in saveSettings repeats these exact numbers, so changing an
     * initializer here also means changing that test.
     */
    public static int volumeLevel = 5;
    public static int brightness = 80;
    public static int vibrationLevel = 2;
    public static int soundEnabled = 1;
    public static int touchMode = 1;
    public static int contrast = 77;
    public static int orientationMode = 0;
    public static int autoSave = 1;
    public static int fontWeight = 3;
    public static int zoomLevel = 3;
    public static int lineSpacing = 5;
    public static int hideStatusBar = 0;
    public static int nightMode = 1;
    public static int pageMargin = 4;
    public static int scrollSpeed = 0;
    public static int bookmarkCount = 0;
    public static int lastPageIndex = 0;
    public static int columnCount = 0;
    public static int showPageNumbers = 1;
    public static int tapToTurn = 1;
    public static int keepScreenOn = 1;
    public static int readingProgress = 0;
    public static int pageOffset = 0;
    public static int encodingIndex = 0;
    public static int highlightMode = 0;
    /**
     * Validation keeps 0 and 2 to 100. Negatives become 0, and 1 or anything above 100 becomes
     * 100.
     */
    public static int animationSpeed = 100;
    public static int pageTurnStyle = 1;
    public static int dictionaryMode = 2;
    public static int searchMode = 1;
    public static int fullScreenMode = 1;
    public static int doubleTapAction = 0;
    /**
     * Validation accepts only 1 to 3 and restores 2 otherwise.
     */
    public static int themeIndex = 2;
    public static int lastSavedVersion = 1;
    /**
     * Must be one of 100, 140, 180, 220 or 255 after a load; any other stored number is replaced
     * by 255.
     */
    public static int backgroundAlpha = 255;
    public static int lastReadOffset = 0;
    public static int textSizeLevel = 1;
    public static int lineHeight = 1;
    /**
     * No range check runs on this after loading, so any stored number, negative or not, is kept as
     * read.
     */
    public static int rotationLock = -1;
    public static int wordWrap = 1;
    public static int hyphenation = 1;
    public static int marginTop = 1;
    public static int justifyText = 1;
    public static int marginBottom = 3;
    public static int boldText = 0;
    public static int fontSize = 28;
    public static int progressStyle = 3;
    public static int pageAnimation = 1;
    public static int clockVisible = 1;
    public static int paddingLeft = 0;
    public static int dimMode = 1;
    /**
     * A stored value above 9 is divided once by 10 on load, so 57 becomes 5 but 123 becomes 12.
     * Values of 9 or less, including negatives, are kept.
     */
    public static int paragraphSpacing = 5;
    /**
     * Validation keeps 600 to 1400; a stored 1920 or 320 falls back to 800.
     */
    public static int screenWidth = 800;
    public static int paddingRight = 0;
    public static int invertColors = 0;
    /**
     * Like rotationLock, this is taken as stored with no check, so its default of -2 or any other
     * number survives a load.
     */
    public static int orientationLock = -2;
    public static int gestureMode = 0;
    public static int verticalText = 1;
    /**
     * loadSettings forces this back to 5 whenever it differs, so no other stored value survives a
     * load.
     */
    public static int brightnessSteps = 5;
    public static int indentSize = 0;
    public static int edgeEffect = 1;
    public static int ttsRate = 3;
    public static int audioFocus = 1;
    public static int columnGap = 2;
    public static int selectionMode = 1;
    public static int wordSpacing = 0;
    /**
     * Starts at -123, one of the two values validation accepts. Anything other than 1 or -123 is
     * reset to -123.
     */
    public static int sortOrder = -123;
    public static int charSpacing = 4;
    public static int useSystemFont = 0;
    public static int pageTurnSpeed = 0;
    public static int menuStyle = 2;
    public static int footerVisible = 1;
    public static int tocVisible = 1;
    public static int headerHeight = 900;
    public static int toolbarVisible = 1;
    /**
     * Parsed from the file but then set to 0 at the end of every load, without raising
     * AppState.fixCount.
     */
    public static int footerHeight = 0;
    public static int statusVisible = 1;
    public static int leftMargin = 3;
    public static int navigationVisible = 1;
    public static int rightMargin = 4;
    public static int hapticFeedback = 0;
    public static int topPadding = 1;
    public static int autoBrightness = 1;
    public static int fontScale = 1;

    // Loads and validates the settings once; returns the first stored value (143 if none, at least 56)
    public int loadSettings(Context context) {
        // Later calls return whatever AppState.cachedValue holds and leave every field untouched,
        // without reopening the file.
        if (AppState.loaded) {
            return AppState.cachedValue;
        }
        // Set before the read, so a missing or corrupt file still counts as loaded and later calls
        // do not retry.
        AppState.loaded = true;
        // Returned when the file is absent, unreadable or lacks the 1000 marker. It equals the
        // firstValue that saveSettings treats as default.
        int firstValue = 143;
        // Declared outside the try so the finally block can close it.
        FileInputStream stream = null;
        try {
            // openFileInput throws FileNotFoundException, an IOException, when the file does not
            // exist. That lands in the catch, leaves every field at its current value and goes on
            // to validation.
            stream = context.openFileInput("settings.txt");
            if (stream != null) {
                // Only the first line is read, because saveSettings writes everything as a single
                // line. The 4000 is the reader's buffer size in characters, not a cap on line
                // length.
                String s = new BufferedReader(new InputStreamReader(stream), 4000).readLine();
                // readLine returns null for an empty file, which skips parsing entirely and leaves
                // every field at its current value.
                if (s != null) {
                    int pos = s.indexOf("|", 0);
                    // pos > 0 requires a non-empty first field. A line that starts with '|' or
                    // holds no '|' at all (pos is -1) is ignored as a whole.
                    if (pos > 0) {
                        int val = Integer.parseInt(s.substring(0, pos));
                        // 1000 marks the layout saveSettings writes; any other leading number
                        // leaves the rest of the line unread. A non-numeric first field throws
                        // NumberFormatException into the catch instead.
                        if (val == 1000) {
                            // Every field follows the same two steps. ++pos steps past the '|'
                            // that ended the previous field, then indexOf finds the '|' ending
                            // this one, and substring(start, pos) is the text between. For
                            // 1000|143|..., pos starts at 4, start becomes 5, pos becomes 8, and
                            // the field is 143.
                            int start = ++pos;
                            pos = s.indexOf("|", start);
                            // This is the firstValue argument that saveSettings writes second.
                            firstValue = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            // From here the fields come in exactly the order saveSettings
                            // concatenates them. A default line continues 1|3|0|28 for marginTop,
                            // marginBottom, columnCount and fontSize.
                            marginTop = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            marginBottom = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            columnCount = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            fontSize = Integer.parseInt(s.substring(start, pos));
                            // skip filler field
                            pos = s.indexOf("|", ++pos);
                            // After the filler skip, pos sits on the '|' that closes the 87
                            // filler, so ++pos starts the next real field. In 28|87|5|, pos moves
                            // from the '|' after 28 to the one after 87, and the next value read
                            // is 5, for paragraphSpacing.
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            // From here on the file holds no '|'-free gaps, so a field missing
                            // from this required block makes indexOf return -1 and substring throw;
                            // the catch below ends the load there, with the rest at their defaults.
                            paragraphSpacing = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            indentSize = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            verticalText = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            brightness = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            showPageNumbers = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            footerHeight = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            contrast = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            columnGap = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            charSpacing = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            lineHeight = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            // Integer.parseInt accepts a leading minus sign, so a stored -123
                            // parses like any other number.
                            sortOrder = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            wordSpacing = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            nightMode = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            pageAnimation = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            animationSpeed = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            paddingLeft = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            orientationLock = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            ttsRate = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            tapToTurn = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            pageTurnSpeed = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            footerVisible = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            // fullScreenMode is read again further on, and that later read
                            // replaces this value. saveSettings writes it at both positions, so
                            // the field count stays aligned.
                            fullScreenMode = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            useSystemFont = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            fontScale = Integer.parseInt(s.substring(start, pos));
                            // skip filler field
                            pos = s.indexOf("|", ++pos);
                            // Same filler skip as before; the real field that follows is
                            // headerHeight, which no later check limits.
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            headerHeight = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            topPadding = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            dictionaryMode = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            leftMargin = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            paddingRight = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            // Taken as stored with no later check.
                            lastReadOffset = Integer.parseInt(s.substring(start, pos));
                            // skip filler field
                            pos = s.indexOf("|", ++pos);
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            // Only the value 9 is corrected later, to 1.
                            lastSavedVersion = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            pageOffset = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            dimMode = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            pageMargin = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            searchMode = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            rightMargin = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            scrollSpeed = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            wordWrap = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            soundEnabled = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            // Second read of fullScreenMode; this value, not the earlier one, is
                            // what validation checks.
                            fullScreenMode = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            bookmarkCount = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            lastPageIndex = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            keepScreenOn = Integer.parseInt(s.substring(start, pos));
                            // skip filler field
                            pos = s.indexOf("|", ++pos);
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            readingProgress = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            encodingIndex = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            highlightMode = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            audioFocus = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            doubleTapAction = Integer.parseInt(s.substring(start, pos));
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            // Last field of the required block. A line that ends earlier throws
                            // before this point; fields already assigned keep their parsed values,
                            // and the rest keep their current ones.
                            autoBrightness = Integer.parseInt(s.substring(start, pos));
                            // the following fields may be missing in older files
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            // When no closing '|' follows, indexOf returns -1 and the assignment
                            // is skipped, so this field keeps its current value instead of
                            // throwing.
                            if (pos > 0) {
                                backgroundAlpha = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                themeIndex = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                textSizeLevel = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                // Like orientationLock, this is never range-checked, so any stored
                                // number is kept.
                                rotationLock = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                hyphenation = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                justifyText = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                boldText = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                autoSave = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                progressStyle = Integer.parseInt(s.substring(start, pos));
                            }
                            // skip filler field
                            pos = s.indexOf("|", ++pos);
                            // Same filler skip; clockVisible follows it.
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                clockVisible = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                zoomLevel = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                screenWidth = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                invertColors = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                gestureMode = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                brightnessSteps = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                edgeEffect = Integer.parseInt(s.substring(start, pos));
                            }
                            // skip filler field
                            pos = s.indexOf("|", ++pos);
                            // Same filler skip; selectionMode follows it.
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                selectionMode = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                pageTurnStyle = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                toolbarVisible = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                statusVisible = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                navigationVisible = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                hapticFeedback = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                volumeLevel = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                vibrationLevel = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                touchMode = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                orientationMode = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                fontWeight = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                lineSpacing = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                menuStyle = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                hideStatusBar = Integer.parseInt(s.substring(start, pos));
                            }
                            start = ++pos;
                            pos = s.indexOf("|", start);
                            if (pos > 0) {
                                // Last field loadSettings reads. The run of 87 fillers that
                                // saveSettings appends after it is never parsed.
                                tocVisible = Integer.parseInt(s.substring(start, pos));
                            }
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException | IndexOutOfBoundsException e) {
            // error reading file, or a field cut short or not a number
        } finally {
            // The finally block runs on every path, including a missing marker and any caught
            // exception. A failure while closing is ignored, since parsing has already finished.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        // Each check below replaces an out-of-range value with a default and adds one to
        // AppState.fixCount, so a file holding bad values is rewritten by the next saveSettings.
        // With the initializer values every check passes, so a run with no file adds nothing to
        // the counter.
        if (tocVisible < 0 || tocVisible > 1) {
            tocVisible = 1;
            AppState.fixCount++;
        }
        if (hideStatusBar < 0 || hideStatusBar > 1) {
            hideStatusBar = 0;
            AppState.fixCount++;
        }
        if (menuStyle < 0 || menuStyle > 5) {
            menuStyle = 2;
            AppState.fixCount++;
        }
        if (lineSpacing < 0 || lineSpacing > 7) {
            lineSpacing = 5;
            AppState.fixCount++;
        }
        if (fontWeight < 0 || fontWeight > 5) {
            fontWeight = 3;
            AppState.fixCount++;
        }
        if (orientationMode < 0 || orientationMode > 2) {
            orientationMode = 0;
            AppState.fixCount++;
        }
        if (touchMode < 0 || touchMode > 3) {
            touchMode = 1;
            AppState.fixCount++;
        }
        if (vibrationLevel < 0 || vibrationLevel > 4) {
            vibrationLevel = 2;
            AppState.fixCount++;
        }
        if (volumeLevel < 0 || volumeLevel > 9) {
            volumeLevel = 5;
            AppState.fixCount++;
        }
        // This check runs before the next one, so -5 becomes 0 here and 0 then passes the next
        // check. A stored 1 or 150 becomes 100 in the next check.
        if (animationSpeed < 0) {
            animationSpeed = 0;
            AppState.fixCount++;
        }
        if (animationSpeed == 1 || animationSpeed > 100) {
            animationSpeed = 100;
            AppState.fixCount++;
        }

        if (autoBrightness < 0 || autoBrightness > 1) {
            autoBrightness = 1;
            AppState.fixCount++;
        }
        if (hapticFeedback < 0 || hapticFeedback > 3) {
            hapticFeedback = 0;
            AppState.fixCount++;
        }
        if (statusVisible < 0 || statusVisible > 1) {
            statusVisible = 1;
            AppState.fixCount++;
        }
        if (navigationVisible < 0 || navigationVisible > 1) {
            navigationVisible = 1;
            AppState.fixCount++;
        }
        // toolbarVisible, pageTurnStyle, sortOrder, audioFocus, edgeEffect, dimMode and
        // justifyText each accept only 1 or -123. Anything else falls back to the default named in
        // its check.
        if (toolbarVisible != 1 && toolbarVisible != -123) {
            toolbarVisible = 1;
            AppState.fixCount++;
        }
        // Values outside 0 to 5 become 1 here, not the initializer 2.
        if (dictionaryMode < 0 || dictionaryMode > 5) {
            dictionaryMode = 1;
            AppState.fixCount++;
        }
        if (useSystemFont != 1 && useSystemFont != 0) {
            useSystemFont = 0;
            AppState.fixCount++;
        }
        if (pageTurnStyle != 1 && pageTurnStyle != -123) {
            pageTurnStyle = 1;
            AppState.fixCount++;
        }
        if (sortOrder != 1 && sortOrder != -123) {
            sortOrder = -123;
            AppState.fixCount++;
        }
        // The chain of != tests amounts to requiring a value from 0 to 5; for example, 7 or -1
        // becomes 1.
        if (selectionMode != 1 && selectionMode != 2 && selectionMode != 3 && selectionMode != 4 && selectionMode != 5
                && selectionMode != 0) {
            selectionMode = 1;
            AppState.fixCount++;
        }
        // lastSavedVersion and topPadding are corrected only when they equal 9. Neither correction
        // raises AppState.fixCount, so on its own it causes no rewrite.
        if (lastSavedVersion == 9)
            lastSavedVersion = 1;
        if (topPadding == 9)
            topPadding = 1;
        if (audioFocus != 1 && audioFocus != -123) {
            audioFocus = 1;
            AppState.fixCount++;
        }
        if (edgeEffect != -123 && edgeEffect != 1) {
            edgeEffect = 1;
            AppState.fixCount++;
        }
        // Any stored value other than 5, even a nearby one such as 4, is replaced and counted.
        if (brightnessSteps != 5) {
            brightnessSteps = 5;
            AppState.fixCount++;
        }
        if (gestureMode < 0 || gestureMode > 5) {
            gestureMode = 0;
            AppState.fixCount++;
        }
        // Range 600 to 1400 inclusive; 1400 stays, 1401 becomes 800.
        if (screenWidth < 600 || screenWidth > 1400) {
            screenWidth = 800;
            AppState.fixCount++;
        }
        if (invertColors < 0 || invertColors > 1) {
            invertColors = 0;
            AppState.fixCount++;
        }
        if (dimMode != -123 && dimMode != 1) {
            dimMode = 1;
            AppState.fixCount++;
        }
        // zoomLevel and textSizeLevel start their ranges at 1, so a stored 0 is out of range for
        // both.
        if (zoomLevel < 1 || zoomLevel > 5) {
            zoomLevel = 3;
            AppState.fixCount++;
        }
        if (clockVisible < 0 || clockVisible > 1) {
            clockVisible = 1;
            AppState.fixCount++;
        }
        if (progressStyle < 0 || progressStyle > 5) {
            progressStyle = 3;
            AppState.fixCount++;
        }
        if (autoSave < 0 || autoSave > 1) {
            autoSave = 1;
            AppState.fixCount++;
        }
        if (boldText < 0 || boldText > 1) {
            boldText = 0;
            AppState.fixCount++;
        }
        if (justifyText != 1 && justifyText != -123) {
            justifyText = 1;
            AppState.fixCount++;
        }
        if (textSizeLevel < 1 || textSizeLevel > 5) {
            textSizeLevel = 1;
            AppState.fixCount++;
        }
        // Only these five steps are kept, so a stored 200 becomes 255 and counts as a fix.
        if (backgroundAlpha != 100 && backgroundAlpha != 140 && backgroundAlpha != 180 && backgroundAlpha != 220
                && backgroundAlpha != 255) {
            backgroundAlpha = 255;
            AppState.fixCount++;
        }
        if (themeIndex < 1 || themeIndex > 3) {
            themeIndex = 2;
            AppState.fixCount++;
        }
        if (doubleTapAction < 0 || doubleTapAction > 1) {
            doubleTapAction = 0;
            AppState.fixCount++;
        }
        if (fullScreenMode < 0 || fullScreenMode > 1) {
            fullScreenMode = 1;
            AppState.fixCount++;
        }
        if (searchMode < 0 || searchMode > 1) {
            searchMode = 1;
            AppState.fixCount++;
        }
        if (highlightMode < 0 || highlightMode > 1) {
            highlightMode = 0;
            AppState.fixCount++;
        }
        if (encodingIndex < 0 || encodingIndex > 5) {
            encodingIndex = 0;
            AppState.fixCount++;
        }
        if (readingProgress < 0 || readingProgress > 1) {
            readingProgress = 0;
            AppState.fixCount++;
        }
        if (pageAnimation < 0 || pageAnimation > 1) {
            pageAnimation = 1;
            AppState.fixCount++;
        }
        // A single integer division: 57 gives 5, 99 gives 9, 100 gives 10. Values of 9 or less,
        // including negatives, pass unchanged.
        if (paragraphSpacing > 9) {
            paragraphSpacing = paragraphSpacing / 10;
            AppState.fixCount++;
        }
        // Only 1 or 2 is allowed; 0 or 3 becomes 2.
        if (columnGap < 1 || columnGap > 2) {
            columnGap = 2;
            AppState.fixCount++;
        }
        // Applied after all parsing and without touching AppState.fixCount. A stored 40 is
        // returned as 56, while the default 143 passes unchanged.
        if (firstValue < 56)
            firstValue = 56;
        // Runs after validation and is not counted as a fix, so whatever footerHeight the file
        // held is discarded on every load.
        footerHeight = 0;
        // This is the second field of the line, so the caller can later pass it back as
        // saveSettings's firstValue.
        return firstValue;
    }


    // Writes the settings only when a change was counted and a stored file or a non-default value is there
    public void saveSettings(Context context, int firstValue) {
        // With no counted change the call writes nothing, even when fields or firstValue differ
        // from the file. firstValue goes into the second field, and the next loadSettings returns
        // it, raised to at least 56.
        if (AppState.fixCount < 1) {
            return;
        }
        // Nothing to save when every setting and firstValue have their default values (those of a
        // load without a file) and no file holds older values
        if (tocVisible == 1 && hideStatusBar == 0 && menuStyle == 2 && lineSpacing == 5 && fontWeight == 3
                && orientationMode == 0 && touchMode == 1 && vibrationLevel == 2 && volumeLevel == 5
                && lastSavedVersion == 1 && hapticFeedback == 0 && navigationVisible == 1 && statusVisible == 1
                && lastReadOffset == 0 && lineHeight == 1 && wordWrap == 1 && marginTop == 1 && marginBottom == 3
                && fontSize == 28 && pageAnimation == 1 && paddingLeft == 0 && paragraphSpacing == 5
                && paddingRight == 0 && orientationLock == -2 && verticalText == 1 && indentSize == 0 && ttsRate == 3
                && columnGap == 2 && wordSpacing == 0 && charSpacing == 4 && pageTurnSpeed == 0 && footerVisible == 1
                && headerHeight == 900 && footerHeight == 0 && leftMargin == 3 && rightMargin == 4 && topPadding == 1
                && fontScale == 1 && brightness == 80 && soundEnabled == 1 && contrast == 77 && autoSave == 1
                && zoomLevel == 3 && nightMode == 1 && pageMargin == 4 && scrollSpeed == 0 && bookmarkCount == 0
                && lastPageIndex == 0 && columnCount == 0 && showPageNumbers == 1 && tapToTurn == 1
                && keepScreenOn == 1 && readingProgress == 0 && pageOffset == 0 && encodingIndex == 0
                && highlightMode == 0 && animationSpeed == 100 && pageTurnStyle == 1 && searchMode == 1
                && fullScreenMode == 1 && doubleTapAction == 0 && themeIndex == 2 && backgroundAlpha == 255
                && textSizeLevel == 1 && rotationLock == -1 && hyphenation == 1 && justifyText == 1 && boldText == 0
                && progressStyle == 3 && clockVisible == 1 && dimMode == 1 && screenWidth == 800
                && invertColors == 0 && gestureMode == 0 && brightnessSteps == 5 && edgeEffect == 1
                && audioFocus == 1 && selectionMode == 1 && sortOrder == -123 && useSystemFont == 0
                && dictionaryMode == 2 && toolbarVisible == 1 && autoBrightness == 1 && firstValue == 143
                && !store.fileExists(context, "settings.txt"))
            return;
        // The existing file is removed through the helper before openFileOutput writes a new one.
        store.delete(context, "settings.txt");
        // Declared outside the try so the finally block can flush and close it. It stays null when
        // openFileOutput throws, and then nothing is closed.
        OutputStreamWriter stream = null;
        // With every default and firstValue 143, the line begins 1000|143|1|3|0|28|87|5|0|1|80|,
        // matching the reads in loadSettings one for one.
        try {
            // MODE_PRIVATE replaces the file rather than appending to it, and keeps it private to
            // the app.
            stream = new OutputStreamWriter(context.openFileOutput("settings.txt", Context.MODE_PRIVATE));
            // The field order here must match loadSettings exactly: the marker 1000, then
            // firstValue, which loadSettings returns, then the settings, with "87" fillers at the
            // six positions loadSettings skips.
            String value = "1000|" + firstValue + "|" + marginTop + "|" + marginBottom + "|" + columnCount + "|" + fontSize + "|87|" + paragraphSpacing + "|" + indentSize + "|"
                    + verticalText + "|" + brightness + "|" + showPageNumbers + "|" + footerHeight + "|" + contrast + "|" +
                    columnGap + "|" + charSpacing + "|" + lineHeight + "|" + sortOrder + "|" + wordSpacing + "|" +
                    nightMode + "|" + pageAnimation + "|" + animationSpeed + "|" + paddingLeft + "|" + orientationLock + "|"
                    + ttsRate + "|" + tapToTurn + "|" + pageTurnSpeed + "|" + footerVisible + "|" + fullScreenMode + "|"
                    + useSystemFont + "|" + fontScale + "|87|" + headerHeight + "|" + topPadding + "|"
                    + dictionaryMode + "|" + leftMargin + "|" + paddingRight + "|" + lastReadOffset + "|87|" + lastSavedVersion
                    + "|" + pageOffset + "|" + dimMode + "|" + pageMargin + "|" + searchMode + "|" + rightMargin + "|"
                    + scrollSpeed + "|" + wordWrap + "|" + soundEnabled + "|" + fullScreenMode + "|" + bookmarkCount + "|"
                    + lastPageIndex + "|" + keepScreenOn + "|87|" + readingProgress + "|" + encodingIndex + "|" + highlightMode
                    + "|" + audioFocus + "|" + doubleTapAction + "|" + autoBrightness + "|" + backgroundAlpha + "|" + themeIndex + "|" + textSizeLevel
                    + "|" + rotationLock + "|" + hyphenation + "|" + justifyText + "|" + boldText + "|" + autoSave + "|" + progressStyle + "|"
                    + "87|" + clockVisible + "|" + zoomLevel + "|" + screenWidth + "|" + invertColors + "|" + gestureMode + "|"
                    + brightnessSteps + "|" + edgeEffect + "|87|" + selectionMode + "|" + pageTurnStyle + "|"
                    + toolbarVisible + "|" + statusVisible + "|" + navigationVisible + "|" + hapticFeedback + "|" + volumeLevel + "|" + vibrationLevel
                    + "|" + touchMode + "|" + orientationMode + "|" + fontWeight + "|" + lineSpacing + "|" + menuStyle + "|" + hideStatusBar + "|" + tocVisible + "|";
            // The fields end with tocVisible followed by its '|', so every optional field in
            // loadSettings finds its closing delimiter. The trailing 87s after it are written but
            // never read back.
            value += "87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|";
            // The text carries no newline, so readLine in loadSettings returns all of it, up to
            // end of file, as one line.
            stream.write(value);
        } catch (IOException ign) {
        } finally {
            // flush pushes the writer's buffered characters into the file before close. An
            // IOException here, as in write above, is ignored.
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException ign) {
                }
            }
        }
        // Reached even when opening or writing failed, because each IOException is caught above.
        // Another write then needs a fresh counted change.
        AppState.fixCount = 0;
    }

}
