/*
 * Base class for store screens. Subclasses override the paint, key, pointer, timer and command
 * hooks, which do nothing by default, and must supply initState, initActive, destroy and
 * isEnabled.
 */
package com.cyreria.gamestore.common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class Module implements Resources {

    public String getName() {
        return "" + getClass().getName();
    }
    public byte state = -1;//current state

    protected Module() {
    }

    public String getModuleValue(String key) {
        return key;
    }

    public Object paramRequest(byte request) {
        return null;
    }

    public boolean useTimer() {
        return false;
    }

    public void timerCallback() {
    }

    public void smsSenderCallback(int status) {
    }

    public abstract void destroy();

    public void paint(Graphics g) {
    }

    public void keyPressed(int code) {
    }

    public void keyRepeated(int code) {
    }

    public void cycle() {
    }

    public abstract void initState(byte newState);

    public abstract void initActive(Object[] initParams);

    public void commandAction(Command c) {
    }

    /**
     * Runs the subclass's initState, then asks the shared GameStore canvas to repaint and waits
     * for that paint via serviceRepaints. It is synchronized on the module, so concurrent state
     * changes run one after another.
     */
    public synchronized void setState(byte newState) {
        initState(newState);
        ((Canvas) GameStore.instance).repaint();
        ((Canvas) GameStore.instance).serviceRepaints();
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    public boolean needPaint() {
        return false;
    }

    public abstract boolean isEnabled();

    /**
     * -100 marks a module with no result to report; HiScoresModule returns its uploadStatus
     * instead.
     */
    public int getOperationResult() {
        return -100;
    }

    public String getString(int index) {
        return null;
    }
}
