package com.galridex.puyoponyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules every quest layout keeps: the kinds its level range may use, and that it can be cleared.
 */
public class QuestLevelTest {

    private static int at(int[][] g, int r, int c) {
        return r < 0 || r > 7 || c < 0 || c > 7 ? 0 : g[r][c];
    }

    // cells that hold a gem now or once their block breaks; holes and blasters end a run
    private static boolean holds(int v) {
        return v == 1 || v == 2 || v == 3 || v == 6;
    }

    private static boolean gem(int v) {
        return v == 1 || v == 2;
    }

    private static int run(int[][] g, int r, int c, int dr, int dc) {
        int n = 1;
        for (int k = 1; holds(at(g, r + k * dr, c + k * dc)); k++) n++;
        for (int k = 1; holds(at(g, r - k * dr, c - k * dc)); k++) n++;
        return n;
    }

    @Test
    public void everyLayoutUsesItsKindsAndCanBeCleared() {
        assertEquals(160, QuestLevel.QUESTLEVEL.length);
        for (int n = 1; n <= 160; n++) {
            int[][] g = QuestLevel.QUESTLEVEL[n - 1];
            // 1-60 panels, 61 double panels, 81 blocks, 101 kings, 121 blasters, 141 hard blocks
            int max = n <= 60 ? 1 : n <= 80 ? 2 : n <= 120 ? 3 : n <= 140 ? 5 : 6;
            boolean newKind = false;
            assertEquals(8, g.length);
            for (int r = 0; r < 8; r++) {
                assertEquals(8, g[r].length);
                for (int c = 0; c < 8; c++) {
                    int v = g[r][c];
                    String cell = "level " + n + " row " + r + " col " + c;
                    assertTrue(cell, v >= 0 && v <= max);
                    newKind |= v == max;
                    if (holds(v))
                        assertTrue(cell, run(g, r, c, 0, 1) >= 3 || run(g, r, c, 1, 0) >= 3);
                    if (v == 3 || v == 6)
                        assertTrue(cell, gem(at(g, r - 1, c)) || gem(at(g, r + 1, c))
                                || gem(at(g, r, c - 1)) || gem(at(g, r, c + 1)));
                }
            }
            if (n == 61 || n == 81 || n == 121 || n == 141)
                assertTrue("level " + n + " shows what its tip tells", newKind);
        }
    }
}
