/*
 * Loads the table once, when it is built, from record 1 of its store: a count followed by that
 * many name and score pairs. If reading fails, the table holds what was read up to that point, or
 * nothing. printScores copies the table into the caller's arrays. addScore inserts a score in
 * order and then writes the whole table back in the same format.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The local table of the ten best, best first, kept in the record store.
 */
public class HiScores {

    public static final int MAX = 10;
    public static final String STORE = "hiscores";
    /**
     * Number of filled slots, from 0 to MAX; slots from num up are unused.
     */
    int num;
    String[] names = new String[MAX];
    int[] scores = new int[MAX];

    public HiScores() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                num = in.readInt();
                for (int i = 0; i < num; i++) {
                    names[i] = in.readUTF();
                    scores[i] = in.readInt();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Fills both arrays from the table; entries past its end are blank.
     */
    public void printScores(String[] winners, String[] winscores) {
        for (int i = 0; i < winners.length; i++) {
            if (i < num) {
                winners[i] = names[i];
                winscores[i] = String.valueOf(scores[i]);
            } else {
                winners[i] = "";
                winscores[i] = "";
            }
        }
    }

    /**
     * Puts the score in its place; one below the tenth is dropped.
     */
    public void addScore(int score, String name) {
        int p = 0;
        // A tie goes below the scores already there: with 90, 80, 80, 70 and a new 80, p stops at
        // 3.
        while (p < num && scores[p] >= score) {
            p++;
        }
        if (p >= MAX) {
            return;
        }
        // When the table is full, num stays at MAX, so the shift below overwrites the tenth entry.
        if (num < MAX) {
            num++;
        }
        for (int i = num - 1; i > p; i--) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        names[p] = name;
        scores[p] = score;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.writeInt(num);
            for (int i = 0; i < num; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            // If saving fails, the entry stays in memory but is lost on the next start.
            Game.saveRecord(STORE, buf.toByteArray());
        } catch (Exception e) {
        }
    }
}
