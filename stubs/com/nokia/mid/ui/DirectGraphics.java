package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI DirectGraphics, which no registry serves: only the call the game
 * makes, drawImage with a manipulation, done with MIDP 2.0 drawing.
 */
public interface DirectGraphics {

    /**
     * Mirrors the image left to right.
     */
    public static final int FLIP_HORIZONTAL = 0x2000;

    /**
     * Only drawImage is declared; Nokia's DirectGraphics also has polygon and pixel methods.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
