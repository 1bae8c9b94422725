/**
 * The level's boss: it wakes when the player comes near (Player.move), walks at him and strikes
 * through gs.beginQuake. Beating it completes the level.
 */
public class Boss {

    Dracula dr;
    public int x;
    public int y;
    /**
     * 1 right, -1 left.
     */
    public int dir = -1;
    /**
     * 0 walking (frames 0..2), 3 striking (frames 3..4).
     */
    public int state;
    public int seqind;
    public int energy;
    public boolean active;
    public boolean visible;
    public static final int SCORE = 500;

    public Boss(Dracula d) {
        dr = d;
    }

    public void move() {
        if (energy <= 0) {
            active = false;
            dr.gs.sndMDead();
            dr.pl.scores += SCORE;
            dr.gm.nextLevel();
            return;
        }
        // It falls 6 px a step until the tile 18 px below y is solid, and it neither turns nor
        // strikes while falling.
        if (!dr.lv.solid(x, y + 18)) {
            y += 6;
            return;
        }
        Player pl = dr.pl;
        int cnt = dr.gt.cnt;
        int dx = pl.x - x;
        dir = dx < 0 ? -1 : 1;
        if (Math.abs(dx) < 30 && Math.abs(pl.y - y) < 30 && pl.state != Player.ST_DEAD && dr.gt.deadcnt == 0) {
            state = 3;
            // While striking, the frame alternates between 0 and 1 with the animation counter.
            seqind = cnt & 1;
            dr.gs.beginQuake(2);
        } else {
            state = 0;
            seqind = GameScreen.aniseq[cnt & 3];
            // It steps 2 px only when the tile 20 px ahead is open and has floor under it, so it
            // never walks into a wall or off an edge.
            if (!dr.lv.solid(x + dir * 20, y) && dr.lv.solid(x + dir * 20, y + 18)) {
                x += dir * 2;
            }
        }
    }
}
