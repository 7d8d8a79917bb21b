/*
 * Exposes the native bcookie library as static methods, each passing its arguments to the native
 * method of the same name on BCookieJNI. The wrappers convert between Java and native forms on the
 * way: version results become bcookie_version_t through swigToEnum, hash functions are reduced to
 * their swigValue number, and edata handles are unwrapped to raw addresses through getCPtr.
 * Methods taking a StringBuffer use it as an output that BCookieImpl reads back after the call,
 * often ignoring the return value.
 */
package syrenia.security.bcookie.jni;

import java.math.BigInteger;
import java.util.Date;

import syrenia.security.bcookie.BucketingException;
import syrenia.security.bcookie.InvalidBCookieException;

public class BCookie implements BCookieConstants {
  /**
   * BCookieImpl sizes the buffer to BCOOKIE_BUFSIZE and takes the new cookie from it rather than
   * from the returned string.
   */
  public static String bcookie_create(StringBuffer bcookie_buf) throws RuntimeException {
    return BCookieJNI.bcookie_create(bcookie_buf);
  }

  public static String bcookie_create_with_rand(StringBuffer bcookie_buf, BigInteger rand) {
    return BCookieJNI.bcookie_create_with_rand(bcookie_buf, rand);
  }

  public static int bcookie_verify(String bcookie) throws InvalidBCookieException {
    return BCookieJNI.bcookie_verify(bcookie);
  }

  public static bcookie_version_t bcookie_validate(String bcookie)  {
    // The native result is an int; swigToEnum turns it into bcookie_version_t, which
    // BCookieImpl.fromNative then maps to BCookie.Version.
    return bcookie_version_t.swigToEnum(BCookieJNI.bcookie_validate(bcookie));
  }

  public static bcookie_version_t bcookie_version(String bcookie) {
    return bcookie_version_t.swigToEnum(BCookieJNI.bcookie_version(bcookie));
  }

  public static Date bcookie_get_timestamp(String bcookie) throws InvalidBCookieException {
    return BCookieJNI.bcookie_get_timestamp(bcookie);
  }

  public static Date bcookie_get_timestamp_from_browserID(String browserID) throws RuntimeException {
    return BCookieJNI.bcookie_get_timestamp_from_browserID(browserID);
  }

  public static BigInteger bcookie_get_tenure(String bcookie) throws InvalidBCookieException {
    return BCookieJNI.bcookie_get_tenure(bcookie);
  }

  public static String bcookie_get_browserID(String bcookie, StringBuffer browserID_buf) throws RuntimeException {
    return BCookieJNI.bcookie_get_browserID(bcookie, browserID_buf);
  }

  public static String bcookie_refresh(String bcookie) throws RuntimeException {
    return BCookieJNI.bcookie_refresh(bcookie);
  }

  /**
   * Besides returning the name, this writes into dest_domain; BCookieImpl.getCookieDomain reads
   * that buffer only when the returned name is not null.
   */
  public static String bcookie_name(String host, StringBuffer dest_domain) throws RuntimeException {
    return BCookieJNI.bcookie_name(host, dest_domain);
  }

  public static SWIGTYPE_p_bcookie_edata_s bcookie_get_edata(String bcookie) {
    long cPtr = BCookieJNI.bcookie_get_edata(bcookie);
    // A zero address yields null; otherwise the address is wrapped with false as the second
    // argument, and BCookieImpl hands the same address to its own Deallocator.
    return (cPtr == 0) ? null : new SWIGTYPE_p_bcookie_edata_s(cPtr, false);
  }

  public static void bcookie_destroy_edata(SWIGTYPE_p_bcookie_edata_s ptr) {
    BCookieJNI.bcookie_destroy_edata__SWIG_0(SWIGTYPE_p_bcookie_edata_s.getCPtr(ptr));
  }

  public static int bcookie_set_edata(String bcookie, StringBuffer new_bcookie, SWIGTYPE_p_bcookie_edata_s edata_ptr) throws InvalidBCookieException {
    // BCookieImpl.setEdataField first changes a field on this same handle through
    // bcookie_edata_set_field, then calls this to encode the handle into new_bcookie.
    return BCookieJNI.bcookie_set_edata(bcookie, new_bcookie, SWIGTYPE_p_bcookie_edata_s.getCPtr(edata_ptr));
  }

  public static int bcookie_edata_get_field(SWIGTYPE_p_bcookie_edata_s edata, char key, StringBuffer val) throws InvalidBCookieException {
    return BCookieJNI.bcookie_edata_get_field(SWIGTYPE_p_bcookie_edata_s.getCPtr(edata), key, val);
  }

  public static int bcookie_edata_set_field(SWIGTYPE_p_bcookie_edata_s edata, char key, String val) throws InvalidBCookieException {
    return BCookieJNI.bcookie_edata_set_field(SWIGTYPE_p_bcookie_edata_s.getCPtr(edata), key, val);
  }

  public static String bcookie_set_bucket(String bcookie, StringBuffer new_bcookie_buf, int bucket) throws InvalidBCookieException {
    return BCookieJNI.bcookie_set_bucket(bcookie, new_bcookie_buf, bucket);
  }

  public static int bcookie_bucket(bcookie_hash_fn_t hashfn, String bcookie) throws BucketingException {
    // hashfn must not be null, since its number is read before the native call.
    return BCookieJNI.bcookie_bucket(hashfn.swigValue(), bcookie);
  }

  public static int bcookie_is_bucket_set(String bcookie) {
    return BCookieJNI.bcookie_is_bucket_set(bcookie);
  }

  public static int bcookie_get_esid(String bcookie, StringBuffer out, long len) {
    return BCookieJNI.bcookie_get_esid(bcookie, out, len);
  }

  public static int bcookie_set_esid(String bcookie, StringBuffer new_bcookie, String esid) {
    return BCookieJNI.bcookie_set_esid(bcookie, new_bcookie, esid);
  }

  public static int bcookie_bucket_slice(bcookie_hash_fn_t hashfn, String bcookie, String seed, double slice_size) {
    return BCookieJNI.bcookie_bucket_slice(hashfn.swigValue(), bcookie, seed, slice_size);
  }

    /**
     * Raw-address overload, the form BCookieImplDealloc and BCookieImpl.release call with the
     * address taken from the edata wrapper.
     */
    public static void bcookie_destroy_edata(long addr) {
      BCookieJNI.bcookie_destroy_edata__SWIG_1(addr);
    }
}
