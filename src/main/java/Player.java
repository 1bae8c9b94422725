/**
 * The player: keys call left, right, up, down, jump, fire and triggerweapon; move makes one step
 * of him in the level. x and y are the sprite's centre; his feet stand on y + 18.
 *
 * Frames are state + seqind: 0 stand, 1..4 walk, 5..7 jump, 8..9 climb, 10..11 on the chain;
 * 103, 105 and 107 are the low, standing and air swings, 110 the shot, 112 the rising after
 * death.
 */
public class Player {

    Dracula dr;
    public int x;
    public int y;
    /**
     * 1 up, 2 right, 3 down, 4 left.
     */
    public int dir = 2;
    public int state;
    public int seqind;
    /**
     * On the wheel's chain: 1 on the strand going up, -1 on the one going down, 0 off it.
     */
    public int chainpol;
    /**
     * Index of the bridge stood on, else -1.
     */
    public int downbridge = -1;
    public int energy = 100;
    public int plcount;
    public int scores;
    /**
     * 0 the sword and 1 the stakes strike; 2 the gun and 3 the crossbow shoot.
     */
    public int selectedweapon;
    /**
     * Ammo per weapon; below 0 the weapon needs none and no count is shown.
     */
    public int[] cannons = new int[4];
    public static final int CAN_MAX = 8;
    public int canNum;
    /**
     * Projectiles: type 0 empty, 2 bullet, else arrow; canimg is the arrow frame (0 right, 1
     * left).
     */
    public int[] cantype = new int[CAN_MAX];
    public int[] canx = new int[CAN_MAX];
    public int[] cany = new int[CAN_MAX];
    public int[] canimg = new int[CAN_MAX];
    int[] canvx = new int[CAN_MAX];
    /**
     * The hook: 0 not thrown, 1 flying, 2 caught on a ledge and pulling the player up to it.
     */
    public int koshka;
    public int koshkax;
    public int koshkay;
    int koshkavx;
    int koshkacnt;
    public boolean haskoshka;
    /**
     * Steps since the boss's blow last landed; gs.beginQuake reads and resets it.
     */
    public int foldcnt;
    public boolean nearmonster;
    public int nearmonsterenergy;
    public boolean monstrsnizu;
    int vy;
    int jumpvx;
    boolean onground;
    boolean walking;
    boolean climbing;
    /**
     * Steps left in which a new hit does no harm.
     */
    int hurtcnt;
    public static final int ST_STAND = 0;
    public static final int ST_WALK = 1;
    public static final int ST_JUMP = 5;
    public static final int ST_CLIMB = 8;
    public static final int ST_CHAIN = 10;
    public static final int ST_SWINGLOW = 103;
    public static final int ST_SWING = 105;
    public static final int ST_SWINGAIR = 107;
    public static final int ST_SHOOT = 110;
    public static final int ST_DEAD = 112;

    /**
     * Nothing is set here; the level and the weapons come from reset and equipment.
     */
    public Player(Dracula d) {
        dr = d;
    }

    /**
     * The weapons at a new game.
     */
    public void equipment() {
        // A count below 0 never reaches 0, so the sword can always strike and triggerweapon always
        // finds a weapon.
        cannons[0] = -1;
        cannons[1] = 2;
        cannons[2] = 5;
        cannons[3] = 5;
        selectedweapon = 0;
        haskoshka = false;
    }

    /**
     * Full energy and no action going on, at the start of a level or after a life lost.
     */
    public void reset() {
        energy = 100;
        state = ST_STAND;
        seqind = 0;
        dir = 2;
        vy = 0;
        jumpvx = 0;
        onground = false;
        chainpol = 0;
        downbridge = -1;
        koshka = 0;
        hurtcnt = 0;
        // Type 0 marks a free projectile slot.
        for (int i = 0; i < CAN_MAX; i++) {
            cantype[i] = 0;
        }
        canNum = 0;
    }

    boolean alive() {
        return state != ST_DEAD && dr.gt.deadcnt == 0;
    }

