import syrenia.security.bcookie.BCookie;
import syrenia.security.bcookie.BCookieProvider;

/**
 * Creates a cookie, reads it, parses it back, and shows the cookie name and domain for a host
 * (the first argument, or www.example.com).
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
            System.out.println("slice of 0.1 for seed exp1: " + cookie.bucketSlice(BCookie.HashFunction.Default, "exp1", 0.1));

            try (BCookie parsed = provider.createBCookie(cookie.toString())) {
                System.out.println("parsed:     " + parsed + " (" + parsed.validate() + ")");
            }
        }
        System.out.println("name for " + host + ": " + provider.getCookieName(host)
                + ", domain: " + provider.getCookieDomain(host));
    }
}
