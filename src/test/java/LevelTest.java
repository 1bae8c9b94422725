/*
 * Drives one shared game through the level and player rules by stepping the loop and checking
 * fields after each run of steps. The game is started once for the class. Most tests then call
 * Phone.newGame, and Phone.put where needed, to begin from a fresh level with the player at known
 * coordinates. Expectations follow from the step sizes in Player: 4 px per walk or climb step, 3
 * px per chain step, and a standing y of 150 on the floor row. Since every test shares that game,
 * each sets up what it relies on itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The levels and the player, with the game loop stepped by the test: level 1 has a pit with a
 * bridge, a ladder up to a ledge with lightning above it, and a brick over the floor; its
 * second part has plates over a pit and the chain wheel.
 */
public class LevelTest {

    static Dracula dr;
    static GameScreen gs;
    static Player pl;
    static Level lv;
    /**
     * Where the player stands on the floor of level 1 (row 14 of tiles).
     */
    static final int FLOOR_Y = 14 * 12 - 18;

    @BeforeClass
    public static void start() throws Exception {
        dr = Phone.startStepped();
        gs = dr.gs;
        pl = dr.pl;
        lv = dr.lv;
    }

    @Test
    public void newGameShowsTheSplashThenTheLevel() {
        gs.setMenu();
        Phone.steps(Phone.LSK, 1);
        assertEquals(GameScreen.MD_MENU, gs.mode);
        Phone.steps('5', 1);
        assertEquals(GameScreen.MD_SPLASH, gs.mode);
        assertEquals(1, dr.gm.level);
        // The splash is still up 19 steps after the key and gives way to the level within 3 more.
        Phone.steps(0, 19);
        assertEquals(GameScreen.MD_SPLASH, gs.mode);
        Phone.steps(0, 3);
        assertEquals(GameScreen.MD_GAME, gs.mode);
        assertNotNull(gs.levelBack);
        assertNotNull(gs.kirpichImg);
        assertEquals(100, pl.energy);
        assertEquals(Game.LIVES, pl.plcount);
        assertEquals(0, pl.scores);
        assertTrue(gs.monsterNum > 0);
        // A fresh level puts him at the level's start x, standing on the floor row.
        assertEquals(lv.startx, pl.x);
        assertEquals(FLOOR_Y, pl.y);
    }

    @Test
    public void keysMoveJumpFireAndPause() {
        Phone.newGame();
        int x = pl.x;
        // Walking adds 4 px per step. Five steps right give +20, and two steps left take 8 back,
        // to x + 12, and turn him to dir 4.
        Phone.steps('6', 5);
        assertEquals(x + 20, pl.x);
        Phone.steps('4', 2);
        assertEquals(4, pl.dir);
        assertEquals(x + 12, pl.x);
        // Key 3 jumps to the right: dir goes back to 2 and vy starts at -13, so he is above the
        // floor after one step, and with jumpvx 4 he lands further right.
        Phone.steps('3', 1);
        assertEquals(2, pl.dir);
        assertTrue(pl.y < FLOOR_Y);
        // Twenty steps cover the whole jump: vy grows by 2 from -13, and fall stops him on the
        // first floor row his feet cross.
        Phone.steps(0, 20);
        assertEquals(FLOOR_Y, pl.y);
        assertTrue(pl.x > x + 12);
        // Weapons start with -1, 2, 5 and 5 rounds, and triggerweapon skips only those at 0, so #
        // goes from sword to stakes to gun.
        Phone.steps('#', 1);
        assertEquals(1, pl.selectedweapon);
        Phone.steps('#', 1);
        assertEquals(2, pl.selectedweapon);
        int ammo = pl.cannons[2];
        Phone.steps('5', 1);
        assertEquals(ammo - 1, pl.cannons[2]);
        assertEquals(1, pl.canNum);
        // the bullet flies off the screen and is dropped
        Phone.steps(0, 12);
        assertEquals(0, pl.canNum);
        // After one bullet the gun still has rounds, so two more presses go from gun to crossbow,
        // then wrap to the sword, whose -1 never blocks it.
        Phone.steps('#', 1);
        Phone.steps('#', 1);
        assertEquals(0, pl.selectedweapon);
        // The left soft key opens the menu on its first item, and 5 there returns to the game. The
        // right soft key shows help, and the left key leaves it.
        Phone.steps(Phone.LSK, 1);
        assertEquals(GameScreen.MD_MENU, gs.mode);
        assertEquals(0, gs.selecteditem);
        Phone.steps('5', 1);
        assertEquals(GameScreen.MD_GAME, gs.mode);
        Phone.steps(Phone.RSK, 1);
        assertEquals(GameScreen.MD_HELP, gs.mode);
        Phone.steps(Phone.LSK, 1);
        assertEquals(GameScreen.MD_GAME, gs.mode);
    }