    boolean solid(int px, int py) {
        return dr.lv.solid(px, py);
    }

    boolean ladder(int px, int py) {
        byte s = dr.lv.symAt(px, py);
        // Ladder tiles are the map symbols 20 to 29.
        return s >= 20 && s < 30;
    }

    boolean blocked(int px) {
        // Head, middle and lower body rows at column px; the feet row y + 18 is left to ground.
        return solid(px, y - 12) || solid(px, y) || solid(px, y + 12);
    }

    public void left() {
        walk(-1);
    }

    public void right() {
        walk(1);
    }

    void walk(int d) {
        if (!alive() || koshka == 2) {
            return;
        }
        dir = d > 0 ? 2 : 4;
        chainpol = 0;
        // Steps are 4 px. The centre stays at 6 px or more, and the column 6 px ahead of the new
        // centre must be free at all three body rows.
        int nx = x + d * 4;
        if (nx >= 6 && !blocked(nx + d * 6)) {
            x = nx;
        }
        walking = true;
    }

    public void up() {
        if (!alive() || chainpol != 0 || koshka != 0) {
            return;
        }
        // Checks the row just above the feet as well as the centre, so he can climb while standing
        // at a ladder's foot.
        if (ladder(x, y + 17) || ladder(x, y)) {
            y -= 4;
            dir = 1;
            vy = 0;
            climbing = true;
            return;
        }
        Level lv = dr.lv;
        // Only between the wheels: head below wheel1y and centre above wheel2y. Within 8 px of a
        // strand he is snapped onto it.
        if (lv.wheel && y - 18 > lv.wheel1y && y < lv.wheel2y) {
            // grab the strand going up, on the right, or the one going down
            if (Math.abs(x - (lv.wheel1x + 17)) < 8) {
                chainpol = 1;
                x = lv.wheel1x + 17;
            } else if (Math.abs(x - (lv.wheel1x + 6)) < 8) {
                chainpol = -1;
                x = lv.wheel1x + 6;
            }
            if (chainpol != 0) {
                vy = 0;
                jumpvx = 0;
                return;
            }
        }
        // The hook is thrown only when neither a ladder nor a strand was taken. It starts 6 px
        // ahead at head height.
        if (haskoshka) {
            int f = dir == 4 ? -1 : 1;
            koshka = 1;
            koshkavx = f * 6;
            koshkax = x + f * 6;
            koshkay = y - 18;
            koshkacnt = 0;
        }
    }

    public void down() {
        if (!alive()) {
            return;
        }
        if (chainpol != 0) {
            chainpol = 0;
            return;
        }
        // The row under the feet counts too, so he can climb down from a ladder's top.
        if (ladder(x, y + 18) || ladder(x, y + 17)) {
            y += 4;
            dir = 3;
            vy = 0;
            climbing = true;
        }
    }

    /**
     * Jumps towards dir, from the ground, a ladder or the chain.
     */
    public void jump() {
        if (!alive() || koshka == 2) {
            return;
        }
        // Jumping lets go of the chain; otherwise he needs ground or a ladder.
        if (chainpol != 0) {
            chainpol = 0;
        } else if (!onground && !ladder(x, y + 17)) {
            return;
        }
        // Gravity adds 2 before each move, so he rises 11+9+7+5+3+1 = 36 px, three tiles, and then
        // falls.
        vy = -13;
        jumpvx = dir == 4 ? -4 : 4;
        onground = false;
        downbridge = -1;
    }

