/*
 * Emulates a two-slot key store for a key exchange: slots 1 and 2 each hold a CA key pair loaded
 * from Base64 DER strings in this class, an HSM RSA pair generated at runtime, and a KDC public
 * key that is stored only after its signature checks against that slot's CA public key. A caller
 * loads the CA pair with initiateCARSAKey, generates the HSM pair, hands out the HSM public key
 * with getHSMPublicKeySignature, and then stores the KDC key through verifyAndStoreKDCPublicKey.
 * After setKDCRandomNumber, generateRsaSignedKey wraps a key together with both random numbers
 * under the KDC key and signs the result with the HSM private key. All state sits in static fields
 * shared by every caller; the remaining methods are AES, hashing and hex helpers.
 */
package pelvatia.kdc.sdk;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static, so there is one set of slots per loaded class, and a change made by any
 * caller is seen by all others.
 */
public class KPOSHSM {

    /**
     * Each key array has two entries, indexed by target minus one. Entries stay null until the
     * matching load, generate or verify call fills them, and later methods check for null to
     * enforce that order.
     */
    static PublicKey[] _caPK = new PublicKey[2];
    static PrivateKey[] _caSK = new PrivateKey[2];
    static PublicKey[] _hsmPK = new PublicKey[2];
    static PrivateKey[] _hsmSK = new PrivateKey[2];
    static PublicKey[] _kdcPK = new PublicKey[2];
    /**
     * Set only through setKDCRandomNumber and shared by both slots; generateRsaSignedKey needs it
     * to be non-null and exactly 6 bytes long.
     */
    static byte[] _kdcRN = null;
    static byte[] _hsmRN = null;

    /**
     * Result codes returned by initiateCARSAKey, generateHSMRSAKey and verifyAndStoreKDCPublicKey;
     * RCODE_ERROR marks a target other than 1 or 2, or a CA public key that has not been loaded.
     */
    public static int RCODE_SUCCESS  = 0;
    public static int RCODE_ERROR = 1;
    public static int RCODE_CA_RSAKEY_GENERATION_FAIL  = 2;
    public static int RCODE_HSM_RSAKEY_GENERATION_FAIL = 3;
    public static int RCODE_INVALID_PUBLIC_KEY = 4;
    public static int RCODE_VERIFICATION_FAIL = 5;

