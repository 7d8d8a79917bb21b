/*
 * Checks that buckets stay in range and that the FNV function matches a 32-bit FNV-1a hash of the
 * browser ID. It also checks that an explicit bucket overrides every hash function, and that
 * seeded slicing spreads across slices and rejects bad fractions.
 */
package syrenia.security.bcookie;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import syrenia.security.bcookie.BCookie.HashFunction;
import syrenia.security.bcookie.jni.BCookieConstants;

class BCookieBucketTest {

    private final BCookieProvider provider = BCookieProvider.getInstance();

    @Test
    void bucketsFromBrowserIDOrSetBucket() throws Exception {
        try (BCookie cookie = provider.createBCookie()) {
            for (HashFunction function : HashFunction.values()) {
                int bucket = cookie.getBucket(function);
                assertTrue(bucket >= 0 && bucket <= BCookieConstants.BCOOKIE_MAX_BUCKET);
            }
            // FNV-1a over the browser ID's chars, using the standard 32-bit offset basis and
            // prime; int overflow supplies the mod 2^32 wrap.
            int fnv = 0x811c9dc5;
            for (char c : cookie.getBrowserID().toCharArray()) {
                fnv = (fnv ^ c) * 0x01000193;
            }
            // The hash is read as unsigned, so fnv = -1 counts as 4294967295 before the remainder
            // is taken.
            assertEquals(Integer.remainderUnsigned(fnv, BCookieConstants.BCOOKIE_MAX_BUCKET + 1),
                    cookie.getBucket(HashFunction.FNV));

            // An explicit bucket wins over every hash function and still passes verify.
            cookie.setBucket(5);
            for (HashFunction function : HashFunction.values()) {
                assertEquals(5, cookie.getBucket(function));
            }
            assertEquals(1, syrenia.security.bcookie.jni.BCookie.bcookie_is_bucket_set(cookie.toString()));
            cookie.verify();
            assertThrows(InvalidBCookieException.class, () -> cookie.setBucket(-1));
            assertThrows(InvalidBCookieException.class, () -> cookie.setBucket(BCookieConstants.BCOOKIE_MAX_BUCKET + 1));
        }
    }

    @Test
    void bucketSlices() throws Exception {
        try (BCookie cookie = provider.createBCookie()) {
            Set<Integer> slices = new HashSet<>();
            for (String seed : new String[] { "exp1", "exp2", "exp3", "exp4", "exp5", "exp6" }) {
                int slice = cookie.bucketSlice(HashFunction.Default, seed, 0.1);
                assertTrue(slice >= 0 && slice <= 9);
                slices.add(slice);
            }
            assertTrue(slices.size() > 1);
            // A fraction of 0, or one above 1, returns the failure code instead of throwing.
            assertEquals(BCookieConstants.BCOOKIE_BUCKET_FAILURE, cookie.bucketSlice(HashFunction.FNV, "exp1", 0));
            assertEquals(BCookieConstants.BCOOKIE_BUCKET_FAILURE, cookie.bucketSlice(HashFunction.FNV, "exp1", 1.5));
        }
    }
}