    public void fire() {
        if (!alive() || koshka == 2) {
            return;
        }
        // Facing left when turned left or on the strand going down.
        int f = (dir == 4 || chainpol < 0) ? -1 : 1;
        int w = selectedweapon;
        if (w < 2) {
            // Stakes at 0 cannot strike. The sword's -1 never stops it.
            if (cannons[w] == 0) {
                return;
            }
            if (!onground) {
                state = ST_SWINGAIR;
            } else if (monstrsnizu) {
                state = ST_SWINGLOW;
            } else {
                state = ST_SWING;
            }
            seqind = 0;
            // a stake is spent in the monster it strikes
            if (hit(x + f * 18, y, 18, w == 0 ? 34 : 100, 10) && w == 1) {
                cannons[1]--;
            }
        } else if (cannons[w] > 0 && canNum < CAN_MAX) {
            cannons[w]--;
            cantype[canNum] = w == 2 ? 2 : 1;
            // Starts 12 px ahead and 4 px above the centre, and flies 12 px per step.
            canx[canNum] = x + f * 12;
            cany[canNum] = y - 4;
            canvx[canNum] = f * 12;
            canimg[canNum] = f > 0 ? 0 : 1;
            canNum++;
            state = ST_SHOOT;
            seqind = 0;
        }
    }

    /**
     * Takes energy from the monsters and the boss within rx px of (cx, cy); true if any was
     * hit.
     */
    boolean hit(int cx, int cy, int rx, int power, int bosspower) {
        boolean hit = false;
        GameScreen gs = dr.gs;
        for (int i = 0; i < gs.monsterNum; i++) {
            Monster m = gs.monsters[i];
            // Slots of type 0 and monsters with no energy left are skipped. The vertical band is
            // 24 px each way.
            if (m.type != 0 && m.energy > 0 && Math.abs(m.x - cx) < rx && Math.abs(m.y - cy) < 24) {
                m.energy -= power;
                hit = true;
            }
        }
        Boss b = gs.boss;
        // The boss is 6 px easier to reach than monsters.
        if (b.active && b.energy > 0 && Math.abs(b.x - cx) < rx + 6 && Math.abs(b.y - cy) < 24) {
            b.energy -= bosspower;
            hit = true;
        }
        if (hit) {
            // One sound per call, however many were hit.
            gs.sndKick();
        }
        return hit;
    }

    /**
     * Switches to the next weapon that can be used.
     */
    public void triggerweapon() {
        // k runs to the full length, so the current weapon is chosen again if no other has ammo.
        for (int k = 1; k <= cannons.length; k++) {
            int w = (selectedweapon + k) % cannons.length;
            if (cannons[w] != 0) {
                selectedweapon = w;
                return;
            }
        }
    }

    /**
     * The last slot is moved into i, so order is not kept and slot i must be checked again. i must
     * be below canNum.
     */
    public void deleteCan(int i) {
        if (canNum > 0) {
            canNum--;
            cantype[i] = cantype[canNum];
            canx[i] = canx[canNum];
            cany[i] = cany[canNum];
            canimg[i] = canimg[canNum];
            canvx[i] = canvx[canNum];
            cantype[canNum] = 0;
        }
    }

    /**
     * A hit taken; a short while after it no other hit does harm.
     */
    public void popuhanie(int power) {
        if (!alive() || hurtcnt > 0) {
            return;
        }
        // Immune for the next 8 steps: two hits of 30 in one step cost only 30.
        hurtcnt = 8;
        energy -= power;
        if (energy <= 0) {
            energy = 0;
            dead();
        }
    }

    /**
     * Energy is gone: the rising frames run, then the life is lost.
     */
    public void dead() {
        // Keeps the death sound and the frame reset from running twice.
        if (state == ST_DEAD) {
            return;
        }
        state = ST_DEAD;
        seqind = 0;
        chainpol = 0;
        koshka = 0;
        downbridge = -1;
        dr.gs.sndDead();
    }

