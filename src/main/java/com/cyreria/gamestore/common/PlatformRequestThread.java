/*
 * Opens a purchase URI through the host on its own thread; any Throwable is caught and only
 * recorded in thrownDuringConnect.
 */
package com.cyreria.gamestore.common;

public class PlatformRequestThread implements Runnable {

    String targetURL;
    boolean thrownDuringConnect = false;

    public PlatformRequestThread(String targetURL) {
        this.targetURL = targetURL;
    }

    public void run() {
        try {
            GameStore.instance.parent.connectBuyURI(targetURL);
        } catch (Throwable t) {
            thrownDuringConnect = true;
        }
    }
}