    /**
     * One Base64 PKCS#8 private key per slot; index 0 belongs to target 1 and index 1 to target 2.
     */
    private static final String[] RSA_CA_PRIVATE_KEY_PKCS8_DER = {
            "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDBTPSeYxwF5NqY\n" +
                    "k0WxtgIMoF9LOyXforNJ1cSJaUUxdk9KOXRScSH0KRjc6AapPBBP8VxXSD4nJJ/u\n" +
                    "C/mB61J46LWAnBtKEP30PYZebkNiW9vCbZYOU4Awkl9CsVXc3XVBAY8VDmsAhEhl\n" +
                    "RJDQVi7zwD3zqDmTmPwKFNhiFV2JgyJxiNHDYMz5hIUiD5+33KtaziEg3SliTapY\n" +
                    "4LdFusPNvmHKYbYIUKnWR9Nlf+9jua9vcbcwm6RPUr2Co/mbyZGDutCF/kP/gwTN\n" +
                    "eSsahVpumhVZJMF8ET4T1mRE8lZpSUogo2/u64E9gDZ1oPXyS11N0wdw5l8HoJoV\n" +
                    "+b30ZAtXBfMMGEDVfiVHS+w264f0Ej09oAb4piBa5FjEG0/igedJetKr9OX7giKJ\n" +
                    "fikHYpU2+gEj9WTEsZ/G7regwLjXIpWkuDo1WyKk9kPT1fp/Sfp9NbHhND/qXJ68\n" +
                    "x0GQJPFXU+Hho4HbmWN8LpsBIuycc+GKJoMsbxqtTNnaUdxRBRm53rmNfLHGxJPj\n" +
                    "/2Pz/ds6/kFdExlJsqrO+xfKHGSSm/1NcggQ5D0gYuveMVFtgH71BAerGhHP9sxV\n" +
                    "0bPoNr1i7KcXqEN2QcSlchG5UQO6j2oJGbcniMKB3tpG/eW/SQpV3kqtiRvGb+DB\n" +
                    "Y2rpDBYmGSiQ9glbeNBnkwfAzZS2lUVAYwyhF33/EQLBiLUGThm2S3yTpUgVe5c7\n" +
                    "/Cb0M8kQYqpBNDt4THjDPAFUERWYlmnQHeIbAaq3JlFWHUSVtHHi9+DhZOpE8NMV\n" +
                    "yF16my8979pyhHD9PtNXdupaaReC4S9fnyXMoWdEX3SvhLxFVmJSFqyshq9hbMuq\n" +
                    "qqXlQsXODH7K8quIQ5N8rRgP/sJAtGL6OeWHZw2usmIA9IgMCt7KY10tqvyiek8B\n" +
                    "HNwfTpO+Scj9tum6bL0WfNZiLxE4RkDlz/cwKOP4XskbRbFh4wL0a7mPNeYOKQHq\n" +
                    "mChp7b2ctBtIWuGcR5S5Cscudt+FppV6UAe3bXMrHfJuxQ8jy04UuS+IEga62OYr\n" +
                    "H0p1TGg9xpFOtGSraT3kaE7ZfalSfAF6suG5hyKC07Zr5ZivIXdXw7bSZjWAp/Yc\n" +
                    "sF94+X8/s94SOnbk278bm3Vgrc2g5Z023XA4edVbRhdXKTFPQkiqjsdmu4zz+dyJ\n" +
                    "bpuT9bodGuGHvrD/3vJaVi3XbLN7wYbkwuDam7gXSglexMtmqL5aWaBBTeEEPLeA\n" +
                    "91QoJb8KTuBwAzX3FKkfPTAJxIBCVss0TX99QEkkxxiTycEQ6wwOx07zAuFVf34u\n" +
                    "JwiJKZxPUtb9sLMo8m3+T6UDP1gD9x4Q96s5JX/ndoLlmxlsEDYvCR07qAJvEzIb\n" +
                    "sxJQWZM05H2rG2ZNFAAEqAOc88A3pVkIi/bBKb4TuMUT3qpU23jaYOOtzl4zoXZr\n" +
                    "rgDRD9hqHfHeCv51V+RkIbdcmthTMGihawt43LAoPuERwAnq8q7SlmJfqv0XvrwN\n" +
                    "ofPC7OcoIzszZJTnehdRaqPeT3KHtsjOj1RqUyF8GIHu6fHd553UZT7407gNP843\n" +
                    "FxX8FVqELEqPl7GyykiOCc==\n",
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDGtMaY7aUYBFVs\n" +
                    "nmVzafxa1kcPomMI2Ku1e534QWU7Dc+4uNWBeZjMF75p9NtBlHZbzNL4fqcyHKLu\n" +
                    "nV3GG2jXHlJhJtz3pSet+UBO5oNOc0HyUx79k6pDEJ696qa38eWgvwlmnuNle21p\n" +
                    "k8sbjJFvxBIbtsfJbT15icrx5zw5oJZO7ZlArMZIPrF8b1tupGOlcxttHXx2AnjG\n" +
                    "/Oo/fpgZO8iqTkTYa8gqAzAv7gHfPz3mdUAPkg9//gV1ImWxSM0UDwGGsQEKc/uJ\n" +
                    "38BlZ+BdTtW2vLuMCAdEdQa+l3lgoG3BuXgre8euBwrMq46nCx3o6ZjDOQzXCIKM\n" +
                    "VN/GpPD8CfYLPIPRzsWLNdKRaDCT+qE80qBum6UntXI82ODF2BbNBXOe4goXaVE1\n" +
                    "wTSirlmY/QrD7x2Y4HmeUdbYKRJC6YrD37zrQrmBWUS6dMx4uQLLwgjcrHRC5ZSf\n" +
                    "FxhQQ8LyTtp3kOre7DjBNsuRbf8B23J/+am09ca2Cl+yFlK+syGMJudgEFlKMQk4\n" +
                    "AnI4oR6/rTRw6tUulG2u4Crmd7BkKhxue7KEjMNmVE9h4CKyVGTLZzxnsVEy/qoy\n" +
                    "wuGDCGlbM1RDZAiKcQhmdLh1xOE/oa6H2DCHUVUJH3gecpVvAdK/BwYm0r8KCS7h\n" +
                    "YJfS02pCVRDd3ePOgBdJOCTihFDnQOFxDLUPnRf/zISZuGStmaBFLQG6kjUFy8Di\n" +
                    "V9yGGmyMgA3to3CVeoCN6qHt1TXLUTFt9Mkz3CDZSczHAhi8W68nypkvD24Dfu8j\n" +
                    "6/x+J5jdxHibvI0QhFSo00yPDlUqSAwCJ8pSufgSCkUxiNTnHpjup1OXLgVkCNP8\n" +
                    "fitA4jSFN2tNn/QANvsXjczu7bHWlAGPXWDiWlocFspAqWpTolzmR0IVeijkQKRp\n" +
                    "e9Qh4L10FxpgEskiEvAmJ+QkAP/Tzs+vl51qv+66enuZdWzjwLY2EMLoHpbxE5jd\n" +
                    "yxkjU2kHcbHfrGMnLZClukLNaXQ2QP8RHVbmewLi8Hph3ETK1IZAnQN5F8jvNPZR\n" +
                    "TsNPgtlbPUWHdMGH/1H5dJw1H1VB45oVCR46jRp2GbH/RNLV09mQbilDLTaa5yVC\n" +
                    "K4R1Y8fHjiAcvnZrdv0TEJSQsCI3R/PQd+wwTHxlPUF1vg5ZwutPOga4AJ/D21Cz\n" +
                    "DcHI9VZ41s9G+fe0aBRtu+XLVZbqhqUTlaLG/Nkd8OdEv7iAbNtCV1/KVfACqSQf\n" +
                    "ESuMAra6JnNlcKsp2Cw1r5J2klbkNpFgSDpt0bFyOE/JMMCpgxBnNV1rqH+mFYJa\n" +
                    "CZ5RV71tdhfBMY+KBR+tdt6qg1fRv1iFY0AhMYTq06LVFNGE10aY4Qo8Z+OwPZeG\n" +
                    "ts87aX/9RSfiOSdDT/5aMCESbNW02er25r4ottJ5OsSAU4glsYpVWtHmakJwxhVF\n" +
                    "NbQocJge7sWeaUzf5ttwMZSvkqSUlzTUcaA4NLGfErWAIh0jZSwW1/EgezaLHAwR\n" +
                    "CvsSm8wYqogp9FVX+EyFdPDhmFhd5F1wGhkI2XJfajEeRHYogF18Rvqi/fyk1vhu\n" +
                    "d93ynleoJjEpkbcicQY0IXI=\n"
    };

