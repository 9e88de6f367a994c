package com.dalrevel.biborder;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

/**
 * Checks that brackets which are not a plain "[digits]" keep their text.
 */
public class OrderAllTest {

    @Test
    public void keepsDigitsOfBracketsThatAreNotReferences() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new OrderAll().order(new ByteArrayInputStream("see [1, 2] and [3-4], then [7]. [12".getBytes()), out);
        // Only the plain [7] is renumbered; the list, the range and the unclosed [12] keep their
        // text.
        assertEquals("see [1, 2] and [3-4], then [1]. [12", out.toString());
    }

}
