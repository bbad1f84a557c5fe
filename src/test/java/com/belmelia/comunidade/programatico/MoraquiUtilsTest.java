/*
 * Checks MoraquiUtils.generateMoraqui and isCheckDigitValid directly, without any screen: the code
 * format, the check digit, the limits on format and cell count, the resolution between nearby
 * points, and the edges of the covered area.
 */
package com.belmelia.comunidade.programatico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belmelia.comunidade.utils.MoraquiUtils;

import org.junit.Test;

/** The codes as CaptureActivity asks for them: (longitude, latitude, 9 cells) — see content.md §5.3. */
public class MoraquiUtilsTest {

    /**
     * Takes latitude first, as the tests read, and hands the point on longitude first.
     */
    private static String code(double lat, double lng) {
        return MoraquiUtils.generateMoraqui(lng, lat, 9, null);
    }

    @Test
    public void aCodeHasNineCellsAndACheckDigitInTheDefaultFormat() {
        String luanda = code(-8.8383, 13.2344);
        assertTrue(luanda, luanda.matches("[2-9B-DF-HJ-NP-TV-X]{3}-[2-9B-DF-HJ-NP-TV-X]{4}-[2-9B-DF-HJ-NP-TV-X]{3}"));
        assertTrue(MoraquiUtils.isCheckDigitValid(luanda));
        // a changed cell no longer matches its check digit
        char first = luanda.charAt(0);
        // Putting in 'K' when the first character is already '2' keeps the altered code different
        // from the original.
        assertFalse(MoraquiUtils.isCheckDigitValid((first == '2' ? 'K' : '2') + luanda.substring(1)));
        // a format with fewer places takes only as many characters; more than 12 cells are cut to 12
        assertEquals(luanda.substring(0, 3), MoraquiUtils.generateMoraqui(13.2344, -8.8383, 9, "###"));
        // Twelve cells plus the check digit fill the 13 places.
        assertEquals(13, MoraquiUtils.generateMoraqui(13.2344, -8.8383, 20, "#############").length());
    }

    @Test
    public void nearbyPointsShareACodeAndFarOnesDoNot() {
        // A shift of 0.0000001 degree stays in the same cell, while 0.01 degree on either axis
        // moves out of it.
        assertEquals(code(-8.8383, 13.2344), code(-8.8383001, 13.2344001));
        assertNotEquals(code(-8.8383, 13.2344), code(-8.8483, 13.2344));
        assertNotEquals(code(-8.8383, 13.2344), code(-8.8383, 13.2444));
    }

    @Test
    public void theCoveredAreaIsHalfOpen() {
        assertEquals("OUT_OF_BOUNDS", code(38.7223, -9.1393));
        // The point (-18.5, 9.4) is inside, while -18.51 and 9.39 just past it are out; latitude
        // -4.0 and longitude 24.2 are out as well.
        assertNotEquals("OUT_OF_BOUNDS", code(-18.5, 9.4));
        assertEquals("OUT_OF_BOUNDS", code(-4.0, 13.0));
        assertEquals("OUT_OF_BOUNDS", code(-8.0, 24.2));
        assertEquals("OUT_OF_BOUNDS", code(-18.51, 13.0));
        assertEquals("OUT_OF_BOUNDS", code(-8.0, 9.39));
    }
}
