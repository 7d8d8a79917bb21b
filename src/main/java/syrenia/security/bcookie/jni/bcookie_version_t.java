package syrenia.security.bcookie.jni;

/**
 * Native bcookie version codes. Each value is read from the native library when this enum
 * initializes.
 */
public enum bcookie_version_t {
  bcookie_unknown(BCookieJNI.bcookie_unknown_get()),
  bcookie_v0(BCookieJNI.bcookie_v0_get()),
  bcookie_basic_v1(BCookieJNI.bcookie_basic_v1_get()),
  bcookie_v1_with_source(BCookieJNI.bcookie_v1_with_source_get()),
  bcookie_basic_v2(BCookieJNI.bcookie_basic_v2_get()),
  bcookie_v2_with_source(BCookieJNI.bcookie_v2_with_source_get()),
  bcookie_v3(BCookieJNI.bcookie_v3_get()),
  bcookie_v4(BCookieJNI.bcookie_v4_get());

  private final int swigValue;

  bcookie_version_t(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Throws IllegalArgumentException for a code that matches no value.
   */
  public static bcookie_version_t swigToEnum(int swigValue) {
    for (bcookie_version_t version : values()) {
      if (version.swigValue == swigValue) {
        return version;
      }
    }
    throw new IllegalArgumentException("Illegal bcookie_version_t native number " + swigValue);
  }
}
