package syrenia.security.bcookie;

import java.math.BigInteger;

import syrenia.security.bcookie.jni.BCookieImpl;

/**
 * This class is instantiated through the BCookieProvider to return a tracking state component object.
 * The methods may throw InvalidBCookieException if the string representation of the cookie is not 
 * a valid bcookie.
 */

public class JNIBCookieProvider extends BCookieProvider {

    /**
     * Package-private; only BCookieProvider.init, in the same package, creates it reflectively.
     */
    JNIBCookieProvider() { }

    /**
     * {@inheritDoc}
     */
    public BCookie createBCookie() throws InvalidBCookieException {
        // BCookieImpl verifies the generated cookie and throws InvalidBCookieException if it is
        // rejected.
        return new BCookieImpl();
    }


    /**
     * {@inheritDoc}
     */
    public BCookie createBCookie(String cookie) throws InvalidBCookieException {
        return new BCookieImpl(cookie);
    }


    /**
     * {@inheritDoc}
     */
    public BCookie createBCookie(BigInteger rand) throws InvalidBCookieException {
        return new BCookieImpl(rand);
    }


    /**
     * {@inheritDoc}
     */
    public String getCookieName(String host) {
        return BCookieImpl.getCookieName(host);
    }


    /**
     * {@inheritDoc}
     */
    public String getCookieDomain(String host) {
        // Returns null when the host yields no cookie name.
        return BCookieImpl.getCookieDomain(host);
    }

}
