/*
 * Performs one HTTP GET on its own thread and decodes the reply: a skipped lead byte, a 4-byte
 * big-endian length, then that many bytes of UTF-8 text, which go into result. Failures set
 * thrownDuringConnect and uploadStatus instead of throwing. HiScoresModule reuses one instance:
 * before each start it calls closeOldConnectionAndInputStream and setTargetURL and clears result,
 * then polls those two fields.
 */
package com.cyreria.gamestore.hiscores;

import com.cyreria.gamestore.common.IGamesStore;
import com.cyreria.gamestore.common.Params;
import com.cyreria.gamestore.common.Resources;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpConnThread implements Runnable, Resources, Params {

    String targetURL;
    /**
     * Written by the connection thread and polled by HiScoresModule.run; its wait ends when result
     * or thrownDuringConnect is set.
     */
    String result = null;
    InputStream openedStream = null;
    HttpConnection conn = null;
    boolean thrownDuringConnect = false;

    public int uploadStatus;

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }

    public void run() {
        DataInputStream dis = null;
        try {
            // The true flag asks the platform for timeout exceptions; refused network permission
            // raises SecurityException, handled below.
            conn = (HttpConnection) Connector.open(targetURL, Connector.READ, true);
            conn.setRequestMethod(HttpConnection.GET);
            openedStream = conn.openInputStream();
            final int responseCode = conn.getResponseCode();
            // Any status other than 200 counts as a connection error, and the body is not read.
            if (responseCode != HttpConnection.HTTP_OK) {
                uploadStatus = IGamesStore.HISCORES_UPLOAD_ERROR_CONNECTION;
                thrownDuringConnect = true;
            } else {
                dis = new DataInputStream(openedStream);
                byte leadingByte[] = new byte[1];
                dis.read(leadingByte, 0, 1);//leading byte is skipped
                final int length = HiScoresModule.readInt(dis);
                // A negative length, as from a first length byte of 0x80 or more, fails the same
                // way as a read error.
                if (length < 0) {
                    throw new IOException();
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                // A body shorter than the length is a failure, so no truncated text is returned.
                for (int i = 0; i < length; i++) {
                    final int b = dis.read();
                    if (b < 0) {
                        throw new IOException();
                    }
                    buf.write(b);
                }
                result = new String(buf.toByteArray(), "UTF-8");
            }
        } catch (final Exception exc) {
            if (exc instanceof SecurityException) {
                uploadStatus = IGamesStore.HISCORES_UPLOAD_ERROR_SETTINGS;
            } else {
                uploadStatus = IGamesStore.HISCORES_UPLOAD_ERROR_CONNECTION;
            }
            thrownDuringConnect = true;

        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Must run before each new start, because run never clears thrownDuringConnect. Nulling both
     * fields means a later call only resets the flag.
     */
    public void closeOldConnectionAndInputStream() throws IOException {
        if (openedStream != null) {
            openedStream.close();
            openedStream = null;
        }
        if (conn != null) {
            conn.close();
            conn = null;
        }
        thrownDuringConnect = false;
    }
}
