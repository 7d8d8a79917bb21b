/*
 * Holds one bcookie as a string together with a native edata handle parsed from it, and answers
 * each query by passing the current string to the static wrappers in BCookie. Construction
 * verifies the string before any native memory is taken; the no-argument and BigInteger
 * constructors generate a string first and take the same path. refresh, setBucket and
 * setEdataField replace the string with the one the native call produces, while edata is read only
 * in the constructor. The edata handle is freed either by release or by the Cleaner running a
 * Deallocator once the object is unreachable.
 */
package syrenia.security.bcookie.jni;

import java.math.BigInteger;
import java.util.Date;

import sun.misc.Cleaner;

import syrenia.security.bcookie.BucketingException;
import syrenia.security.bcookie.InvalidBCookieException;
import syrenia.security.ysecure.SymmetricContext;
import syrenia.security.ysecure.YCRException;

/**
 * This class is instantiated through the BCookieProvider to return a tracking state component object.
 * The methods may throw InvalidBCookieException if the string representation of the cookie is not 
 * a valid bcookie.
 */


public class BCookieImpl 
extends ClosedBase
implements syrenia.security.bcookie.BCookie {
    
    /**
     * Number of characters extractEsid takes after the "&i=" marker.
     */
    private static final int ESID_LENGTH = 20;
    // Length of the nonce that precedes the SID in the decrypted esid.
    private static final int NONCE_BEFORE_SID_LEN = 3;
    
    /**
     * Current cookie text, replaced by each mutator; edata still reflects the text given to the
     * constructor, not later refresh or setBucket results.
     */
    private String bcookie;
    private SWIGTYPE_p_bcookie_edata_s edata;
    
    // Frees the native edata object when this instance is cleaned up.
    protected final Deallocator deallocator;
    protected final Cleaner cleaner;

    /**
     * Static and stateless, so the cleaning action holds no reference to a BCookieImpl; a Cleaner
     * action that did would keep the object reachable and never run. A zero address is skipped.
     */
    private static final class BCookieImplDealloc implements Deallocator.Dealloc {
       public void delete(long addr) {
           if (addr != 0) {
               BCookie.bcookie_destroy_edata(addr);
           }
       } 
    }

    private static final Deallocator.Dealloc destructor = new BCookieImplDealloc();

    /**
     * The return value of bcookie_create is ignored; the cookie is taken from the buffer and then
     * checked by the String constructor.
     */
    private static String create() {
        StringBuffer buffer = new StringBuffer(BCookieConstants.BCOOKIE_BUFSIZE);
        BCookie.bcookie_create(buffer);
        return buffer.toString();
    }

    private static String createWithRandom(BigInteger rand) {
        StringBuffer buffer = new StringBuffer(BCookieConstants.BCOOKIE_BUFSIZE);
        BCookie.bcookie_create_with_rand(buffer, rand);
        return buffer.toString();
    }

    /**
     * Instantiates a new bcookie. This throws an InvalidBCookieException in case the
     * string representation of the bcookie is not valid.
     */
    public BCookieImpl() throws InvalidBCookieException {
        // Goes through the String constructor, so a generated cookie that fails verify still
        // throws InvalidBCookieException.
        this(BCookieImpl.create());
    }

    /**
     * Instantiates a new bcookie with rand as the source. This throws an 
     * InvalidBCookieException in case the created bcookie is not valid.
     */
    public BCookieImpl(BigInteger rand) throws InvalidBCookieException {
        this(BCookieImpl.createWithRandom(rand));
    }

    /**
     * Instantiates a new Bcookie with the specified bcookie. This throws an 
     * InvalidBCookieException in case the string representation of the 
     * bcookie is not valid.
     */
    public BCookieImpl(String bcookie) throws InvalidBCookieException {
        this.bcookie = bcookie;
        // Verification runs before edata is parsed and before the Cleaner is registered, so an
        // invalid string throws without leaving native memory to free.
        verify();
        edata = BCookie.bcookie_get_edata(this.bcookie);
        deallocator = new Deallocator(SWIGTYPE_p_bcookie_edata_s.getCPtr(edata), true, destructor);
        // Registers the Deallocator to run once this instance becomes phantom reachable, covering
        // instances that are never released explicitly.
        cleaner = Cleaner.create(this, deallocator);
    }


    /** 
     * {@inheritDoc}
     */ 
    public void verify() throws InvalidBCookieException {
        // The int result is ignored; an invalid cookie is reported only through the thrown
        // InvalidBCookieException.
        BCookie.bcookie_verify(bcookie);
    }

    /**
     * {@inheritDoc}
     */
    public int getBucket(syrenia.security.bcookie.BCookie.HashFunction function) throws BucketingException {
        return BCookie.bcookie_bucket(toNative(function), bcookie);
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return bcookie;
    }

    /**
     * {@inheritDoc}
     */
    public syrenia.security.bcookie.BCookie.Version validate() {
        // Any native version number outside fromNative's table comes back as Unknown rather than
        // throwing; getEsid relies on that to reject the cookie.
        return fromNative(BCookie.bcookie_validate(bcookie));
    }

    /**
     * {@inheritDoc}
     */
    public syrenia.security.bcookie.BCookie.Version version() {
        return fromNative(BCookie.bcookie_version(bcookie));
    }

    /**
     * {@inheritDoc}
     */
    public Date getTimestamp() throws InvalidBCookieException {
        return BCookie.bcookie_get_timestamp(bcookie);
    }

    /**
     * {@inheritDoc}
     */
    public BigInteger getTenure() throws InvalidBCookieException {
        return BCookie.bcookie_get_tenure(bcookie);
    }

    /**
     * {@inheritDoc}
     */
    public String getBrowserID() {
        StringBuffer result = new StringBuffer(BCookieConstants.BCOOKIE_BROWSERID_BUFSIZE);
        BCookie.bcookie_get_browserID(bcookie, result);
        return result.toString();
    }


    /**
     * {@inheritDoc}
     */
    public void refresh() {
        // Only the string changes; edata keeps the fields parsed at construction.
        bcookie = BCookie.bcookie_refresh(bcookie);
    }


    /**
     * {@inheritDoc}
     */
    public String getEdataField(syrenia.security.bcookie.BCookie.EdataField key) {
        try {
            StringBuffer result = new StringBuffer();
            // The int result is ignored; the value is whatever the native call wrote into result,
            // and a thrown InvalidBCookieException becomes a null return.
            BCookie.bcookie_edata_get_field(edata, BCookieImpl.toNative(key), result);
            return result.toString();
        } catch (InvalidBCookieException e) {
            return null;
        }
    }


    /**
     * {@inheritDoc}
     */
    public void setEdataField(syrenia.security.bcookie.BCookie.EdataField key, String value) throws InvalidBCookieException {
        // The field changes in the native edata first, then the whole edata is encoded into a new
        // cookie; if bcookie_set_edata throws, edata already holds the new value while bcookie
        // keeps the old text.
        BCookie.bcookie_edata_set_field(edata, BCookieImpl.toNative(key), value);
        StringBuffer buffer = new StringBuffer(BCookieConstants.BCOOKIE_BUFSIZE);
        BCookie.bcookie_set_edata(bcookie, buffer, edata);
        bcookie = buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    public void setBucket(int bucket) throws InvalidBCookieException {
        StringBuffer result = new StringBuffer(BCookieConstants.BCOOKIE_BUFSIZE);
        BCookie.bcookie_set_bucket(bcookie, result, bucket);
        bcookie = result.toString();
    }

    static char toNative(syrenia.security.bcookie.BCookie.EdataField x) {
        // The default branch is reached only by a constant added to EdataField; a null key throws
        // NullPointerException from the switch itself.
        switch (x) {
            case Gender: return BCookieConstants.BCOOKIE_EDATA_GENDER;
            case Postal: return BCookieConstants.BCOOKIE_EDATA_POSTAL;
            case Country: return BCookieConstants.BCOOKIE_EDATA_COUNTRY;
            case Year: return BCookieConstants.BCOOKIE_EDATA_YEAR;
            case Category_1: return BCookieConstants.BCOOKIE_EDATA_CATEGORY_1;
            case Category_2: return BCookieConstants.BCOOKIE_EDATA_CATEGORY_2;
            default: throw new IllegalArgumentException("illegal EdataField");
        }
    }

    static syrenia.security.bcookie.BCookie.HashFunction fromNative(bcookie_hash_fn_t nativeFunction) throws IllegalArgumentException {
        // Switches on literal numbers because the native values are only known at run time through
        // swigValue; 0, 1 and 2 map to Default, Legacy and FNV, and anything else throws.
        switch (nativeFunction.swigValue()) 
        {
            case 0: return syrenia.security.bcookie.BCookie.HashFunction.Default;
            case 1: return syrenia.security.bcookie.BCookie.HashFunction.Legacy;
            case 2: return syrenia.security.bcookie.BCookie.HashFunction.FNV;
            default: throw new IllegalArgumentException("Illegal bcookie_hash_fn_t native number");
        }
    }

    static bcookie_hash_fn_t toNative(syrenia.security.bcookie.BCookie.HashFunction f) {
        // A null argument throws NullPointerException at the switch.
        switch (f) 
        {
            case Default: return  bcookie_hash_fn_t.bcookie_hash_default;
            case Legacy: return  bcookie_hash_fn_t.bcookie_hash_legacy;
            case FNV: return  bcookie_hash_fn_t.bcookie_hash_fnv;
            default: return null;
        }
    }

    static syrenia.security.bcookie.BCookie.Version fromNative(bcookie_version_t nativeVersion) {
        // For example, 21 maps to Version2WithSource, while an unlisted value such as 22 maps to
        // Unknown.
        switch (nativeVersion.swigValue()) {
            case 0: return syrenia.security.bcookie.BCookie.Version.Version0;
            case 10: return syrenia.security.bcookie.BCookie.Version.Version1;
            case 11: return syrenia.security.bcookie.BCookie.Version.Version1WithSource;
            case 20: return syrenia.security.bcookie.BCookie.Version.Version2;
            case 21: return syrenia.security.bcookie.BCookie.Version.Version2WithSource;
            case 30: return syrenia.security.bcookie.BCookie.Version.Version3;
            case 40: return syrenia.security.bcookie.BCookie.Version.Version4;
            default: 
                     return syrenia.security.bcookie.BCookie.Version.Unknown;
        }
    }

    /**
     * Gets the timestamp from a browserID.
     */
    public static Date getTimestampFromBrowserID(String browserID) {
        return BCookie.bcookie_get_timestamp_from_browserID(browserID);
    }

    /**
     * Returns the name to be used for the cookie for the host specified. 
     */
    public static String getCookieName(String host) {
        StringBuffer buffer = new StringBuffer();
        // bcookie_name also writes the cookie domain into buffer, which this method discards.
        return BCookie.bcookie_name(host, buffer);
    }

    /**
     * Returns the true cookie domain for the host specified.
     * @param host the host for which to get the cookie domain for.
     */
    public static String getCookieDomain(String host) {
        StringBuffer result = new StringBuffer();
        String name = BCookie.bcookie_name(host, result);
        // A null name signals failure, so the domain buffer is read only when a name came back.
        return (name != null) ? result.toString() : null;
    }

    public String getEsid() throws InvalidBCookieException {
        // validate picks one of three cases: Unknown throws, any other non-Version4 version
        // returns null, and Version4 has its esid cut from the text.
        syrenia.security.bcookie.BCookie.Version version = validate();
        if(version == syrenia.security.bcookie.BCookie.Version.Unknown) {
            throw new InvalidBCookieException("Unknown version bcookie");
        }
        if(version != syrenia.security.bcookie.BCookie.Version.Version4) {
            return null; 
        } else {
            return extractEsid(bcookie);
        }
    }

    public String esidToSid(String esid, syrenia.security.bcookie.BCookie.EsidFormat format, SymmetricContext context) 
        throws InvalidBCookieException,YCRException {
        // The result is decrypted with a null second argument, then its first NONCE_BEFORE_SID_LEN
        // characters are skipped; for Raw, with size 7, the SID is characters 3 to 9, so a
        // plaintext shorter than 10 characters throws StringIndexOutOfBoundsException here, before
        // the format check, and a null format throws NullPointerException.
        String decrypted = context.decryptSign64(esid, null);
        // skip junk data.
        String raw = decrypted.substring(NONCE_BEFORE_SID_LEN, NONCE_BEFORE_SID_LEN + format.size);

        if(format == syrenia.security.bcookie.BCookie.EsidFormat.Raw) {
            return raw;
        } else {
            throw new UnsupportedOperationException("Unknown format specified.");
        }
    }

    public int bucketSlice(syrenia.security.bcookie.BCookie.HashFunction hashfn, String seed, double slice_size) {
        return BCookie.bcookie_bucket_slice(toNative(hashfn), bcookie, seed, slice_size);
    }

    static String extractEsid(String bcookie) { 
        // A string of 20 characters or fewer cannot hold an esid, so it returns null before
        // searching.
        if((null == bcookie) || (bcookie.length() <= ESID_LENGTH)) {
            return null;
        }
        
        // Only the first "&i=" is considered.
        int startIndex = bcookie.indexOf("&i=");

        // Example: with "&i=" at index 5 in a 30-character cookie, the value starts at 8 and 22
        // characters remain, enough for 20, so characters 8 to 27 are taken; with only 19
        // remaining the result is null.
        if((startIndex < 0) || (bcookie.length() - (startIndex + 3) < ESID_LENGTH)) {
            return null;
        } else {
            startIndex += 3; 
            String esid = bcookie.substring(startIndex, startIndex + ESID_LENGTH);
            // An ampersand inside the 20 characters means the i value ends before ESID_LENGTH, so
            // it is rejected.
            if(esid.indexOf('&') >= 0) {
                return null;
            }
            return esid;
        }
    }

    /**
     * Frees the edata at most once: edata is cleared and the Deallocator's address and ownership
     * fields are reset. Later calls find edata null and only return true.
     */
    @Override protected boolean release() {
        if(null != edata) {
            BCookie.bcookie_destroy_edata(SWIGTYPE_p_bcookie_edata_s.getCPtr(edata));
            edata = null;
            deallocator.swigCMemOwn = false;
            deallocator.swigCPtr = 0;
        }
        return true;
    }
}
