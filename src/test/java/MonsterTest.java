/*
 * Checks monsters and the boss on level 1 with the game loop stopped, so each test advances frames
 * itself through Phone.steps and positions and counts come out the same on every run. Before each
 * test a new game starts with no monsters and the player at rest at x 30 on the floor. The monster
 * helper clears the monster list and adds a single monster of one kind. The tests then follow
 * movement, strikes on the player's energy, state sequences, kills with their scores, and the boss
 * ending the level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Monsters and the boss on the floor of level 1, with the game loop stepped by the test.
 */
public class MonsterTest {

    static Dracula dr;
    static GameScreen gs;
    static Player pl;
    /**
     * Shared with LevelTest, so that put and newMonster both land on level 1's floor.
     */
    static final int FLOOR_Y = LevelTest.FLOOR_Y;

    @BeforeClass
    public static void start() throws Exception {
        dr = Phone.startStepped();
        gs = dr.gs;
        pl = dr.pl;
    }

    @Before
    public void newGame() {
        Phone.newGame();
        Phone.put(30, FLOOR_Y);
    }

    static Monster monster(int kind, int x) {
        // Clearing the count first makes the new monster slot 0 and the only active one.
        gs.monsterNum = 0;
        gs.newMonster(kind, x, FLOOR_Y);
        return gs.monsters[0];
    }

    void stepsCheckingFrames(Monster m, int n) {
        for (int i = 0; i < n; i++) {
            Phone.steps(0, 1);
            // After every step, the frame index (the type and state table entry plus seqind) must
            // stay below 12.
            assertTrue(Monster.state2imgind[m.type][m.state] + m.seqind < 12);
        }
    }

    @Test
    public void everyKindMovesAndStrikesNearThePlayer() {
        for (int kind = 0; kind < 7; kind++) {
            Phone.put(30, FLOOR_Y);
            Monster m = monster(kind, 150);
            assertEquals(Monster.kind2type[kind], m.type);
            int x = m.x;
            stepsCheckingFrames(m, 6);
            assertTrue(m.visible);
            // Type 3 is excluded from the movement check.
            if (m.type != 3) {
                assertTrue("kind " + kind, m.x != x);
            }
            pl.energy = 100;
            // The player is put 16 px to the monster's left, within reach of a strike.
            Phone.put(m.x - 16, FLOOR_Y);
            stepsCheckingFrames(m, 16);
            // Within 16 steps the player must lose at least the kind's damage.
            assertTrue("kind " + kind, pl.energy <= 100 - Monster.kind2pudara[kind]);
            assertTrue(pl.nearmonster);
            // Checks that the monster faces the player. For example, with m.x 150, pl.x 134 and
            // dir −1, the product is 16, which is not negative, so the result is 1.
            assertEquals(1, m.dir * (pl.x - m.x) < 0 ? 0 : 1);
        }
    }

    @Test
    public void walkersTurnAtWalls() {
        // A walker at x 24 facing left, made visible, must face right after two steps.
        Monster m = monster(0, 24);
        m.dir = -1;
        m.visible = true;
        Phone.steps(0, 2);
        assertEquals(1, m.dir);
    }

    @Test
    public void clawsFlyAndHurt() {
        Monster m = monster(1, 100);
        Phone.steps(0, 9);
        // The player stands at x 30, to the left, so flying claws move with negative x speed.
        assertTrue(m.kogti[0] || m.kogti[1] || m.kogti[2]);
        assertTrue(m.kogtivx[0] < 0);
        Phone.steps(0, 10);
        // Ten more steps give exactly one hit.
        assertEquals(100 - Monster.kind2pudara[1], pl.energy);
    }

    @Test
    public void bonesRiseAndBatsTurnIntoVampires() {
        Monster m = monster(4, 150);
        // Kind 4 rests in state 7 until the player comes within 40 px. It then passes to state 8
        // and, six steps later, to state 9.
        Phone.steps(0, 5);
        assertEquals(7, m.state);
        Phone.put(m.x - 40, FLOOR_Y);
        Phone.steps(0, 2);
        assertEquals(8, m.state);
        Phone.steps(0, 6);
        assertEquals(9, m.state);
        m = monster(2, 150);
        // Kind 2 starts in state 11. It then reaches state 12 or later, and in state 13 or 14 it
        // has dropped 6 px.
        assertEquals(11, m.state);
        int y = m.y;
        Phone.steps(0, 20);
        assertTrue(m.state >= 12);
        Phone.steps(0, 5);
        assertTrue(m.state == 13 || m.state == 14);
        assertEquals(y + 6, m.y);
    }

    @Test
    public void blowsAndShotsKill() {
        Monster m = monster(0, 50);
        m.visible = true;
        // Three blows, each lasting one step, and then one more step remove the monster. Its type
        // is left as it was.
        for (int i = 0; i < 3; i++) {
            Phone.steps('5', 1);
        }
        Phone.steps(0, 1);
        assertEquals(0, gs.monsterNum);
        assertEquals(0, m.type);
        assertEquals(Monster.SCORE, pl.scores);
        m = monster(3, 150);
        // Weapon 2 needs two shots, with steps in between, to kill kind 3 at x 150.
        pl.selectedweapon = 2;
        Phone.steps('5', 1);
        Phone.steps(0, 4);
        Phone.steps('5', 1);
        Phone.steps(0, 6);
        assertEquals(0, gs.monsterNum);
        assertEquals(2 * Monster.SCORE, pl.scores);
    }

    @Test
    public void bossWakesStrikesAndIsBeaten() {
        gs.monsterNum = 0;
        Boss boss = gs.boss;
        assertTrue(!boss.active);
        // The boss wakes once the player stands 60 px to its left.
        Phone.put(boss.x - 60, FLOOR_Y);
        assertTrue(boss.active);
        Phone.steps(0, 25);
        assertTrue(pl.energy < 100);
        assertTrue(Math.abs(boss.x - pl.x) < 30);
        pl.energy = 100;
        // Direction 4 faces left and 2 faces right, so the blow points at the boss.
        pl.dir = boss.x < pl.x ? 4 : 2;
        int e = boss.energy;
        Phone.steps('5', 1);
        assertEquals(e - 10, boss.energy);
        // With 10 energy left, one more blow beats the boss. A single step later the splash for
        // level 2 is up and level 2 is open.
        boss.energy = 10;
        Phone.steps('5', 1);
        Phone.steps(0, 1);
        assertEquals(GameScreen.MD_SPLASH, gs.mode);
        assertEquals(2, dr.gm.level);
        assertEquals(2, dr.gm.levels);
        assertEquals(Boss.SCORE, pl.scores);
    }
}
