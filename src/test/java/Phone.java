import java.io.File;
import java.io.FileWriter;

import com.sun.net.httpserver.HttpServer;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, as a phone would, with the hi-score
 * stand-in on a free local port named by the JAD; and presses its keys. Each test class runs in
 * a JVM of its own, so each gets a new MIDlet and an empty record store.
 */
public class Phone {

    static final int LSK = GameScreen.KEY_LSK;
    static final int RSK = GameScreen.KEY_RSK;
    static Dracula dr;
    static HttpServer server;
    static int port;

    static Dracula start() throws Exception {
        // There is one MIDlet per JVM, so later calls return the same one.
        if (dr == null) {
            // Port 0 takes a free port, and the JAD's HiScoresURL points the game at it.
            server = HiScoreServer.start(0);
            port = server.getAddress().getPort();
            File jad = File.createTempFile("game", ".jad");
            jad.deleteOnExit();
            FileWriter w = new FileWriter(jad);
            // MIDP needs MIDlet-1, -Name, -Vendor and -Version in the JAD before it will launch
            // the MIDlet.
            w.write("MIDlet-1: Dracula, , Dracula\nMIDlet-Name: Dracula\nMIDlet-Vendor: Dracula\n"
                    + "MIDlet-Version: 1.0\nHiScoresURL: http://127.0.0.1:" + port + "/hiscores?gid=1\n");
            w.close();
            // The system class loader lets the test cast to the same Dracula class the emulator
            // runs. With "memory" RMS, each JVM starts with an empty record store.
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--propertiesjad", jad.getPath(), "Dracula"});
            dr = (Dracula) MIDletBridge.getCurrentMIDlet();
        }
        return dr;
    }

    interface Check {
        boolean ok();
    }

    /**
     * Waits up to ms for the check to hold, and says whether it did.
     */
    static boolean waitFor(Check c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The check is polled every 20 ms.
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * One press, held until the game loop has acted on it.
     */
    static void press(int key) throws Exception {
        dr.gs.keyPressed(key);
        // Three periods let the loop see the key before it is released. A shorter hold can miss
        // it.
        Thread.sleep(3 * dr.gt.period);
        dr.gs.keyReleased(key);
    }

    /**
     * A key held for the given number of steps.
     */
    static void hold(int key, int steps) throws Exception {
        dr.gs.keyPressed(key);
        Thread.sleep(steps * dr.gt.period);
        dr.gs.keyReleased(key);
    }

    /**
     * Starts the MIDlet and, once the cover is up, stops the game loop, so that a test takes its
     * steps itself.
     */
    static Dracula startStepped() throws Exception {
        start();
        mode(GameScreen.MD_COVER);
        // The loop is stopped and joined, so none of its own steps run alongside the test's step()
        // calls.
        dr.gt.running = false;
        dr.gt.join(2000);
        return dr;
    }

    /**
     * New Game, through to the first step of level 1, with no monsters in the way.
     */
    static void newGame() {
        dr.gs.start();
        // 22 steps must get through the splash, or this throws.
        steps(0, 22);
        if (dr.gs.mode != GameScreen.MD_GAME) {
            throw new AssertionError("mode " + dr.gs.mode + " after the splash");
        }
        dr.gs.monsterNum = 0;
    }

    /**
     * Puts the player at (x, y) at rest and takes one step.
     */
    static void put(int x, int y) {
        dr.pl.x = x;
        dr.pl.y = y;
        // Zeroing vy means a fall already under way does not carry over.
        dr.pl.vy = 0;
        steps(0, 1);
    }

    /**
     * Steps of the stopped loop, with the key held during them.
     */
    static void steps(int key, int n) {
        // Key 0 means no key is held.
        if (key != 0) {
            dr.gs.keyPressed(key);
        }
        for (int i = 0; i < n; i++) {
            dr.gt.step();
        }
        if (key != 0) {
            dr.gs.keyReleased(key);
        }
    }

    static void mode(final int mode) throws Exception {
        if (!waitFor(new Check() {
            public boolean ok() {
                return dr.gs.mode == mode;
            }
        }, 8000)) {
            throw new AssertionError("mode " + dr.gs.mode + ", expected " + mode);
        }
    }
}