    public void move() {
        // While a lost life is counted down nothing moves, not even foldcnt.
        if (dr.gt.deadcnt > 0) {
            return;
        }
        // Capped at 100 so it cannot overflow.
        if (foldcnt < 100) {
            foldcnt++;
        }
        if (state == ST_DEAD) {
            // On the 13th step after death the life is lost.
            if (++seqind > 12) {
                dr.gm.dead();
            }
            return;
        }
        if (hurtcnt > 0) {
            hurtcnt--;
        }
        Boss b = dr.gs.boss;
        // The boss wakes once, when he is within 96 px on both axes and still has energy.
        if (!b.active && b.energy > 0 && Math.abs(b.x - x) < 96 && Math.abs(b.y - y) < 96) {
            b.active = true;
        }
        moveCans();
        // Being pulled, riding the chain and falling exclude each other.
        if (koshka == 2) {
            pull();
        } else if (chainpol != 0) {
            moveChain();
        } else {
            fall();
        }
        if (koshka == 1) {
            throwKoshka();
        }
        takeBonuses();
        // An action frame lasts two calls: seqind 0 from fire, then 1, then 2 ends it, and a pose
        // is chosen below in the same call.
        if (state >= 100) {
            if (++seqind > 1) {
                state = ST_STAND;
                seqind = 0;
            }
        }
        if (state < 100) {
            int cnt = dr.gt.cnt;
            if (chainpol != 0) {
                state = ST_CHAIN;
                seqind = cnt & 1;
            } else if (climbing) {
                state = ST_CLIMB;
                // The climbing frame changes every 4 px, so once per climbing step.
                seqind = (y >> 2) & 1;
            } else if (!onground && !ladder(x, y + 17)) {
                state = ST_JUMP;
                // Rising, then slow fall below 6, then fast fall.
                seqind = vy < 0 ? 0 : (vy < 6 ? 1 : 2);
            } else if (walking) {
                state = ST_WALK;
                seqind = cnt & 3;
            } else {
                state = ST_STAND;
                seqind = 0;
            }
        }
        // Key handlers set these for one step only; clearing them stops the pose when the key is
        // released.
        walking = false;
        climbing = false;
    }

    /**
     * Gravity, solid tiles, ladders, bridges and plates.
     */
    void fall() {
        if (downbridge >= 0) {
            // The bridge carries him first; ground sets downbridge again if he still stands on it.
            x += dr.lv.bridgev[downbridge];
        }
        if (!onground && jumpvx != 0) {
            int nx = x + jumpvx;
            // Hitting a wall in the air ends the sideways drift, so he drops straight.
            if (nx >= 6 && !blocked(nx + (jumpvx > 0 ? 6 : -6))) {
                x = nx;
            } else {
                jumpvx = 0;
            }
        }
        // On a ladder he hangs without gravity unless he is rising from a jump.
        if (vy >= 0 && (ladder(x, y + 17) || ladder(x, y))) {
            vy = 0;
            onground = ground(y + 18);
            if (onground) {
                jumpvx = 0;
            }
            return;
        }
        vy += 2;
        // The fall speed is capped at 12, one tile per step.
        if (vy > 12) {
            vy = 12;
        }
        onground = false;
        downbridge = -1;
        if (vy < 0) {
            int head = y - 18 + vy;
            if (solid(x, head)) {
                // Snaps the head to the bottom of the tile hit: y 130 and vy -9 give head 103,
                // tile row 8, and y = 9 * 12 + 18 = 126.
                y = (head / 12 + 1) * 12 + 18;
                vy = 0;
            } else {
                y += vy;
            }
            return;
        }
        // Every row passed is tried because bridges and plates match one exact row. The first
        // match wins, since ground also marks a bridge or shakes a plate.
        for (int f = y + 18; f <= y + 18 + vy; f++) {
            if (ground(f)) {
                y = f - 18;
                vy = 0;
                jumpvx = 0;
                onground = true;
                return;
            }
        }
        y += vy;
    }

