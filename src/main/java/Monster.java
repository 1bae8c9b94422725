/**
 * A monster of the pool in gs.monsters; gs.newMonster sets it up. Types: 1 walks and strikes, 2
 * also throws its three claws, 3 lies as bones until the player comes near and then rises, 4
 * flies as a bat and turns into a vampire near the player. A monster killed gives score and gets
 * type 0, which GameScreen.move removes.
 */
public class Monster {

    Dracula dr;
    /**
     * Per kind (the sheets in gs.monsterImg): vurdalak, daemon, vamp, volf, vskelet, gskelet,
     * ovcebyk.
     */
    public static final int[] kind2type = {1, 2, 4, 1, 3, 3, 1};
    public static final int[] kind2pudara = {10, 8, 15, 12, 10, 12, 20};
    /**
     * First frame per type and state. Type 1 and 2: 0 walk, 1 strike, 2 throw. Type 3: 7 bones,
     * 8 rising, 9 walk, 10 strike. Type 4: 11 flying, 12 turning, 13 walk, 14 strike.
     */
    public static final int[][] state2imgind = {
        {0},
        {0, 4, 4},
        {0, 4, 6},
        {0, 0, 0, 0, 0, 0, 0, 0, 1, 4, 8},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 8}
    };
    public static final int SCORE = 50;
    /**
     * The walking state of each type; striking is the state after it.
     */
    static final int[] walkstate = {0, 0, 0, 9, 13};
    public int type;
    public int kind;
    public int state;
    public int seqind;
    public int x;
    public int y;
    /**
     * 1 right, -1 left.
     */
    public int dir = 1;
    public int Vx;
    public int energy;
    public int Pudara;
    public boolean visible;
    public int transformcnt;
    public boolean[] kogti = new boolean[3];
    public int[] kogtix = new int[3];
    public int[] kogtiy = new int[3];
    public int[] kogtivx = new int[3];

    public Monster(Dracula d) {
        dr = d;
    }

    public void move() {
        if (energy <= 0) {
            dr.gs.sndMDead();
            dr.pl.scores += SCORE;
            type = 0;
            return;
        }
        // A monster that falls more than 48 px below the map is removed.
        if (y > dr.lv.map1h * 12 + 48) {
            type = 0;
            return;
        }
        // Thrown claws keep flying even while their monster is off screen.
        if (type == 2) {
            moveKogti();
        }
        // monsters wait until they have been on screen
        if (!visible) {
            return;
        }
        Player pl = dr.pl;
        int cnt = dr.gt.cnt;
        int dx = pl.x - x;
        int dy = pl.y - y;
        if (type == 3 && state < 9) {
            if (state == 7) {
                if (Math.abs(dx) < 48 && Math.abs(dy) < 36) {
                    state = 8;
                    transformcnt = 0;
                }
            } else if (++transformcnt >= 6) {
                state = 9;
                seqind = 0;
            } else {
                seqind = transformcnt >> 1;
            }
            return;
        }
        if (type == 4 && state < 13) {
            if (state == 11) {
                dir = dx < 0 ? -1 : 1;
                // A flying bat does not fall, and it stops only at a wall 12 px ahead.
                if (!dr.lv.solid(x + dir * 12, y)) {
                    x += dir * Vx;
                }
                seqind = cnt & 1;
                if (Math.abs(dx) < 36 && Math.abs(dy) < 36) {
                    state = 12;
                    transformcnt = 0;
                }
            } else if (++transformcnt >= 4) {
                state = 13;
                seqind = 0;
                // The vampire drops 6 px when it lands from the bat.
                y += 6;
            } else {
                seqind = transformcnt >> 1;
            }
            return;
        }
        if (!dr.lv.solid(x, y + 18)) {
            y += 6;
            return;
        }
        int walk = walkstate[type];
        // A dead or hidden player is never struck.
        if (Math.abs(dx) < 24 && Math.abs(dy) < 30 && pl.state != Player.ST_DEAD && dr.gt.deadcnt == 0) {
            pl.nearmonster = true;
            // This keeps the lowest energy among the monsters near the player.
            if (energy < pl.nearmonsterenergy) {
                pl.nearmonsterenergy = energy;
            }
            // This is true when the monster is more than 6 px lower than the player.
            if (y - pl.y > 6) {
                pl.monstrsnizu = true;
            }
            dir = dx < 0 ? -1 : 1;
            state = walk + 1;
            seqind = (cnt >> 1) & 1;
            // The player is hurt once every four steps while the monster is striking.
            if ((cnt & 3) == 0) {
                pl.popuhanie(Pudara);
            }
            return;
        }
        // A monster throws only when none of its claws is in flight, within 96 px across and 24 px
        // up or down, on every eighth step.
        if (type == 2 && !kogti[0] && !kogti[1] && !kogti[2] && Math.abs(dx) < 96 && Math.abs(dy) < 24
                && (cnt & 7) == 0) {
            dir = dx < 0 ? -1 : 1;
            for (int k = 0; k < 3; k++) {
                kogti[k] = true;
                kogtix[k] = x + dir * 12;
                // The three claws fly at y - 12, y and y + 12.
                kogtiy[k] = y - 12 + 12 * k;
                kogtivx[k] = dir * 8;
            }
            state = 2;
            seqind = 0;
            return;
        }
        state = walk;
        seqind = cnt & 3;
        // turn at walls and at the edge of the floor
        int nx = x + dir * Vx;
        // It tests for a wall 12 px beyond its next position and for floor 8 px beyond it; if
        // either fails, it turns instead of moving that step.
        if (dr.lv.solid(nx + dir * 12, y) || !dr.lv.solid(nx + dir * 8, y + 18)) {
            dir = -dir;
        } else {
            x = nx;
        }
    }

    /**
     * The claws fly straight on until they hit a wall or the player.
     */
    void moveKogti() {
        Player pl = dr.pl;
        for (int k = 0; k < 3; k++) {
            if (kogti[k]) {
                kogtix[k] += kogtivx[k];
                if (dr.lv.solid(kogtix[k], kogtiy[k])) {
                    kogti[k] = false;
                } else if (Math.abs(pl.x - kogtix[k]) < 12 && Math.abs(pl.y - kogtiy[k]) < 18) {
                    pl.popuhanie(Pudara);
                    kogti[k] = false;
                }
            }
        }
    }
}
