/*
 * Online hi-score client that submits a player's score, or fetches nearby or paged rankings, as an
 * HTTP GET built from JAD attributes. initActive picks the request and setState runs initState,
 * which builds the query and calls connectToServer. That starts this object's run on a new thread,
 * which starts the shared HttpConnThread and polls it every 2 s against a 45 s limit. The outcome
 * lands in uploadStatus for getOperationResult, and the reply text in httpThread.result for
 * getString(1).
 */
package com.cyreria.gamestore.hiscores;

import com.cyreria.gamestore.common.GameStore;
import com.cyreria.gamestore.common.IGamesStore;
import com.cyreria.gamestore.common.Module;
import com.cyreria.gamestore.common.Params;
import com.cyreria.gamestore.common.Resources;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class HiScoresModule extends Module implements Runnable, Resources, Params {

    private String serverLink;
    private String currentLink;
    private String userName;
    private int scores;
    private int recordsCount;
    private int from;
    private boolean enabled;
    /**
     * Base used by encodeScores; its digits map to A-Z and a-y, which is 26 + 25 = 51 letters.
     */
    private static int radix = 51;
    /**
     * True from connectToServer until run finishes, so only one request runs at a time.
     */
    public boolean connectionInProgress = false;
    private String appName = null;
    public int uploadStatus = IGamesStore.HISCORES_NO_UPLOAD;
    public long lastTime;
    public long elapsedTime = 0L;
    final static int TIME_OUT_MS = 45000;
    public HttpConnThread httpThread;
    public boolean connectionOpened;

    public final static byte STATE_SEND_SCORES = 0;
    public final static byte STATE_REQUEST_NEAREST = 1;
    public final static byte STATE_REQUEST_PORTION = 2;

    /**
     * Enabled only when both JAD attributes, whose keys come from resources 51 and 40, exist. An
     * empty value is turned into null so it counts as missing. A single HttpConnThread is reused
     * for every request.
     */
    public HiScoresModule() {
        Object jadKey = GameStore.getResource(51, true);
        if (jadKey != null) {
            serverLink = GameStore.instance.parent.getJadAttribute((String) jadKey);
        }
        if ("".equals(serverLink)) {
            serverLink = null;
        }
        jadKey = GameStore.getResource(40, true);
        if (jadKey != null) {
            appName = GameStore.instance.parent.getJadAttribute((String) jadKey);
        }
        if ("".equals(appName)) {
            appName = null;
        }
        enabled = (appName != null) && (serverLink != null);
        httpThread = new HttpConnThread();
    }

    /**
     * initParam needs at least four entries: an IGamesStore.HISCORES_* code, the user name, the
     * score and the record count. A fifth Integer sets the offset for portion requests; without
     * it, from keeps its previous value.
     */
    public void initActive(Object[] initParam) {
        GameStore.lang = GameStore.instance.parent.getLanguage();
        int newState = ((Integer) initParam[0]).intValue();
        userName = (String) initParam[1];
        scores = ((Integer) initParam[2]).intValue();
        recordsCount = ((Integer) initParam[3]).intValue();
        if (initParam.length > 4) {
            from = ((Integer) initParam[4]).intValue();
        }
        switch (newState) {
            case IGamesStore.HISCORES_SEND_SCORES:
                setState(STATE_SEND_SCORES);
                break;
            case IGamesStore.HISCORES_REQUEST_NEAREST:
                setState(STATE_REQUEST_NEAREST);
                break;
            case IGamesStore.HISCORES_REQUEST_PORTION:
                setState(STATE_REQUEST_PORTION);
                break;
            // Starts no request, so uploadStatus stays as it was; failures opening the URL are
            // ignored.
            case IGamesStore.HISCORES_GOTO_WAP:
                String href = GameStore.instance.getFromJad(GameStore.getResource(50, true));
                try {
                    if (href != null) {
                        GameStore.instance.goToUrl(href);
                    }
                } catch (Throwable t) {
                }
                break;
        }

    }

    public void initState(byte newState) {
        // Set before dispatch, so getOperationResult reports in-progress at once.
        uploadStatus = IGamesStore.HISCORES_UPLOAD_IN_PROGRESS;
        switch (newState) {
            case STATE_SEND_SCORES:
                sendScores(serverLink, appName, userName, scores, recordsCount);
                break;
            case STATE_REQUEST_NEAREST:
                requestNearest(serverLink, appName, userName, scores, recordsCount);
                break;
            case STATE_REQUEST_PORTION:
                requestPortion(serverLink, appName, userName, scores, recordsCount, from);
                break;
        }
    }

    /**
     * currentLink is overwritten even while a request runs. No second thread starts then, and the
     * new link is used only if the worker has not yet called setTargetURL.
     */
    private void connectToServer(String link) {
        currentLink = link;
        if (connectionInProgress) {
            return;
        }
        uploadStatus = IGamesStore.HISCORES_UPLOAD_IN_PROGRESS;
        connectionInProgress = true;
        new Thread(this).start();
    }

    public void requestNearest(String serverLink, String appName, String userName, int scores, int recordsCount) {
        String encodedScores = encodeScores(scores, radix);
        // Only the user name is percent-encoded; serverLink and appName go in as they are.
        String link = serverLink + "?" + "add=" + "false" + "&" + "ap=" + appName + "&" + "n=" + urlEncode(userName) + "&" + "s=" + encodedScores + "&" + "fl=" + recordsCount;
        connectToServer(link);
    }

    public void sendScores(String serverLink, String appName, String userName, int scores, int recordsCount) {
        String encodedScores = encodeScores(scores, radix);
        String link = serverLink + "?" + "add=" + "true" + "&" + "ap=" + appName + "&" + "n=" + urlEncode(userName) + "&" + "s=" + encodedScores + "&" + "fl=" + recordsCount;
        connectToServer(link);
    }

    public void requestPortion(String serverLink, String appName, String userName, int scores, int recordsCount, int from) {
        // A portion request sends no name or score, only the app name, the record count fl and the
        // offset ff.
        String link = serverLink + "?" + "ap=" + appName + "&" + "fl=" + recordsCount + "&" + "ff=" + from;
        connectToServer(link);
    }

    /**
     * Percent-encodes the UTF-8 bytes of a query value; only letters, digits and "-_.~" are kept
     * as they are, so "Ann Lee" is sent as "Ann%20Lee".
     */
    private static String urlEncode(String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking to 0-255 makes UTF-8 lead bytes such as 0xC3 encode as "%C3" rather than
            // indexing with a negative shift.
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) != -1) {
                result.append((char) b);
            } else {
                result.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return result.toString();
    }

    /**
     * Writes (scores+1)*7+61 in base radix, least significant digit first. Digits 0-25 become A-Z,
     * and higher digits skip six characters to start at 'a'. With radix 51 and a score of 0, coded
     * is 68 = 1*51 + 17, so result is {17, 1} and the text is "RB". A coded value of 0 or less, as
     * from a score of -10, gives "".
     */
    public String encodeScores(int scores, int radix) {
        long coded = (scores + 1) * 7 + 61;
        long copy = coded;
        int degree = 0;
        while (copy > 0) {
            copy /= radix;
            degree++;
        }
        degree--;
        int result[] = new int[degree + 1];
        while (degree >= 0) {
            long power = 1;
            for (int i = 0; i < degree; i++) {
                power *= radix;
            }
            int digit = (int) (coded / power);
            result[degree] = digit;
            coded -= (power * digit);
            degree--;
        }
        String encoded = "";
        for (int i = 0; i < result.length; i++) {
            if (result[i] > 25) {
                result[i] += 6;
            }
            encoded += (char) (result[i] + 65);
        }
        return encoded;
    }

    /**
     * Reads a big-endian 32-bit int one byte at a time; a stream that ends first throws
     * EOFException.
     */
    public static int readInt(DataInputStream dis) throws IOException {
        byte b[] = new byte[1];
        byte val[] = new byte[4];
        for (int i = 0; i < 4; i++) {
            dis.readFully(b, 0, 1);
            val[i] = b[0];
        }
        // Example: bytes 00 00 01 2C give 300; a first byte of 0x80 or more gives a negative
        // value.
        int result = (val[0] & 0xff) << 24;
        result += (val[1] & 0xff) << 16;
        result += (val[2] & 0xff) << 8;
        result += (val[3] & 0xff);
        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void destroy() {
    }

    public int getOperationResult() {
        return uploadStatus;
    }

    //connecter
    public void run() {
        // Each connectToServer call runs this loop body once, since every path breaks or returns.
        // It closes the previous connection, clears result and the error flag, starts the
        // HttpConnThread and waits for result or thrownDuringConnect.
        for (;;) {
            try {
                httpThread.closeOldConnectionAndInputStream();
                httpThread.setTargetURL(currentLink);
                httpThread.result = null;//reset result!
                lastTime = System.currentTimeMillis();
                elapsedTime = 0L;
                new Thread(httpThread).start();
                // The check runs before each 2 s sleep, so elapsedTime first exceeds 45000 after
                // 23 sleeps, about 46 s in.
                while (httpThread.result == null && !httpThread.thrownDuringConnect) {
                    // Only forward clock movement is counted; elapsedTime starts at 0 for each
                    // request, so the 45 s limit applies to each one.
                    if (System.currentTimeMillis() > lastTime) {
                        elapsedTime += (System.currentTimeMillis() - lastTime);
                    }
                    if (elapsedTime > TIME_OUT_MS) {
                        // On timeout the connection is closed and the module takes new requests.
                        connectionInProgress = false;
                        httpThread.closeOldConnectionAndInputStream();
                        uploadStatus = IGamesStore.HISCORES_UPLOAD_ERROR_TIMEOUT;
                        return;
                    }
                    lastTime = System.currentTimeMillis();
                    Thread.sleep(2000);
                }
                // HttpConnThread has already stored its settings or connection error code, so that
                // code is copied here.
                if (httpThread.thrownDuringConnect) {
                    uploadStatus = httpThread.uploadStatus;
                } else {
                    uploadStatus = IGamesStore.HISCORES_UPLOAD_OK;
                }
                connectionInProgress = false;
                break;
            } catch (final Exception ex) {
                // A SecurityException, which MIDP throws when network access is refused, maps to
                // the settings error. Any other exception, such as an IOException from closing the
                // old connection or an interrupted sleep, maps to the connection error.
                if (ex instanceof SecurityException) {
                    uploadStatus = IGamesStore.HISCORES_UPLOAD_ERROR_SETTINGS;
                } else {
                    uploadStatus = IGamesStore.HISCORES_UPLOAD_ERROR_CONNECTION;
                }
                connectionInProgress = false;
                break;
            }
        }
        if (!connectionInProgress) {
            try {
                httpThread.closeOldConnectionAndInputStream();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Index 1 returns the last reply text, or null if none was received. Indexes 2, 3 and 4 look
     * up a resource with the false flag, then with the true flag if that gives null. Any other
     * index returns null.
     */
    public String getString(int what) {
        String result = null;
        switch (what) {
            case 1:
                result = httpThread.result;
                break;
            case 2:
                result = (String) GameStore.getResource(14, false);
                if (result == null) {
                    result = (String) GameStore.getResource(14, true);
                }
                break;
            case 3:
                result = (String) GameStore.getResource(17, false);
                if (result == null) {
                    result = (String) GameStore.getResource(17, true);
                }
                break;
            case 4:
                result = (String) GameStore.getResource(10, false);
                if (result == null) {
                    result = (String) GameStore.getResource(10, true);
                }
                break;
            default:
                break;
        }
        return result;
    }
}
