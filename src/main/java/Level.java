import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The level: two maps of 12-px tiles and the objects on them, all in pixels. A level file,
 * /levels/N.txt, is a list of parts; map1 is the part played and map2 the next one, placed to its
 * right. Once the view passes into map2, loadnext makes it map1 and brings in the part after.
 *
 * Each part starts with "part W H" and H rows of W tile characters (TILES), followed by its
 * objects, one a line, in tile columns and rows of the part:
 * player C R, monster KIND C R, bonus TYPE C R, boss C R (sprites stand on the bottom of the
 * cell), bridge C R C1 C2 (moves between columns C1 and C2), plate C R, brick C R, bats C R,
 * lightning C R PHASE (the bolt runs four rows down from R), wheel C R1 R2 (top and bottom rows).
 * Lines starting with // are comments.
 */
public class Level {

    Dracula dr;
    /**
     * Tile characters and the symbols they stand for: 1 is empty, 10..19 are solid, 20..29 are
     * ladders, the rest are scenery.
     */
    public static final String TILES = ".#=Ht~o";
    public static final byte[] TILESYMS = {1, 10, 11, 20, 2, 30, 0};
    public static final int OBJ_MAX = 32;
    public byte[][] map1;
    public byte[][] map2;
    public int map1w;
    public int map1h;
    public int map2w;
    public int map2h;
    public int map2dx;
    public int map2dy;
    public int bridgeNum;
    public int[] bridgex = new int[OBJ_MAX];
    public int[] bridgey = new int[OBJ_MAX];
    public int[] bridgev = new int[OBJ_MAX];
    public int[] bridgex1 = new int[OBJ_MAX];
    public int[] bridgex2 = new int[OBJ_MAX];
    public int plNum;
    public int[] plitax = new int[OBJ_MAX];
    public int[] plitay = new int[OBJ_MAX];
    public int[] plitas = new int[OBJ_MAX];
    public int kirNum;
    public int[] kirx = new int[OBJ_MAX];
    public int[] kiry = new int[OBJ_MAX];
    public int[] kirv = new int[OBJ_MAX];
    public int[] kirs = new int[OBJ_MAX];
    public int[] kiri = new int[OBJ_MAX];
    public int mouseNum;
    public int[][] mousex = new int[OBJ_MAX][3];
    public int[][] mousey = new int[OBJ_MAX][3];
    /**
     * Each group of three bats flies to and fro around its home mousex0.
     */
    int[] mousex0 = new int[OBJ_MAX];
    int[] mousebx = new int[OBJ_MAX];
    int[] mouseby = new int[OBJ_MAX];
    int[] mousev = new int[OBJ_MAX];
    static final int[] wave = {0, 3, 5, 3, 0, -3, -5, -3};
    public int molNum;
    public int[] molniix = new int[OBJ_MAX];
    public int[] molniiy = new int[OBJ_MAX];
    public int[] molniit = new int[OBJ_MAX];
    public int[] molniitp = new int[OBJ_MAX];
    public boolean wheel;
    public int wheel1x;
    public int wheel1y;
    public int wheel2x;
    public int wheel2y;
    /**
     * Where the player starts in the part played, and in the next one.
     */
    public int startx;
    public int starty;
    int nextstartx;
    int nextstarty;
    /**
     * The level's parts: each a String[] of lines, its "part" line first.
     */
    Vector parts = new Vector();
    int part;

    public Level(Dracula d) {
        dr = d;
    }

    public void load(int level) {
        parts.removeAllElements();
        Vector lines = null;
        try {
            InputStream is = getClass().getResourceAsStream("/levels/" + level + ".txt");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int b;
            while ((b = is.read()) != -1) {
                buf.write(b);
            }
            is.close();
            String text = new String(buf.toByteArray());
            int pos = 0;
            while (pos < text.length()) {
                int end = text.indexOf('\n', pos);
                if (end < 0) {
                    end = text.length();
                }
                // trim also removes the \r of CRLF line ends.
                String line = text.substring(pos, end).trim();
                pos = end + 1;
                if (line.length() == 0 || line.startsWith("//")) {
                    continue;
                }
                if (line.startsWith("part ")) {
                    lines = new Vector();
                    parts.addElement(lines);
                }
                // Lines before the first "part" line have no part and are dropped.
                if (lines != null) {
                    lines.addElement(line);
                }
            }
        } catch (Exception e) {
        }
        bridgeNum = 0;
        plNum = 0;
        kirNum = 0;
        mouseNum = 0;
        molNum = 0;
        wheel = false;
        part = 0;
        // placePart fills map2w and map2h, so they are copied to map1 right after.
        map1 = placePart(0, 0);
        map1w = map2w;
        map1h = map2h;
        startx = nextstartx;
        starty = nextstarty;
        placeNext();
    }

