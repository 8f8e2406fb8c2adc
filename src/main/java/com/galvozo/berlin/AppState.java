package com.galvozo.berlin;

/**
 * Values shared by the start screen, the background loads and the settings store: the battle
 * summary that Main reads from battlexy.txt, and the load state of the settings.
 */
public class AppState {

    /**
     * Filled by Main from battlexy.txt; GameResumeTask shows them as "name: count / total".
     */
    public static int resourceCount = 0;
    public static int resourceTotal = 0;
    public static String lastResourceName = "";

    /** Number of settings changed since the last save; saveSettings writes only when it is positive. */
    public static int fixCount = 0;

    /** Set by the first loadSettings; later calls return cachedValue. */
    public static boolean loaded = false;
    /**
     * The value loadSettings returned; every saveSettings call passes it back.
     */
    public static int cachedValue = 0;
}
