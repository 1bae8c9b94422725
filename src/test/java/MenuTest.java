/*
 * Drives the running MIDlet through Phone's key presses and checks the fields of GameScreen and
 * Strings that the menu screens change. The game loop keeps running here, so each press waits
 * three timer periods and each screen change is awaited with Phone.mode. Every test begins on the
 * main menu: @Before waits for the cover and presses the left soft key. @After redraws the cover,
 * whatever screen the test ended on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start, menu, help, options and about, through the running MIDlet and its keys.
 */
public class MenuTest {

    /**
     * Shared by all tests; Phone.start hands back the same MIDlet once it has been started.
     */
    static Dracula dr;
    static GameScreen gs;

    @BeforeClass
    public static void start() throws Exception {
        dr = Phone.start();
        gs = dr.gs;
    }

    @Before
    public void toMenu() throws Exception {
        // Fails with an AssertionError if the cover is not up within 8 seconds.
        Phone.mode(GameScreen.MD_COVER);
        Phone.press(Phone.LSK);
        Phone.mode(GameScreen.MD_MENU);
    }

    @After
    public void toCover() {
        // Puts the game back on the cover so that the next @Before can find MD_COVER.
        gs.drawCover();
    }

    /**
     * The item must be reachable, since each loop only stops when the highlight lands on it: '8'
     * moves down, '2' moves up and '5' activates. For example, going from item 1 to item 3 takes
     * two presses of '8' and then '5'.
     */
    void select(int item) throws Exception {
        while (gs.selecteditem < item) {
            Phone.press('8');
        }
        while (gs.selecteditem > item) {
            Phone.press('2');
        }
        Phone.press('5');
    }

    @Test
    public void logoThenCoverThenMenu() throws Exception {
        gs.pfLogo();
        assertEquals(GameScreen.MD_PFLOGO, gs.mode);
        // Half the logo time later, the logo must still be up.
        Thread.sleep(GameTimer.PFLOGO_TIME / 2);
        assertEquals(GameScreen.MD_PFLOGO, gs.mode);
        // Then the timer must move on to the cover by itself.
        Phone.mode(GameScreen.MD_COVER);
        Phone.press(Phone.LSK);
        assertEquals(GameScreen.MD_MENU, gs.mode);
        assertEquals("Menu", gs.menutitle);
    }

    @Test
    public void menuMovesHidesContinueAndGoesBack() throws Exception {
        // only level 1 is open: Continue is hidden and the highlight stops at New Game
        assertEquals(1, gs.selecteditem);
        Phone.press('2');
        assertEquals(1, gs.selecteditem);
        Phone.press('8');
        assertEquals(2, gs.selecteditem);
        // Item 3 opens the options submenu. The right soft key returns to the main menu with the
        // highlight still on Options.
        select(3);
        assertEquals(GameScreen.MM_OPTIONS, gs.menumode);
        Phone.press(Phone.RSK);
        assertEquals(GameScreen.MM_MAIN, gs.menumode);
        assertEquals(3, gs.selecteditem);
        select(4);
        assertEquals(GameScreen.MM_HISCORES, gs.menumode);
        // '4' also leaves the hi-score list.
        Phone.press('4');
        assertEquals(GameScreen.MM_MAIN, gs.menumode);
        assertEquals(4, gs.selecteditem);
        // the highlight is animated: the loop keeps the counter within the colour table
        for (int i = 0; i < 20; i++) {
            // Twenty samples half a period apart cover about ten steps of the animation.
            assertTrue(dr.gt.cnt >= 0 && dr.gt.cnt < GameScreen.anicolors.length);
            Thread.sleep(dr.gt.period / 2);
        }
    }

    @Test
    public void helpScrollsAndReturns() throws Exception {
        select(2);
        Phone.mode(GameScreen.MD_HELP);
        // Help opens at its top, and '2' cannot scroll above 0.
        assertEquals(0, gs.helpy);
        Phone.press('2');
        assertEquals(0, gs.helpy);
        Phone.press('8');
        // Each press of '8' moves the text up by helpDY.
        assertEquals(-gs.helpDY, gs.helpy);
        // the help runs longer than the screen, but not without end
        for (int i = 0; i < 40; i++) {
            Phone.press('8');
        }
        // Forty presses are enough to reach the lowest scroll position.
        int bottom = gs.helpy;
        assertTrue(bottom < -gs.helpDY);
        // The bottom is the text height, helplen lines of fnh pixels, less the visible band
        // helpyn−helpy0, negated, within one helpDY. For example, 30 lines of 12 px in a 200 px
        // band give −160.
        assertEquals(bottom, -(gs.helplen * gs.fnh - (GameScreen.helpyn - GameScreen.helpy0)), gs.helpDY);
        Phone.press('5');
        assertEquals(GameScreen.MD_MENU, gs.mode);
        assertEquals(2, gs.selecteditem);
        // from the cover, help goes back to the cover
        gs.drawCover();
        // Help is opened from the cover here, so its left soft key leads back to the cover rather
        // than to the menu.
        Phone.press(Phone.RSK);
        Phone.mode(GameScreen.MD_HELP);
        Phone.press(Phone.LSK);
        assertEquals(GameScreen.MD_COVER, gs.mode);
    }

    @Test
    public void optionsToggleAndSwitchLanguage() throws Exception {
        select(3);
        // The starting values are kept so that the test holds whatever the earlier state was; two
        // selections of item 0 restore sound.
        boolean sound = gs.sound;
        boolean vibration = gs.vibration;
        select(0);
        assertEquals(!sound, gs.sound);
        select(0);
        assertEquals(sound, gs.sound);
        select(1);
        assertEquals(!vibration, gs.vibration);
        // Item 2 switches the language: locint 1 is the Russian table.
        select(2);
        assertEquals(1, dr.st.locint);
        assertEquals("Настройки", dr.st.get(gs.menutitle));
        assertEquals(Strings.help[1], Strings.help[dr.st.locint]);
        // Every main-menu entry must get a text that differs from its key.
        for (int i = 0; i < gs.menu[0].length; i++) {
            assertNotEquals(gs.menu[0][i], dr.st.get(gs.menu[0][i]));
        }
        // Selecting it again returns to English, where get gives back the key itself.
        select(2);
        assertEquals(0, dr.st.locint);
        assertEquals("New Game", dr.st.get("New Game"));
        // Leaves the options submenu with the language restored.
        Phone.press(Phone.RSK);
    }

    @Test
    public void aboutScrollsTheLogoIn() throws Exception {
        // Item 5 is About, which shows the scrolling logo.
        select(5);
        Phone.mode(GameScreen.MD_LOGO);
        int y = gs.logoy;
        // After three periods the logo has risen, so logoy fell.
        Thread.sleep(3 * dr.gt.period);
        assertTrue(gs.logoy < y);
        // The logo must come to rest at 0 within 5 seconds.
        assertTrue(Phone.waitFor(new Phone.Check() {
            public boolean ok() {
                return gs.logoy == 0;
            }
        }, 5000));
        Phone.press(Phone.LSK);
        assertEquals(GameScreen.MD_MENU, gs.mode);
    }

    @Test
    public void everyTextHasBothLanguages() {
        assertEquals(Strings.keys.length, Strings.ru.length);
        // A separate Strings object, so the locale of the running game is left alone.
        Strings st = new Strings();
        st.setLocale("ru");
        for (int i = 0; i < Strings.keys.length; i++) {
            assertNotEquals(Strings.keys[i], st.get(Strings.keys[i]));
        }
        st.setLocale("en");
        assertEquals("Level", st.get("Level"));
        assertFalse(Strings.help[0].length == 0);
    }
}
