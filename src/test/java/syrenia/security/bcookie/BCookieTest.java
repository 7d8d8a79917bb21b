/*
 * Checks cookie creation, parsing and validation, and how a random source shapes the browser ID.
 * It also covers timestamp and tenure across a refresh, cookie name and domain lookups, provider
 * loading from a system property, and repeated close.
 */
package syrenia.security.bcookie;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

import syrenia.security.bcookie.jni.BCookieImpl;
import syrenia.security.bcookie.jni.ClosedBase;
import syrenia.security.bcookie.jni.bcookie_version_t;

class BCookieTest {

    private final BCookieProvider provider = BCookieProvider.getInstance();

    @Test
    void createsValidVersion3Cookies() throws Exception {
        try (BCookie a = provider.createBCookie(); BCookie b = provider.createBCookie()) {
            assertEquals(BCookie.Version.Version3, a.validate());
            // A new cookie is version 3 and has a 24-character browser ID stamped within five
            // seconds of now; two new cookies get different IDs.
            assertEquals(24, a.getBrowserID().length());
            assertTrue(Math.abs(a.getTimestamp().getTime() - System.currentTimeMillis()) < 5000);
            assertNotEquals(a.getBrowserID(), b.getBrowserID());
        }
    }

    @Test
    void randomSourceGivesTheRandomPart() throws Exception {
        BigInteger rand = new BigInteger("123456789abcdef0123", 16);
        try (BCookie a = provider.createBCookie(rand); BCookie b = provider.createBCookie(rand);
                BCookie c = provider.createBCookie(rand.add(BigInteger.ONE))) {
            // The same random value gives the same ID after its first eight characters, while a
            // value one higher changes them.
            assertEquals(a.getBrowserID().substring(8), b.getBrowserID().substring(8));
            // Only the low 16 hex digits of the value appear, filling the ID after its first 8
            // characters.
            assertTrue(a.getBrowserID().endsWith("456789abcdef0123"));
            assertNotEquals(a.getBrowserID().substring(8), c.getBrowserID().substring(8));
        }
    }

    @Test
    void parsesAndChecksCookieStrings() throws Exception {
        String printed = provider.createBCookie().toString();
        try (BCookie parsed = provider.createBCookie(printed)) {
            assertEquals(printed, parsed.toString());
            parsed.verify();
            assertEquals(BCookie.Version.Version3, parsed.validate());
            assertEquals(BCookie.Version.Version3, parsed.version());
        }
        char last = printed.charAt(printed.length() - 1);
        // Flipping the last character between 0 and 1 keeps the format but fails the check, so
        // parsing throws.
        String changed = printed.substring(0, printed.length() - 1) + (last == '0' ? '1' : '0');
        assertThrows(InvalidBCookieException.class, () -> provider.createBCookie(changed));
        assertThrows(InvalidBCookieException.class, () -> provider.createBCookie(""));
        assertThrows(InvalidBCookieException.class, () -> provider.createBCookie((String) null));
        // bcookie_validate reports unknown for the altered string while bcookie_version still
        // reads v3, so the version comes from the format alone.
        assertEquals(bcookie_version_t.bcookie_unknown, syrenia.security.bcookie.jni.BCookie.bcookie_validate(changed));
        assertEquals(bcookie_version_t.bcookie_v3, syrenia.security.bcookie.jni.BCookie.bcookie_version(changed));
    }

    @Test
    void timestampAndTenure() throws Exception {
        try (BCookie cookie = provider.createBCookie()) {
            assertEquals(BCookieImpl.getTimestampFromBrowserID(cookie.getBrowserID()), cookie.getTimestamp());
            assertEquals(BigInteger.ZERO, cookie.getTenure());
            String id = cookie.getBrowserID();
            String before = cookie.toString();
            // Sleeping past one second lets refresh raise the tenure, counted in seconds, above
            // zero while the browser ID stays the same.
            Thread.sleep(1100);
            cookie.refresh();
            assertTrue(cookie.getTenure().signum() > 0);
            assertEquals(id, cookie.getBrowserID());
            assertNotEquals(before, cookie.toString());
            cookie.verify();
        }
        // Text that is not a browser ID makes the timestamp parse throw.
        assertThrows(RuntimeException.class, () -> BCookieImpl.getTimestampFromBrowserID("not an id"));
    }

    @Test
    void cookieNameAndDomain() {
        // A hostname maps to "B" and its lowercased parent domain with a leading dot; IP addresses
        // and single-label hosts get a null name and domain.
        assertEquals("B", provider.getCookieName("mail.Example.com"));
        assertEquals(".example.com", provider.getCookieDomain("mail.Example.com"));
        assertNull(provider.getCookieName("192.168.1.10"));
        assertNull(provider.getCookieDomain("192.168.1.10"));
        assertNull(provider.getCookieName("localhost"));
        assertNull(provider.getCookieDomain("localhost"));
    }

    @Test
    void missingProviderClassFailsInitialisation() throws Exception {
        String property = "syrenia.security.bcookie.BCookieProviderImpl";
        // A new loader whose parent is the platform loader loads BCookieProvider afresh, so its
        // static initialiser runs again and reads the missing class name from the property.
        URL classes = BCookieProvider.class.getProtectionDomain().getCodeSource().getLocation();
        System.setProperty(property, "syrenia.security.bcookie.NoSuchProvider");
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader())) {
            ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class,
                    () -> Class.forName(BCookieProvider.class.getName(), true, loader));
            // The cause's class comes from the new loader, so only class names can be compared.
            assertEquals(BCookieException.class.getName(), e.getCause().getClass().getName());
        } finally {
            // Clearing the property keeps it from reaching later tests.
            System.clearProperty(property);
        }
    }

    @Test
    void closeIsIdempotent() throws Exception {
        BCookie cookie = provider.createBCookie();
        cookie.close();
        // Calling close again on a closed cookie is allowed, and the cookie stays closed.
        assertTrue(((ClosedBase) cookie).isClosed());
        cookie.close();
        assertTrue(((ClosedBase) cookie).isClosed());
    }
}
