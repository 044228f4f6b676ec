/*
 * Contract the host application fulfils for the store modules: its language, JAD attributes,
 * display, exit and opening a purchase URI. The int fields are implicitly static final; the
 * HISCORES_* request codes pick HiScoresModule's action, and the upload codes are what its
 * getOperationResult reports.
 */
package com.cyreria.gamestore.common;

import javax.microedition.lcdui.Display;

public interface IGamesStore {
    public int MOREGAMES_MODULE = 0;
    public int HISCORES_MODULE = 1;
    public int SMSSENDER_MODULE = 2;
    public int HISCORES_SEND_SCORES = 0;
    public int HISCORES_REQUEST_NEAREST = 1;
    public int HISCORES_REQUEST_PORTION = 2;
    public int HISCORES_GOTO_WAP = 3;
    public int HISCORES_UPLOAD_IN_PROGRESS = 0;
    public int HISCORES_UPLOAD_OK = 1;
    public int HISCORES_UPLOAD_ERROR_CONNECTION = 2;
    public int HISCORES_UPLOAD_ERROR_SETTINGS = 3;
    public int HISCORES_UPLOAD_ERROR_TIMEOUT = 4;
    public int HISCORES_NO_UPLOAD = 5;
    public int SMS_SEND_IN_PROGRESS = 0;
    public int SMS_SEND_OK = 1;
    public int SMS_SEND_EXCEPTION = 2;
    public int SMS_NO_SENDING = 3;
    public String getLanguage();
    public String getJadAttribute(String key);
    public Display getDisplay();
    public void terminateApp();
    public void connectBuyURI(String url);

}
