/*
 * Runs a background worker that takes tasks from a shared queue and reports each one to its
 * MoreGamesModule. Callers enqueue through addNewTask, which wakes the worker; run waits on the
 * lock until a task arrives or abortAllTasks discards the queue, which ends the loop. Each task is
 * an operation byte paired with a payload, and full-data requests jump ahead of the others. When a
 * task fails, the module's last operation and result fields record it, and the current operation
 * and abort flag are reset after every task. readInt decodes a four-byte big-endian integer.
 */
package com.cyreria.gamestore.moregames;

import com.cyreria.gamestore.common.Params;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public class HelperThread extends Thread implements Params {

    public static final byte REQUEST_ALL_DATA = 0;
    public static final byte REQUEST_GAME_DATA = 1;
    public static final byte REQUEST_SCREENSHOT = 2;
    public static final byte INIT_MODULE = 4;

    public static final byte RESULT_OK = 0;
    public static final byte RESULT_INCORRECT_SETTINGS = 1;
    public static final byte RESULT_LOW_MEMORY = 2;

    /**
     * Static, so it is shared by every instance; -1 means no task is in progress.
     */
    public static byte currentOperation = -1;
    private MoreGamesModule gsModuleMoreGames;
    private final Object lock = new Object();
    private String serverLink;
    private String catalogueVersion;
    private String contentSize;
    public boolean currentOperationAborted = false;
    /**
     * Holds Object[2] entries of a Byte operation and its payload; it becomes null after
     * abortAllTasks, which tells run to stop.
     */
    public Vector tasksQueue = new Vector();
    /**
     * Nothing clears this after a task ends, so it stays set until the next game or screenshot
     * task replaces it.
     */
    public Object[] gameDownloading = null;
    public String link = null;
    public static final int HTTP_TIMEOUT = 40000;
    public static final int SMS_SENDING_TIMEOUT = 10000;
    /**
     * Set to HTTP_TIMEOUT each time a task is taken from the queue.
     */
    public int timer;
    public int bytesLoaded;
    public int bytesNeedToDownload;

    public void setServerLink(String serverLink) {
        this.serverLink = serverLink;
    }

    public void setCatalogueVersion(String catalogueVersion) {
        this.catalogueVersion = catalogueVersion;
    }

    public void setContentSize(String contentSize) {
        this.contentSize = contentSize;
    }

    public HelperThread(MoreGamesModule gsModuleMore) {
        gsModuleMoreGames = gsModuleMore;
    }

    public HelperThread(MoreGamesModule gsModuleMore, String serverLink,
            String catalogueVersion, String contentSize) {
        gsModuleMoreGames = gsModuleMore;
        this.serverLink = serverLink;
        this.catalogueVersion = catalogueVersion;
        this.contentSize = contentSize;
    }

    /**
     * The operation is boxed in a Byte because Vector stores only objects. Several
     * REQUEST_ALL_DATA calls each go to index 0, so the newest one runs first.
     */
    public void addNewTask(byte newOperation, Object data) {
        synchronized (lock) {
            Object[] task = new Object[2];
            task[0] = new Byte(newOperation);
            task[1] = data;
            // full data request always first
            if (newOperation == REQUEST_ALL_DATA) {
                tasksQueue.insertElementAt(task, 0);
            } else {
                tasksQueue.addElement(task);
            }
            lock.notify();
        }
    }

    /**
     * Dropping the queue discards any pending tasks, and the notify wakes a waiting run loop so it
     * can see the null queue and return.
     */
    public void abortAllTasks() {
        synchronized (lock) {
            tasksQueue = null;
            lock.notify();
        }
    }
    public boolean isRunning = true;

    public void run() {
        while (isRunning) {
            DataInputStream dis = null;
            DataOutputStream dos = null;
            HttpConnection conn = null;
            bytesLoaded = 0;
            try {
                byte operation;
                synchronized (lock) {
                    // Waiting in a loop re-checks the condition after each wakeup, so run leaves
                    // only when a task exists or the queue is gone.
                    while (tasksQueue != null && tasksQueue.size() == 0) {
                        lock.wait();
                    }
                }
                // The null check is repeated in a second locked block because abortAllTasks can
                // run between the two blocks.
                synchronized (lock) {
                    if (tasksQueue == null) {
                        return;
                    }
                    Object[] task = (Object[]) tasksQueue.elementAt(0);
                    tasksQueue.removeElementAt(0);
                    operation = ((Byte) task[0]).byteValue();
                    // The countdown and current operation are set once the task leaves the queue,
                    // so observers never see an operation that is still queued, and a failure
                    // below is recorded against it.
                    timer = HTTP_TIMEOUT;
                    currentOperation = operation;

                    // Game and screenshot tasks need an Object[] payload. A null payload throws
                    // here, and the catch block records it as RESULT_INCORRECT_SETTINGS.
                    if (operation == REQUEST_GAME_DATA || operation == REQUEST_SCREENSHOT) {
                        gameDownloading = (Object[]) task[1];
                        if (gameDownloading == null) {
                            throw new Exception();
                        }
                    }
                    // For other operations, the payload passed here is whatever an earlier game or
                    // screenshot task left behind.
                    gsModuleMoreGames.helperTaskStarted(operation, gameDownloading);
                }

                // Resources load outside the lock, so addNewTask callers are not blocked while
                // this runs.
                if (currentOperation == INIT_MODULE) {
                    gsModuleMoreGames.loadResources();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception whose message is "aborted" leaves the module's last result
                // unchanged. A bare Exception has a null message, so it is recorded.
                if (!"aborted".equals(e.getMessage())) {
                    gsModuleMoreGames.lastHelperOperation = currentOperation;

                    gsModuleMoreGames.lastHelperResult = RESULT_INCORRECT_SETTINGS;
                }
            } finally {
                currentOperation = -1;
                currentOperationAborted = false;
                try {
                    if (dos != null) {
                        dos.close();
                    }
                    if (dis != null) {
                        dis.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    public Object readObjectFromServer(DataInputStream dis) throws IOException {
        return null;
    }

    /**
     * Reads four bytes, most significant first. For example, 00 00 01 02 gives 256 + 2 = 258.
     * readFully throws if the stream ends early.
     */
    public int readInt(DataInputStream dis) throws IOException {
        byte[] buffer = new byte[1];
        byte[] data = new byte[4];
        for (int i = 0; i < 4; i++) {
            dis.readFully(buffer, 0, 1);
            data[i] = buffer[0];
        }
        // Masking with 0xFF stops sign extension. Without it, the byte 0xFF would widen to -1 and
        // set every high bit.
        int result = (data[0] & 0xFF) << 24;
        result += (data[1] & 0xFF) << 16;
        result += (data[2] & 0xFF) << 8;
        result += data[3] & 0xFF;
        return result;
    }
}
