import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it owns every part of the game and hands itself to each, so that they reach one
 * another through its fields.
 */
public class Dracula extends MIDlet {

    public GameScreen gs;
    public GameTimer gt;
    public Game gm;
    public Player pl;
    public Level lv;
    public Strings st;
    public HiScores hiScores;

    /**
     * The parts are created once; a resume only shows the canvas again.
     */
    protected void startApp() {
        // gs is null only on the first start; later calls only show the canvas again.
        if (gs == null) {
            st = new Strings();
            hiScores = new HiScores();
            lv = new Level(this);
            pl = new Player(this);
            gm = new Game(this);
            gt = new GameTimer(this);
            gs = new GameScreen(this);
            gs.sound = true;
            Display.getDisplay(this).setCurrent(gs);
            gt.start();
            gs.pfLogo();
        } else {
            Display.getDisplay(this).setCurrent(gs);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (gt != null) {
            // The loop stops after the step it is in, since running is volatile and read by the
            // timer thread.
            gt.running = false;
        }
        if (gs != null) {
            // nothing is drawn any more, not even in the step that Exit was chosen in
            gs.mode = GameScreen.MD_PAUSE;
            gs.deallocateSnd();
        }
    }

    public void quit() {
        // destroyApp is called here because notifyDestroyed does not call it.
        destroyApp(true);
        notifyDestroyed();
    }
}
