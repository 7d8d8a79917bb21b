package syrenia.security.bcookie.jni;

/**
 * Opaque wrapper around a native edata pointer. It frees nothing; BCookieImpl and its
 * Deallocator do.
 */
public class SWIGTYPE_p_bcookie_edata_s {
  private final long swigCPtr;

  protected SWIGTYPE_p_bcookie_edata_s(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  /**
   * Gives 0 for null.
   */
  protected static long getCPtr(SWIGTYPE_p_bcookie_edata_s obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
