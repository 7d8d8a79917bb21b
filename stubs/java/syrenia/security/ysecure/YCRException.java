/*
 * Stand-in for the crypto library's exception: thrown when SymmetricContext cannot decrypt or
 * authenticate its input.
 */
package syrenia.security.ysecure;

public class YCRException extends Exception {
    private static final long serialVersionUID = 1L;

    public YCRException(String message) {
        super(message);
    }
}
