/*
 * Masks phone numbers into an int with a reversible bit shuffle, and encrypts strings with AES-CBC
 * under a key derived from an input string that initialize stores. encryptWithAES and
 * decryptWithAES first check that initialize ran. They then build a password from the SHA-256
 * digest of that input and hand it to encryptText or decryptText. encryptText stretches the
 * password with PBKDF2 and a fresh salt, and stores the salt and IV next to the ciphertext, which
 * decryptText splits back out. The input string and the flag are shared static state, so data
 * encrypted earlier decrypts only after the same input is set again.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtil {

    private static final String TAG = "EncryptUtil";

    /**
     * Hash input used by every key derivation; only the initialize overloads set it.
     */
    private static String mUpdateHashInput;

    private static boolean mInitialized = false;

    private EncryptUtil() {

    }

    public static void initialize(@NonNull String input) {
        mUpdateHashInput = input;
        mInitialized = true;
    }

    /**
     * The package name becomes the hash input, so text encrypted under one package name will not
     * decrypt under another.
     */
    public static void initialize(@NonNull Context context) {
        mUpdateHashInput = context.getPackageName();
        mInitialized = true;
    }

    /**
     * Keeps only ASCII digits and folds them into an int, dropping the leading zero that
     * unmaskPhoneNumber adds back; e.g. "+82 10-1234-5678" becomes "0 10-1234-5678", then
     * 1012345678, which is then bit-shuffled.
     */
    public static int maskPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return 0;
        }

        // String.replace changes every occurrence of "+82", not only the prefix.
        if (phoneNumber.startsWith("+82")) {
            phoneNumber = phoneNumber.replace("+82", "0");
        }

        int number = 0;
        char digit;
        for (int i = 0; i < phoneNumber.length(); i++) {
            digit = phoneNumber.charAt(i);
            if (digit < 48 || digit > 57) {
                continue;
            }

            number = number * 10 + digit - 0x30;
        }

        return feistel(number);
    }

    /**
     * Applies the same shuffle again to recover the number, then prepends '0'; e.g. masking
     * 1012345678 and unmasking gives "01012345678".
     */
    public static String unmaskPhoneNumber(final int masked) {
        long unmask = feistel(masked);
        // A negative value or one in this range has 2^33 added; e.g. 410065408 becomes 9000000000
        // and -1 becomes 8589934591.
        if (unmask < 0 || (unmask >= 410065408L && unmask < 510065408L)) {
            unmask += 0x200000000L;
        }

        return new StringBuilder().append('0').append(unmask).toString();
    }

    // 비트 순서를 뒤집는 변환으로, 두 번 적용하면 원래 값이 된다.
    private static int feistel(int i) {
        // Swapping byte order and then reversing all 32 bits reverses the bits inside each byte
        // while keeping the bytes in place; e.g. 1 (0x01) becomes 128 (0x80).
        return Integer.reverse(Integer.reverseBytes(i));
    }

    /**
     * encrypt catches its own exceptions and returns null, so a failure, or a null or empty
     * target, reaches the caller as null rather than as target.
     */
    public static String encryptWithAES(String target) {
        if (!mInitialized) {
            Logger.w(TAG, "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        String output = target;
        try {
            output = encrypt(target);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return output;
    }

    /**
     * Same flow as encryptWithAES; malformed input or a wrong key yields null.
     */
    public static String decryptWithAES(String target) {
        if (!mInitialized) {
            Logger.w(TAG, "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        String output = target;
        try {
            output = decrypt(target);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return output;
    }

    /**
     * The SHA-256 digest of the input's default-charset bytes is used directly as a 32-byte AES
     * key; an unset input throws before any digest is taken.
     */
    private static SecretKey getPassword() {
        if (mUpdateHashInput == null) {
            throw new NullPointerException("Input string for updating digest is null. Please EncryptUtil.initialize() first.");
        }

        SecretKey sk = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(mUpdateHashInput.getBytes());
            byte[] key = messageDigest.digest();
            sk = new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sk;
    }

    /**
     * The result is the PBKDF2 password, so encrypt and decrypt must derive the same string; if
     * any step throws, this literal is used instead.
     */
    private static String getEcryptedPassword() {
        String strPW = "rP5-LZ4h6zo1qw";

        try {
            SecretKey sk = getPassword();
            strPW = encryptPassword(sk.getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return strPW;
    }

    /**
     * Encrypts the digest with a key built from that same digest; flag 0 is Base64.DEFAULT, so
     * padding and line breaks become part of the password characters.
     */
    private static String encryptPassword(byte[] clearTextPassword) {
        String encryptedPW = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");

            SecretKey secretKey = getPassword();
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            byte[] raw = cipher.doFinal(clearTextPassword);

            encryptedPW = Base64.encodeToString(raw, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return encryptedPW;
    }

    private static String encrypt(String target) {
        String output = null;
        try {
            String password = getEcryptedPassword();
            output = encryptText(password.toCharArray(), target);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return output;
    }

    private static String decrypt(String target) {
        String output = null;
        try {
            String password = getEcryptedPassword();
            output = decryptText(password.toCharArray(), target);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return output;
    }

    /**
     * Returns null for an empty password or salt, or when key generation fails; cipher.init then
     * throws on the null key, and encrypt or decrypt turns that into null.
     */
    private static SecretKey generateCipherKey(char[] password, byte[] salt) {
        if (password == null || password.length == 0 || salt == null || salt.length == 0) {
            return null;
        }

        SecretKey cipherKey = null;
        try {
            SecretKeyFactory secretKeyFactory;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            } else {
                secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            }

            // 1000 iterations and 128 output bits give an AES-128 key.
            PBEKeySpec keySpec = new PBEKeySpec(password, salt, 1000, 128);
            try {
                SecretKey tempKey = secretKeyFactory.generateSecret(keySpec);
                cipherKey = new SecretKeySpec(tempKey.getEncoded(), "AES");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "Exception : " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return cipherKey;
    }

    private static String encryptText(char[] password, String needTobeEncrypt) throws Exception {
        if (password == null || password.length == 0) {
            return null;
        }

        if (needTobeEncrypt == null || needTobeEncrypt.length() == 0) {
            return null;
        }

        // A new salt and IV are drawn on every call, so encrypting the same text twice gives
        // different strings.
        SecureRandom secureRandom = new SecureRandom();

        byte[] salt = new byte[8];
        secureRandom.nextBytes(salt);

        SecretKey secretKey = generateCipherKey(password, salt);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // AES has a 16-byte block, so the IV is 16 bytes.
        byte[] ivByte = new byte[cipher.getBlockSize()];
        secureRandom.nextBytes(ivByte);

        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivByte);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        byte[] encryptedTextBytes = cipher.doFinal(needTobeEncrypt.getBytes("UTF-8"));

        // 결과 형식: 암호문]IV]salt (각각 Base64)
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Base64.encodeToString(encryptedTextBytes, Base64.NO_PADDING | Base64.NO_WRAP));
        stringBuilder.append("]");
        stringBuilder.append(Base64.encodeToString(ivByte, Base64.NO_PADDING | Base64.NO_WRAP));
        stringBuilder.append("]");
        stringBuilder.append(Base64.encodeToString(salt, Base64.NO_PADDING | Base64.NO_WRAP));

        return stringBuilder.toString();
    }

    private static String decryptText(char[] password, String needTobeDecrypted) throws Exception {
        if (password == null || password.length == 0) {
            return null;
        }

        if (needTobeDecrypted == null || needTobeDecrypted.length() == 0) {
            return null;
        }

        // "]" is not in the Base64 alphabet, so the split is unambiguous; any parts after the
        // third are ignored.
        String[] encryptedStrings = needTobeDecrypted.split("]");
        if (encryptedStrings == null || encryptedStrings.length < 3) {
            return null;
        }

        // DEFAULT decoding accepts the unpadded, unwrapped strings that encryptText writes.
        byte[] encryptedTextBytes = Base64.decode(encryptedStrings[0], Base64.DEFAULT);
        byte[] ivByte = Base64.decode(encryptedStrings[1], Base64.DEFAULT);
        byte[] salt = Base64.decode(encryptedStrings[2], Base64.DEFAULT);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The stored salt rebuilds the same key. A wrong key or altered data usually fails the
        // padding check in doFinal and throws.
        SecretKey secretKey = generateCipherKey(password, salt);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivByte);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

        byte[] decrypted = cipher.doFinal(encryptedTextBytes);

        return new String(decrypted, "UTF-8");
    }
}
