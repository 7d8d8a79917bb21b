package syrenia.security.bcookie;

import java.io.Closeable;
import java.math.BigInteger;
import java.util.Date;

import syrenia.security.ysecure.SymmetricContext;
import syrenia.security.ysecure.YCRException;

/** 
 * This class represents the BCookie as an object.
 * Different versions of cookies show different properties.
 */
public interface BCookie extends Closeable {

    /**
     * Native version codes map here through BCookieImpl.fromNative: 0, 10, 11, 20, 21, 30 and 40
     * each give one constant, and any other code gives Unknown.
     */
    public enum Version {

        Unknown,

        Version0,

        Version1,

        Version1WithSource,

        Version2,

        Version2WithSource,

        Version3,

        /**
         * The bcookie version that carries an esid.
         */
        Version4;
    }

    /**
     * Each constant maps to one native hash function in BCookieImpl.toNative. A new constant also
     * needs a case there, or a null hash function reaches the native wrapper.
     */
    public enum HashFunction {

        Default,

        Legacy,

        FNV
    }

    /**
     * This lists the currently available data for storing certain values.
     */
    public enum EdataField {
        /**
         * Each field maps to one native char key in BCookieImpl.toNative. A constant without a
         * case there makes toNative throw IllegalArgumentException.
         */
        Gender, Postal, Country, Year, Category_1, Category_2
    }

    /**
     * Verifies the BCookie, throwing if it is not a valid bcookie.
     */
    public void verify() throws InvalidBCookieException;

    /**
     * Validates the BCookie. This can be used to verify if the cookie passed
     * was a valid bcookie.
     */
    public Version validate();

    /**
     * Tells the version of the cookie.
     */
    public Version version();

    /**
     * Gets the timestamp of the bcookie. 
     */
    public Date getTimestamp() throws InvalidBCookieException;

    /**
     * Returns the tenure of the cookie.
     */
    public BigInteger getTenure() throws InvalidBCookieException;


    /**
     * Returns the browserID of the bcookie. 
     */ 
    public String getBrowserID();

    /**
     * Refreshes the cookie.
     */
    public void refresh();

    /**
     * Used for retrieving values specified under the key from the edata.
     * @param key the key to get the value for.
     */
    public String getEdataField(EdataField key);

    /**
     * Sets the value for a particular field and changes the value of the
     * bcookie.
     * @param key the key to change the value for.
     * @param value the value which it will be changed to.
     */
    public void setEdataField(EdataField key, String value)
            throws InvalidBCookieException;

    /**
     * Sets the bucket number in the cookie.
     * @param bucket the bucket number to be set.
     */
    public void setBucket(int bucket) throws InvalidBCookieException;


    /**
     * Returns the bucket from the bcookie as an integer.
     */
    public int getBucket(HashFunction function) throws BucketingException;

    /** 
     * Returns the Esid extracted from a Version4 bcookie, or null if the
     * cookie is not a Version4 bcookie or the Esid was not present. 
     */
    public String getEsid() throws InvalidBCookieException;

    /** 
     * Decrypt Esid.
     *
     * @param esid returned by getEsid().
     * @param format - expected esid format. 
     * @return decrypted & authenticated binary raw data. Size of the SID is format dependent. 
     */
    public String esidToSid(String esid, EsidFormat format, SymmetricContext ctx)
            throws InvalidBCookieException, YCRException;

    /** 
     * This represents the format of decrypted raw SID data. 
     * i.e. as returned by esidToSid() method. 
     */
    public enum EsidFormat {
        /**
         * Size is how many characters esidToSid keeps after the 3-character nonce. Raw keeps
         * characters 3 to 9, so the decrypted text needs at least 10 characters.
         */
        Raw(0, 7);

        private EsidFormat(int value, int size) {
            this.value = value;
            this.size = size;
        }

        public final int value;
        public final int size;
    }

    /**
     * Returns a bucket number for a given seed and a slice size.
     * 
     *  /param hashfn hash function to use
     *  /param seed "seed" for bucketing, such as an experiment ID
     *  /param slice_size slice size to be used to compute bucket  (real value between 0 and 1)
     */
    public int bucketSlice(HashFunction hashfn, String seed, double slice_size);

    /**
     * Narrows Closeable.close so it declares no IOException, and callers need no checked handling.
     */
    @Override
    public void close();

}
