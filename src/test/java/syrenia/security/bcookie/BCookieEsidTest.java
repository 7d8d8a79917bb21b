/*
 * Checks that attaching an encrypted esid through the native call turns a version 3 cookie into a
 * valid version 4 one. That esid reads back unchanged and decrypts only with the same key. A
 * damaged esid is refused.
 */
package syrenia.security.bcookie;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import syrenia.security.bcookie.BCookie.EsidFormat;
import syrenia.security.bcookie.jni.BCookieConstants;
import syrenia.security.ysecure.SymmetricContext;
import syrenia.security.ysecure.YCRException;

class BCookieEsidTest {

    private final BCookieProvider provider = BCookieProvider.getInstance();
    private final SymmetricContext context = new SymmetricContext("esid key");

    @Test
    void readsAndDecryptsTheEsidOfAVersion4Cookie() throws Exception {
        String esid = context.encryptSign64("n0nSID1234", null);
        // A freshly created cookie is version 3 and carries no esid.
        try (BCookie v3 = provider.createBCookie()) {
            assertNull(v3.getEsid());
            StringBuffer buffer = new StringBuffer();
            assertEquals(BCookieConstants.BCOOKIE_SUCCESS,
                    syrenia.security.bcookie.jni.BCookie.bcookie_set_esid(v3.toString(), buffer, esid));
            try (BCookie v4 = provider.createBCookie(buffer.toString())) {
                assertEquals(BCookie.Version.Version4, v4.validate());
                assertEquals(esid, v4.getEsid());
                StringBuffer extracted = new StringBuffer();
                // The native getter takes a buffer size and must return the same esid as the Java
                // getter.
                assertEquals(BCookieConstants.BCOOKIE_SUCCESS, syrenia.security.bcookie.jni.BCookie.bcookie_get_esid(
                        buffer.toString(), extracted, BCookieConstants.BCOOKIE_ESID_BUFFER_SIZE));
                assertEquals(esid, extracted.toString());
                // The test expects SID1234 back from the encrypted n0nSID1234 in Raw format.
                assertEquals("SID1234", v4.esidToSid(v4.getEsid(), EsidFormat.Raw, context));
                assertThrows(YCRException.class,
                        () -> v4.esidToSid(esid, EsidFormat.Raw, new SymmetricContext("other key")));
            }
        }
    }

    @Test
    void refusesAMalformedEsid() throws Exception {
        try (BCookie cookie = provider.createBCookie()) {
            StringBuffer buffer = new StringBuffer();
            // Dropping the first character breaks the encrypted value, so set_esid returns failure
            // and writes nothing to the buffer.
            String esid = context.encryptSign64("n0nSID1234", null).substring(1);
            assertEquals(BCookieConstants.BCOOKIE_FAILURE,
                    syrenia.security.bcookie.jni.BCookie.bcookie_set_esid(cookie.toString(), buffer, esid));
            assertEquals("", buffer.toString());
        }
    }
}
