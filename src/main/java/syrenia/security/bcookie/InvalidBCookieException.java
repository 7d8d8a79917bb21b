package syrenia.security.bcookie;

/**
 * Exception thrown when a method is called on an invalid bcookie
 */
public class InvalidBCookieException extends Exception {
    private static final long serialVersionUID = -2175858592744188958L;

    /**
     * No no-arg constructor exists, so every throw carries a message or a cause.
     */
    public InvalidBCookieException(String message) { 
        super(message); 
    } 

    public InvalidBCookieException(Throwable cause) {
        super(cause);
    }

    public InvalidBCookieException(String message, Throwable cause) {
        super(message, cause);
    }
}
