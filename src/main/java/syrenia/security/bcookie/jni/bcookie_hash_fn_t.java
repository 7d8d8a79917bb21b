package syrenia.security.bcookie.jni;

/**
 * Native hash functions for bucketing. Each value is read from the native library when this enum
 * initializes.
 */
public enum bcookie_hash_fn_t {
  bcookie_hash_default(BCookieJNI.bcookie_hash_default_get()),
  bcookie_hash_legacy(BCookieJNI.bcookie_hash_legacy_get()),
  bcookie_hash_fnv(BCookieJNI.bcookie_hash_fnv_get());

  private final int swigValue;

  bcookie_hash_fn_t(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }
}
