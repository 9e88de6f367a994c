/*
 * Feeds strings through OrderBibRef.order with in-memory streams and compares the written text.
 */
package com.dalrevel.biborder;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

/**
 * Checks where the marker is found and that no entry is lost.
 */
public class OrderBibRefTest {

    private static String order(String input) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new OrderBibRef().order(new ByteArrayInputStream(input.getBytes()), out);
        return out.toString();
    }

    @Test
    public void keepsLastEntryAndFindsMarkerAfterStrayAt() {
        // The final entry must survive the reordering.
        assertEquals("x\n@footnote:\n[1] A\n[2] B\n[3] C\n", order("x\n@footnote:\n[2] B\n[1] A\n[3] C\n"));
        // A doubled "@" before the marker still lets the marker be found.
        assertEquals("a @@footnote:\n[1] A\n[2] B\n", order("a @@footnote:\n[2] B\n[1] A\n"));
        // Without a marker, the text, brackets included, passes through unchanged.
        assertEquals("no marker [2] here\n", order("no marker [2] here\n"));
        String longEntry = "[1] " + "x".repeat(3000) + "\n";
        // A 3000-character entry must come through whole.
        assertEquals("@footnote:\n" + longEntry + "[2] B\n", order("@footnote:\n[2] B\n" + longEntry));
    }

}