    /**
     * The view has passed into map2: it becomes map1, everything moves left by map1's width, and
     * the part after it is placed as the new map2.
     */
    public void loadnext() {
        // Without a next part, nothing moves and the level stays as it is.
        if (map2w == 0) {
            return;
        }
        // d is map1's width in pixels, because placeNext set map2dx to map1w: 40 columns give 480
        // px.
        int d = map2dx * 12;
        part++;
        map1 = map2;
        map1w = map2w;
        map1h = map2h;
        // The next start was placed map1's width to the right, so the same shift brings it into
        // place.
        startx = nextstartx - d;
        starty = nextstarty;
        for (int i = 0; i < bridgeNum; i++) {
            bridgex[i] -= d;
            bridgex1[i] -= d;
            bridgex2[i] -= d;
        }
        for (int i = 0; i < plNum; i++) {
            plitax[i] -= d;
        }
        for (int i = 0; i < kirNum; i++) {
            kirx[i] -= d;
        }
        for (int i = 0; i < mouseNum; i++) {
            mousex0[i] -= d;
            mousebx[i] -= d;
            for (int k = 0; k < 3; k++) {
                mousex[i][k] -= d;
            }
        }
        for (int i = 0; i < molNum; i++) {
            molniix[i] -= d;
        }
        wheel1x -= d;
        wheel2x -= d;
        GameScreen gs = dr.gs;
        gs.scrX -= d;
        for (int i = 0; i < gs.bonNum; i++) {
            gs.bonx[i] -= d;
            if (gs.bonx[i] < 0) {
                gs.deleteBonus(i);
                // Index i is looked at again after the delete.
                i--;
            }
        }
        for (int i = 0; i < gs.monsterNum; i++) {
            Monster m = gs.monsters[i];
            m.x -= d;
            for (int k = 0; k < 3; k++) {
                m.kogtix[k] -= d;
            }
            // monsters left behind go with their part
            if (m.x < 0) {
                m.type = 0;
            }
        }
        gs.boss.x -= d;
        Player pl = dr.pl;
        pl.x -= d;
        pl.koshkax -= d;
        for (int i = 0; i < pl.canNum; i++) {
            pl.canx[i] -= d;
        }
        placeNext();
    }

    void placeNext() {
        map2dx = map1w;
        map2dy = 0;
        // After the last part, map2 has width 0, so symAt never finds a tile in it and loadnext
        // does nothing.
        if (part + 1 < parts.size()) {
            map2 = placePart(part + 1, map1w * 12);
        } else {
            map2 = new byte[0][0];
            map2w = 0;
            map2h = 0;
        }
    }

    /**
     * Reads part p's map into map2w, map2h and the returned rows, and places its objects ox
     * pixels to the right.
     */
    byte[][] placePart(int p, int ox) {
        Vector lines = (Vector) parts.elementAt(p);
        int[] a = numbers((String) lines.elementAt(0));
        map2w = a[0];
        map2h = a[1];
        byte[][] map = new byte[map2h][map2w];
        for (int r = 0; r < map2h; r++) {
            String row = (String) lines.elementAt(r + 1);
            for (int c = 0; c < map2w; c++) {
                // Short rows and unknown characters give index 0, which maps to 1 (empty).
                int t = c < row.length() ? TILES.indexOf(row.charAt(c)) : 0;
                map[r][c] = TILESYMS[t < 0 ? 0 : t];
            }
        }
        GameScreen gs = dr.gs;
        // The objects follow the "part" line and the H rows of the map.
        for (int i = map2h + 1; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            a = numbers(line);
            // x and y are the top left of the cell in pixels, shifted by ox: column 3 with ox 480
            // gives 516.
            int x = a[0] * 12 + ox;
            int y = a[1] * 12;
            if (line.startsWith("player")) {
                nextstartx = x + 6;
                // This puts the feet on the bottom of the cell: row 5 gives y 54, and y + 18 = 72
                // is the top of row 6, where the floor is tested.
                nextstarty = y + 12 - 18;
            } else if (line.startsWith("monster")) {
                // Monster and bonus lines have KIND or TYPE first, so their column and row are
                // a[1] and a[2].
                gs.newMonster(a[0], a[1] * 12 + ox + 6, a[2] * 12 + 12 - 18);
            } else if (line.startsWith("bonus")) {
                gs.newBonus(a[0], a[1] * 12 + ox + 6, a[2] * 12 + 6);
            } else if (line.startsWith("boss")) {
                Boss boss = gs.boss;
                boss.x = x + 6;
                boss.y = y + 12 - 18;
                boss.energy = 100;
                boss.state = 0;
                boss.seqind = 0;
                boss.active = false;
                boss.visible = false;
            } else if (line.startsWith("bridge") && bridgeNum < OBJ_MAX) {
                bridgex[bridgeNum] = x + 6;
                bridgey[bridgeNum] = y;
                // The limits are the left edges of columns C1 and C2, in pixels.
                bridgex1[bridgeNum] = a[2] * 12 + ox;
                bridgex2[bridgeNum] = a[3] * 12 + ox;
                bridgev[bridgeNum] = 3;
                bridgeNum++;
            } else if (line.startsWith("plate") && plNum < OBJ_MAX) {
                plitax[plNum] = x;
                plitay[plNum] = y;
                plitas[plNum] = 1;
                plNum++;
            } else if (line.startsWith("brick") && kirNum < OBJ_MAX) {
                kirx[kirNum] = x;
                kiry[kirNum] = y;
                kirv[kirNum] = 0;
                kirs[kirNum] = 1;
                kiri[kirNum] = 0;
                kirNum++;
            } else if (line.startsWith("bats") && mouseNum < OBJ_MAX) {
                mousex0[mouseNum] = x + 6;
                mousebx[mouseNum] = x + 6;
                mouseby[mouseNum] = y + 6;
                mousev[mouseNum] = 2;
                mouseNum++;
                // One move sets the three bat positions before the first step.
                moveMouse(mouseNum - 1);
            } else if (line.startsWith("lightning") && molNum < OBJ_MAX) {
                molniix[molNum] = x + 6;
                molniiy[molNum] = y + GameScreen.MolH / 2;
                molniit[molNum] = a[2];
                molniitp[molNum] = 0;
                molNum++;
            } else if (line.startsWith("wheel")) {
                wheel = true;
                wheel1x = x;
                wheel1y = y;
                wheel2x = x;
                // The wheel ends at the bottom edge of row R2.
                wheel2y = a[2] * 12 + 12;
            }
        }
        return map;
    }