    /**
     * Whether feet at pixel row f stand on something: a solid tile, the top of a ladder, a
     * bridge or a plate that has not yet fallen. Standing on a plate sets it shaking.
     */
    boolean ground(int f) {
        // Either foot, 5 px from the centre, is enough, so he can overhang an edge.
        if (solid(x - 5, f) || solid(x + 5, f)) {
            return true;
        }
        // A ladder's top holds him only at a tile's top row with no ladder above it.
        if (f % 12 == 0 && ladder(x, f) && !ladder(x, f - 12)) {
            return true;
        }
        Level lv = dr.lv;
        for (int i = 0; i < lv.bridgeNum; i++) {
            if (f == lv.bridgey[i] && x > lv.bridgex[i] - 10 && x < lv.bridgex[i] + 22) {
                downbridge = i;
                return true;
            }
        }
        for (int i = 0; i < lv.plNum; i++) {
            // Plates at state 9 or more no longer hold. States already at 2 or beyond are left
            // alone.
            if (f == lv.plitay[i] && lv.plitas[i] < 9 && x > lv.plitax[i] - 4 && x < lv.plitax[i] + 16) {
                if (lv.plitas[i] < 2) {
                    lv.plitas[i] = 2;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The chain carries the player up or down between the wheels.
     */
    void moveChain() {
        Level lv = dr.lv;
        if (chainpol > 0) {
            // 3 px per step upward, stopping with the head 12 px below wheel1y. The strand going
            // down stops 12 px above wheel2y or on ground.
            if (y - 18 > lv.wheel1y + 12) {
                y -= 3;
            }
        } else if (y + 18 < lv.wheel2y - 12 && !ground(y + 18)) {
            y += 3;
        }
        vy = 0;
        onground = false;
    }

    /**
     * The hook flies up and forward; a ledge's top catches it, anything else sends it back.
     */
    void throwKoshka() {
        koshkax += koshkavx;
        // 8 px up and 6 px sideways per step.
        koshkay -= 8;
        koshkacnt++;
        if (solid(koshkax, koshkay)) {
            // The hook catches only on a tile with a free tile above; it is snapped to that tile's
            // top row, so 100 becomes 96.
            if (!solid(koshkax, koshkay - 12)) {
                koshkay = koshkay / 12 * 12;
                koshka = 2;
                vy = 0;
                jumpvx = 0;
            } else {
                koshka = 0;
            }
        } else if (koshkacnt > 10) {
            koshka = 0;
        }
    }

    /**
     * The rope pulls the player up onto the ledge that the hook caught.
     */
    void pull() {
        int tx = koshkax;
        // Standing target: the feet on the caught tile's top row.
        int ty = koshkay - 18;
        // Up to 6 px per axis per step; he stops only when exactly there.
        x += Math.max(-6, Math.min(6, tx - x));
        y += Math.max(-6, Math.min(6, ty - y));
        if (x == tx && y == ty) {
            koshka = 0;
            vy = 0;
            onground = true;
        }
    }

    void moveCans() {
        for (int i = 0; i < canNum; i++) {
            canx[i] += canvx[i];
            // Bullets take 50 from monsters and arrows 100; the boss loses 5 from either. A
            // projectile is dropped on a solid tile or on any hit.
            if (solid(canx[i], cany[i]) || hit(canx[i], cany[i], 12, cantype[i] == 2 ? 50 : 100, 5)) {
                deleteCan(i);
                // Rechecks slot i, which now holds the moved last projectile.
                i--;
            }
        }
    }

    void takeBonuses() {
        GameScreen gs = dr.gs;
        for (int i = 0; i < gs.bonNum; i++) {
            // Picked up within 12 px sideways and 24 px vertically. Counts have no upper bound.
            if (Math.abs(gs.bonx[i] - x) < 12 && Math.abs(gs.bony[i] - y) < 24) {
                switch (gs.bontype[i]) {
                    case GameScreen.BT_MONETA:
                        scores += 10;
                        break;
                    case GameScreen.BT_KOLJA:
                        cannons[1] += 3;
                        break;
                    case GameScreen.BT_CANNONS:
                        cannons[2] += 5;
                        break;
                    case GameScreen.BT_STRELY:
                        cannons[3] += 5;
                        break;
                    case GameScreen.BT_KOSHKA:
                        haskoshka = true;
                        break;
                }
                gs.sndBonus();
                gs.deleteBonus(i);
                // Slot i is checked again after the deletion.
                i--;
            }
        }
    }
}