    /**
     * X.509 SubjectPublicKeyInfo encodings paired by index with the private keys above;
     * verifyWithSha256Rsa checks KDC signatures against the keys parsed from these.
     */
    private static final String[] RSA_CA_PUBLIC_KEY_DER_BASE64 = {
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwUz0nmMcBeTamJNFm7my\n" +
                    "maDOkC803aLkRusUj30VHsqvTCED2b0wt0h3qdBrJxDh0d2MDk2eZRCP7Av5mdfE\n" +
                    "utQBUXB6kD1+dSBmJ7K0YWd6mZA0gxO2JZnuicxVYdVQ1l0OhBpIQolJY0SQxCGv\n" +
                    "YHwtJ2x8TXlJ2Sj2rBg+lIJVq5TyhQyJvIBDpUu/u+goI8a0IuUoXQnW0uC3U6YD\n" +
                    "lbZjy2LgkiWamEu1Gp/tYIbO6ML5p6u0wwc+lH/8XaSRGcphg/8kP7LgC3krL7ga\n" +
                    "H4px0B2B9QltAtrzCvHToAUr7sdP3Nu0OrmQe3WAKhNdWeJbcuW+TqicAfm99CB4\n" +
                    "QQIDAQAB\n",
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxrTGmO2lGARVbJ5lcaZM\n" +
                    "8O67VpZzWfV6vXdudVT2NRnvvb2AD62KVwdtpOWJi5FUW3Bi+IXo8BzVMJ1dwR+c\n" +
                    "QT8B2ysqPYxJqfiAVNc2E8eV4woNe6NnhT2efd5Mdd4yZpa55WsD3W+OK5PLKcTE\n" +
                    "oagWIL64z4iudZJJYeHc+YBywOCsga2Qkg20OIe7HqGFHa25rQAK9y7Kx/zqP57J\n" +
                    "FSO82yJzFmvLMCszHNrmW2G+JIQFAn7tv/3wdB6VbUDuhwrAloAGWY/3lt/AXRPl\n" +
                    "Hg7WfKlZh0zagqzMPmvbJHBez7VI66erIx7pEINOrEJe3/SKx0y32RhzklTfwp0D\n" +
                    "twIDAQAB\n"
    };

