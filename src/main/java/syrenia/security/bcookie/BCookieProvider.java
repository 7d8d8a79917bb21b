package syrenia.security.bcookie;

import java.math.BigInteger;

/**
 * This class provides the host cookie name and the bcookie.
 * 
 */


public abstract class BCookieProvider {

    /**
     * Returns the one instance built during class initialization. It is never null, because init
     * either returns an instance or throws.
     */
    public static final BCookieProvider getInstance() {
        return instance;
    }

    protected BCookieProvider() {
    }

    /**
     * The implementation specified by the system property.
     */
    private static final BCookieProvider instance = init();


    /**
     * The system property is read once, when the class is first initialized. It must be set before
     * then, and the named class needs a no-arg constructor reachable from this package.
     */
    private static final BCookieProvider init() {

        BCookieProvider impl = null;
        String providerClassName = System.getProperty(
                "syrenia.security.bcookie.BCookieProviderImpl", 
                "syrenia.security.bcookie.JNIBCookieProvider");
        try {
            // Only the three reflective exceptions below are wrapped. A ClassCastException, or an
            // exception thrown inside the constructor, propagates as is.
            impl = (BCookieProvider) Class.forName(providerClassName).newInstance();
        } 
        catch (InstantiationException e) {
            throw new BCookieException("Could not create provider implementation class", e);
        } catch (IllegalAccessException e) {
            throw new BCookieException("Could not access provider implementation class", e);
        } catch (ClassNotFoundException e) {
            throw new BCookieException("Could not find provider implementation class", e);
        }
        return impl;
    }


    /**
     * Creates a new bcookie.
     */
    public abstract BCookie createBCookie() throws InvalidBCookieException;


    /**
     * Creates a BCookie from a given cookie string.
     * @param cookieString the string representation of the cookie.
     */
    public abstract BCookie createBCookie(String cookieString) throws InvalidBCookieException;


    /**
     * Creates a BCookie with the given number as the random source.
     * @param rand the random source to be used.
     */
    public abstract BCookie createBCookie(BigInteger rand) throws InvalidBCookieException;

    /**
     * Returns the name to be used for the cookie for the domain specified.
     * @param domain the domain for which to get the cookie name for.
     */
    public abstract String getCookieName(String domain);

    /**
     * Returns the true cookie domain for the domain specified.
     * @param domain the domain for which to get the cookie domain for.
     */
    public abstract String getCookieDomain(String domain);
}
