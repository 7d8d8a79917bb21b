/*
 * Declares an empty public class with no fields or methods.
 */
package syrenia.security.bcookie.jni;

public class Cleanup { }