    @Test
    public void ladderLeadsUpToTheLedgeAndDown() {
        Phone.newGame();
        // Put at the centre of column 24 on the floor, he climbs 4 px per step, so 15 of the 20
        // steps lift him the 60 px to the ledge at y 90. He stays there once the key is let go.
        Phone.put(24 * 12 + 6, FLOOR_Y);
        Phone.steps('2', 20);
        assertEquals(9 * 12 - 18, pl.y);
        Phone.steps(0, 5);
        assertEquals(9 * 12 - 18, pl.y);
        // Five steps down move him 20 px. In the middle of the ladder he does not slide, because
        // fall sets vy to 0 while a ladder is under him.
        Phone.steps('8', 5);
        assertEquals(9 * 12 - 18 + 20, pl.y);
        Phone.steps(0, 5);
        assertEquals(9 * 12 - 18 + 20, pl.y);
    }

    @Test
    public void gravityAndWalls() {
        Phone.newGame();
        // Dropped 40 px above the floor, he lands within 10 steps: vy rises by 2 up to at most 12,
        // and each row his feet pass is tested.
        Phone.put(60, FLOOR_Y - 40);
        Phone.steps(0, 10);
        assertEquals(FLOOR_Y, pl.y);
        // the wall at column 0 stops him
        Phone.steps('4', 20);
        // x of 18 is the wall's right edge at 12 plus the 6 px that walk keeps between his centre
        // and a wall.
        assertTrue(pl.x >= 12 + 6);
        // no jump next to a monster
        pl.nearmonster = true;
        gs.keyPressed('1');
        gs.keymove();
        gs.keyReleased('1');
        // The jump key is refused, so vy is still the 0 that landing left.
        assertEquals(0, pl.vy);
    }

    @Test
    public void bridgeCarriesThePlayerAndSlowsTheScroll() {
        Phone.newGame();
        // Standing on the first bridge sets downbridge at once. Each fall step then shifts x by
        // the bridge's speed while y stays on its top.
        Phone.put(lv.bridgex[0] + 6, lv.bridgey[0] - 18);
        assertEquals(0, pl.downbridge);
        int x = pl.x;
        Phone.steps(0, 3);
        assertEquals(lv.bridgey[0] - 18, pl.y);
        assertTrue(pl.x != x);
        // The scroll speed is 3 while he rides a bridge and 6 once he is put back on the floor,
        // where downbridge is -1.
        assertEquals(3, gs.scrV);
        Phone.put(60, FLOOR_Y);
        assertEquals(-1, pl.downbridge);
        assertEquals(6, gs.scrV);
    }

    @Test
    public void platesShakeThenFall() {
        Phone.newGame();
        int n = lv.plNum;
        // Standing on a plate raises its state to 2 at once. About eight steps later it reaches 9,
        // where ground no longer counts it, and within twenty more it is removed from the plate
        // list.
        Phone.put(lv.plitax[0] + 6, lv.plitay[0] - 18);
        assertEquals(2, lv.plitas[0]);
        Phone.steps(0, 6);
        assertEquals(lv.plitay[0] - 18, pl.y);
        Phone.steps(0, 2);
        assertEquals(9, lv.plitas[0]);
        Phone.steps(0, 20);
        assertEquals(n - 1, lv.plNum);
    }

