/*
 * Checks that edata fields survive printing and reparsing, and that an overlong value leaves the
 * cookie unchanged. It also checks that an empty value removes the field, and that a closed cookie
 * reads null and refuses writes.
 */
package syrenia.security.bcookie;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import syrenia.security.bcookie.BCookie.EdataField;

class BCookieEdataTest {

    private final BCookieProvider provider = BCookieProvider.getInstance();

    @Test
    void setsAndReadsFields() throws Exception {
        try (BCookie cookie = provider.createBCookie()) {
            String before = cookie.toString();
            cookie.setEdataField(EdataField.Gender, "f");
            cookie.setEdataField(EdataField.Postal, "94089");
            assertEquals("f", cookie.getEdataField(EdataField.Gender));
            assertEquals("94089", cookie.getEdataField(EdataField.Postal));
            assertNotEquals(before, cookie.toString());
            cookie.verify();
            try (BCookie parsed = provider.createBCookie(cookie.toString())) {
                assertEquals("f", parsed.getEdataField(EdataField.Gender));
                assertEquals("94089", parsed.getEdataField(EdataField.Postal));
                // A field that was never set reads as null, not as an empty string.
                assertNull(parsed.getEdataField(EdataField.Country));
            }
        }
    }

    @Test
    void refusesBadValuesClearsAndClosesFields() throws Exception {
        BCookie cookie = provider.createBCookie();
        cookie.setEdataField(EdataField.Year, "1990");
        String before = cookie.toString();
        // A 33-character value is refused whole: the string and the earlier value stay as they
        // were.
        assertThrows(InvalidBCookieException.class, () -> cookie.setEdataField(EdataField.Year, "x".repeat(33)));
        assertEquals(before, cookie.toString());
        assertEquals("1990", cookie.getEdataField(EdataField.Year));
        // Setting the empty string clears the field; with no fields left, the &e= part disappears
        // from the string.
        cookie.setEdataField(EdataField.Year, "");
        assertNull(cookie.getEdataField(EdataField.Year));
        assertFalse(cookie.toString().contains("&e="));
        // After close, reads do not throw; they return null.
        cookie.close();
        assertNull(cookie.getEdataField(EdataField.Year));
        assertThrows(InvalidBCookieException.class, () -> cookie.setEdataField(EdataField.Year, "1990"));
    }
}
