/*
 * Renders every screen of the game into a fixed 128x160 off-screen image, which paint copies to
 * the display, and turns key presses into actions for the current screen. The integer mode selects
 * the screen. Methods such as startLogo, setMenu, help, beginSplash, start, beginPlayerName and
 * drawHiScores switch it, and the matching draw method then fills the buffer. keyPressed only
 * stores a normalized code in keycode, or edits the name buffer during name entry, and keymove
 * later consumes that code for the current mode. In game mode draw scrolls the view after dr.pl
 * and paints tiles, objects, sprites, the night mask and the status panel, while move advances
 * monsters, the boss and the moving level objects. Audio switches between one looping theme player
 * and four effect players through themeSnd and themeSndClose.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Nearly all state is held in public fields rather than behind accessors, so draw, move and
 * keymove share it directly.
 */
public class GameScreen extends Canvas {

    /**
     * Index of the tile column and row at the top-left of the view, recomputed by draw before each
     * tile pass.
     */
    int i0;
    int j0;
    /**
     * Pixel offset of the view inside that first tile, 0 to 12. drawKoshka also uses dx as scratch
     * space, which is harmless because draw recomputes it before the next tile pass.
     */
    int dx;
    int dy;
    /**
     * Size of the off-screen buffer, which the constructor sets to 128x160.
     */
    public int scrH;
    public int scrW;
    /**
     * World position in pixels of the view's top-left corner. Every sprite is placed by
     * subtracting these values from its world coordinates.
     */
    public int scrX;
    public int scrY;
    /**
     * Off-screen buffer that every draw method paints into. Its plain Graphics (scrGr) and
     * DirectGraphics wrapper (scrDGr) are used for normal and horizontally flipped blits
     * respectively.
     */
    public Image scr;
    public DirectGraphics scrDGr;
    public Graphics scrGr;
    public Random rnd;
    public Image playerImg;
    public Image playerImg1;
    public Image playerImg2;
    public Image bossImg;
    /**
     * One sprite sheet per Monster.kind value, 0 to 6.
     */
    public Image[] monsterImg = new Image[7];
    public Image kogtiImg;
    public Image strelyImg;
    public Image bonusImg;
    public Image molniiImg;
    public Image koshkaImg;
    public Image kirpichImg;
    public Image pulaImg;
    public Image wheelImg;
    public Image chainImg;
    public Image panelImg;
    public Image barImg;
    public Image weaponsImg;
    public Image mouseImg;
    public Image atakaImg;
    public Image buttons;
    public Image check;
    public Image fonarImg;
    public Image objects;
    public Image menubar;
    public Image backImg;
    public Image backbuttonImg;
    public Image cover;
    public Dracula dr;
    public static final int W = 128;
    public static final int H = 48;
    /**
     * Scroll step in pixels per tick. draw sets it to 3 while dr.pl.downbridge is non-negative and
     * to 6 otherwise, and doubles the step when the player is far from the center.
     */
    public int scrV = 6;
    /**
     * Fixed pool of Monster objects. Only the first monsterNum entries are live, and deleteMonster
     * swaps entries instead of dropping them, so the pool keeps all its instances.
     */
    public Monster[] monsters = new Monster[MONSTERS_MAX];
    public int monsterNum;
    public Boss boss;
    public boolean needgameover;
    public boolean god;
    /**
     * Current screen. It holds one of the MD_ values below and chooses the branch taken in
     * keymove.
     */
    public int mode;
    public static final int MD_GAME = 1;
    public static final int MD_COVER = 2;
    public static final int MD_SPLASH = 3;
    public static final int MD_MENU = 4;
    public static final int MD_HELP = 5;
    public static final int MD_PAUSE = 6;
    public static final int MD_LOGO = 7;
    public static final int MD_HISCORES = 8;
    public static final int MD_PLNAME = 9;
    public static final int MD_GAMEOVER = 10;
    public static final int MD_PFLOGO = 11;
    public javax.microedition.media.Player bonusSnd;
    public javax.microedition.media.Player themeSnd;
    public javax.microedition.media.Player deadSnd;
    public javax.microedition.media.Player kickSnd;
    public javax.microedition.media.Player mdeadSnd;
    /**
     * Multi-tap state for name entry: the digit just pressed, the previous digit (-1 before the
     * first), the letter index within that digit's string, and a wait counter.
     */
    public int key;
    public int lastkey;
    public int keyi;
    public int keywaitcnt;
    public boolean sound;
    public boolean vibration;
    /**
     * Normalized code of the key being held. keyReleased clears it to 0, and keymove clears it for
     * one-shot actions.
     */
    public int keycode;
    public char enteredkey;
    public Image symbols;
    public Image gameOverImg;
    public Image logo;
    public int logoy;
    public int cursorpos;
    public Font fn;
    public Font fnb;
    public int fnh;
    /**
     * True when the menu was opened from a running game, which makes the first main-menu item
     * resume play.
     */
    public boolean menufromgame = false;
    /**
     * Menu rows indexed by menumode (the MM_ constants). drawMenu translates each entry through
     * dr.st.get before drawing it, except the language item.
     */
    public String[][] menu = {
        {"Continue", "New Game", "Help", "Options", "HI-SCORES", "About", "Exit"},
        {"Sound", "Vibration", "Русский"},
        {""},
        {"Local", "Online"},
        {"View", "Record"},
        {"View", "Record"}
    };
    public static final int MM_MAIN = 0;
    public static final int MM_OPTIONS = 1;
    public static final int MM_CONTINUE = 2;
    public static final int MM_HISCORES = 3;
    public static final int MM_LOCSCORES = 4;
    public static final int MM_ONHISCORES = 5;
    /**
     * menui0 is the first selectable row, selecteditem the highlighted row, and menulen the row
     * count. keymove keeps the selection within menui0..menulen-1.
     */
    public int menumode;
    public int menui0;
    public int selecteditem;
    public int menulen;
    boolean emptytable;
    /**
     * Mode to return to when help is closed, if help was opened outside the menu.
     */
    public int mode0;
    int scrX0;
    /**
     * Edges of the lantern rectangle in screen pixels, computed and clamped by draw at night.
     */
    int fnorth;
    int fsouth;
    int feast;
    int fwest;
    public boolean night;
    public int nighttime;
    public int nightP;
    public static final int NIGHT_LEN = 1200;
    public static final int SprW = 24;
    public static final int SprH = 36;
    public static final int BossW = 36;
    public static final int ButW = 12;
    public static final int ButH = 12;
    public static final int SymW = 12;
    public static final int MolH = 48;
    public static final int S_W = 12;
    public static final int S_H = 14;
    public static final int panelH = 26;
    public static final int dirDX = 12;
    public static final int MONSTERS_MAX = 25;
    public static final int BON_MAX = 60;
    public int centerx;
    public int centery;
    /**
     * Bonuses are stored in three parallel arrays. The first bonNum entries are active, and
     * deleteBonus keeps them packed.
     */
    public int bonNum;
    public int[] bonx = new int[BON_MAX];
    public int[] bony = new int[BON_MAX];
    public int[] bontype = new int[BON_MAX];
    /**
     * Bonus type codes. BT_MONETA animates and the other types map to fixed frames in drawBonus.
     */
    public static final int BT_EMPTY = 0;
    public static final int BT_MONETA = 1;
    public static final int BT_STRELY = 4;
    public static final int BT_CANNONS = 2;
    public static final int BT_KOLJA = 3;
    public static final int BT_KOSHKA = 5;
    public static final int backW = 120;
    public static final int backH = 120;
    public static final int WheelW = 24;
    /**
     * Frame indices into the buttons strip for drawButton. BT_CLEAR has the same value as BT_EMPTY
     * but belongs to a different image.
     */
    public static final int BT_CLEAR = 0;
    public static final int BT_UP = 5;
    public static final int BT_DOWN = 6;
    public static final int BT_LEFT = 2;
    public static final int BT_RIGHT = 3;
    public static final int BT_OK = 1;
    public static final int BT_CANCEL = 4;
    /**
     * A palette that brightens to white at index 4 and fades back. It is indexed directly by
     * dr.gt.cnt to pulse the highlighted text, so the counter has to stay within 0..7 wherever it
     * is used this way.
     */
    public static final int anicolors[] = {0x998b64, 0xb3a375, 0xcbb985, 0xe6d197, 0xffffff, 0xe6d197, 0xcbb985, 0xb3a375};
    public static final int atW = 18;
    public static final int atH = 18;
    /**
     * Anchor masks built from the MIDP Graphics constants. For example, ct is TOP|HCENTER
     * (16+1=17), lt is TOP|LEFT (16+4=20) and rb is BOTTOM|RIGHT (32+8=40).
     */
    public static final int ct = 17;
    public static final int cc = 3;
    public static final int cb = 33;
    public static final int lt = 20;
    public static final int rt = 24;
    public static final int lb = 36;
    public static final int rb = 40;
    /**
     * Half the width and height of the lantern image that draw centers on the player at night.
     */
    public static final int fonarW2 = 60;
    public static final int fonarH2 = 53;
    /**
     * Ping-pong frame order 0,1,2,1, indexed by dr.gt.cnt & 3 for coins and the mouse groups.
     */
    public static final int[] aniseq = {0, 1, 2, 1};
    /**
     * One row per attack frame ataind (0 to 5). Each row holds the x offset used when flipped, the
     * x offset used when not flipped, and the y offset, all relative to the player sprite's
     * corner.
     */
    public static final int atakaOffset[][] = {{-6, 11, 4}, {-14, 20, -2}, {0, 5, 1}, {-5, 11, -12}, {1, 5, -1}, {-12, 18, -5}};
    public static final int clLoad = 0x3399;
    public static final int clLoadBr = 0xf4ecbe;
    public static final int clChain1 = 0x868785;
    public static final int clChain2 = 0x424243;
    public static final int clBar = 0x9e1c1c;
    public static final int clBlack = 0;
    public static final int clWhite = 0xffffff;
    public static final int clEnergy = 0xff0000;
    public static final int clEnergyBr = 0;
    public static final int clTxShadow = 0x808080;
    public static final int clText = 0xfce9c2;
    public static final int clText1 = 0x998b64;
    public static final int clText2 = 0xb3a375;
    public static final int clText3 = 0xcbb985;
    public static final int clText4 = 0xe6d197;
    public static final int clText5 = 0xffffff;
    public static final int clPanelText = 0xfce0a5;
    public static final int clPanelShadow = 0xc17345;
    public static final int clMenuText = 0xd9c9a7;
    public boolean fromNew = true;
    public boolean localhiscores;
    /**
     * Up to ten rows of the hi-score table. winnumbers is filled only from the online reply.
     */
    public String[] winners = new String[10];
    public String[] winscores = new String[10];
    public String[] winnumbers = new String[10];
    public int ytitle = 4;
    public Image levelBack;
    public Image bossImg1;
    /**
     * Multi-tap letters for each digit key, indexed by the digit. Repeated presses step through a
     * string, and its last character is the digit itself.
     */
    public static final String keyboard[] = {"0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    public String playerName = "";
    public int blockplayery;
    /**
     * Raw key codes that keyPressed passes through unchanged as the left and right soft keys.
     */
    public static final int KEY_LSK = -6;
    public static final int KEY_RSK = -7;
    public String menutitle;
    /**
     * Wheel animation phase, cycling 0, 1, 2 in drawWheel.
     */
    public int wheelcnt;
    boolean quake;
    int quakecnt;
    /**
     * helpy is the scroll offset of the help text: 0 at the top, negative when scrolled down. The
     * text is shown between helpy0 and helpyn, and helpDY (one font line) is the step per key
     * press.
     */
    public int helpy;
    public boolean helpFromMenu;
    public int helplen;
    public static final int helpx0 = 12;
    public static final int helpy0 = 20;
    public static final int helpyn = 140;
    public int helpDY;
    public boolean newGame;
    public boolean addscores;
    public boolean hiscoresFromMenu;
    String test = "";
    public boolean screenblock;
    boolean noconnection;
    public boolean hassave;
    /**
     * scrx0/scry0 hold the view position before this frame's scroll, scrDX/scrDY the difference,
     * and backx/backy the accumulated background offset.
     */
    int scrx0, scry0, scrDX, scrDY;
    int backx, backy;
    int[][] temp1;
    int[][] temp2;

    /**
     * The view's center point sits 13 pixels below the buffer's middle, which is the middle of the
     * area under the 26-pixel panel: (160-26)/2+26 = 93 = 80+13. If an image fails to load, the
     * exception is swallowed and that field stays null.
     */
    public GameScreen(Dracula d) {
        dr = d;
        setFullScreenMode(true);
        scrW = getWidth();
        scrH = getHeight();
        // The buffer is fixed at 128x160 whatever getWidth and getHeight return, and all layout
        // constants assume that size.
        scrW = 128;
        scrH = 160;
        centerx = scrW >> 1;
        centery = (scrH >> 1) + 13;
        scr = Image.createImage(scrW, scrH);
        scrGr = scr.getGraphics();
        scrDGr = DirectUtils.getDirectGraphics(scrGr);
        fn = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fnb = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fnh = fn.getHeight();
        scrGr.setFont(fn);
        helpDY = fnh;
        try {
            menubar = Image.createImage("/images/menubar.png");
            check = Image.createImage("/images/check.png");
            backImg = Image.createImage("/images/back.png");
            backbuttonImg = Image.createImage("/images/backbutton.png");
        } catch (Exception e) {
        }
        // Loads the game sprites and fills the monster pool, which draw and move need.
        allocate();
    }

    /**
     * Leaves every field at its default. allocate is not called, so the pool and images stay
     * empty.
     */
    public GameScreen() {
    }

    /**
     * All loads share one try block. If any image fails, every load after it is skipped, including
     * the Monster pool and the Boss, and those fields remain null.
     */
    public void allocate() {
        try {
            rnd = new Random(System.currentTimeMillis());
            playerImg = Image.createImage("/images/player.png");
            playerImg1 = Image.createImage("/images/player1.png");
            playerImg2 = Image.createImage("/images/player2.png");
            monsterImg[0] = Image.createImage("/images/vurdalak.png");
            monsterImg[1] = Image.createImage("/images/daemon.png");
            monsterImg[2] = Image.createImage("/images/vamp.png");
            monsterImg[3] = Image.createImage("/images/volf.png");
            monsterImg[4] = Image.createImage("/images/vskelet.png");
            monsterImg[5] = Image.createImage("/images/gskelet.png");
            monsterImg[6] = Image.createImage("/images/ovcebyk.png");
            kogtiImg = Image.createImage("/images/kogti.png");
            strelyImg = Image.createImage("/images/strely.png");
            bonusImg = Image.createImage("/images/bonuses.png");
            koshkaImg = Image.createImage("/images/koshka.png");
            molniiImg = Image.createImage("/images/molnii.png");
            wheelImg = Image.createImage("/images/wheel.png");
            chainImg = Image.createImage("/images/chain.png");
            panelImg = Image.createImage("/images/panel.png");
            barImg = Image.createImage("/images/bar.png");
            weaponsImg = Image.createImage("/images/weapons.png");
            mouseImg = Image.createImage("/images/mouse.png");
            atakaImg = Image.createImage("/images/ataka.png");
            buttons = Image.createImage("/images/buttons.png");
            fonarImg = Image.createImage("/images/fonar.png");
            pulaImg = Image.createImage("/images/pula.png");
            gameOverImg = Image.createImage("/images/gameover.png");
            for (int i = 0; i < MONSTERS_MAX; i++) {
                monsters[i] = new Monster(dr);
            }
            boss = new Boss(dr);
        } catch (Exception e) {
        }
    }

    /**
     * Drops the game sprites, the pool and the effect players so gc can reclaim them. allocate
     * must run again before draw or move, because monsters and boss are null afterwards. themeSnd
     * and the menu images are kept.
     */
    public void free() {
        symbols = null;
        objects = null;
        playerImg = null;
        playerImg1 = null;
        playerImg2 = null;
        bossImg = null;
        kogtiImg = null;
        strelyImg = null;
        bonusImg = null;
        koshkaImg = null;
        molniiImg = null;
        wheelImg = null;
        chainImg = null;
        panelImg = null;
        barImg = null;
        weaponsImg = null;
        mouseImg = null;
        atakaImg = null;
        buttons = null;
        levelBack = null;
        fonarImg = null;
        pulaImg = null;
        for (int i = 0; i < monsterImg.length; i++) {
            monsterImg[i] = null;
        }
        for (int i = 0; i < MONSTERS_MAX; i++) {
            monsters[i] = null;
        }
        boss = null;
        bonusSnd = null;
        deadSnd = null;
        kickSnd = null;
        mdeadSnd = null;
        gc();
    }

    /**
     * Draws the logo once into the buffer and releases the image straight away. The buffer keeps
     * the picture, and dr.gt.logotime records when it appeared. If loading fails, mode is not
     * changed.
     */
    public void pfLogo() {
        try {
            logo = Image.createImage("/images/playfon.png");
            scrGr.setColor(clBlack);
            scrGr.fillRect(0, 0, scrW, scrH);
            scrGr.drawImage(logo, scrW >> 1, scrH >> 1, Graphics.HCENTER | Graphics.VCENTER);
            repaint();
            serviceRepaints();
            logo = null;
            dr.gt.logotime = System.currentTimeMillis();
            mode = MD_PFLOGO;
        } catch (Exception e) {
        }
    }

    public void startLogo() {
        // MD_PAUSE is set while the image loads, then replaced by MD_LOGO.
        mode = MD_PAUSE;
        try {
            logo = Image.createImage("/images/logo.png");
        } catch (Exception e) {
        }
        // drawlogo centers the logo at (scrH>>1)+logoy, so this starting value puts its center on
        // the bottom edge, y=160.
        logoy = scrH >> 1;
        mode = MD_LOGO;
    }

    public void drawlogo() {
        scrGr.setClip(0, 0, scrW, scrH);
        scrGr.setColor(clBlack);
        scrGr.fillRect(0, 0, scrW, scrH);
        scrGr.drawImage(logo, scrW >> 1, (scrH >> 1) + logoy, Graphics.HCENTER | Graphics.VCENTER);
        repaint();
        serviceRepaints();
    }

    /**
     * The cover is drawn into the buffer and its image released at once, so the screen keeps it
     * without holding the image. The theme music then starts.
     */
    public void drawCover() {
        try {
            cover = null;
            cover = Image.createImage("/images/cover.png");
            scrGr.drawImage(cover, 0, 0, Graphics.TOP | Graphics.LEFT);
            cover = null;
        } catch (Exception e) {
        }
        themeSnd();
        mode = MD_COVER;
        repaint();
        serviceRepaints();
    }

    /**
     * Lists levels 1..dr.gm.levels. Because menui0 is 1 and menulen is levels+1, keymove keeps
     * selecteditem within 1..levels. The list is centered vertically: with 3 levels and a 16-pixel
     * font, menulen is 4 and the first row is at (160-64)/2 = 48.
     */
    public void drawContinue() {
        try {
            menui0 = 1;
            int cx = scrW >> 1;
            menulen = dr.gm.levels + 1;
            int yt = (scrH - menulen * fnh) >> 1;

            drawCanva();
            scrGr.setFont(fnb);
            drawString(dr.st.get("Continue"), scrW >> 1, ytitle, ct, clText, clTxShadow);
            for (int i = 1; i <= dr.gm.levels; i++) {
                String str = dr.st.get("Level") + " " + i;
                if (i == selecteditem) {
                    scrGr.setClip(0, 0, scrW, scrH);
                    scrGr.setFont(fnb);
                    drawString(str, cx, yt + 1, ct, anicolors[dr.gt.cnt], clTxShadow);
                } else {
                    scrGr.setClip(0, 0, scrW, scrH);
                    scrGr.setFont(fnb);
                    drawString(str, cx, yt + 1, ct, clText, clTxShadow);
                }
                yt += fnh;
            }
            scrGr.setClip(0, 0, scrW, scrH);
            scrGr.drawImage(backbuttonImg, scrW - 6, scrH - 6, rb);
            scrGr.setFont(fn);
            repaint();
            serviceRepaints();
        } catch (Exception e) {
        }
    }

    /**
     * Resets the clip first, because earlier draws leave it set to small sprite rectangles.
     */
    public void drawCanva() {
        try {
            scrGr.setClip(0, 0, scrW, scrH);
            scrGr.drawImage(backImg, 0, 0, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
    }

    /**
     * Opening help always starts at the top of the text.
     */
    public void help() {
        helpy = 0;
        mode = MD_HELP;
    }

    /**
     * Draws the help text for the current locale inside a clip from helpy0 to helpyn. Rows
     * entirely above the window are skipped, and the loop stops at the first row below it. The
     * arrow buttons appear only when scrolling that way is possible.
     */
    public void drawHelp() {
        drawCanva();
        scrGr.setFont(fn);
        drawString(dr.st.get("Help"), scrW >> 1, ytitle, ct, clText, clTxShadow);

        int y0 = helpy0;
        int yn = helpyn;
        scrGr.setClip(0, y0, scrW, yn - y0);
        int yt = helpy + y0 - fnh;
        helplen = Strings.help[dr.st.locint].length;
        for (int i = 0; i < helplen; i++) {
            yt += fnh;
            if (yt < y0 - fnh) {
                continue;
            }
            if (yt > yn) {
                break;
            }
            drawString(Strings.help[dr.st.locint][i], helpx0, yt, lt, clText, clTxShadow);
        }
        if (helpy < 0) {
            drawButton(BT_UP, (scrW >> 1) - ButW, scrH - ButH - 2);
        } else {
            drawButton(BT_CLEAR, (scrW >> 1) - ButW, scrH - ButH - 2);
        }
        // Lowest allowed offset is the text height minus the window height, negated. With 20 lines
        // of 15 pixels, 300-120 gives -180, and keymove uses the same limit.
        if (helpy > -(helplen * fnh - (yn - y0))) {
            drawButton(BT_DOWN, scrW >> 1, scrH - ButH - 2);
        } else {
            drawButton(BT_CLEAR, (scrW >> 1), scrH - ButH - 2);
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Centers menu[menumode] vertically and draws it with the selected row in the pulsing color.
     * In the options menu it adds check boxes, and on every submenu it adds the back button.
     */
    public void drawMenu() {
        int cx = scrW >> 1;
        menulen = menu[menumode].length;
        int yt = (scrH - menulen * fnh) >> 1;

        drawCanva();
        scrGr.setFont(fnb);
        drawString(dr.st.get(menutitle), scrW >> 1, ytitle, ct, clMenuText, clTxShadow);

        // "Continue" is hidden in the main menu until there is a level to continue
        if(menufromgame || dr.gm.levels > 1 || menumode != 0) menui0 = 0;
        else menui0 = 1;
        for (int i = menui0; i < menulen; i++) {
            String str;
            // The language entry shows the name of the other language, chosen by dr.st.locint.
            if (menumode == 1 && i == 2) {
                if (dr.st.locint == 0) {
                    str = "Русский";
                } else {
                    str = "English";
                }
            } else {
                str = dr.st.get(menu[menumode][i]);
            }
            if (i == selecteditem) {
                scrGr.setClip(0, 0, scrW, scrH);
                scrGr.setFont(fnb);
                drawString(str, cx, yt + 1, ct, anicolors[dr.gt.cnt], clTxShadow);
            } else {
                scrGr.setClip(0, 0, scrW, scrH);
                scrGr.setFont(fnb);
                drawString(str, cx, yt + 1, ct, clMenuText, clTxShadow);
            }
            if (menumode == 1) {
                // the check image holds two 10px frames: unchecked, then checked
                scrGr.setClip(cx - 36 - 10, yt + 4, 10, 10);
                if (i == 0) {
                    if (sound) {
                        scrGr.drawImage(check, cx - 36 - 10 - 10, yt + 4, Graphics.TOP | Graphics.LEFT);
                    } else {
                        scrGr.drawImage(check, cx - 36 - 10, yt + 4, Graphics.TOP | Graphics.LEFT);
                    }
                }else if (i == 1) {
                    if (vibration) {
                        scrGr.drawImage(check, cx - 36 - 10 - 10, yt + 4, Graphics.TOP | Graphics.LEFT);
                    } else {
                        scrGr.drawImage(check, cx - 36 - 10, yt + 4, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            yt += fnh;
        }
        scrGr.setClip(0, 0, scrW, scrH);
        if(menumode != 0){
            scrGr.drawImage(backbuttonImg, scrW - 6, scrH - 6, rb);
        }
        scrGr.setFont(fn);
        repaint();
        serviceRepaints();
    }

    /**
     * Builds the game frame. It scrolls the view after dr.pl, tiles the background, draws both
     * tile maps, then the objects back to front, then the night mask and finally the panel on top.
     * Unlike the menu screens, it does not call repaint itself.
     */
    public void draw() {
        screenblock = false;
        scrGr.setClip(0, 0, scrW, scrH);
        scrGr.setColor(clBlack);
        scrGr.fillRect(0, 0, scrW, scrH);
        if (dr.pl.downbridge >= 0) {
            scrV = 3;
        } else {
            scrV = 6;
        }

        // player position on screen, shifted ahead in the facing direction
        int plsx = dr.pl.x - scrX;
        int plsy = dr.pl.y - scrY;

        // Direction 1 looks 12 pixels up, 2 right, 3 down and 4 left, so the view scrolls ahead of
        // where the player faces.
        switch (dr.pl.dir) {
            case 1:
                plsy += -12;
                break;
            case 2:
                plsx += 12;
                break;
            case 3:
                plsy += 12;
                break;
            case 4:
                plsx += -12;
                break;
        }

        // Vertical scroll limits in tile rows. Once the view's right edge reaches the first column
        // of map2, they are narrowed to the rows map2 occupies. For example, with map2dx 40 this
        // applies when scrX+128 >= 492.
        int hmin = 0;
        int hmax = dr.lv.map1h;
        if (scrX + scrW >= (dr.lv.map2dx + 1) * 12) {
            if (dr.lv.map2dy > 0) {
                hmin = dr.lv.map2dy;
            }
            if (dr.lv.map2dy + dr.lv.map2h < dr.lv.map1h) {
                hmax = dr.lv.map2dy + dr.lv.map2h;
            }
        }

        // scroll the view towards the player, faster when he is far from the center
        scrx0 = scrX;
        scry0 = scrY;
        // No scroll happens within scrV pixels of centery, and the step doubles beyond 24+scrV.
        // Moving up stops with the top map row just below the 26-pixel panel: for hmin 0, scrY is
        // held at -26.
        if (plsy < centery - scrV) {
            if (scrY + panelH > hmin * 12) {
                scrY -= scrV;
                if (plsy < centery - 24 - scrV) {
                    scrY -= scrV;
                }
            } else {
                scrY = hmin * 12 - panelH;
            }
        } else if (plsy > centery + scrV) {
            // Downward scrolling stops once the bottom map row meets the bottom of the buffer.
            if (scrY < hmax * 12 - scrH) {
                scrY += scrV;
                if (plsy > centery + 24 + scrV) {
                    scrY += scrV;
                }
            } else {
                scrY = hmax * 12 - scrH;
            }
        }

        int wmax = dr.lv.map1w;
        // The scrollable width includes map2 only while the whole view lies inside map2's band of
        // rows.
        if (scrY >= dr.lv.map2dy * 12 - panelH && scrY + scrH <= (dr.lv.map2dy + dr.lv.map2h) * 12) {
            wmax += dr.lv.map2w;
        }

        if (plsx > centerx + scrV) {
            if (scrX < wmax * 12 - scrW) {
                scrX += scrV;
                if (plsx > centerx + 24 + scrV) {
                    scrX += scrV;
                }
            }
        } else if (plsx < centerx - scrV) {
            // The check only requires scrX > 0 before subtracting up to two steps, so scrX can end
            // slightly negative. The tile offset code below handles that case.
            if (scrX > 0) {
                scrX -= scrV;
                if (plsx < centerx - 24 - scrV) {
                    scrX -= scrV;
                }
            }
        }
        scrDX = (scrX - scrx0);
        scrDY = (scrY - scry0);

        backx += scrDX;
        backy += scrDY;
        // the background tile is repeated 3x3, wrapped around its size
        int bkmax = 1200000;
        int bkx = (-backx + bkmax) % backW;
        int bky = (-backy + bkmax) % backH;

        scrGr.setClip(0, 0, scrW, scrH);
        // bkx and bky lie in 0..119, so a 3x3 grid of 120-pixel copies starting one tile up and
        // left covers the whole 128x160 buffer.
        scrGr.drawImage(levelBack, bkx - backW, bky - backH, lt);
        scrGr.drawImage(levelBack, bkx, bky - backH, lt);
        scrGr.drawImage(levelBack, bkx + backW, bky - backH, lt);
        scrGr.drawImage(levelBack, bkx - backW, bky, lt);
        scrGr.drawImage(levelBack, bkx, bky, lt);
        scrGr.drawImage(levelBack, bkx + backW, bky, lt);
        scrGr.drawImage(levelBack, bkx - backW, bky + backH, lt);
        scrGr.drawImage(levelBack, bkx, bky + backH, lt);
        scrGr.drawImage(levelBack, bkx + backW, bky + backH, lt);

        // Floor division and modulo for negative coordinates. For scrX = -5, dx = 12-5 = 7 and i0
        // = -1, because pixel -5 is 7 pixels into tile -1, which spans -12..-1.
        if (scrX >= 0) {
            dx = scrX % 12;
            i0 = scrX / 12;
        } else {
            dx = 12 - -scrX % 12;
            i0 = scrX / 12 - 1;
        }
        if (scrY >= 0) {
            dy = scrY % 12;
            j0 = scrY / 12;
        } else {
            dy = 12 - -scrY % 12;
            j0 = scrY / 12 - 1;
        }
        byte symb;
        int x, y;
        // The loops start one tile before the first visible row and column so partly visible tiles
        // at the edges are drawn.
        for (int rj = -1; rj < 14; rj++) {

            if (j0 + rj >= 0 && j0 + rj < dr.lv.map1h) {
                for (int ri = -1; ri < 12; ri++) {
                    if (i0 + ri >= 0 && i0 + ri < dr.lv.map1w) {
                        try {
                            symb = dr.lv.map1[j0 + rj][i0 + ri];
                            // Tile value 1 draws nothing, leaving the background visible.
                            if (symb == 1) {
                                continue;
                            }
                            x = ri * 12 - dx;
                            y = rj * 12 - dy;
                            // animated tiles switch frame every tick
                            if (symb == 2) {
                                symb += dr.gt.cnt & 1;
                            } else if (symb == 30 || symb == 31) {
                                symb += 10 * (dr.gt.cnt & 1);
                            }
                            drawSymbol(symb, x, y);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // map2 is placed at tile offset (map2dx, map2dy) and is drawn after map1, so it covers
            // map1 where they overlap.
            if (j0 + rj >= dr.lv.map2dy && j0 + rj < dr.lv.map2dy + dr.lv.map2h) {
                for (int ri = -1; ri < 12; ri++) {
                    if (i0 + ri >= dr.lv.map2dx && i0 + ri < dr.lv.map2dx + dr.lv.map2w) {
                        try {
                            symb = dr.lv.map2[j0 + rj - dr.lv.map2dy][i0 + ri - dr.lv.map2dx];
                            if (symb == 1) {
                                continue;
                            }
                            x = ri * 12 - dx;
                            y = rj * 12 - dy;
                            if (symb == 2) {
                                symb += dr.gt.cnt & 1;
                            } else if (symb == 30 || symb == 31) {
                                symb += 10 * (dr.gt.cnt & 1);
                            }
                            drawSymbol(symb, x, y);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        // Draw order sets overlap: bonuses, bridges, plitas, kir entries, wheel, monsters, boss,
        // mouse groups, koshka, player, then the molnii entries over everything.
        for (int i = 0; i < bonNum; i++) {
            if (bontype[i] != BT_EMPTY) {
                drawBonus(i);
            }
        }

        for (int i = 0; i < dr.lv.bridgeNum; i++) {
            drawBridge(i);
        }

        for (int i = 0; i < dr.lv.plNum; i++) {
            drawPl(i);
        }

        for (int i = 0; i < dr.lv.kirNum; i++) {
            drawKir(i);
        }

        if (dr.lv.wheel) {
            drawWheel();
        }
        for (int i = 0; i < monsterNum; i++) {
            drawMonster(i);
        }
        if (boss.active) {
            drawBoss();
        }

        for (int i = 0; i < dr.lv.mouseNum; i++) {
            drawMouse(i);
        }
        // The koshka line runs from dr.pl.koshkax/koshkay to a point 6 pixels above the player's
        // position.
        if (dr.pl.koshka != 0) {
            drawKoshka(dr.pl.koshkax, dr.pl.koshkay, dr.pl.x, dr.pl.y - 6);
        }
        drawPlayer();

        for (int i = 0; i < dr.lv.molNum; i++) {
            drawMol(i);
        }

        if (night) {
            // at night only the lantern area around the player stays visible
            fnorth = dr.pl.y - scrY - fonarH2;
            feast = dr.pl.x - scrX + fonarW2;
            fsouth = dr.pl.y - scrY + fonarH2;
            fwest = dr.pl.x - scrX - fonarW2;
            scrGr.setClip(0, 0, scrW, scrH);
            scrGr.drawImage(fonarImg, fwest, fnorth, lt);
            scrGr.setColor(clBlack);
            if (fnorth > 0) {
                scrGr.fillRect(0, 0, scrW, fnorth);
            } else {
                fnorth = 0;
            }
            if (fsouth < scrH) {
                scrGr.fillRect(0, fsouth, scrW, scrH - fsouth);
            } else {
                fsouth = scrH;
            }
            if (fwest > 0) {
                scrGr.fillRect(0, fnorth, fwest, fsouth - fnorth);
            }
            if (feast < scrW) {
                scrGr.fillRect(feast, fnorth, scrW, fsouth);
            }
        }

        // Panel fields sit at fixed pixel positions on the 128-pixel panel image. The ammo count
        // for the selected weapon is hidden when it is negative.
        scrGr.setFont(fnb);
        scrGr.setClip(0, 0, scrW, scrH);
        scrGr.drawImage(panelImg, 0, 0, lt);

        drawString("" + dr.pl.plcount, 31, 0, lt, clPanelText, clPanelShadow);
        drawString("" + dr.pl.scores, 99, 0, rt, clPanelText, clPanelShadow);
        if (dr.pl.cannons[dr.pl.selectedweapon] >= 0) {
            drawString("" + dr.pl.cannons[dr.pl.selectedweapon], 119, 5, ct, clPanelText, clPanelShadow);
        }
        drawWPIcon();

        {
            // The energy bar is 66 pixels wide at energy 100. For example, energy 50 gives
            // (66*50)/100 = 33 pixels.
            int ms = (66 * dr.pl.energy) / 100;
            scrGr.setClip(31, 14, ms, 8);
            scrGr.setColor(clBar);
            scrGr.fillRect(31, 14, ms, 8);
        }
    }

    /**
     * Draws one molnii entry as a 12x48 frame centered on its x. While molniit is 1 or 0, the
     * frame moves one or two steps along the strip, and a player within 12 pixels horizontally and
     * 24 vertically gets dr.pl.popuhanie(34). That damage is applied from here, during drawing.
     */
    public void drawMol(int i) {
        int x = dr.lv.molniix[i];
        int h = MolH;
        int y = dr.lv.molniiy[i] - h / 2;
        int pulse = 0;
        int animind = dr.lv.molniitp[i];
        if (dr.lv.molniit[i] == 1) {
            animind += 1;
            pulse = 1;
        } else if (dr.lv.molniit[i] == 0) {
            animind += 2;
            pulse = 1;
        }
        if(pulse == 1){
            if(Math.abs(dr.pl.x-dr.lv.molniix[i])<S_W && Math.abs(dr.pl.y-dr.lv.molniiy[i])<S_W*2){
                dr.pl.popuhanie(34);
            }
        }
        int x0 = animind * S_W;
        x -= scrX + S_W / 2;
        y -= scrY;
        if (x > -S_W && x < scrW + S_W && y > -h && y < scrH + h) {
            scrGr.setClip(x, y, S_W, h);
            scrGr.drawImage(molniiImg, x - x0, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the bridge as two tiles from the second row of the symbols sheet, placed side by side
     * and centered on bridgex. Off-screen bridges are skipped with a 12-pixel margin.
     */
    public void drawBridge(int i) {
        int x = dr.lv.bridgex[i];
        int y = dr.lv.bridgey[i];
        int animind = 0;
        int x0 = animind * 12;
        int y0 = 12;
        x -= scrX;
        y -= scrY;
        if (x > -12 && x < scrW + 12 && y > -12 && y < scrH + 12) {
            scrGr.setClip(x - S_W / 2, y, S_W, S_W);
            scrGr.drawImage(symbols, x - S_W / 2 - x0, y - y0, Graphics.TOP | Graphics.LEFT);
            scrGr.setClip(x + S_W / 2, y, S_W, S_W);
            scrGr.drawImage(symbols, x + S_W / 2 - x0, y - y0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a plita as the first tile of the symbols sheet's second row. The clip shows one 12x12
     * tile.
     */
    public void drawPl(int i) {
        int x = dr.lv.plitax[i];
        int y = dr.lv.plitay[i];
        int animind = 0;
        int x0 = animind * S_W;
        int y0 = 12;
        x -= scrX;
        y -= scrY;
        if (x > -12 && x < scrW + 12 && y > -12 && y < scrH + 12) {
            scrGr.setClip(x, y, 12, 12);
            scrGr.drawImage(symbols, x - x0, y - y0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The frame comes from dr.lv.kiri, which move steps from 0 up to 3 in state 3 before the entry
     * is removed.
     */
    public void drawKir(int i) {
        int x = dr.lv.kirx[i];
        int y = dr.lv.kiry[i];
        int animind = dr.lv.kiri[i];
        int x0 = animind * 12;
        x -= scrX;
        y -= scrY;
        if (x > -12 && x < scrW + 12 && y > -12 && y < scrH + 12) {
            scrGr.setClip(x, y, 12, 12);
            scrGr.drawImage(kirpichImg, x - x0, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Chooses the frame from Monster.state2imgind for its type and state plus seqind. The sheet is
     * four 24x36 frames wide. dxi holds the flip passed to DirectGraphics, so type 2 projectiles
     * moving right also mirror the monster sprite unless dir overrides it below.
     */
    public void drawMonster(int i) {
        Monster monster = monsters[i];
        int imgind =
                monster.state2imgind[monster.type][monster.state]
                + monster.seqind;
        // the claws' flip also carries over to the monster sprite
        int dxi = 0;
        if (monster.type == 2) {
            if (monster.kogtivx[0] > 0) {
                dxi = DirectGraphics.FLIP_HORIZONTAL;
            }
            // Up to three 12x12 kogti projectiles. A mirrored strip reverses frame order, so frame
            // ai is read at 2-ai. Any that leave the view by more than the margin are switched off
            // here.
            for (int ai = 0; ai < 3; ai++) {
                if (monster.kogti[ai]) {
                    int x = monster.kogtix[ai] - scrX - 12;
                    int y = monster.kogtiy[ai] - scrY - 18;
                    int animind = 12 * ai;
                    if (monster.kogtivx[ai] > 0) {
                        animind = 12 * (2 - ai);
                    }
                    if (x > -24 && x < scrW + 24 && y > -36 && y < scrH + 36) {
                        try {
                            scrGr.setClip(x, y, S_W, S_W);
                            scrDGr.drawImage(kogtiImg, x - animind, y, lt, dxi);
                        } catch (Exception e) {
                        }
                    } else {
                        monster.kogti[ai] = false;
                    }
                }
            }
        }
        int x0 = (imgind & 3) * SprW;
        int y0 = (imgind >> 2) * SprH;
        // DirectGraphics flips the whole sheet, so a frame in column c appears in column 3-c and
        // x0 is recomputed for that.
        if (monster.dir == -1) {
            dxi = DirectGraphics.FLIP_HORIZONTAL;
            x0 = (3 - (imgind & 3)) * SprW;
        }
        int x = monster.x - scrX - SprW / 2;
        int y = monster.y - scrY - SprH / 2;
        if (monster.kind == 4) {
            if (monster.dir == 1) {
                x += SprW / 2;
            }
        } else if (monster.kind == 5) {
            y += 6;
        }
        // visible is set when the sprite is on screen. This method never clears it, and newMonster
        // resets it to false.
        if (x > -SprW && x < scrW + SprW && y > -SprH && y < scrH + SprH) {
            monster.visible = true;
            scrGr.setClip(0, 0, scrW, scrH);
            try {
                scrGr.setClip(x, y, SprW, SprH);
                scrDGr.drawImage(monsterImg[monster.kind], x - x0, y - y0, lt, dxi);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each mouse group is three sprites sharing one ping-pong frame, selected as a row of 12-pixel
     * frames.
     */
    public void drawMouse(int mi) {
        int aniseqa = aniseq[dr.gt.cnt & 3];
        for (int i = 0; i < 3; i++) {
            int y0 = aniseqa * S_W;
            int x = dr.lv.mousex[mi][i] - scrX - SprW / 2;
            int y = dr.lv.mousey[mi][i] - scrY - S_W / 2;
            if (x > -S_W && x < scrW + S_W && y > -S_W && y < scrH + S_W) {
                try {
                    scrGr.setClip(x, y, SprW, S_W);
                    scrGr.drawImage(mouseImg, x, y - y0, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The sheet is four 12-pixel frames per row. Coins cycle frames 0-2, and other types use frame
     * type+2: BT_CANNONS is frame 4 (row 1, column 0) and BT_KOSHKA is frame 7 (row 1, column 3).
     */
    public void drawBonus(int i) {
        int x = bonx[i] - scrX - S_W / 2;
        int y = bony[i] - scrY - S_W / 2;
        if (x > -S_W && x < scrW + S_W && y > -S_W && y < scrH + S_W) {
            int imgind = bontype[i];
            if (imgind == BT_MONETA) {
                imgind = aniseq[dr.gt.cnt & 3];
            } else {
                imgind += 2;
            }
            int x0 = (imgind % 4) * S_W;
            int y0 = (imgind / 4) * S_W;
            scrGr.setClip(x, y, S_W, S_W);
            scrGr.drawImage(bonusImg, x - x0, y - y0, lt);
        }
    }

    /**
     * Draws a segment between two world points (converted to screen coordinates), then a 12x12
     * koshka frame centered on the first point. The frame alternates on dr.gt.cnt & 1.
     */
    public void drawKoshka(int x1, int y1, int x2, int y2) {
        x1 -= scrX;
        y1 -= scrY;
        x2 -= scrX;
        y2 -= scrY;
        scrGr.setClip(0, 0, scrW, scrH);
        // a thick rope drawn as 3x3 offset lines with a dark core
        scrGr.setStrokeStyle(Graphics.DOTTED);
        scrGr.setColor(clChain1);
        scrGr.drawLine(x1 - 1, y1 - 1, x2 - 1, y2 - 1);
        scrGr.drawLine(x1 - 1, y1 + 0, x2 - 1, y2 + 0);
        scrGr.drawLine(x1 - 1, y1 + 1, x2 - 1, y2 + 1);
        scrGr.drawLine(x1 + 0, y1 - 1, x2 + 0, y2 - 1);
        scrGr.drawLine(x1 + 0, y1 + 0, x2 + 0, y2 + 0);
        scrGr.drawLine(x1 + 0, y1 + 1, x2 + 0, y2 + 1);
        scrGr.drawLine(x1 + 1, y1 - 1, x2 + 1, y2 - 1);
        scrGr.drawLine(x1 + 1, y1 + 0, x2 + 1, y2 + 0);
        scrGr.drawLine(x1 + 1, y1 + 1, x2 + 1, y2 + 1);
        scrGr.setColor(clChain2);
        scrGr.drawLine(x1, y1, x2, y2);

        x1 -= S_W / 2;
        y1 -= S_W / 2;
        dx = (dr.gt.cnt & 1) * S_W;
        scrGr.setClip(x1, y1, S_W, S_W);
        scrGr.drawImage(koshkaImg, x1 - dx, y1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The boss sheet is three 36x36 frames per row, mirrored the same way as monsters when dir is
     * 1. A red bar 12 pixels above the sprite shows energy: at 50 it fills 18 of 36 pixels.
     */
    public void drawBoss() {
        int imgind = boss.state + boss.seqind;
        int dxi = 0;
        int x0 = (imgind % 3) * BossW;
        int y0 = (imgind / 3) * BossW;
        if (boss.dir == 1) {
            dxi = DirectGraphics.FLIP_HORIZONTAL;
            x0 = (2 - (imgind % 3)) * BossW;
        }

        int x = boss.x - scrX - BossW / 2;
        int y = boss.y - scrY - BossW / 2;
        if (x > -BossW && x < scrW + BossW && y > -BossW && y < scrH + BossW) {
            boss.visible = true;
            // Whenever the boss is on screen, this drawing step also forces the selected weapon
            // back to 0.
            dr.pl.selectedweapon = 0;
            scrGr.setClip(0, 0, scrW, scrH);
            if (boss.energy > 0) {
                scrGr.setColor(clBar);
                scrGr.setStrokeStyle(Graphics.SOLID);
                int ba = (BossW * boss.energy) / 100;
                scrGr.setClip(0, 0, scrW, scrH);
                scrGr.fillRect(x, y - 6 - 6, ba, 6);
                scrGr.setColor(clBlack);
                scrGr.drawRect(x, y - 6 - 6, BossW, 6);
            }
            try {
                scrGr.setClip(x, y, BossW, BossW);
                scrDGr.drawImage(bossImg, x - x0, y - y0, lt, dxi);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws nothing while dr.gt.deadcnt is non-zero. Otherwise it draws shots, the player frame,
     * the attack overlay and the state-112 frames, and it ends the game when the player has fallen
     * below the map.
     */
    public void drawPlayer() {
        if (dr.gt.deadcnt != 0) {
            return;
        }
        try {
            // Shots that leave the view by more than one frame are removed with deleteCan. i is
            // decremented so the same index is checked again after removal.
            for (int i = 0; i < dr.pl.canNum; i++) {
                if (dr.pl.cantype[i] != 0) {
                    Image img;
                    int x0;
                    int x, y;
                    x = dr.pl.canx[i];
                    y = dr.pl.cany[i];
                    x -= scrX + ButW / 2;
                    y -= scrY + ButH / 2;
                    if (x >= -ButW && x <= scrW + ButW && y >= -ButH && y <= scrH + ButH) {
                        if (dr.pl.cantype[i] == 2) {
                            x0 = 0;
                            img = pulaImg;
                        } else {
                            x0 = dr.pl.canimg[i] * ButW;
                            img = strelyImg;
                        }
                        scrGr.setClip(x, y, ButW, ButH);
                        scrGr.drawImage(img, x - x0, y, lt);
                    } else {
                        dr.pl.deleteCan(i);
                        i--;
                    }
                }
            }

            Image destImg1;
            destImg1 = playerImg;
            int imgind = dr.pl.state + dr.pl.seqind;
            if (!(dr.pl.state == 112 && dr.pl.seqind > 2)) {
                // states of 100 and above live in the second and third sprite sheets
                if (imgind >= 100 && imgind < 200) {
                    destImg1 = playerImg1;
                    imgind -= 100;
                } else if (imgind >= 200) {
                    destImg1 = playerImg2;
                    imgind -= 200;
                }
                int dxi = 0;
                int x0 = (imgind % 5) * SprW;
                int y0 = (imgind / 5) * SprH;
                if (dr.pl.dir == 4 || dr.pl.chainpol < 0) {
                    dxi = DirectGraphics.FLIP_HORIZONTAL;
                    x0 = (4 - (imgind % 5)) * SprW;
                }
                int x = dr.pl.x - scrX - SprW / 2;
                int y = dr.pl.y - scrY - SprH / 2;

                // fell below the map
                if (dr.pl.x < dr.lv.map1w * 12) {
                    if (dr.pl.y > dr.lv.map1h * 12 + 2 * SprW) {
                        dr.gm.dead();
                        return;
                    }
                } else if (dr.pl.y > (dr.lv.map2dy + dr.lv.map2h) * 12 + 2 * SprW) {
                    dr.gm.dead();
                    return;
                }
                scrGr.setClip(0, 0, scrW, scrH);
                try {
                    scrGr.setClip(x, y, SprW, SprH);
                    scrDGr.drawImage(destImg1, x - x0, y - y0, lt, dxi);
                } catch (Exception e) {
                }

                // weapon swing effect for the attack states
                if ((dr.pl.seqind == 0 || dr.pl.seqind == 1)
                        && (dr.pl.state == 105 || dr.pl.state == 107 || dr.pl.state == 103)) {
                    // States 105, 107 and 103 map to overlay frames 0-1, 2-3 and 4-5. The row of
                    // the overlay sheet is the selected weapon, and only weapons 0 and 1 get an
                    // overlay.
                    int ataind = dr.pl.seqind;
                    if (dr.pl.state == 107) {
                        ataind += 2;
                    } else if (dr.pl.state == 103) {
                        ataind += 4;
                    }
                    int x0a = ataind * atW;
                    int y0a = dr.pl.selectedweapon * atW;
                    int xa;
                    if (dr.pl.dir != 4 && dr.pl.chainpol >= 0) {
                        xa = atakaOffset[ataind][1];
                    } else {
                        xa = atakaOffset[ataind][0];
                        // When flipped, the frame column is counted from the right edge of the
                        // overlay image to match the mirrored sheet.
                        x0a = atakaImg.getWidth() - atW - ataind * atW;
                    }
                    int ya = atakaOffset[ataind][2];
                    if (dr.pl.selectedweapon == 0 || dr.pl.selectedweapon == 1) {
                        scrGr.setClip(x + xa, y + ya, atW, atW);
                        scrDGr.drawImage(atakaImg, x + xa - x0a, y + ya - y0a, lt, dxi);
                    }
                }
            }
            // State 112 draws frame 13 or 14 of playerImg2, alternating with seqind, and raises it
            // 2 pixels per seqind step.
            if (dr.pl.state == 112) {
                destImg1 = playerImg2;
                imgind = 13 + (dr.pl.seqind & 1);
                int dxi = 0;
                int x0 = (imgind % 5) * SprW;
                int y0 = (imgind / 5) * SprH;
                if (dr.pl.dir == 4 || dr.pl.chainpol < 0) {
                    dxi = DirectGraphics.FLIP_HORIZONTAL;
                    x0 = (4 - (imgind % 5)) * SprW;
                }
                int x = dr.pl.x - scrX - SprW / 2;
                int y = dr.pl.y - scrY - SprH / 2 - 2 * dr.pl.seqind;
                scrGr.setClip(0, 0, scrW, scrH);
                try {
                    scrGr.setClip(x, y, SprW, SprH);
                    scrDGr.drawImage(destImg1, x - x0, y - y0, lt, dxi);
                } catch (Exception e) {
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the score line, the prompt and a 60x10 name box taken from the lower half of the
     * menubar image. The underline width is that of the character under the cursor, or of 'O' when
     * the cursor is past the end. This method also sets mode to MD_PLNAME.
     */
    public void drawPlayerName() {
        drawCanva();
        scrGr.setFont(fn);
        int y = 39;
        drawString(dr.st.get("You have ") + dr.pl.scores + dr.st.get(" scores."), scrW >> 1, y, ct, clText, clTxShadow);
        y += fnh << 1;
        drawString(dr.st.get("Enter your name:"), scrW >> 1, y, ct, clText, clTxShadow);
        y += fnh << 1;
        int x = (scrW >> 1) - 30;
        scrGr.setClip(x, y, 60, 10);
        scrGr.drawImage(menubar, x, y - 10, Graphics.TOP | Graphics.LEFT);
        x += 2;
        y -= 3;
        drawString(playerName, x, y, lt, clText, clTxShadow);
        // underline the character under the cursor
        int cursorx = fn.substringWidth(playerName, 0, cursorpos);
        int cursorw;
        if (cursorpos >= playerName.length()) {
            cursorw = fn.charWidth('O');
        } else {
            cursorw = fn.charWidth(playerName.charAt(cursorpos));
        }
        scrGr.setColor(anicolors[dr.gt.cnt]);
        scrGr.fillRect(x + cursorx, y + 11, cursorw, 2);
        mode = MD_PLNAME;
        repaint();
        serviceRepaints();
    }

    /**
     * Draws the chain between the two wheels and the wheels themselves. The chain repeats every 24
     * pixels, with the two strands shifted by +2 and -2 pixels per phase step. The top wheel hangs
     * from wheel1y and the bottom wheel is drawn with its lower edge at wheel2y.
     */
    public void drawWheel() {
        int x = dr.lv.wheel1x - scrX;
        int y1 = dr.lv.wheel1y - scrY;
        int y2 = dr.lv.wheel2y - scrY;
        scrGr.setClip(x, y1 + 12, 48, y2 - y1);
        wheelcnt++;
        if (wheelcnt > 2) {
            wheelcnt -= 3;
        }
        // the two chain strands move in opposite directions
        int chainy = wheelcnt << 1;
        for (int y = y1; y < y2; y += 24) {
            scrGr.drawImage(chainImg, x, y + 12 + chainy + 1, Graphics.TOP | Graphics.LEFT);
            scrGr.drawImage(chainImg, x + 11, y + 12 - chainy + 1, Graphics.TOP | Graphics.LEFT);
        }
        int x0 = WheelW * (2 - wheelcnt);
        if (x > -12 && x < scrW + 12 && y1 > -12 && y1 < scrH + 12) {
            scrGr.setClip(x, y1, WheelW, WheelW);
            scrGr.drawImage(wheelImg, x - x0, y1, Graphics.TOP | Graphics.LEFT);
        }
        int x2 = dr.lv.wheel2x - scrX;
        if (x2 > -24 && x2 < scrW + 24 && y2 > -24 && y2 < scrH + 24) {
            scrGr.setClip(x2, y2, WheelW, WheelW);
            scrGr.drawImage(wheelImg, x2 - x0, y2 - WheelW, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Shows frame ind of the buttons strip through a 12x12 clip.
     */
    public void drawButton(int ind, int x, int y) {
        scrGr.setClip(x, y, ButW, ButW);
        scrGr.drawImage(buttons, x - ind * ButW, y, lt);
    }

    /**
     * Clearing keycode on release stops held movement keys, which keymove otherwise repeats every
     * tick.
     */
    public void keyReleased(int keyCode) {
        keycode = 0;
    }

    /**
     * In name entry, keys edit playerName directly. Otherwise the key is normalized into keycode:
     * soft keys stay raw, the direction and fire actions become KEY_NUM2/4/6/8/5, and anything
     * else is kept unchanged.
     */
    public void keyPressed(int keyCode) {
        if (mode == MD_PLNAME) {
            key = -1;
            switch (keyCode) {
                // Key -8 deletes a character: the last one when the cursor is at the end, the one
                // at the cursor when it is inside the name (and then moves the cursor back), and
                // the first one when the cursor is at 0.
                case -8:
                    if (cursorpos > 0) {
                        if (cursorpos == playerName.length()) {
                            playerName = playerName.substring(0, cursorpos - 1);
                        } else {
                            playerName = playerName.substring(0, cursorpos) + playerName.substring(cursorpos + 1);
                        }
                        cursorpos--;
                    } else {
                        if (playerName.length() > 0) {
                            playerName = playerName.substring(1);
                        }
                    }
                    break;
                case '0':
                    key = 0;
                    break;
                case '1':
                    key = 1;
                    break;
                case '2':
                    key = 2;
                    break;
                case '3':
                    key = 3;
                    break;
                case '4':
                    key = 4;
                    break;
                case '5':
                    key = 5;
                    break;
                case '6':
                    key = 6;
                    break;
                case '7':
                    key = 7;
                    break;
                case '8':
                    key = 8;
                    break;
                case '9':
                    key = 9;
                    break;
                case KEY_LSK:
                    enterPlayerName();
                    break;
                default:
                    switch (getGameAction(keyCode)) {
                        case Canvas.RIGHT:
                            if (cursorpos < playerName.length()) {
                                cursorpos++;
                                // Moving the cursor ends the current multi-tap cycle.
                                keyi = keywaitcnt = 0;
                                keywaitcnt = -1;
                            }
                            break;
                        case Canvas.LEFT:
                            if (cursorpos > 0) {
                                cursorpos--;
                                keyi = keywaitcnt = 0;
                                keywaitcnt = -1;
                            }
                            break;
                        case Canvas.FIRE:
                            enterPlayerName();
                    }
                    break;
            }
            // multi-tap: repeated presses of the same key cycle its letters
            if (key != -1) {
                // With the same digit again, the next letter replaces the one at the cursor. A new
                // digit moves the cursor one place first, unless it is the first key since
                // beginPlayerName. For example, 2,2,3 gives "A", then "B", then "BD". The cursor
                // stops advancing at 8, so later letters overwrite position 8 and the name holds
                // at most 9 characters.
                if (lastkey == key) {
                    keyi = (keyi + 1) % keyboard[key].length();
                    keywaitcnt = 0;
                } else {
                    keyi = 0;
                    if (cursorpos < 8) {
                        if (lastkey > -1) {
                            cursorpos++;
                        }
                    }
                    keywaitcnt = -1;
                }
                enteredkey = keyboard[key].charAt(keyi);
                lastkey = key;
                keywaitcnt = 0;
                if (cursorpos >= playerName.length()) {
                    playerName = playerName + enteredkey;
                } else {
                    playerName = playerName.substring(0, cursorpos) + enteredkey + playerName.substring(cursorpos + 1);
                }
            }
        }else {
            if (keyCode == KEY_LSK) {
                this.keycode = keyCode;
            } else if (keyCode == KEY_RSK) {
                this.keycode = keyCode;
            } else {
                // map game actions onto the numeric keys
                switch (getGameAction(keyCode)) {
                    case UP:
                        this.keycode = KEY_NUM2;
                        break;
                    case LEFT:
                        this.keycode = KEY_NUM4;
                        break;
                    case RIGHT:
                        this.keycode = KEY_NUM6;
                        break;
                    case DOWN:
                        this.keycode = KEY_NUM8;
                        break;
                    case FIRE:
                        this.keycode = KEY_NUM5;
                        break;
                    default:
                        this.keycode = keyCode;
                }
            }
        }
    }

    /**
     * Acts on keycode according to mode. Movement keys are not cleared in game mode, so they act
     * every tick until release, while fire, weapon switch and menu actions clear keycode and fire
     * once per press.
     */
    public void keymove() {
        if (mode == MD_GAME) {
            if (keycode == KEY_LSK) {
                menufromgame = true;
                setMenu();
                keycode = 0;
            } else if (keycode == KEY_RSK) {
                mode0 = mode;
                helpFromMenu = false;
                help();
                keycode = 0;
            } else {
                switch (keycode) {
                    case KEY_NUM1:
                        // Keys 1 and 3 set the direction to left or right and jump, but not while
                        // dr.pl.nearmonster is set.
                        if (!dr.pl.nearmonster) {
                            dr.pl.dir = 4;
                            dr.pl.jump();
                        }
                        break;
                    case KEY_NUM4:
                        dr.pl.left();
                        break;
                    case KEY_NUM6:
                        dr.pl.right();
                        break;
                    case KEY_NUM3:
                        if (!dr.pl.nearmonster) {
                            dr.pl.dir = 2;
                            dr.pl.jump();
                        }
                        break;
                    case KEY_NUM2:
                        dr.pl.up();
                        break;
                    case KEY_NUM8:
                        dr.pl.down();
                        break;
                    case KEY_NUM5:
                        dr.pl.fire();
                        keycode = 0;
                        break;
                    case KEY_POUND:
                        dr.pl.triggerweapon();
                        keycode = 0;
                        break;
                    default:
                }
            }
        } else if (mode == MD_SPLASH) {
            // The splash screen only reacts after game over, and then goes to name entry.
            if ((keycode == KEY_LSK || keycode == KEY_NUM5) && dr.gm.gameover) {
                beginPlayerName();
            }
            keycode = 0;
        }else if (mode == MD_MENU) {
            if (keycode == KEY_NUM2) {
                if (selecteditem > menui0) {
                    --selecteditem;
                }
            } else if (keycode == KEY_NUM8) {
                if (selecteditem < menulen - 1) {
                    ++selecteditem;
                }
            } else if (keycode == KEY_NUM5 || keycode == KEY_LSK) {
                if (menumode == 0) {
                    switch (selecteditem) {
                        case 0:
                            // The first item resumes play when the menu came from a game, opens
                            // the level list when more than one level is reachable, and otherwise
                            // starts a new game.
                            if (menufromgame) {
                                themeSndClose();
                                mode = MD_GAME;
                                menufromgame = false;
                            } else if (dr.gm.levels > 1) {
                                menumode = MM_CONTINUE;
                                selecteditem = 1;
                            } else {
                                 start();
                            }
                            break;
                        case 1:
                            start();
                            break;
                        case 2:
                            helpFromMenu = true;
                            help();
                            break;
                        case 3:
                            menumode = 1;
                            selecteditem = 0;
                            menutitle = "Options";
                            break;
                        case 4:
                            menumode = 3;
                            selecteditem = 0;
                            menutitle = "HI-SCORES";

                            break;
                        case 5:
                            startLogo();
                            break;
                        case 6:
                            dr.quit();
                            break;
                    }
                } else if (menumode == 2) {
                    dr.gm.continueGame(selecteditem);
                } else if (menumode == 1) {
                    // Turning sound on starts the theme at once. Turning it off releases the theme
                    // player.
                    if(selecteditem == 0){
                        sound = !sound;
                        if(sound==true) themeSnd();
                        else {
                            if (themeSnd != null) {
                                try {
                                    themeSnd.stop();
                                    themeSnd.deallocate();
                                    themeSnd.close();
                                } catch (Exception e) {
                                }
                            }
                            themeSnd = null;
                        }
                    }else if(selecteditem == 1){
                        vibration = !vibration;
                    }else if (dr.st.locint == 0) {
                        dr.st.setLocale("ru");
                    } else {
                        dr.st.setLocale("en");
                    }
                } else if (menumode == 3) {
                    // With a positive score, each table gets a View/Record submenu. Without one,
                    // the chosen table is shown directly with nothing added.
                    if (selecteditem == 0) {
                        if(dr.pl.scores > 0){
                            menumode = 4;
                            selecteditem = 0;
                            menutitle = "Local";
                        }else{
                            hiscoresFromMenu = true;
                            localhiscores = true;
                            addscores = false;
                            drawHiScores();
                        }
                    } else if(dr.pl.scores > 0){
                        menumode = 5;
                        selecteditem = 0;
                        menutitle = "Online";
                    }else{
                        hiscoresFromMenu = true;
                        localhiscores = false;
                        addscores = false;
                        drawHiScores();
                    }
                } else if (menumode == 4) {
                    localhiscores = true;
                    hiscoresFromMenu = true;
                    if (selecteditem == 0) {
                        addscores = false;
                        drawHiScores();
                    } else {
                        // Recording goes through name entry. enterPlayerName then adds the local
                        // score, and drawHiScores sends the online one.
                        addscores = true;
                        beginPlayerName();
                    }
                } else if (menumode == 5) {
                    hiscoresFromMenu = true;
                    localhiscores = false;
                    if (selecteditem == 0) {
                        addscores = false;
                        drawHiScores();
                    } else {
                        addscores = true;
                        beginPlayerName();
                    }
                }
                keycode = 0;
            } else if (keycode == KEY_RSK || keycode == KEY_NUM4) {
                // Going back from a submenu returns to its parent with the item that opened it
                // highlighted.
                if (menumode == 1) {
                    menumode = 0;
                    menutitle = "Menu";
                    selecteditem = 3;
                } else if (menumode == 2) {
                    menumode = 0;
                    menutitle = "Menu";
                    selecteditem = 0;
                } else if (menumode == 3) {
                    menumode = 0;
                    menutitle = "Menu";
                    selecteditem = 4;
                } else if (menumode == 4) {
                    menumode = 3;
                    menutitle = "HI-SCORES";
                    selecteditem = 0;
                } else if (menumode == 5) {
                    menumode = 3;
                    menutitle = "HI-SCORES";
                    selecteditem = 1;
                }
            }
            keycode = 0;
        } else if (mode == MD_HELP) {
            if (keycode == KEY_NUM2) {
                if (helpy < 0) {
                    helpy += helpDY;
                }
            } else if (keycode == KEY_NUM8) {
                // Same lower limit as drawHelp, so the last line can reach the bottom of the
                // window but not above it.
                if (helpy > -(helplen * fnh - (helpyn - helpy0))) {
                    helpy -= helpDY;
                }
            } else if (keycode == KEY_NUM5 || keycode == KEY_LSK) {
                if (helpFromMenu) {
                    mode = MD_MENU;
                    menumode = 0;
                    menutitle = "Menu";
                    selecteditem = 2;
                } else {
                    mode = mode0;
                }
            }
            keycode = 0;
        } else if (mode == MD_HISCORES) {
            if (keycode == KEY_NUM5 || keycode == KEY_LSK) {
                if (hiscoresFromMenu) {
                    mode = MD_MENU;
                    menumode = 0;
                    menutitle = "Menu";
                    selecteditem = 4;
                } else {
                    startLogo();
                }
            }
            keycode = 0;
        } else {
            // Any other mode (cover, logo and so on) only reacts to the soft keys: left opens the
            // menu, right opens help.
            if (keycode == KEY_LSK) {
                setMenu();

            } else if (keycode == KEY_RSK) {
                mode0 = mode;
                helpFromMenu = false;
                help();
            }
            keycode = 0;
        }
    }

    /**
     * Advances one game tick. It updates monsters and the boss, cycles the molnii timers, moves
     * bridges, plitas and kir entries, calls dr.pl.move and moves the mouse groups. Removal during
     * a loop is followed by i-- so the entry swapped into that slot is processed in the same tick.
     */
    public void move() {
        // Calls dr.lv.loadnext once the view's left edge has scrolled past the first column of
        // map2.
        if (scrX > dr.lv.map2dx * 12) {
            dr.lv.loadnext();
        }
        // These dr.pl flags are reset to their defaults at the start of every tick, before the
        // monsters move.
        dr.pl.monstrsnizu = false;
        dr.pl.nearmonster = false;
        dr.pl.nearmonsterenergy = 100;
        for (int i = 0; i < monsterNum; i++) {
            Monster monster = monsters[i];
            monster.move();
            // A monster whose type has become 0 after its move is returned to the pool.
            if (monster.type == 0) {
                deleteMonster(i);
                i--;
            }
        }
        if (boss.active) {
            boss.move();
        }
        for (int i = 0; i < dr.lv.molNum; i++) {
            // Each timer counts 14 down to 0 and wraps, a 15-tick cycle. drawMol shows its active
            // frames at values 1 and 0.
            dr.lv.molniit[i]--;
            if (dr.lv.molniit[i] < 0) {
                dr.lv.molniit[i] = 14;
            }
        }
        // moving bridges bounce between their borders
        for (int i = 0; i < dr.lv.bridgeNum; i++) {
            // Speed is ±3 pixels per tick. Direction flips within 6 pixels of bridgex2 or
            // bridgex1.
            if (dr.lv.bridgev[i] > 0) {
                if (dr.lv.bridgex[i] >= dr.lv.bridgex2[i] - 6) {
                    dr.lv.bridgev[i] = -3;
                }
            } else if (dr.lv.bridgex[i] <= dr.lv.bridgex1[i] + 6) {
                dr.lv.bridgev[i] = 3;
            }
            dr.lv.bridgex[i] += dr.lv.bridgev[i];
        }
        // plates shake for a while, then fall
        for (int i = 0; i < dr.lv.plNum; i++) {
            // A plita in state 2 counts up each tick until 9, which takes 7 ticks. At 9 it drops 2
            // pixels per tick and is removed below the map. States 0 and 1 are left unchanged.
            if (dr.lv.plitas[i] >= 2 && dr.lv.plitas[i] < 9) {
                dr.lv.plitas[i]++;
            } else if (dr.lv.plitas[i] == 9) {
                dr.lv.plitay[i] += 2;
                if (dr.lv.plitay[i] > dr.lv.map1h * 12) {
                    dr.lv.delPl(i);
                    i--;
                }
            }
        }
        dr.pl.move();
        // bricks: 1 waiting, 2 falling, 3 breaking
        for (int i = 0; i < dr.lv.kirNum; i++) {
            if (dr.lv.kirs[i] == 2) {
                // Falling speed grows by 2 each tick. The entry stops when the tile 12 pixels
                // below it is in the range 10-19, and the player is hit while within 12 pixels
                // horizontally and 24 vertically.
                dr.lv.kirv[i] += 2;
                dr.lv.kiry[i] += dr.lv.kirv[i];
                byte symAt = dr.lv.symAt(dr.lv.kirx[i], dr.lv.kiry[i] + 12);
                if (symAt >= 10 && symAt < 20) {
                    dr.lv.kirv[i] = 0;
                    dr.lv.kirs[i] = 3;
                    sndKick();
                }
                if (dr.lv.kiry[i] > dr.lv.map1h * 12) {
                    dr.lv.delKir(i);
                    i--;
                    continue;
                }
                if (Math.abs(dr.pl.x - dr.lv.kirx[i]) < 12 && Math.abs(dr.pl.y - dr.lv.kiry[i]) < 24) {
                    dr.pl.popuhanie(20);
                }
            } else if (dr.lv.kirs[i] == 1) {
                // Starts falling when the player is within 24 pixels horizontally and between 0
                // and 36 pixels below it.
                if (Math.abs(dr.pl.x - dr.lv.kirx[i]) < 24 && dr.pl.y - dr.lv.kiry[i] > 0
                        && dr.pl.y - dr.lv.kiry[i] < 36) {
                    dr.lv.kirs[i] = 2;
                    dr.lv.kirv[i] = 0;
                }
            } else if (dr.lv.kirs[i] == 3) {
                if (dr.lv.kiri[i] < 3) {
                    dr.lv.kiri[i]++;
                } else {
                    dr.lv.delKir(i);
                    i--;
                }
            }
        }
        for (int i = 0; i < dr.lv.mouseNum; i++) {
            dr.lv.moveMouse(i);
        }
    }

    /**
     * When all BON_MAX slots are used, the new bonus is dropped silently.
     */
    public void newBonus(int bt, int x, int y) {
        if (bonNum < BON_MAX) {
            bonx[bonNum] = x;
            bony[bonNum] = y;
            bontype[bonNum] = bt;
            bonNum++;
        }
    }

    /**
     * Removes by moving the last bonus into slot i, so order is not kept. A loop over bonuses must
     * check index i again after a removal.
     */
    public void deleteBonus(int i) {
        if (bonNum > 0) {
            bonNum--;
            bonx[i] = bonx[bonNum];
            bony[i] = bony[bonNum];
            bontype[i] = bontype[bonNum];
            bontype[bonNum] = BT_EMPTY;
        }
    }

    /**
     * Reuses the next pooled Monster and resets its fields for the kind. Monster.kind2type selects
     * the starting state, kind 3 moves at 6 pixels per tick against 3 for the others, and kind 4
     * is shifted half a sprite right. Nothing is created when the pool is full.
     */
    public void newMonster(int mkind, int x, int y) {
        if (monsterNum < MONSTERS_MAX) {
            Monster m = monsters[monsterNum];
            m.kind = mkind;
            if (mkind == 4) {
                x += SprW / 2;
            }
            m.x = x;
            m.y = y;
            m.type = Monster.kind2type[mkind];
            if (m.type == 2) {
                m.kogti[0] = false;
                m.kogti[1] = false;
                m.kogti[2] = false;
                m.state = 0;
            } else if (m.type == 3) {
                m.state = 7;
                m.seqind = 0;
            } else if (m.type == 4) {
                m.state = 11;
                m.seqind = 0;
                m.y-=6;
            } else {
                m.state = 0;
                m.seqind = 0;
            }
            if (m.kind == 3) {
                m.Vx = 6;
            } else {
                m.Vx = 3;
            }
            m.energy = 100;
            m.Pudara = Monster.kind2pudara[mkind];
            m.dir = 1;
            m.visible = false;
            m.transformcnt = 0;
            monsterNum++;
        }
    }

    /**
     * Swaps the removed Monster with the last live one instead of copying fields, so no instance
     * leaves the pool. For example, with 5 live and mi 1, slots 1 and 4 trade objects, monsterNum
     * becomes 4 and the object now in slot 4 gets type 0.
     */
    public void deleteMonster(int mi) {
        if (monsterNum > 0) {
            monsterNum--;
            Monster monster = monsters[mi];
            monsters[mi] = monsters[monsterNum];
            monsters[monsterNum] = monster;
            monsters[monsterNum].type = 0;
        }
    }

    /**
     * All drawing goes to the off-screen buffer, and paint only copies it to the screen.
     */
    public void paint(Graphics g) {
        g.drawImage(scr, 0, 0, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * The effect players exist only between themeSndClose and the next themeSnd. A null player
     * throws, the catch swallows it, and the effect is skipped. The other effect methods behave
     * the same way.
     */
    public void sndBonus() {
        if(sound){
            try {

                bonusSnd.start();
            } catch (Exception e) {
            }
        }
    }

    public void sndKick() {
        if(sound){
            try {
                kickSnd.start();
            } catch (Exception e) {
            }
        }
    }

    public void sndDead() {
        if(sound){
            try {
                deadSnd.start();
            } catch (Exception e) {
            }
        }
    }

    public void sndMDead() {
        if(sound){
            try {
                mdeadSnd.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Releases resources held by the players but keeps the objects, so a later start can try to
     * reacquire them.
     */
    public void deallocateSnd(){
        try {
            themeSnd.deallocate();
        } catch (Exception e) {
        }

        try {
            bonusSnd.deallocate();
        } catch (Exception e) {
        }
        try {
            kickSnd.deallocate();
        } catch (Exception e) {
        }
        try {
            deadSnd.deallocate();
        } catch (Exception e) {
        }
        try {
            mdeadSnd.deallocate();
        } catch (Exception e) {
        }
    }

    // stops the theme music and loads the in-game effects
    public void themeSndClose(){
        // Does nothing when sound is off or no theme is playing, so the effect players are then
        // not created.
        if(sound == true && themeSnd != null){
            try {
                if (themeSnd != null) {
                themeSnd.stop();
                themeSnd.deallocate();
                themeSnd.close();
                }
                themeSnd = null;

                bonusSnd = Manager.createPlayer(getClass().getResourceAsStream("/bonus.mid"), "audio/midi");
                bonusSnd.prefetch();
                kickSnd = Manager.createPlayer(getClass().getResourceAsStream("/kick.mid"), "audio/midi");
                kickSnd.prefetch();
                mdeadSnd = Manager.createPlayer(getClass().getResourceAsStream("/mdead.mid"), "audio/midi");
                mdeadSnd.prefetch();
                deadSnd = Manager.createPlayer(getClass().getResourceAsStream("/dead.mid"), "audio/midi");
                deadSnd.prefetch();
                
                
            } catch (Exception e) {
            }
        }
    }

    // releases the effects and starts the looping theme music
    public void themeSnd(){
        // The effect players and any old theme are stopped and closed before a new theme player is
        // built. A loop count of -1 makes the MIDI repeat until it is stopped.
        if(sound == true){
            try {
                
                if (bonusSnd != null) {
                bonusSnd.stop();
                bonusSnd.deallocate();
                bonusSnd.close();
                }
                bonusSnd = null;
                if (kickSnd != null) {
                kickSnd.stop();
                kickSnd.deallocate();
                kickSnd.close();
                }
                kickSnd = null;
                if (mdeadSnd != null) {
                mdeadSnd.stop();
                mdeadSnd.deallocate();
                mdeadSnd.close();
                }
                mdeadSnd = null;
                if (deadSnd != null) {
                deadSnd.stop();
                deadSnd.deallocate();
                deadSnd.close();
                }
                deadSnd = null;

                if (themeSnd != null) {
                themeSnd.stop();
                themeSnd.deallocate();
                themeSnd.close();
                }
                themeSnd = null;

                themeSnd = Manager.createPlayer(getClass().getResourceAsStream("/theme.mid"), "audio/midi");
                themeSnd.prefetch();
                themeSnd.setLoopCount( -1);
                themeSnd.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The symbols sheet is ten 12-pixel tiles per row. For example, tile 41 comes from column 1,
     * row 4, so x0 is 12 and y0 is 48.
     */
    public void drawSymbol(int s, int x, int y) {
        int x0, y0;
        x0 = (s % 10) * S_W;
        y0 = (s / 10) * S_W;
        scrGr.setClip(x, y, S_W, S_W);
        scrGr.drawImage(symbols, x - x0, y - y0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The short sleep gives the collector time to run before large images are loaded.
     */
    public void gc() {
        System.gc();
        try {
            Thread.sleep(30);
        } catch (Exception e) {
        }
    }

    /**
     * Fills the table from dr.hiScores or from the network, then draws it. The online fetch blocks
     * while a Loading... screen is shown. Rows start at y=20 and are 14 pixels apart, so ten rows
     * end at y=146.
     */
    public void drawHiScores() {
        int x, y;
        drawCanva();
        scrGr.setFont(fn);
        if (localhiscores) {
            dr.hiScores.printScores(winners, winscores);
        } else {
            drawString(dr.st.get("HI-SCORES"), scrW >> 1, ytitle, ct, clText, clTxShadow);
            drawString(dr.st.get("Loading..."), scrW >> 1, 39, ct, clText, clTxShadow);
            repaint();
            serviceRepaints();
            hiscoresConnection();
            drawCanva();
        }
        final int dn = 14;
        x = 12;
        final int dx = 116;

        drawString(dr.st.get("HI-SCORES"), scrW >> 1, ytitle, ct, clText, clTxShadow);
        y = 20;
        // without a connection after a game, fall back to the local table
        if (localhiscores || (dr.gm.gameover && noconnection)) {
            if ((dr.gm.gameover && noconnection)) {
                dr.hiScores.printScores(winners, winscores);
            }
            for (int i = 0; i < winners.length; i++) {
                drawString(winners[i], x, y, lt, clText, clTxShadow);
                drawString(winscores[i], dx, y, rt, clText, clTxShadow);
                y += dn;
            }
        } else if (noconnection) {
            drawString(dr.st.get("Connection is not available"), scrW >> 1, y, ct, clText, clTxShadow);
        } else {
            if (!emptytable) {
                for (int i = 0; i < winners.length; i++) {
                    drawString(winnumbers[i], x, y, rt, clText, clTxShadow);
                    drawString(winners[i], x + 6, y, lt, clText, clTxShadow);
                    drawString(winscores[i], dx, y, rt, clText, clTxShadow);
                    y += dn;
                }
            } else {
                drawString(dr.st.get("Empty"), scrW >> 1, y, ct, clText, clTxShadow);
            }
        }
        mode = MD_HISCORES;
        repaint();
        serviceRepaints();
    }

    // sends the score (if any) and reads the online table, one "N)name=score" per line
    public void hiscoresConnection() {
        int i;
        String url;
        HttpConnection conn = null;
        DataInputStream is = null;
        String URL = dr.getAppProperty("HiScoresURL");
        for (i = 0; i < winners.length; i++) {
            winnumbers[i] = "";
            winners[i] = "";
            winscores[i] = "";
        }
        noconnection = true;
        if (URL == null) {
            URL = "http://203.0.113.5/jds/hiscores.php?gid=GAME_ID&did=DEVICE_ID";
        }
        if (addscores && playerName.length()!=0 && dr.pl.scores != 0) {
            url = URL + "&userid=" + dr.gm.userid + "&scores=" + dr.pl.scores + "&name=" + playerName;
        }else{
            url = URL + "&userid=" + dr.gm.userid;
        }
        try {
            conn = (HttpConnection) Connector.open(url);
            is = conn.openDataInputStream();
            // getLength returns -1 when the length is unknown, and that case is handled like an
            // empty reply. Reading stops at the stated length, at ten newlines or at the end of
            // the stream.
            int ht = (int) conn.getLength();
            if (ht > 0) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                int lines = 0;
                int b;
                while (buf.size() < ht && lines < winners.length && (b = is.read()) != -1) {
                    buf.write(b);
                    if (b == '\n') {
                        lines++;
                    }
                }
                byte[] bytetable = buf.toByteArray();
                ht = bytetable.length;
                String tablescores = new String(bytetable);
                int pos = 0;
                int row = 0;
                // Each row is parsed as number, ')', name, '=', score, newline. For example,
                // "1)Ann=500\n" gives "1.", "Ann" and "500". A row missing any of those marks
                // throws, the catch sets noconnection, and the rows already parsed stay in the
                // arrays.
                do {
                    int loc1 = tablescores.indexOf(")", pos);
                    int loc2 = tablescores.indexOf("=", pos);
                    int loc3 = tablescores.indexOf("\n", pos);
                    int number = Integer.parseInt(tablescores.substring(pos, loc1));
                    String name = tablescores.substring(loc1 + 1, loc2);
                    int score = Integer.parseInt(tablescores.substring(loc2 + 1, loc3));
                    winnumbers[row] = String.valueOf(number) + ".";
                    winners[row] = name;
                    winscores[row] = String.valueOf(score);
                    pos = loc3 + 1;
                    row++;
                } while (row < winners.length && pos < ht && tablescores.charAt(pos) != '\0');
                emptytable = false;
            } else {
                emptytable = true;
            }
            noconnection = false;
        } catch (Exception e) {
            noconnection = true;
        }
        // The stream and connection are closed whether or not parsing succeeded.
        try {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
        }
    }

    public void keyRepeated(int keyCode) {
    }

    /**
     * Acts only when ki is positive and dr.pl.foldcnt has reached 2, and then resets that counter.
     * Each hit plays the kick sound, vibrates for dr.gt.period*ki milliseconds if enabled, and
     * takes 10 energy. Energy of 10 or less reaches 0 and calls dr.pl.dead.
     */
    public void beginQuake(int ki) {
        if (ki > 0) {
            if (dr.pl.foldcnt >= 2) {
                dr.pl.foldcnt = 0;
                sndKick();
                if(vibration==true){
                    try {
                        Display.getDisplay(dr).vibrate(dr.gt.period*ki);
                    } catch (Exception e) {
                    }
                }
                dr.pl.energy -= 10;
                if (dr.pl.energy <= 0) {
                    dr.pl.energy = 0;
                    dr.pl.dead();
                }
            }
        }
    }

    /**
     * Opens the main menu and starts the theme. menumode is reset before the visibility test, so
     * only menufromgame and the level count decide whether the first item is shown. The selection
     * starts on the first visible item.
     */
    public void setMenu() {
        menumode = 0;
        menutitle = "Menu";
        mode = MD_MENU;
        if(menufromgame || dr.gm.levels > 1 || menumode != 0) menui0 = 0;
        else menui0 = 1;
        selecteditem = menui0;
        themeSnd();
    }

    /**
     * Draws the text in the shadow color one pixel down and right, then in the main color on top.
     */
    public void drawString(String st, int x, int y, int tl, int cl1, int cl2) {
        scrGr.setColor(cl2);
        scrGr.drawString(st, x + 1, y + 1, tl);
        scrGr.setColor(cl1);
        scrGr.drawString(st, x, y, tl);
    }

    /**
     * MD_PAUSE is set while gc runs, then the game begins at MD_GAME with night reset.
     */
    public void start() {
        mode = MD_PAUSE;
        cover = null;
        gc();
        mode = MD_GAME;
        dr.gm.start();
        newGame = false;
        dr.pl.equipment();
        
        night = false;
        nighttime = 0;
        nightP = 2;
    }

    /**
     * lastkey -1 makes the first digit write at position 0 instead of advancing the cursor.
     */
    public void beginPlayerName() {
        playerName = "";
        cursorpos = 0;
        keywaitcnt = -1;
        keyi = 0;
        lastkey = -1;
        scrGr.setFont(fn);
        mode = MD_PLNAME;
    }

    /**
     * A local score is added only when a name was entered, a record was requested, the local table
     * is chosen or the game is over, and the score is positive. drawHiScores then shows the table
     * and, for the online table, sends the score.
     */
    public void enterPlayerName() {
        mode = MD_PAUSE;
        if (playerName.length() > 0 && (localhiscores || dr.gm.gameover) && addscores == true) {
            if (dr.pl.scores > 0) {
                dr.hiScores.addScore(dr.pl.scores, playerName);
            }
        }
        drawHiScores();
    }

    /**
     * The icon for the selected weapon is a 12-pixel frame from a horizontal strip, drawn on the
     * panel at (100,7).
     */
    public void drawWPIcon() {
        int x, y;
        x = 100;
        y = 7;
        int x0, y0;
        x0 = (dr.pl.selectedweapon) * 12;
        y0 = 0;
        scrGr.setClip(x, y, 12, 12);
        scrGr.drawImage(weaponsImg, x - x0, y - y0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Frees the previous level's images before loading new ones. Boss and tiles cycle through four
     * sets per level, and the splash changes every two levels. For example, level 5 gives splash 3
     * ((4>>1)&3 = 2, plus 1) and boss and symbols set 1 (4&3 = 0, plus 1).
     */
    public void beginSplash() {
        mode = MD_PAUSE;
        cover = null;
        bossImg = null;
        symbols = null;
        gc();
        try {
            cover = Image.createImage("/images/splash" + ((((dr.gm.level-1)>>1) & 0x3) + 1) + ".png");
            bossImg = Image.createImage("/images/boss" + (((dr.gm.level-1) & 0x3) + 1) + ".png");
            symbols = Image.createImage("/images/symbols" + (((dr.gm.level-1) & 0x3) + 1) + ".png");
        } catch (Exception e) {
        }
        // dr.gt.cnt is reset so drawSplash can count its calls from 0.
        dr.gt.cnt = 0;
        mode = MD_SPLASH;
    }

    public void drawSplash() {
        try {
            scrGr.setClip(0, 0, scrW, scrH);
            scrGr.setColor(clBlack);
            scrGr.fillRect(0, 0, scrW, scrH);
            scrGr.drawImage(cover, scrW >> 1, scrH >> 1, Graphics.HCENTER | Graphics.VCENTER);
            scrGr.setFont(fn);
            drawString(dr.st.get("Level") + " " + dr.gm.level, scrW >> 1, (scrH >> 1) + 43, Graphics.HCENTER | Graphics.BOTTOM, clText, clTxShadow);
            repaint();
            serviceRepaints();
            // the level is loaded while the splash is shown
            if(dr.gt.cnt == 1) dr.gm.loadLevel();
            dr.gt.cnt++;
            if(dr.gt.cnt > 20){
                cover = null;
                gc();
                mode = MD_GAME;
                themeSndClose();
            }
        } catch (Exception e) {
        }

    }

    /**
     * The first call after needgameover is set only records the time and switches mode without
     * drawing. Later calls draw the game-over image.
     */
    public void drawGameOver() {
        if (needgameover) {
            dr.gt.logotime = System.currentTimeMillis();
            mode = MD_GAMEOVER;
            needgameover = false;
        } else {
            scrGr.setClip(0, 0, scrW, scrH);
            scrGr.setColor(clBlack);
            scrGr.fillRect(0, 0, scrW, scrH);
            scrGr.drawImage(gameOverImg, scrW >> 1, scrH >> 1, Graphics.HCENTER | Graphics.VCENTER);
            repaint();
            serviceRepaints();
        }

    }
}
