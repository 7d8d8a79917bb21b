/*
 * Stand-in for the crypto library's symmetric context, on javax.crypto (HMAC-SHA256). A keyed tag
 * of TAG_SIZE bytes over the associated data and the text also seeds the keystream; the output is
 * URL-safe base64, without padding, of tag + ciphertext.
 */
package syrenia.security.ysecure;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SymmetricContext {

    private static final int TAG_SIZE = 5;

    private final SecretKeySpec key;

    public SymmetricContext(String key) {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
    }

    /**
     * Encrypts and signs text; null associated data means none.
     */
    public String encryptSign64(String text, String associatedData) throws YCRException {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] tag = tag(plain, associatedData);
        ByteBuffer out = ByteBuffer.allocate(TAG_SIZE + plain.length).put(tag).put(xor(plain, tag));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(out.array());
    }

    /**
     * Inverse of encryptSign64. Throws YCRException for a wrong key or changed data.
     */
    public String decryptSign64(String data, String associatedData) throws YCRException {
        byte[] in;
        try {
            in = Base64.getUrlDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new YCRException("Malformed data: " + e.getMessage());
        }
        if (in.length < TAG_SIZE) {
            throw new YCRException("Data too short");
        }
        byte[] tag = Arrays.copyOf(in, TAG_SIZE);
        byte[] plain = xor(Arrays.copyOfRange(in, TAG_SIZE, in.length), tag);
        if (!MessageDigest.isEqual(tag, tag(plain, associatedData))) {
            throw new YCRException("Authentication failed");
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    private byte[] tag(byte[] plain, String associatedData) throws YCRException {
        byte[] ad = (associatedData == null) ? new byte[0] : associatedData.getBytes(StandardCharsets.UTF_8);
        Mac mac = mac();
        mac.update((byte) 0);
        mac.update(ByteBuffer.allocate(4).putInt(ad.length).array());
        mac.update(ad);
        return Arrays.copyOf(mac.doFinal(plain), TAG_SIZE);
    }

    // XORs data with the keystream HMAC(1 || tag || block number), so the same call decrypts.
    private byte[] xor(byte[] data, byte[] tag) throws YCRException {
        Mac mac = mac();
        byte[] out = new byte[data.length];
        byte[] stream = null;
        for (int i = 0; i < data.length; i++) {
            int offset = i % mac.getMacLength();
            if (offset == 0) {
                mac.update((byte) 1);
                mac.update(tag);
                stream = mac.doFinal(ByteBuffer.allocate(4).putInt(i / mac.getMacLength()).array());
            }
            out[i] = (byte) (data[i] ^ stream[offset]);
        }
        return out;
    }

    private Mac mac() throws YCRException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            return mac;
        } catch (GeneralSecurityException e) {
            throw new YCRException(e.toString());
        }
    }
}
