/*
 * Checks TextPaginator's wrapping and paging with the bitmap font, then NumberUtil's right- and
 * left-aligned digit writers and its rectangle overlap test.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Text paging in TextPaginator, and NumberUtil's digit writers and rectangle test. */
public class TextAndDigitsRulesTest {
    @Test
    public void paragraphsWrapAndPagesTurnWithinBounds() throws Exception {
        Phone.start();
        Object text = Phone.gameClass("TextPaginator").getConstructor().newInstance();
        Phone.call(text, "setUseNativeFont", false);     // the bitmap font: 12 px a char, 14 px a line
        Phone.call(text, "setBounds", 0, 0, 120, 28, 2);     // two lines a page
        Phone.call(text, "setText", "一二三四五六七八九十&AB&&C");
        Phone.call(text, "wrapText");
        // '&' ends a paragraph and takes no line itself, and ends are exclusive: the ten
        // ideographs fill [0,9) and [9,10), AB is [11,13), the double '&' yields the empty line
        // [14,14), and C is [15,16).
        assertEquals(5, Phone.num(text, "lineCount"));
        assertArrayEquals(new int[] {0, 9, 11, 14, 15}, java.util.Arrays.copyOf(Phone.ints(text, "lineStarts"), 5));
        assertArrayEquals(new int[] {9, 10, 13, 14, 16}, java.util.Arrays.copyOf(Phone.ints(text, "lineEnds"), 5));
        assertFalse((Boolean) Phone.call(text, "hasPrevPage"));
        Phone.call(text, "nextPage");
        Phone.call(text, "nextPage");
        Phone.call(text, "nextPage");
        assertEquals(4, Phone.num(text, "firstLine"));
        assertFalse((Boolean) Phone.call(text, "hasNextPage"));
        Phone.call(text, "prevPage");
        assertTrue((Boolean) Phone.call(text, "hasNextPage"));
        Phone.call(text, "prevPage");
        Phone.call(text, "prevPage");
        assertEquals(0, Phone.num(text, "firstLine"));
    }

    @Test
    public void digitsAreWrittenRightOrLeftAligned() {
        int[] digits = {9, 9, 9, 9, 9, 9};
        // writeDigitsRight returns the digit count and fills from the right end, zero-padding the
        // front.
        assertEquals(2, NumberUtil.writeDigitsRight(42, digits, 6));
        assertArrayEquals(new int[] {0, 0, 0, 0, 4, 2}, digits);
        assertEquals(6, NumberUtil.writeDigitsRight(1234567, digits, 6));     // too long: the first six digits
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, digits);
        // writeDigitsLeft writes only its three digits at the front and leaves slots 3 to 5 as
        // they were.
        assertEquals(3, NumberUtil.writeDigitsLeft(305, digits, 6));
        assertArrayEquals(new int[] {3, 0, 5, 4, 5, 6}, digits);
        // Rectangles that share a corner count as intersecting, while a one-unit gap along either
        // axis does not.
        assertTrue(NumberUtil.rectsIntersect(new int[] {0, 0, 10, 10}, new int[] {10, 10, 20, 20}));
        assertFalse(NumberUtil.rectsIntersect(new int[] {0, 0, 10, 10}, new int[] {0, 11, 10, 20}));
        assertFalse(NumberUtil.rectsIntersect(new int[] {0, 0, 10, 10}, new int[] {11, 0, 20, 10}));
    }
}
