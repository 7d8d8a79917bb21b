/*
 * Holds the native library's constants, each read once through a BCookieJNI getter when the
 * interface is first initialized. Because their values come from method calls, they are not
 * compile-time constants and cannot serve as switch case labels, so BCookieImpl switches on enum
 * values or literal numbers instead.
 */
package syrenia.security.bcookie.jni;

public interface BCookieConstants {
  public final static int BCOOKIE_SUCCESS = BCookieJNI.BCOOKIE_SUCCESS_get();
  public final static int BCOOKIE_FAILURE = BCookieJNI.BCOOKIE_FAILURE_get();
  public final static int BCOOKIE_EDATA_MAX_NUM_FIELDS = BCookieJNI.BCOOKIE_EDATA_MAX_NUM_FIELDS_get();
  public final static int BCOOKIE_EDATA_MAX_VALUE_LENGTH = BCookieJNI.BCOOKIE_EDATA_MAX_VALUE_LENGTH_get();
  public final static int BCOOKIE_MAX_EDATA_RAW_LEN = BCookieJNI.BCOOKIE_MAX_EDATA_RAW_LEN_get();
  public final static int BCOOKIE_MAX_EDATA_ENC_LEN = BCookieJNI.BCOOKIE_MAX_EDATA_ENC_LEN_get();
  public final static int BCOOKIE_BUFSIZE_V4 = BCookieJNI.BCOOKIE_BUFSIZE_V4_get();
  public final static int BCOOKIE_BUFSIZE_V3 = BCookieJNI.BCOOKIE_BUFSIZE_V3_get();
  /**
   * Initial capacity for the buffers that receive a created cookie and the new cookie from
   * setBucket and setEdataField in BCookieImpl.
   */
  public final static int BCOOKIE_BUFSIZE = BCookieJNI.BCOOKIE_BUFSIZE_get();
  public final static int BCOOKIE_BROWSERID_BUFSIZE = BCookieJNI.BCOOKIE_BROWSERID_BUFSIZE_get();
  /**
   * These six key characters are what BCookieImpl.toNative passes for each EdataField value.
   */
  public final static char BCOOKIE_EDATA_GENDER = BCookieJNI.BCOOKIE_EDATA_GENDER_get();
  public final static char BCOOKIE_EDATA_POSTAL = BCookieJNI.BCOOKIE_EDATA_POSTAL_get();
  public final static char BCOOKIE_EDATA_COUNTRY = BCookieJNI.BCOOKIE_EDATA_COUNTRY_get();
  public final static char BCOOKIE_EDATA_YEAR = BCookieJNI.BCOOKIE_EDATA_YEAR_get();
  public final static char BCOOKIE_EDATA_CATEGORY_1 = BCookieJNI.BCOOKIE_EDATA_CATEGORY_1_get();
  public final static char BCOOKIE_EDATA_CATEGORY_2 = BCookieJNI.BCOOKIE_EDATA_CATEGORY_2_get();
  public final static int BCOOKIE_MAX_BUCKET = BCookieJNI.BCOOKIE_MAX_BUCKET_get();
  public final static int BCOOKIE_BUCKET_FAILURE = BCookieJNI.BCOOKIE_BUCKET_FAILURE_get();
  public final static int BCOOKIE_ESID_SIZE = BCookieJNI.BCOOKIE_ESID_SIZE_get();
  public final static int BCOOKIE_ESID_BUFFER_SIZE = BCookieJNI.BCOOKIE_ESID_BUFFER_SIZE_get();
}
