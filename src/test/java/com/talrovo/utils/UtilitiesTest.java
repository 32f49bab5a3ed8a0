/*
 * Checks the checksum, replace and split helpers on small inputs, including null and empty-field
 * cases.
 */
package com.talrovo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void fletchersChecksumWalksTheBytesFromTheEnd() {
        assertArrayEquals(new byte[] {(byte) 243, (byte) 249}, FletchersChecksum.checksum(new byte[] {1, 2, 3}));
        // Reversed bytes give a different checksum, so order counts; null input gives null.
        assertArrayEquals(new byte[] {(byte) 247, (byte) 245}, FletchersChecksum.checksum(new byte[] {3, 2, 1}));
        assertNull(FletchersChecksum.checksum(null));
    }

    @Test
    public void replaceEveryOccurrenceOrOnePerArrayEntry() {
        assertEquals("a-b-c-", Utilities.replace("a.b.c.", ".", "-"));
        // Replacement text is not rescanned, so a replacement that contains the search string
        // still ends after one pass.
        assertEquals("xaax", Utilities.replace("xax", "a", "aa"));
        // Each occurrence takes the next array entry in turn; occurrences past the array's end
        // stay unchanged.
        assertEquals("a1b2c?", Utilities.replace("a?b?c?", "?", new String[] {"1", "2"}));
    }

    @Test
    public void splitKeepsEmptyFieldsAndTakesTheDelimiterLiterally() {
        // Empty fields are kept, "." splits only at dots because the delimiter is literal, and a
        // null delimiter leaves the text whole.
        assertArrayEquals(new String[] {"a", "", "b"}, Utilities.split("a,,b", ","));
        assertArrayEquals(new String[] {"a", "b"}, Utilities.split("a.b", "."));
        assertArrayEquals(new String[] {"a,b"}, Utilities.split("a,b", null));
        assertNull(Utilities.split(null, ","));
    }
}