    /**
     * The numbers of a line, its first word left out.
     */
    static int[] numbers(String line) {
        // There are at most four numbers, and missing ones stay 0: "player 4 7" gives {4, 7, 0,
        // 0}.
        int[] a = new int[4];
        int n = -1;
        int pos = line.indexOf(' ');
        while (pos >= 0 && n < 3) {
            // Runs of spaces between numbers are skipped.
            while (pos < line.length() && line.charAt(pos) == ' ') {
                pos++;
            }
            int end = line.indexOf(' ', pos);
            if (end < 0) {
                end = line.length();
            }
            if (end > pos) {
                a[++n] = Integer.parseInt(line.substring(pos, end));
            }
            pos = end < line.length() ? end : -1;
        }
        return a;
    }

    /**
     * The tile at a pixel of either map; outside both it is empty (1).
     */
    public byte symAt(int x, int y) {
        // This check is needed because Java division rounds toward zero, so -5 / 12 is column 0.
        if (x < 0 || y < 0) {
            return 1;
        }
        int c = x / 12;
        int r = y / 12;
        // map2 is tested first, so where the two maps overlap, map2 is used.
        if (c >= map2dx && c < map2dx + map2w && r >= map2dy && r < map2dy + map2h) {
            return map2[r - map2dy][c - map2dx];
        }
        if (c < map1w && r < map1h) {
            return map1[r][c];
        }
        return 1;
    }

    /**
     * Whether the tile at a pixel is solid (10..19).
     */
    public boolean solid(int x, int y) {
        byte s = symAt(x, y);
        return s >= 10 && s < 20;
    }

    /**
     * The last entry moves into slot i, so the order is not kept, and a loop that deletes must
     * look at i again.
     */
    public void delPl(int i) {
        plNum--;
        plitax[i] = plitax[plNum];
        plitay[i] = plitay[plNum];
        plitas[i] = plitas[plNum];
    }

    public void delKir(int i) {
        kirNum--;
        kirx[i] = kirx[kirNum];
        kiry[i] = kiry[kirNum];
        kirv[i] = kirv[kirNum];
        kirs[i] = kirs[kirNum];
        kiri[i] = kiri[kirNum];
    }

    /**
     * A group of bats flies to and fro 48 px either side of its home, waving up and down, and
     * hurts the player it touches.
     */
    public void moveMouse(int i) {
        mousebx[i] += mousev[i];
        // The direction turns only after the home ±48 has been passed, so the bats go up to 2 px
        // beyond it.
        if (mousebx[i] > mousex0[i] + 48 || mousebx[i] < mousex0[i] - 48) {
            mousev[i] = -mousev[i];
        }
        Player pl = dr.pl;
        for (int k = 0; k < 3; k++) {
            // The three bats are 16 px apart, centred on mousebx.
            mousex[i][k] = mousebx[i] + (k - 1) * 16;
            // Each bat is three steps further along the wave, so bat k uses wave[(cnt + 3k) & 7].
            mousey[i][k] = mouseby[i] + wave[(dr.gt.cnt + k * 3) & 7];
            // A player touching a bat is hurt for 10 in every step that he touches it.
            if (Math.abs(pl.x - mousex[i][k]) < 12 && Math.abs(pl.y - mousey[i][k]) < 18) {
                pl.popuhanie(10);
            }
        }
    }
}
