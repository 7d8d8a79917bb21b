/*
 * Walks one generated cookie through the BCookie API and prints each result: its fields, its edata
 * values, a bucket for each hash function and a seeded slice. It then builds a version 4 string by
 * attaching an encrypted esid through the native call, and reparses both that string and the plain
 * one. Every cookie is closed by try-with-resources. The provider's name and domain lookups for
 * the host run only after the cookies are closed.
 */
import syrenia.security.bcookie.BCookie;
import syrenia.security.bcookie.BCookieProvider;
import syrenia.security.ysecure.SymmetricContext;

/**
 * Creates a cookie, reads it, sets edata fields, prints its buckets, gives a copy an esid, parses
 * it back, and shows the cookie name and domain for a host (the first argument, or
 * www.example.com).
 */
public class BCookieExample {
    public static void main(String[] args) throws Exception {
        BCookieProvider provider = BCookieProvider.getInstance();
        String host = args.length > 0 ? args[0] : "www.example.com";

        try (BCookie cookie = provider.createBCookie()) {
            System.out.println("cookie:     " + cookie);
            System.out.println("version:    " + cookie.version());
            System.out.println("browser ID: " + cookie.getBrowserID());
            System.out.println("timestamp:  " + cookie.getTimestamp());
            System.out.println("tenure:     " + cookie.getTenure() + " s");

            cookie.setEdataField(BCookie.EdataField.Gender, "f");
            cookie.setEdataField(BCookie.EdataField.Postal, "94089");
            System.out.println("with edata: " + cookie + " (gender " + cookie.getEdataField(BCookie.EdataField.Gender)
                    + ", postal " + cookie.getEdataField(BCookie.EdataField.Postal) + ")");
            for (BCookie.HashFunction function : BCookie.HashFunction.values()) {
                System.out.println("bucket " + function + ": " + cookie.getBucket(function));
            }
            // A fraction of 0.1 splits the buckets into ten slices, so the printed slice lies in 0
            // to 9, as the bucket test checks.
            System.out.println("slice of 0.1 for seed exp1: " + cookie.bucketSlice(BCookie.HashFunction.Default, "exp1", 0.1));

            SymmetricContext context = new SymmetricContext("example key");
            StringBuffer v4 = new StringBuffer();
            // bcookie_set_esid reads the cookie string and writes the esid-bearing string into v4,
            // which createBCookie then parses. The same context must be passed to esidToSid below
            // to decrypt that esid.
            syrenia.security.bcookie.jni.BCookie.bcookie_set_esid(cookie.toString(), v4,
                    context.encryptSign64("n0nSID1234", null));
            try (BCookie withEsid = provider.createBCookie(v4.toString())) {
                System.out.println("with esid:  " + withEsid + " (" + withEsid.validate() + ", esid " + withEsid.getEsid()
                        + ", SID " + withEsid.esidToSid(withEsid.getEsid(), BCookie.EsidFormat.Raw, context) + ")");
            }

            try (BCookie parsed = provider.createBCookie(cookie.toString())) {
                System.out.println("parsed:     " + parsed + " (" + parsed.validate() + ")");
            }
        }
        System.out.println("name for " + host + ": " + provider.getCookieName(host)
                + ", domain: " + provider.getCookieDomain(host));
    }
}