    @Test
    public void brickFallsOnThePlayerAndBreaks() {
        Phone.newGame();
        int n = lv.kirNum;
        Phone.put(lv.kirx[0] + 4, FLOOR_Y);
        Phone.steps(0, 12);
        // The brick's single blow costs 20 energy, and the brick is removed from the list.
        assertEquals(80, pl.energy);
        assertEquals(n - 1, lv.kirNum);
    }

    @Test
    public void lightningAndBatsHurt() {
        Phone.newGame();
        Phone.put(lv.molniix[0], 9 * 12 - 18);
        Phone.steps(0, 15);
        // Under the first lightning, 15 steps on the ledge cost 34 energy; a step at a bat's spot
        // then takes more.
        assertEquals(66, pl.energy);
        Phone.put(lv.mousebx[0], lv.mouseby[0]);
        Phone.steps(0, 1);
        assertTrue(pl.energy < 66);
    }

    @Test
    public void wheelCarriesThePlayerUp() {
        Phone.newGame();
        // Grabbing the up strand at wheel1x + 17 sets chainpol to 1. moveChain lifts him 3 px per
        // step, so 33 px is 11 moves: the grabbing step and the ten after it. Key 8 then lets go
        // of the chain.
        Phone.put(lv.wheel1x + 17, FLOOR_Y);
        int y = pl.y;
        Phone.steps('2', 1);
        assertEquals(1, pl.chainpol);
        Phone.steps(0, 10);
        assertEquals(1, pl.chainpol);
        assertEquals(y - 33, pl.y);
        Phone.steps('8', 1);
        assertEquals(0, pl.chainpol);
    }

    @Test
    public void hookPullsThePlayerOntoTheLedge() {
        Phone.newGame();
        Phone.put(310, FLOOR_Y);
        // Without the hook, key 2 throws nothing.
        Phone.steps('2', 1);
        assertEquals(0, pl.koshka);
        // A hook bonus dropped on him is taken in the next step.
        gs.newBonus(GameScreen.BT_KOSHKA, pl.x, pl.y);
        Phone.steps(0, 1);
        assertTrue(pl.haskoshka);
        Phone.steps('2', 1);
        assertTrue(pl.koshka != 0);
        // The hook flies for at most 10 steps. Within 15, it has caught the ledge, pull has moved
        // him up to 6 px per axis per step onto it, and koshka is back at 0 with him standing at y
        // 90.
        Phone.steps(0, 15);
        assertEquals(0, pl.koshka);
        assertEquals(9 * 12 - 18, pl.y);
        Phone.steps(0, 5);
        assertEquals(9 * 12 - 18, pl.y);
    }

    @Test
    public void bonusesGiveScoreAndAmmo() {
        Phone.newGame();
        int bullets = pl.cannons[2];
        int stakes = pl.cannons[1];
        int arrows = pl.cannons[3];
        int n = gs.bonNum;
        // All four bonuses lie on the player, so one step takes every one: bonNum is back where it
        // was, the coin adds 10 and each ammo count grows.
        gs.newBonus(GameScreen.BT_MONETA, pl.x, pl.y);
        gs.newBonus(GameScreen.BT_CANNONS, pl.x, pl.y);
        gs.newBonus(GameScreen.BT_KOLJA, pl.x, pl.y);
        gs.newBonus(GameScreen.BT_STRELY, pl.x, pl.y);
        Phone.steps(0, 1);
        assertEquals(n, gs.bonNum);
        assertEquals(10, pl.scores);
        assertTrue(pl.cannons[2] > bullets);
        assertTrue(pl.cannons[1] > stakes);
        assertTrue(pl.cannons[3] > arrows);
    }

    @Test
    public void nightComesAndGoes() {
        Phone.newGame();
        assertFalse(gs.night);
        // Setting nighttime one short of NIGHT_LEN makes the next steps switch night on, and the
        // second time off again.
        gs.nighttime = GameScreen.NIGHT_LEN - 1;
        Phone.steps(0, 2);
        assertTrue(gs.night);
        gs.nighttime = GameScreen.NIGHT_LEN - 1;
        Phone.steps(0, 1);
        assertFalse(gs.night);
    }

