import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The course of a game: the levels opened so far and the one played, lives lost and game over.
 * levels and userid are kept in the record store.
 */
public class Game {

    Dracula dr;
    /**
     * Levels opened so far; above 1 the menu offers Continue.
     */
    public int levels = 1;
    public int level = 1;
    public boolean gameover;
    /**
     * Made once, kept, and sent with every hi-score request.
     */
    public String userid;
    /**
     * The level that the next start plays: 1, or the one chosen in the Continue list.
     */
    int startlevel = 1;
    public static final int LEVELS = 3;
    public static final int LIVES = 3;
    /**
     * Steps that the player stays hidden after a life is lost.
     */
    public static final int DEAD_STEPS = 20;
    public static final String STORE = "game";

    public Game(Dracula d) {
        dr = d;
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            // Only record 1 is read, in the order save writes it: levels as an int, then userid as
            // UTF.
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                levels = in.readInt();
                userid = in.readUTF();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        // A missing or unreadable record leaves userid null, so a new one is made and stored.
        if (userid == null) {
            // Both parts are hex without padding, so the length varies; a random value of 10 adds
            // just "a".
            userid = Long.toString(System.currentTimeMillis(), 16) + Integer.toHexString(new Random().nextInt() & 0xffff);
            save();
        }
    }

    public void save() {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.writeInt(levels);
            out.writeUTF(userid);
            saveRecord(STORE, buf.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * Keeps b as the one record of the named record store.
     */
    static void saveRecord(String store, byte[] b) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        // A fresh store gives its first added record the id 1, which is the one that later calls
        // replace.
        if (rs.getNumRecords() > 0) {
            rs.setRecord(1, b, 0, b.length);
        } else {
            rs.addRecord(b, 0, b.length);
        }
        rs.closeRecordStore();
    }

    /**
     * A new game: lives and score are reset and the splash of the first level follows.
     */
    public void start() {
        level = startlevel;
        // It is reset so that a later start from the menu plays level 1 again.
        startlevel = 1;
        gameover = false;
        dr.gs.needgameover = false;
        dr.gs.menufromgame = false;
        dr.pl.scores = 0;
        dr.pl.plcount = LIVES;
        dr.gt.deadcnt = 0;
        dr.gs.beginSplash();
    }

    public void continueGame(int l) {
        startlevel = l;
        dr.gs.start();
    }

    /**
     * Called by the splash: empties the pools, has the level loaded and puts the view on the
     * player.
     */
    public void loadLevel() {
        GameScreen gs = dr.gs;
        for (int i = 0; i < GameScreen.MONSTERS_MAX; i++) {
            gs.monsters[i].type = 0;
        }
        gs.monsterNum = 0;
        for (int i = 0; i < GameScreen.BON_MAX; i++) {
            gs.bontype[i] = GameScreen.BT_EMPTY;
        }
        gs.bonNum = 0;
        gs.boss.active = false;
        gs.boss.visible = false;
        gs.boss.energy = 0;
        dr.lv.load(level);
        try {
            // The backgrounds repeat every four levels: level 5 uses levelback1, since ((5 - 1) &
            // 3) + 1 = 1.
            gs.levelBack = Image.createImage("/images/levelback" + (((level - 1) & 0x3) + 1) + ".png");
            gs.kirpichImg = Image.createImage("/images/kirpich.png");
        } catch (Exception e) {
        }
        toStart();
        gs.scrX = dr.pl.x - gs.centerx;
        if (gs.scrX < 0) {
            gs.scrX = 0;
        }
        gs.scrY = dr.pl.y - gs.centery;
        // The bottom clamp comes before the top clamp, so on a map shorter than the screen the
        // view ends at -panelH.
        if (gs.scrY > dr.lv.map1h * 12 - gs.scrH) {
            gs.scrY = dr.lv.map1h * 12 - gs.scrH;
        }
        if (gs.scrY < -GameScreen.panelH) {
            gs.scrY = -GameScreen.panelH;
        }
        dr.gt.deadcnt = 0;
    }

    /**
     * One life lost: the player is hidden for a while and comes back at the start of the part
     * with full energy, or the game is over.
     */
    public void dead() {
        // A hit while the player is hidden, or after game over, costs no life.
        if (gameover || dr.gt.deadcnt > 0) {
            return;
        }
        dr.gs.sndDead();
        dr.pl.plcount--;
        if (dr.pl.plcount <= 0) {
            dr.pl.plcount = 0;
            gameOver();
            return;
        }
        dr.gt.deadcnt = DEAD_STEPS;
        toStart();
    }

    /**
     * The player at the start of the part played, with full energy.
     */
    void toStart() {
        dr.pl.reset();
        dr.pl.x = dr.lv.startx;
        dr.pl.y = dr.lv.starty;
    }

    /**
     * The boss is beaten: the next level is opened and its splash shown; after the last level
     * the game ends as at game over.
     */
    public void nextLevel() {
        // After the last level, level stays at LEVELS and the game ends.
        if (level >= LEVELS) {
            gameOver();
            return;
        }
        level++;
        // levels only grows, and it is saved only when a new level is opened.
        if (level > levels) {
            levels = level;
            save();
        }
        dr.gs.beginSplash();
    }

    void gameOver() {
        gameover = true;
        dr.gs.menufromgame = false;
        dr.gs.needgameover = true;
    }
}
