/*
 * Declares the native entry points of the syrenia_bcookie shared library as static methods, and
 * loads that library when the class is initialized. Methods ending in _get return constants such
 * as sizes, version codes, hash-method codes and edata field ids. The other methods act on bcookie
 * strings, and many take a StringBuffer argument. Edata is handled as a long value:
 * bcookie_get_edata returns it, and the field accessors, bcookie_set_edata and both destroy
 * methods take it.
 */
package syrenia.security.bcookie.jni;

import java.math.BigInteger;
import java.util.Date;

import syrenia.security.bcookie.BucketingException;
import syrenia.security.bcookie.InvalidBCookieException;

/**
 * Package-private, so only classes in this package can call these natives; every method is static,
 * so no instance is needed.
 */
class BCookieJNI {
  /**
   * Each _get method asks the native library for its constant at call time instead of holding it
   * in a Java field.
   */
  public final static native int BCOOKIE_SUCCESS_get();
  public final static native int BCOOKIE_FAILURE_get();
  public final static native int BCOOKIE_EDATA_MAX_NUM_FIELDS_get();
  public final static native int BCOOKIE_EDATA_MAX_VALUE_LENGTH_get();
  public final static native int BCOOKIE_MAX_EDATA_RAW_LEN_get();
  public final static native int BCOOKIE_MAX_EDATA_ENC_LEN_get();
  public final static native int BCOOKIE_BUFSIZE_V4_get();
  public final static native int BCOOKIE_BUFSIZE_V3_get();
  public final static native int BCOOKIE_BUFSIZE_get();
  public final static native int BCOOKIE_BROWSERID_BUFSIZE_get();
  public final static native int bcookie_unknown_get();
  public final static native int bcookie_v0_get();
  public final static native int bcookie_basic_v1_get();
  public final static native int bcookie_v1_with_source_get();
  public final static native int bcookie_basic_v2_get();
  public final static native int bcookie_v2_with_source_get();
  public final static native int bcookie_v3_get();
  public final static native int bcookie_v4_get();
  public final static native String bcookie_create(StringBuffer out) throws RuntimeException;
  public final static native String bcookie_create_with_rand(StringBuffer out, BigInteger rand);
  public final static native int bcookie_verify(String bcookie) throws InvalidBCookieException;
  public final static native int bcookie_validate(String bcookie);
  public final static native int bcookie_version(String bcookie);
  public final static native Date bcookie_get_timestamp(String bcookie) throws InvalidBCookieException;
  public final static native Date bcookie_get_timestamp_from_browserID(String browserID) throws RuntimeException;
  public final static native BigInteger bcookie_get_tenure(String bcookie) throws InvalidBCookieException;
  public final static native String bcookie_get_browserID(String bcookie, StringBuffer id) throws RuntimeException;
  public final static native String bcookie_refresh(String bcookie) throws RuntimeException;
  public final static native String bcookie_name(String host, StringBuffer out) throws RuntimeException;
  public final static native char BCOOKIE_EDATA_GENDER_get();
  public final static native char BCOOKIE_EDATA_POSTAL_get();
  public final static native char BCOOKIE_EDATA_COUNTRY_get();
  public final static native char BCOOKIE_EDATA_YEAR_get();
  public final static native char BCOOKIE_EDATA_CATEGORY_1_get();
  public final static native char BCOOKIE_EDATA_CATEGORY_2_get();
  /**
   * The long returned here has the same type as the edata argument of the field get and set
   * methods, bcookie_set_edata and the destroy methods.
   */
  public final static native long bcookie_get_edata(String bcookie);
  /**
   * Two destroy methods share one signature and differ only in suffix; both take the long edata
   * value.
   */
  public final static native void bcookie_destroy_edata__SWIG_0(long edata);
  public final static native int bcookie_set_edata(String bcookie, StringBuffer out, long edata) throws InvalidBCookieException;
  public final static native int bcookie_edata_get_field(long edata, char field_id, StringBuffer value) throws InvalidBCookieException;
  public final static native int bcookie_edata_set_field(long edata, char field_id, String value) throws InvalidBCookieException;
  public final static native int BCOOKIE_MAX_BUCKET_get();
  public final static native int BCOOKIE_BUCKET_FAILURE_get();
  public final static native int bcookie_hash_default_get();
  public final static native int bcookie_hash_legacy_get();
  public final static native int bcookie_hash_fnv_get();
  public final static native String bcookie_set_bucket(String bcookie, StringBuffer out, int bucket) throws InvalidBCookieException;
  /**
   * The int method argument has the same type as the values returned by the bcookie_hash_*_get
   * methods.
   */
  public final static native int bcookie_bucket(int method, String bcookie) throws BucketingException;
  public final static native int bcookie_is_bucket_set(String bcookie);
  public final static native int BCOOKIE_ESID_SIZE_get();
  public final static native int BCOOKIE_ESID_BUFFER_SIZE_get();
  public final static native int bcookie_get_esid(String bcookie, StringBuffer out, long len);
  public final static native int bcookie_set_esid(String bcookie, StringBuffer out, String esid);
  public final static native int bcookie_bucket_slice(int method, String bcookie, String seed, double ratio);
  public final static native void bcookie_destroy_edata__SWIG_1(long edata);

  static {
    /**
     * Attempt to load the shared library containing the native code.
     */
    try {
      // loadLibrary maps the name to a platform file such as libsyrenia_bcookie.so and searches
      // java.library.path; this block runs once, during class initialization.
      System.loadLibrary("syrenia_bcookie");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("Cannot load syrenia_bcookie native library");
      e.printStackTrace();
      // Rethrowing makes class initialization fail, so later uses of this class throw
      // NoClassDefFoundError rather than reaching unlinked natives.
      throw e;
    }
  }
}
