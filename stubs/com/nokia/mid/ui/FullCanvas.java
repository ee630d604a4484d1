package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API class of the same name, which no registry serves. It only
 * puts the canvas in MIDP 2 full-screen mode, so the whole screen is the game's and the soft keys
 * reach keyPressed as -6 (left) and -7 (right), as on the phone.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
