/*
 * Build-time switches inherited by every class that implements this interface, such as
 * HiScoresModule and HttpConnThread. Each is a static final boolean, so changing a behaviour means
 * editing its value here and rebuilding.
 */
package com.cyreria.gamestore.common;

public interface Params {

    final static boolean dontUseSkip = false;
    final static boolean dontRepaintDuringHttp = false;
    final static boolean midp1 = false;
    final static boolean debug = false;
    final static boolean touchScreen = false;
    final static boolean gmgLocalVersion = true;
    final static boolean swapSoftkeys = false;
    final static boolean landscapeMode = false;
    final static boolean disableTellAFriend = true;
    final static boolean systemFont = false;
    final static boolean absKeyCodes = false;
    final static boolean blinkingDisplay = false;
    final static boolean backBuffer = false;
    final static boolean connectByUrlInSeparateThread = false;
    final static boolean launchBrowserFromApp = false;
    final static boolean textMode = true;
}
