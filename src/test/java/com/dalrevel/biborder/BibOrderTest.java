/*
 * Drives BibOrder.main through run, which swaps System.in and System.out for in-memory streams, so
 * each test checks one strategy's complete output.
 */
package com.dalrevel.biborder;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import org.junit.Test;

/**
 * Runs each job the way the program starts it, from standard input to standard output.
 */
public class BibOrderTest {

    /**
     * Replaces the process-wide standard streams, so these tests must not run alongside other code
     * using them.
     */
    private static String run(String word, String input) {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes()));
            System.setOut(new PrintStream(bytes));
            BibOrder.main(new String[]{word});
        } finally {
            // Restoring in finally puts the real streams back even if main throws.
            System.setIn(in);
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void allRenumbersInOrderOfFirstAppearance() {
        // 12 appears first and becomes 1, 5 becomes 2, and the repeated 12 maps back to 1.
        assertEquals("A [1], B [2], again [1].", run("all", "A [12], B [5], again [12]."));
    }

    @Test
    public void bibrefSortsEveryEntryAfterTheMarker() {
        assertEquals("See [3] and [1].\n@footnote:\n[1] One\n[2] Two\n[3] Three\n",
                run("bibref", "See [3] and [1].\n@footnote:\n[3] Three\n[1] One\n[2] Two\n"));
    }

}
