/**
 * The game loop: one step every period ms, doing what the current gs.mode needs. Keys are acted
 * on first, so a mode that a key sets is drawn in the same step.
 */
public class GameTimer extends Thread {

    Dracula dr;
    public volatile boolean running = true;
    /**
     * Animation counter, 0..7 outside the splash, which counts it itself.
     */
    public int cnt;
    /**
     * Non-zero while the player is dead and hidden; counts down to 0.
     */
    public int deadcnt;
    public long logotime;
    /**
     * Step length in ms; also the unit of vibration.
     */
    public int period = 100;
    public static final int PFLOGO_TIME = 2000;
    public static final int GAMEOVER_TIME = 3000;
    int lastmode;

    public GameTimer(Dracula d) {
        dr = d;
    }

    public void run() {
        while (running) {
            long t = System.currentTimeMillis();
            try {
                step();
            } catch (Exception e) {
            }
            // The sleep is what is left of the period, but at least 10 ms: a 30 ms step sleeps 70,
            // and a 95 ms step sleeps 10.
            t = period - (System.currentTimeMillis() - t);
            try {
                Thread.sleep(t > 10 ? t : 10);
            } catch (Exception e) {
            }
        }
    }

    public void step() {
        GameScreen gs = dr.gs;
        gs.keymove();
        switch (gs.mode) {
            case GameScreen.MD_PFLOGO:
                // The logo stays for PFLOGO_TIME ms after logotime.
                if (System.currentTimeMillis() - logotime > PFLOGO_TIME) {
                    gs.drawCover();
                }
                break;
            case GameScreen.MD_COVER:
                // the cover is drawn once; coming back from help draws it again
                if (lastmode != GameScreen.MD_COVER) {
                    gs.drawCover();
                }
                break;
            case GameScreen.MD_LOGO:
                if (gs.logoy > 0) {
                    gs.logoy -= 4;
                }
                gs.drawlogo();
                break;
            case GameScreen.MD_MENU:
                if (gs.menumode == GameScreen.MM_CONTINUE) {
                    gs.drawContinue();
                } else {
                    gs.drawMenu();
                }
                break;
            case GameScreen.MD_HELP:
                gs.drawHelp();
                break;
            case GameScreen.MD_SPLASH:
                gs.drawSplash();
                break;
            case GameScreen.MD_GAME:
                gs.move();
                // beating the boss may have started the next level's splash
                if (gs.mode == GameScreen.MD_GAME) {
                    gs.draw();
                    gs.repaint();
                    gs.serviceRepaints();
                }
                gs.nighttime++;
                if (gs.nighttime >= GameScreen.NIGHT_LEN) {
                    gs.nighttime = 0;
                    gs.night = !gs.night;
                }
                // The hidden time runs only in game mode: DEAD_STEPS of 20 at a period of 100 is
                // about 2 s.
                if (deadcnt > 0) {
                    deadcnt--;
                }
                if (gs.needgameover) {
                    gs.drawGameOver();
                }
                break;
            case GameScreen.MD_GAMEOVER:
                if (System.currentTimeMillis() - logotime > GAMEOVER_TIME) {
                    // the score goes to both tables after the name is entered
                    gs.hiscoresFromMenu = false;
                    gs.localhiscores = false;
                    gs.addscores = true;
                    gs.beginPlayerName();
                } else {
                    gs.drawGameOver();
                }
                break;
            case GameScreen.MD_PLNAME:
                gs.drawPlayerName();
                break;
        }
        // The splash keeps cnt itself, so it is not advanced here.
        if (gs.mode != GameScreen.MD_SPLASH) {
            // The counter wraps from 7 to 0.
            cnt = (cnt + 1) & 7;
        }
        // The cover check in the next step compares against this.
        lastmode = gs.mode;
    }
}
