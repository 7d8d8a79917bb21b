package syrenia.security.bcookie;

/**
 * Exception thrown when the BCookie library encounters an error condition.  This is thrown
 * when configuration of BCookie fails.  For exceptions specific to the bcookie being
 * processed please see {@link InvalidBCookieException}.
 */
public class BCookieException extends RuntimeException {
    /**
     * Unchecked, so BCookieProvider.init can throw it from static initialization. There it reaches
     * callers wrapped in ExceptionInInitializerError.
     */
    private static final long serialVersionUID = -167446296027600342L;

    public BCookieException() {
    }

    public BCookieException(String message) {
        super(message);
    }

    public BCookieException(Throwable cause) {
        super(cause);
    }

    public BCookieException(String message, Throwable cause) {
        super(message, cause);
    }
}
