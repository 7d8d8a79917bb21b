package syrenia.security.bcookie;

/**
 * This exception is thrown when the bucketing operation fails, to distinguish
 * between failure and a correct bucket number. 
 * 
 */
public class BucketingException extends Exception {
    /**
     * A checked exception, so a failed bucketing call never looks like a valid bucket number to
     * getBucket callers.
     */
    private static final long serialVersionUID = -2175858592744188958L;

    public BucketingException() {
    }

    public BucketingException(String message) {
        super(message);
    }

    public BucketingException(Throwable cause) {
        super(cause);
    }

    public BucketingException(String message, Throwable cause) {
        super(message, cause);
    }
}
