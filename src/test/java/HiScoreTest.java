/*
 * Checks the hi-score flows through the menu and name entry on one stepped game, and the HiScores
 * table on its own. select puts an item index straight into selecteditem and presses 5 for one
 * step. type sends key press and release pairs without stepping, so multi-tap letters build up in
 * playerName. The online test talks to the server kept in Phone.server and restarts it to begin
 * from an empty table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local and online hi-score tables, name entry and game over, with the game loop stepped by
 * the test and the hi-score stand-in on a local port.
 */
public class HiScoreTest {

    static Dracula dr;
    static GameScreen gs;

    @BeforeClass
    public static void start() throws Exception {
        dr = Phone.startStepped();
        gs = dr.gs;
    }

    @Before
    public void toMenu() {
        // Each test starts from the menu after one idle step.
        gs.setMenu();
        Phone.steps(0, 1);
    }

    static void select(int item) {
        gs.selecteditem = item;
        Phone.steps('5', 1);
    }

    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            gs.keyPressed(keys.charAt(i));
            gs.keyReleased(keys.charAt(i));
        }
    }

    @Test
    public void localViewAndRecord() {
        dr.pl.scores = 0;
        // Item 4 is the hi-scores entry and item 0 the local table. With 0 scores it opens the
        // table directly, here still empty, while with 120 it first offers View and Record.
        select(4);
        select(0);
        assertEquals(GameScreen.MD_HISCORES, gs.mode);
        assertEquals("", gs.winners[0]);
        // 5 leaves the table for the menu with the hi-scores item still selected.
        Phone.steps('5', 1);
        assertEquals(GameScreen.MD_MENU, gs.mode);
        assertEquals(4, gs.selecteditem);
        dr.pl.scores = 120;
        select(4);
        select(0);
        assertEquals(GameScreen.MM_LOCSCORES, gs.menumode);
        select(1);
        assertEquals(GameScreen.MD_PLNAME, gs.mode);
        // multi-tap: 2 twice is B, 3 moves on to D, clear takes the D back
        type("223");
        assertEquals("BD", gs.playerName);
        // Key -8 clears the last letter.
        gs.keyPressed(-8);
        assertEquals("B", gs.playerName);
        Phone.steps(0, 2);
        // The left soft key saves the name with the 120 scores and shows the table, where it is
        // the only entry.
        gs.keyPressed(Phone.LSK);
        assertEquals(GameScreen.MD_HISCORES, gs.mode);
        assertEquals("B", gs.winners[0]);
        assertEquals("120", gs.winscores[0]);
        assertEquals("", gs.winners[1]);
    }

    @Test
    public void onlineViewRecordAndNoConnection() throws Exception {
        // a new server holds no scores
        Phone.server.stop(0);
        Phone.server = HiScoreServer.start(Phone.port);
        dr.pl.scores = 0;
        select(4);
        select(1);
        assertEquals(GameScreen.MD_HISCORES, gs.mode);
        assertTrue(gs.emptytable);
        assertTrue(!gs.noconnection);
        gs.setMenu();
        dr.pl.scores = 300;
        select(4);
        select(1);
        assertEquals(GameScreen.MM_ONHISCORES, gs.menumode);
        // Record with a single tap of 2, the letter A; the fresh server's table then holds just
        // that entry, ranked first.
        select(1);
        type("2");
        gs.keyPressed(Phone.LSK);
        assertTrue(!gs.emptytable);
        assertEquals("1.", gs.winnumbers[0]);
        assertEquals("A", gs.winners[0]);
        assertEquals("300", gs.winscores[0]);
        // With the server stopped, the online table reports no connection. A new server is started
        // at the end so later tests on the same port find one.
        Phone.server.stop(0);
        gs.setMenu();
        dr.pl.scores = 0;
        select(4);
        select(1);
        assertTrue(gs.noconnection);
        Phone.server = HiScoreServer.start(Phone.port);
    }

    @Test
    public void gameOverLeadsToNameEntryBothTablesAndTheLogo() {
        Phone.newGame();
        dr.pl.scores = 200;
        dr.pl.plcount = 1;
        // With one life and 200 scores, a blow of 100 kills him, and 15 steps run the death frames
        // past seqind 12 into game over.
        dr.pl.popuhanie(100);
        Phone.steps(0, 15);
        assertEquals(GameScreen.MD_GAMEOVER, gs.mode);
        // Taking GAMEOVER_TIME + 1 from logotime ends the game-over wait on the next step, which
        // opens name entry.
        dr.gt.logotime -= GameTimer.GAMEOVER_TIME + 1;
        Phone.steps(0, 1);
        assertEquals(GameScreen.MD_PLNAME, gs.mode);
        // One tap of 7 gives P. The saved score shows in the table, and the local table in
        // dr.hiScores lists it first.
        type("7");
        gs.keyPressed(Phone.LSK);
        assertEquals(GameScreen.MD_HISCORES, gs.mode);
        int i = 0;
        while (!"P".equals(gs.winners[i])) {
            i++;
        }
        assertEquals("200", gs.winscores[i]);
        String[] names = new String[10];
        dr.hiScores.printScores(names, new String[10]);
        assertEquals("P", names[0]);
        Phone.steps('5', 1);
        assertEquals(GameScreen.MD_LOGO, gs.mode);
        Phone.steps(Phone.LSK, 1);
        assertEquals(GameScreen.MD_MENU, gs.mode);
        assertEquals(1, gs.menui0);
    }

    @Test
    public void tableKeepsTheBestTenInOrder() {
        HiScores t = new HiScores();
        // Twelve scores of 1000 to 12000, then 500, are added. Only the best ten stay, N12 first
        // and N3 tenth, and a second HiScores reads back the same stored table.
        for (int s = 1; s <= 12; s++) {
            t.addScore(s * 1000, "N" + s);
        }
        t.addScore(500, "LOW");
        String[] names = new String[10];
        String[] scores = new String[10];
        new HiScores().printScores(names, scores);
        assertEquals("N12", names[0]);
        assertEquals("12000", scores[0]);
        assertEquals("N3", names[9]);
        // A score equal to one already kept goes after it: N7 stays sixth and EQ comes seventh.
        t.addScore(7000, "EQ");
        t.printScores(names, scores);
        assertEquals("N7", names[5]);
        assertEquals("EQ", names[6]);
    }

    @Test
    public void userIdIsMadeOnceAndKept() {
        // The user id is made on first start and stored, so a second Game reads the same one.
        assertTrue(dr.gm.userid.length() > 0);
        assertEquals(dr.gm.userid, new Game(dr).userid);
    }
}