    @Test
    public void hitsTakeEnergyAndLivesUntilTheGameIsOver() {
        Phone.newGame();
        // The second blow falls inside the 8 hurt steps of the first, so only 30 is taken. After
        // 10 steps the guard is over, and the 80 drains energy to 0, which calls dead.
        pl.popuhanie(30);
        pl.popuhanie(30);
        assertEquals(70, pl.energy);
        Phone.steps(0, 10);
        pl.popuhanie(80);
        assertEquals(Player.ST_DEAD, pl.state);
        // Thirteen moves run seqind past 12, so the life is lost and the death pause starts.
        // DEAD_STEPS steps later he is back at full energy at the start.
        Phone.steps(0, 13);
        assertEquals(Game.LIVES - 1, pl.plcount);
        assertTrue(dr.gt.deadcnt > 0);
        Phone.steps(0, Game.DEAD_STEPS);
        assertEquals(0, dr.gt.deadcnt);
        assertEquals(100, pl.energy);
        assertEquals(lv.startx, pl.x);
        // falling off the map costs a life as well
        Phone.put(60, lv.map1h * 12 + 60);
        assertEquals(Game.LIVES - 2, pl.plcount);
        Phone.steps(0, Game.DEAD_STEPS);
        // but not while he is still inside a second part set lower
        lv.map2dy = 2;
        Phone.put(lv.map2dx * 12 + 60, lv.map2h * 12 + 36);
        assertEquals(Game.LIVES - 2, pl.plcount);
        lv.map2dy = 0;
        Phone.put(60, FLOOR_Y);
        pl.popuhanie(100);
        Phone.steps(0, 15);
        assertTrue(dr.gm.gameover);
        assertEquals(GameScreen.MD_GAMEOVER, gs.mode);
    }

    @Test
    public void levelGoesOnIntoItsNextPart() {
        Phone.newGame();
        int boss = gs.boss.x;
        // Put 14 columns into the second part, he waits up to 100 steps for map2w to reach 0,
        // which marks the swap.
        Phone.put(lv.map1w * 12 + 14 * 12 + 6, FLOOR_Y);
        int n = 0;
        while (lv.map2w > 0 && n++ < 100) {
            Phone.steps(0, 1);
        }
        assertEquals(0, lv.map2w);
        // now map1 is the second part, with the wall at its right end
        assertEquals(10, lv.map1[1][lv.map1w - 1]);
        // After the swap, coordinates count from the second part's left edge: the player is at 14
        // * 12 + 6 = 174, and the boss has moved left by map1w * 12 px.
        assertEquals(boss - lv.map1w * 12, gs.boss.x);
        assertEquals(14 * 12 + 6, pl.x);
        assertTrue(gs.scrX >= 0 && gs.scrX < pl.x);
        Phone.steps(0, 5);
        assertEquals(FLOOR_Y, pl.y);
    }

    @Test
    public void openedLevelsAreKeptAndContinueStartsTheChosenOne() {
        Phone.newGame();
        // nextLevel opens level 2 and stores it, so a new Game built on the same MIDlet reads
        // levels back as 2.
        dr.gm.nextLevel();
        assertEquals(2, dr.gm.level);
        assertEquals(GameScreen.MD_SPLASH, gs.mode);
        assertEquals(2, new Game(dr).levels);
        gs.setMenu();
        Phone.steps(0, 1);
        assertEquals(0, gs.selecteditem);
        // 5 on the first item now opens the continue submenu, where item 2 picks level 2. 22 steps
        // cover the splash, and the level starts with all lives.
        Phone.steps('5', 1);
        assertEquals(GameScreen.MM_CONTINUE, gs.menumode);
        Phone.steps('8', 1);
        Phone.steps('8', 1);
        assertEquals(2, gs.selecteditem);
        Phone.steps('5', 1);
        Phone.steps(0, 22);
        assertEquals(GameScreen.MD_GAME, gs.mode);
        assertEquals(2, dr.gm.level);
        assertEquals(Game.LIVES, pl.plcount);
    }
}
