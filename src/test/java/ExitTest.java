/*
 * Walks the phone menu down to Exit and presses 5, then checks that the game thread stops within
 * two seconds and that the emulator no longer holds this MIDlet as current.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit in the menu ends the MIDlet.
 */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Dracula dr = Phone.start();
        Phone.mode(GameScreen.MD_COVER);
        Phone.press(Phone.LSK);
        // Key 8 moves the selection down until it reaches item 6, Exit.
        while (dr.gs.selecteditem < 6) {
            Phone.press('8');
        }
        Phone.press('5');
        dr.gt.join(2000);
        assertFalse(dr.gt.isAlive());
        assertNotSame(dr, MIDletBridge.getCurrentMIDlet());
    }
}