    /**
     * The 16-byte IV that both AES methods pass to CBC; decryptWithAES must use the same bytes
     * that encryptWithAES used, so changing them breaks decryption of existing ciphertext.
     */
    static byte[] IV = new byte[] { 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00 };

    /**
     * Encrypts the UTF-8 bytes of plainText with AES-CBC and PKCS#5 padding, so the output length
     * is always a multiple of 16: a 5-byte string gives 16 bytes and a 16-byte string gives 32.
     * encryptionKey must be 16, 24 or 32 bytes long, or init throws.
     */
    public static byte[] encryptWithAES(String plainText, byte[] encryptionKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec secretKey = new SecretKeySpec(encryptionKey, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
        return cipher.doFinal(plainText.getBytes("UTF-8"));
    }

    /**
     * With NoPadding, the length of cipherText must be a multiple of 16 or doFinal throws. No
     * padding bytes are removed, so the result is exactly as long as the input.
     */
    public static byte[] decryptWithAES(byte[] cipherText, byte[] encryptionKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        SecretKeySpec secretKey = new SecretKeySpec(encryptionKey, "AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
        return cipher.doFinal(cipherText);
    }

    /**
     * Parses the slot's embedded CA private and public keys. Returns RCODE_ERROR for a bad target,
     * RCODE_CA_RSAKEY_GENERATION_FAIL when the key factory rejects an encoding, and RCODE_SUCCESS
     * otherwise. It must run before getHSMPublicKeySignature or verifyAndStoreKDCPublicKey for the
     * same slot.
     */
    public static int initiateCARSAKey(short target){
        if( target != 1 && target != 2){
            return RCODE_ERROR;
        }
        // Starts at the failure code, so either caught exception leaves it unchanged. If only the
        // public key fails to parse, the private key has already been stored.
        int result = RCODE_CA_RSAKEY_GENERATION_FAIL;
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // Target 1 maps to index 0 and target 2 maps to index 1, the same mapping every method
            // uses.
            int index = target - 1;
            byte[] decoded = Base64.decode(RSA_CA_PRIVATE_KEY_PKCS8_DER[index], 0);
            PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(decoded);
            _caSK[index] = kf.generatePrivate(privKeySpec);

            decoded = Base64.decode(RSA_CA_PUBLIC_KEY_DER_BASE64[index], 0);
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(decoded);
            _caPK[index] = kf.generatePublic(pubKeySpec);

            if(_caSK[index] != null && _caPK[index] != null){
                result = RCODE_SUCCESS;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null both for a bad target and for a slot that initiateCARSAKey has not yet filled.
     */
    public static PublicKey getCAPublicKey(short target){

        if( target != 1 && target != 2){
            return null;
        }

        return _caPK[target-1];
    }

    /**
     * Each call creates a fresh 2048-bit RSA pair for the slot and replaces any earlier pair. A CA
     * signature obtained for the old public key no longer matches the new one.
     */
    public static int generateHSMRSAKey(short target){

        if( target != 1 && target != 2){
            return RCODE_ERROR;
        }
        int result = RCODE_HSM_RSAKEY_GENERATION_FAIL;
        try
        {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(2048, new SecureRandom());
            KeyPair key = keyGen.generateKeyPair();
            int index = target - 1;
            _hsmPK[index] = key.getPublic();
            _hsmSK[index] = key.getPrivate();

            if(_hsmPK[index] != null && _hsmSK[index] != null){
                result = RCODE_SUCCESS;
            }

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null until generateHSMRSAKey has run for that slot.
     */
    public static PublicKey getHSMPublicKey(short target){

        if( target != 1 && target != 2){
            return null;
        }

        return _hsmPK[target-1];
    }

    /**
     * Signs the slot's HSM public key with the same slot's CA private key. The SEQUENCE_HEADER
     * prefix is cut off the X.509 encoding first, so the signature covers only the bytes after it.
     * Returns null for a bad target, a missing key, or a signing failure.
     */
    public static byte[] getHSMPublicKeySignature(short target){
        if( target != 1 && target != 2){
            return null;
        }

        if(_hsmPK[target -1] == null || _caSK[target - 1] ==null){
            return null;
        }
        byte[] hsmPKSign = null;
        try {
            int index = target - 1;
            byte[] hsmPKBytes = _hsmPK[index].getEncoded();
            // The prefix is dropped by its length alone and is never compared. With a header of h
            // bytes, the 294-byte encoding of a 2048-bit key with exponent 65537 leaves 294 − h
            // bytes.
            byte[] hsmPKBytesWithoutSequenceHeader = new byte[hsmPKBytes.length - KPOSConstants.SEQUENCE_HEADER.length];
            System.arraycopy(hsmPKBytes, KPOSConstants.SEQUENCE_HEADER.length, hsmPKBytesWithoutSequenceHeader, 0, hsmPKBytes.length - KPOSConstants.SEQUENCE_HEADER.length);

            hsmPKSign = signWithSha256Rsa(hsmPKBytesWithoutSequenceHeader, _caSK[target -1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hsmPKSign;
    }

    /**
     * Mirrors getHSMPublicKeySignature: the KDC key arrives without its SEQUENCE_HEADER prefix,
     * together with a signature over those exact bytes. Returns RCODE_VERIFICATION_FAIL for a bad
     * signature or null input, RCODE_INVALID_PUBLIC_KEY when the rebuilt bytes do not parse, and
     * RCODE_ERROR for a bad target or a CA key that is not loaded.
     */
    public static int verifyAndStoreKDCPublicKey(short target, byte[] kdcPKWithoutSeqHeader, byte[] signBytes){
        if( target != 1 && target != 2){
            return RCODE_ERROR;
        }

        if(_caPK[target - 1] == null ){
            return RCODE_ERROR;
        }

        // Stays as the result only when parsing throws InvalidKeySpecException.
        int result = RCODE_INVALID_PUBLIC_KEY;
        try {
            if( verifyWithSha256Rsa(target, kdcPKWithoutSeqHeader, signBytes)){
                // Puts the header back in front to rebuild a full X.509 encoding, reversing the
                // strip done in getHSMPublicKeySignature.
                byte[] kdcPKWithSeqHeader = new byte[KPOSConstants.SEQUENCE_HEADER.length + kdcPKWithoutSeqHeader.length];
                System.arraycopy(KPOSConstants.SEQUENCE_HEADER, 0, kdcPKWithSeqHeader, 0, KPOSConstants.SEQUENCE_HEADER.length);
                System.arraycopy(kdcPKWithoutSeqHeader, 0, kdcPKWithSeqHeader, KPOSConstants.SEQUENCE_HEADER.length, kdcPKWithoutSeqHeader.length);

                KeyFactory kf = KeyFactory.getInstance("RSA");
                X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(kdcPKWithSeqHeader);
                _kdcPK[target -1] = kf.generatePublic(pubKeySpec);
                result = RCODE_SUCCESS;
            }else{
                result = RCODE_VERIFICATION_FAIL;
            }
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * RSA PKCS#1 v1.5 encryption that returns null on any failure. This includes data longer than
     * the key allows, which is the key size in bytes minus 11: 245 bytes for a 2048-bit key.
     */
    private static byte[] encryptWithPublicKey(byte[] data, PublicKey pk) {
        byte[] cipherData = null;

        try {
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pk);
            cipherData = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cipherData;
    }

    /**
     * Returns null for null data and for any exception, such as a null key making initSign throw.
     */
    private static byte[] signWithSha256Rsa(byte[] data, PrivateKey sk)
    {
        byte[] sign = null;

        if(data == null){
            return null;
        }

        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(sk);
            signature.update(data);
            sign = signature.sign();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sign;
    }

    /**
     * Checks sign against data using only the slot's CA public key. Returns false for a bad
     * target, null input, a mismatch, or any exception thrown during verification.
     */
    public static boolean verifyWithSha256Rsa(short target, byte[] data, byte[] sign)
    {
        if( target != 1 && target != 2){
            return false;
        }

        if(data == null || sign == null){
            return false;
        }

        boolean result = false;

        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(_caPK[target -1]);
            signature.update(data);
            result = signature.verify(sign);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the 32-byte SHA-256 digest of data, or null if the digest call throws.
     */
    private static byte[] generateSHA256(byte[] data){
        byte[] shaData = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data);
            shaData = md.digest();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  shaData;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array are seen by
     * generateRsaSignedKey. It must be exactly 6 bytes for that method to produce output.
     */
    public static void setKDCRandomNumber(byte[] kdcRN){
        _kdcRN = kdcRN;
    }

    /**
     * nextInt(900000) gives 0 to 899999, and adding 100000 shifts this to 100000 to 999999. The
     * decimal string is therefore always six ASCII digits, for example 42 becomes "100042".
     */
    private static byte[] generateHSMRandomNumber(){
        String random = null;
        int randomNum;

        SecureRandom randomNumber = new SecureRandom();
        randomNum = randomNumber.nextInt(900000) + 100000;

        random = Integer.toString(randomNum);
        if (random != null) {
            return  random.getBytes();
        }
        return null;
    }

    /**
     * Concatenates the KDC random number, the HSM random number and key, RSA-encrypts the result
     * under the slot's KDC public key, and signs the ciphertext with the slot's HSM private key.
     * It returns key.length as two big-endian bytes, then the uppercase hex of the ciphertext,
     * then the hex of the signature. Returns null for a bad target, missing keys, a null key, or a
     * KDC random number that is unset or not 6 bytes long.
     */
    public static byte[] generateRsaSignedKey(short target, byte[] key){
        if( target != 1 && target != 2){
            return null;
        }

        if(_kdcPK[target -1] == null || _hsmSK[target -1] == null){
            return null;
        }

        byte[] hsmRN = generateHSMRandomNumber();

        if(key == null || hsmRN == null) {
            return  null;
        }

        if(_kdcRN != null){
            // hsmRN always has 6 bytes here, so in practice this test gates on the length of
            // _kdcRN.
            if(hsmRN.length == 6 && _kdcRN.length == 6){
                short length = (short)(_kdcRN.length + hsmRN.length + key.length);
                byte[] sourceBytes = new byte[length];
                System.arraycopy(_kdcRN, 0, sourceBytes, 0, _kdcRN.length );
                System.arraycopy(hsmRN, 0, sourceBytes, _kdcRN.length, hsmRN.length);
                System.arraycopy(key, 0, sourceBytes, _kdcRN.length + hsmRN.length, key.length);
                // The 12 random bytes plus key must fit the RSA limit: with a 2048-bit KDC key, 12
                // + key.length must be at most 245, so keys of up to 233 bytes.
                byte[] encryptedData = encryptWithPublicKey(sourceBytes, _kdcPK[target -1]);
                byte[] signData = signWithSha256Rsa(encryptedData, _hsmSK[target -1]);
                byte[] encodedData = getHexValue(encryptedData, 0, encryptedData.length);
                byte[] encodedSign = getHexValue(signData, 0, signData.length);

                // With a 16-byte key and 2048-bit keys, the 256-byte ciphertext and the 256-byte
                // signature each become 512 hex bytes, giving 2 + 512 + 512 = 1026 bytes in total.
                byte[] resultBytes = new byte[encodedData.length + 2 + encodedSign.length];
                // The prefix carries the plain key length, not the ciphertext length: a 16-byte
                // key gives 0x00 0x10, and two bytes can hold lengths up to 65535.
                int sizeInByte = key.length;
                resultBytes[0] =  (byte)((sizeInByte >> 8) & 0xFF);
                resultBytes[1] = (byte)((sizeInByte) & 0xFF);
                System.arraycopy(encodedData, 0, resultBytes, 2, encodedData.length);
                System.arraycopy(encodedSign, 0, resultBytes, 2 + encodedData.length, encodedSign.length);

                return resultBytes;
            }

        }

        return null;
    }

    /**
     * Returns 2*len ASCII bytes of uppercase hex for array[offset] through array[offset+len-1],
     * high nibble first, for example 0xA5 becomes 'A','5'. Returns null when array is null.
     */
    static byte[] getHexValue(byte[] array, int offset, int len)
    {
        final char[] hex_char_array = "0123456789ABCDEF".toCharArray();
        byte[] hexValue = null;
        if(array != null){
            hexValue = new byte[len*2];
            for ( int j = 0; j < len; j++ ){
                // The mask turns a negative byte such as (byte)0xA5 = -91 into 165, so v >> 4 is
                // 10 and selects 'A' instead of a negative index.
                int v = array[j + offset] & 0xFF;
                hexValue[j * 2 + 1] = (byte)hex_char_array[v & 0x0F];
                hexValue[j * 2] = (byte)hex_char_array[v >> 4];
            }
        }

        return hexValue;
    }

    /**
     * Parses each pair of hex digits in either case into one byte. An odd-length string drops its
     * last character, and non-hex text throws NumberFormatException.
     */
    static byte[] hexStringToByteArray(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }

    /**
     * Encodes the string with the platform default charset before converting it to hex.
     */
    static String ToHexString(String string){
        return ToHexString(string.getBytes());
    }

    /**
     * Gives two lowercase hex digits per byte, unlike the uppercase byte output of getHexValue. A
     * null array yields an empty string.
     */
    static String ToHexString(byte[] bytes){
        StringBuffer sb = new StringBuffer();
        if (bytes != null) {
            for (byte oneByte : bytes) {
                sb.append(ToHexString(oneByte));
            }
        }
        return sb.toString();
    }

    static String ToHexString(byte oneByte){
        return ToHexString(ByteToUnsignedInt(oneByte));
    }

    /**
     * Pads odd-length hex with a leading zero: 10 gives "a", then "0a"; 255 stays "ff"; 0x123
     * becomes "0123".
     */
    static String ToHexString(int value){
        String hexNumber = Integer.toHexString(value);
        if(hexNumber.length() % 2 > 0 ){
            hexNumber = "0" + hexNumber;
        }
        return  hexNumber;
    }

    /**
     * Masks the byte to its unsigned value, so -1 becomes 255.
     */
    static int ByteToUnsignedInt(byte value){
        return value & 0xff;
    }
}
