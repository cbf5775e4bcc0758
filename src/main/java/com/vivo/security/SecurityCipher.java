/*
 * Wraps the native SecurityCryptor routines in helpers that base64-encode or AES-encrypt strings
 * and byte arrays, turn request URLs and parameter maps into encoded payloads, and decrypt server
 * replies. Most payloads are layered: parameters are joined into a query string, optionally
 * encrypted with AES-128 or with a per-call AES key that is itself RSA-encrypted, wrapped as
 * encrypt=...&jvq_type=N, and base64-encoded again into a param value sent with jvq set to
 * SDK_VAERSION. aesEncryptBinary and aesDecryptBinary instead carry the AES output in a
 * CryptoEntry whose header fields are checked on the way back. The constructor starts SDK
 * initialization, and most methods refuse work with JVQException 503 until MobileAgentManager
 * reports it done; bad input gives 501 and most other failures give 520. Besides the application
 * context, the only state is urlMaxLen, which bounds encoded URLs.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.protocol.CryptoEntry;
import com.vivo.security.protocol.CryptoEntryFactory;
import com.vivo.security.protocol.CryptoHeader;
import com.vivo.security.utils.AESUtils;
import com.vivo.security.utils.CommonUtils;
import com.vivo.security.utils.RSAUtils;
import com.vivo.security.utils.RSAUtils.RSA_PADDING;
import com.vivo.security.utils.SLog;
import com.vivo.security.utils.VersionComparator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SecurityCipher {
    /**
     * Key sizes in bits passed to the native AES calls. generateAESKey accepts only these three
     * values. Most methods here use 128, while the overloads that take a caller-supplied key pass
     * 256.
     */
    public static final int AES_KEY_LENGTH_128 = 128;
    public static final int AES_KEY_LENGTH_192 = 192;
    public static final int AES_KEY_LENGTH_256 = 256;
    /**
     * 字符串的base64格式
     */
    public final int BASE64_FLAG = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    /**
     * Sent as the jvq value with every encoded URL and parameter map. It is also compared with
     * 1.1.0 to choose the joining mode and the jvq_urlencode_count.
     */
    public static final String SDK_VAERSION = "1.0.9";
    /**
     * Inner payload of the AES paths: the base64 ciphertext and a jvq_type number. For example,
     * ciphertext C with type 1 gives encrypt=C&jvq_type=1. decryptResponse reads the encrypt field
     * back out of this same shape.
     */
    private static final String ENCRYPT_PARAM_FORMAT = "encrypt=%s&jvq_type=%s";
    /**
     * Inner payload of the RSA+AES paths, which adds the RSA-encrypted AES key and a URL-encode
     * count. For example, OAEP padding with the version flag set gives
     * encrypt=C&jvq_type=5&jvq_key=K&jvq_urlencode_count=1.
     */
    private static final String RSA_ENCRYPT_PARAM_FORMAT = "encrypt=%s&jvq_type=%s&jvq_key=%s&jvq_urlencode_count=%s";
    /**
     * Plain fallback used by encodeUrl(request, map) when the encoded form is too long: the base
     * URL, a question mark, then the joined parameters without encryption.
     */
    private static final String URL_FORMAT = "%s?%s";
    /**
     * Appended to the joined parameters in encodeUrl(request, map) so the payload is marked as
     * type 0.
     */
    private static final String ENCRYPT_TYPE_FORMAT = "&jvq_type=%s";
    /**
     * Shape of every encoded URL: the base URL, the base64 payload as param, and SDK_VAERSION as
     * jvq.
     */
    private static final String ENCODE_URL_FORMAT = "%s?param=%s&jvq=%s";
    /**
     * These are the jvq_type values written into payloads and into the CryptoEntry header: 0 means
     * base64 only, 1 means AES-128, 4 means RSA key wrap with PKCS1 padding and 5 means OAEP
     * padding. aesDecryptBinary also requires 5 as the entry's encrypt type.
     */
    private static final int SECURITY_CIPHER_BASE64 = 0;
    private static final int SECURITY_CIPHER_AES_128 = 1;
    private static final int SECURITY_CIPHER_AES_192 = 2;
    private static final int SECURITY_CIPHER_AES_256 = 3;
    private static final int SECURITY_CIPHER_RSA = 4;
    private static final int SECURITY_CIPHER_RSA_PADDING_OAEP = 5;
    /**
     * Application context from the constructor. Only aesEncryptBinary reads it, to build the key
     * token from the package name, so a null context makes that method end in 520 once the SDK is
     * initialized.
     */
    private Context mContext;
    /**
     * Upper bound on the length of an encoded URL, 2048 unless setUrlMaxLen changes it. Above this
     * bound, encodeUrl falls back to a plain URL, while aesEncryptUrl and aesEncryptUrlV2 throw
     * 504.
     */
    private int urlMaxLen = 2048;

    /**
     * Keeps the application context rather than the one passed in, and starts initialization only
     * when MobileAgentManager is not yet initialized. An init failure is only logged, so later
     * calls that check initialization throw 503 while it stays uninitialized. A null context skips
     * both steps.
     */
    public SecurityCipher(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
            if (!MobileAgentManager.getInstance().checkInited()) {
                try {
                    SLog.w(MobileAgentManager.TAG, "SecurityCipher SecurityInit.initialize");
                    SecurityInit.initialize(context);
                } catch (JVQException e) {
                    SLog.e(MobileAgentManager.TAG, "JVQException", e);
                }
            }
        }

    }

    /**
     * base64编码字符串
     */
    public String encodeString(String input) throws JVQException {
        // Input is validated before initialization, so a null or empty string gets 501 even when
        // the SDK is not initialized. The same order holds in the other methods, and every
        // exception inside the try becomes 520 after logging.
        if (TextUtils.isEmpty(input)) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            //初始化失败
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            // The native encoder receives the UTF-8 bytes, and its output is turned back into a
            // String with the platform default charset.
            byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(input.getBytes("utf-8"));
            return new String(encryptData);
        } catch (Exception throwable) {
            SLog.e(MobileAgentManager.TAG, "encodeString", throwable);
            throw new JVQException(520);
        }
    }

    /**
     * AES加密后base64编码
     */
    public String encryptString(String input) throws JVQException {
        if (TextUtils.isEmpty(input)) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            // 进行base64编码
            byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(SecurityCryptor.nativeAesEncrypt(input.getBytes("UTF-8"), AES_KEY_LENGTH_128));
            return new String(encryptData);
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "encryptString", e);
            throw new JVQException(520);
        }
    }

    /**
     * base64解码后AES解密
     */
    public String decryptString(String input) throws JVQException {
        if (TextUtils.isEmpty(input)) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            // The input string's bytes use the default charset, and base64 is removed before
            // AES-128 decryption. The plaintext is read as UTF-8, matching encryptString.
            byte[] decodeData = SecurityCryptor.nativeBase64Decrypt(input.getBytes());
            // AES解密
            byte[] plainBytes = SecurityCryptor.nativeAesDecrypt(decodeData, AES_KEY_LENGTH_128);
            return new String(plainBytes, "utf-8");
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "decryptString", e);
            throw new JVQException(520);
        }
    }

    /**
     * base64解码字符串
     */
    public String decodeString(String input) throws JVQException {
        if (TextUtils.isEmpty(input)) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            // Only base64 is removed here, with no decryption; the bytes are read as UTF-8, the
            // inverse of encodeString.
            byte[] decryptData = SecurityCryptor.nativeBase64Decrypt(input.getBytes());
            return new String(decryptData, "utf-8");
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "decodeString", e);
            throw new JVQException(520);
        }
    }

    /**
     * 加密
     */
    public byte[] encryptBinary(byte[] input) throws JVQException {
        // Only null is rejected. An empty array goes on to the native calls.
        if (input == null) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            // Same two steps as encryptString, but on raw bytes: AES-128, then base64. The
            // returned array therefore holds base64 text, not raw ciphertext.
            byte[] aesBytes = SecurityCryptor.nativeAesEncrypt(input, AES_KEY_LENGTH_128);
            return SecurityCryptor.nativeBase64Encrypt(aesBytes);
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "encryptBinary", e);
            throw new JVQException(520);
        }
    }


    /**
     * 解密
     */
    public byte[] decryptBinary(byte[] input) throws JVQException {
        if (input == null) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            // Expects base64 bytes such as encryptBinary returns. Decoding comes before AES-128
            // decryption.
            byte[] base64Bytes = SecurityCryptor.nativeBase64Decrypt(input);
            return SecurityCryptor.nativeAesDecrypt(base64Bytes, AES_KEY_LENGTH_128);
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "decryptBinary", e);
            throw new JVQException(520);
        }
    }

    /**
     * base64编码
     */
    public byte[] encodeBinary(byte[] input) throws JVQException {
        if (input == null) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            // Pure base64 with no encryption; decodeBinary is its inverse.
            return SecurityCryptor.nativeBase64Encrypt(input);
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "encodeBinary", e);
            throw new JVQException(520);
        }
    }

    /**
     * base64解码
     */
    public byte[] decodeBinary(byte[] input) throws JVQException {
        if (input == null) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            return SecurityCryptor.nativeBase64Decrypt(input);
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "decodeBinary", e);
            throw new JVQException(520);
        }
    }

    /**
     * 加密Url
     */
    public String encodeUrl(String request) throws JVQException {
        // Only an empty request throws. Every other problem returns the request unchanged, and
        // that includes an uninitialized SDK, which is not an error in this overload.
        if (TextUtils.isEmpty(request))
            throw new JVQException("invalid input params!", 501);

        if (!MobileAgentManager.getInstance().checkInited())
            return request;

        String encodeUrl = request;
        try {
            // The URL is split into its base and its parameter string. If either one is empty, the
            // request is left as is.
            String baseUrl = CommonUtils.getBaseUrl(request);
            String params = CommonUtils.encodeParameters(request, null);

            // The payload marks itself as type 0, base64 only, so parameters P become P&jvq_type=0
            // before encoding.
            String encryptParam = String.format("%s&jvq_type=%s", params, SECURITY_CIPHER_BASE64);

            if (TextUtils.isEmpty(params) || TextUtils.isEmpty(baseUrl)) {
                SLog.w(MobileAgentManager.TAG, "request params(or baseUrl) of url is empty, return url!");
            } else {
                byte[] encryptMsg = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes("utf-8"));
                // A null native result is logged, and the original request is returned.
                if (null == encryptMsg) {
                    SLog.e(MobileAgentManager.TAG, "SecurityCryptor nativeBase64Encrypt failed! encryptData==null");
                } else {
                    encodeUrl = String.format(ENCODE_URL_FORMAT, baseUrl, new String(encryptMsg), SDK_VAERSION);
                    // The result is discarded when it is empty or longer than urlMaxLen. In that
                    // case the caller gets the original request rather than an error.
                    if (TextUtils.isEmpty(encodeUrl) || encodeUrl.length() > urlMaxLen) {
                        SLog.w(MobileAgentManager.TAG, "encodeUrl(): url is invalid or encodeUrl > 2048!");
                        encodeUrl = request;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged here, so the caller still receives the unmodified
            // request.
            SLog.e(MobileAgentManager.TAG, "encodeUrl", e);
        }
        return encodeUrl;
    }

    /**
     * 用参数map加密Url，过长时退回明文参数
     */
    public String encodeUrl(String request, Map<String, String> requestMap) throws JVQException {
        // Unlike the single-argument form, an uninitialized SDK throws 503 here, and failures
        // throw 520 instead of returning the request.
        if (TextUtils.isEmpty(request) || null == requestMap || 0 == requestMap.size())
            throw new JVQException("invalid input params!", 501);

        if (!MobileAgentManager.getInstance().checkInited())
            throw new JVQException("not inited or init failed!", 503);

        try {
            String baseUrl = CommonUtils.getBaseUrl(request);
            // The third flag comes from comparing SDK_VAERSION with 1.1.0, so it changes only when
            // that constant does. The same comparison recurs in the map-based methods below.
            String params = CommonUtils.joinMapString_old(requestMap, false, VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0);
            // The joined parameters get &jvq_type=0 appended before the native base64 step.
            byte[] encryptMsg = SecurityCryptor.nativeBase64Encrypt((params + String.format(ENCRYPT_TYPE_FORMAT, "0")).getBytes("utf-8"));
            String encodeUrl = String.format(ENCODE_URL_FORMAT, baseUrl, new String(encryptMsg), SDK_VAERSION);
            // When the result is too long, it falls back to base?params with the joined parameters
            // unencrypted, not to the caller's original request string.
            if (encodeUrl.length() > urlMaxLen) {
                SLog.w(MobileAgentManager.TAG, "encodeUrl(): url is invalid or encodeUrl > 2048!");
                encodeUrl = String.format(URL_FORMAT, baseUrl, params);
            }
            return encodeUrl;
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "encodeUrl", e);
            throw new JVQException(520);
        }
    }

    /**
     * 加密Url的参数map
     */
    public Map<String, String> encodeUrlParams(Map<String, String> requestMap) throws JVQException {
        // Only a null or empty map is rejected. When the SDK is not initialized, the caller's own
        // map is returned untouched.
        if (null == requestMap || 0 == requestMap.size())
            throw new JVQException("invalid input params!", 501);
        if (!MobileAgentManager.getInstance().checkInited())
            return requestMap;
        Map<String, String> result = requestMap;
        try {
            String params = CommonUtils.joinMapString_old(requestMap, false, VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0);
            String jvqParam = String.format("%s&jvq_type=%s", params, SECURITY_CIPHER_BASE64);
            byte[] encryptMsg = SecurityCryptor.nativeBase64Encrypt(jvqParam.getBytes("utf-8"));
            // A new two-entry map replaces the input: param holds the base64 payload and jvq holds
            // SDK_VAERSION.
            result = new HashMap<>();
            result.put("param", new String(encryptMsg));
            result.put("jvq", SDK_VAERSION);
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "encodeUrlParams", e);
            // On failure the original map is returned, so the result alone does not show whether
            // encoding took place.
            result = requestMap;
        }
        return result;
    }

    /**
     * 加密URL
     */
    public String aesEncryptUrl(String request) throws JVQException {
        if (TextUtils.isEmpty(request)) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        String encodeUrl = "";
        try {
            String baseUrl = CommonUtils.getBaseUrl(request);
            // Parameter string taken from the URL. If it or the base URL is empty, the request is
            // returned unchanged instead of throwing.
            String params = CommonUtils.encodeParameters(request, null);
            if (TextUtils.isEmpty(params) || TextUtils.isEmpty(baseUrl)) {
                SLog.w(MobileAgentManager.TAG, "request params(or baseUrl) of url is empty, return url!");
                return request;
            } else {
                // Two layers are built here. First the parameters are AES-128 encrypted and
                // base64-encoded into encrypt=C&jvq_type=1. Then that whole string is
                // base64-encoded again as the param value.
                String encryptParam = String.format(ENCRYPT_PARAM_FORMAT, new String(SecurityCryptor.nativeBase64Encrypt(SecurityCryptor.nativeAesEncrypt(params.getBytes("utf-8"), AES_KEY_LENGTH_128)), "US-ASCII"), SECURITY_CIPHER_AES_128);
                byte[] encryptMsg = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes());
                encodeUrl = String.format(ENCODE_URL_FORMAT, baseUrl, new String(encryptMsg, "US-ASCII"), SDK_VAERSION);
                // Unlike encodeUrl, an empty or over-long result throws 504 instead of falling
                // back to the request.
                if (TextUtils.isEmpty(encodeUrl) || encodeUrl.length() > urlMaxLen) {
                    SLog.w(MobileAgentManager.TAG, "url is invalid or encodeUrl > 2048!");
                    throw new JVQException("encrypt url length > 2048!", 504);
                }
            }
        } catch (JVQException e) {
            // A JVQException is rethrown as is, so the 504 code reaches the caller. Only other
            // exceptions are turned into 520.
            throw e;
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "aesEncryptUrl", e);
            throw new JVQException(520);
        }
        return encodeUrl;
    }

    /**
     * 加密URL
     */
    public String aesEncryptUrlV2(String request) throws JVQException {
        if (TextUtils.isEmpty(request)) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        String encodeUrl = "";
        try {
            String baseUrl = CommonUtils.getBaseUrl(request);
            String requestUrl = CommonUtils.encodeParameters(request, null);
            // Unlike aesEncryptUrl, the query string is parsed into a map and joined again with
            // both flags true before encryption. The remaining steps and errors match
            // aesEncryptUrl.
            Map<String, String> requestMap = CommonUtils.parseRequestParams(requestUrl);
            String params = CommonUtils.joinMapString_old(requestMap, true, true);
            if (TextUtils.isEmpty(params) || TextUtils.isEmpty(baseUrl)) {
                SLog.w(MobileAgentManager.TAG, "request params(or baseUrl) of url is empty, return url!");
                return request;
            } else {
                String encryptParam = String.format(ENCRYPT_PARAM_FORMAT, new String(SecurityCryptor.nativeBase64Encrypt(SecurityCryptor.nativeAesEncrypt(params.getBytes("utf-8"), AES_KEY_LENGTH_128)), "US-ASCII"), SECURITY_CIPHER_AES_128);
                byte[] encryptMsg = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes());
                encodeUrl = String.format(ENCODE_URL_FORMAT, baseUrl, new String(encryptMsg, "US-ASCII"), SDK_VAERSION);
                if (TextUtils.isEmpty(encodeUrl) || encodeUrl.length() > urlMaxLen) {
                    SLog.w(MobileAgentManager.TAG, "url is invalid or encodeUrl > 2048!");
                    throw new JVQException("encrypt url length > 2048!", 504);
                }
            }
        } catch (JVQException e) {
            throw e;
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "aesEncryptUrl", e);
            throw new JVQException(520);
        }
        return encodeUrl;
    }

    /**
     * 所有的参数 加密后的结果，通过param字段返回
     */
    public Map<String, String> aesEncryptPostParams(Map<String, String> requestMap) throws JVQException {
        if (null == requestMap || 0 == requestMap.size()) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        Map<String, String> encryptResult;
        try {
            // Same two layers as aesEncryptUrl, but built from a map and returned as param and jvq
            // entries instead of a URL, so urlMaxLen does not apply.
            String params = CommonUtils.joinMapString_old(requestMap, false, VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0);
            params = String.format(ENCRYPT_PARAM_FORMAT, new String(SecurityCryptor.nativeBase64Encrypt(SecurityCryptor.nativeAesEncrypt(params.getBytes("utf-8"), AES_KEY_LENGTH_128)), "US-ASCII"), SECURITY_CIPHER_AES_128);
            encryptResult = new HashMap<>();
            byte[] encryptMsg = SecurityCryptor.nativeBase64Encrypt(params.getBytes());
            encryptResult.put("param", new String(encryptMsg, "US-ASCII"));
            encryptResult.put("jvq", SDK_VAERSION);
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "aesEncryptPostParams", e);
            throw new JVQException(520);
        }
        return encryptResult;
    }

    /**
     * 所有的参数 加密后的结果，通过param字段返回
     */
    public Map<String, String> aesEncryptPostParamsV2(Map<String, String> requestMap) throws JVQException {
        if (null == requestMap || 0 == requestMap.size()) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        Map<String, String> encryptResult;
        try {
            // The only difference from aesEncryptPostParams is that the third joining flag is
            // fixed at true rather than derived from the version comparison.
            String params = CommonUtils.joinMapString_old(requestMap, false, true);
            params = String.format(ENCRYPT_PARAM_FORMAT, new String(SecurityCryptor.nativeBase64Encrypt(SecurityCryptor.nativeAesEncrypt(params.getBytes("utf-8"), AES_KEY_LENGTH_128)), "US-ASCII"), SECURITY_CIPHER_AES_128);
            encryptResult = new HashMap<>();
            byte[] encryptMsg = SecurityCryptor.nativeBase64Encrypt(params.getBytes());
            encryptResult.put("param", new String(encryptMsg, "US-ASCII"));
            encryptResult.put("jvq", SDK_VAERSION);
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "aesEncryptPostParams", e);
            throw new JVQException(520);
        }
        return encryptResult;
    }


    /**
     * 解密响应中encrypt字段的内容 直接返回
     */
    public String decryptResponse(String encryptData) throws JVQException {
        // No initialization check is made here, unlike the encrypting methods; only empty input is
        // rejected.
        if (TextUtils.isEmpty(encryptData)) {
            throw new JVQException("invalid input params!", 501);
        }
        String decryptResult = "";
        try {
            // Reverses the outer layer: base64 over the whole field gives a query string in the
            // encrypt=...&jvq_type=... shape.
            byte[] encryptMsg = SecurityCryptor.nativeBase64Decrypt(encryptData.getBytes("US-ASCII"));
            String params = new String(encryptMsg, "US-ASCII");
            Map<String, String> resultMap = CommonUtils.parseRequestParams(params);
            // A reply without an encrypt field leaves this value null, so the following getBytes
            // call fails and the method ends in 520.
            String enryptParams = resultMap.get("encrypt");
            encryptMsg = SecurityCryptor.nativeBase64Decrypt(enryptParams.getBytes("US-ASCII"));
            // The jvq_type value is not read; the decoded ciphertext goes straight to AES-128
            // decryption.
            byte[] plainBytes = SecurityCryptor.nativeAesDecrypt(encryptMsg, AES_KEY_LENGTH_128);
            decryptResult = new String(plainBytes, "utf-8");
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "decryptResponse", e);
            throw new JVQException(520);
        }
        return decryptResult;
    }


    /**
     * AES加密并封装为带头部的CryptoEntry
     */
    public byte[] aesEncryptBinary(byte[] input) throws JVQException {
        // Only null is rejected as invalid input.
        if (input == null) {
            throw new JVQException("invalid input params!", 501);
        }
        // Input over 10 * 1024 * 1024 = 10,485,760 bytes gets 507, and this size check comes
        // before the init check.
        if (input.length > 10 * 1024 * 1024) {
            throw new JVQException("input length > 10M", 507);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        // The entry is created before the try, so exceptions from CryptoEntryFactory are not
        // mapped to 520.
        CryptoEntry entry = CryptoEntryFactory.getEntry(1, false);
        try {
            String packageName = mContext.getPackageName();
            byte[] encryptData = SecurityCryptor.nativeAesEncrypt(input, AES_KEY_LENGTH_128);
            byte[] result = null;
            result = encryptData;
            // The key token is the fixed prefix followed by this app's package name.
            // aesDecryptBinary checks only that the token contains the prefix.
            String keyToken = "jnisgmain@" + packageName;
            // The header records key version 2 and encrypt type 5, the two values aesDecryptBinary
            // tests. The body is the raw AES-128 ciphertext with no base64.
            entry.setKeyVersion(2);
            entry.setBody(result);
            entry.setEncryptType(SECURITY_CIPHER_RSA_PADDING_OAEP);
            entry.setKeyToken(keyToken);
            // All header and body fields are set before render, and the returned bytes are read
            // from the entry after it.
            entry.render();
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "aesEncryptBinary", e);
            // A JVQException raised inside is recreated with the same message and code. Anything
            // else becomes 520.
            if (e instanceof JVQException) {
                throw new JVQException(e.getMessage(), ((JVQException) e).getErrorCode());
            } else {
                throw new JVQException(520);
            }
        }
        return entry.getEntryBytes();
    }

    /**
     * 解析CryptoEntry并AES解密
     */
    public byte[] aesDecryptBinary(byte[] input) throws JVQException {
        if (input == null) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        // Parsing happens before the try, so exceptions from CryptoEntryFactory reach the caller
        // without being mapped to 520.
        CryptoEntry entry = CryptoEntryFactory.getEntry(input, false);

        CryptoHeader header = entry.getHeader();
        // Header, key token and body are checked in that order. A missing header or an empty token
        // gives 505, and a missing body gives 506.
        if (header == null) {
            SLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoHeader is null!");
            throw new JVQException("crypto header problem", 505);
        }
        String keyToken = header.getKeyToken();
        if (TextUtils.isEmpty(keyToken)) {
            SLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoHeader packageName is empty!");
            throw new JVQException("crypto header problem", 505);
        }

        byte body[] = entry.getBody();
        if (body == null) {
            SLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoEntry body is null!");
            throw new JVQException("crypto body problem", 506);
        }

        try {
            byte[] original = null;
            int keyVersion = header.getKeyVersion();
            // The encrypt type must be 5, the value aesEncryptBinary writes; any other value gives
            // 509.
            if (SECURITY_CIPHER_RSA_PADDING_OAEP != header.getEncryptType()) {
                SLog.w(MobileAgentManager.TAG, "encrypt type error!");
                throw new JVQException("encrypt type error!", 509);
            }

            // The body may hold up to 10,485,760 + 16 = 10,485,776 bytes, which is 16 more than
            // the plaintext limit in aesEncryptBinary. Larger bodies get 508.
            if (body.length > 10 * 1024 * 1024 + 16) {
                throw new JVQException("input length > 10M + 16", 508);
            }

            // Error 510 is raised only when both tests fail. A token without the prefix still
            // passes if the key version is 2, and a version other than 2 still passes if the token
            // has the prefix.
            if (!keyToken.contains("jnisgmain@") && 2 != keyVersion) {
                SLog.w(MobileAgentManager.TAG, "keyToken or keyVersion error!");
                throw new JVQException("keyToken or keyVersion error!", 510);
            }

            // The native call receives only the body and the 128 length; the token and key version
            // only decide whether it runs.
            original = SecurityCryptor.nativeAesDecrypt(body, AES_KEY_LENGTH_128);

            return original;
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "aesDecryptBinary", e);
            if (e instanceof JVQException) {
                throw new JVQException(e.getMessage(), ((JVQException) e).getErrorCode());
            } else {
                throw new JVQException(520);
            }
        }
    }

    /**
     * AES加密字符串，结果为base64格式
     */
    public String aesEncryptString(String input) throws JVQException {
        try {
            // Unlike encryptString, the CryptoEntry bytes are base64-encoded in Java with
            // BASE64_FLAG. A null input throws NullPointerException from getBytes, which is not
            // caught here, and JVQException from aesEncryptBinary passes through.
            return Base64.encodeToString(aesEncryptBinary(input.getBytes("UTF-8")), BASE64_FLAG);
        } catch (UnsupportedEncodingException e) {
            SLog.e(MobileAgentManager.TAG, "UnsupportedEncodingException", e);
            return "";
        }
    }

    /**
     * 解密base64格式的AES密文字符串
     */
    public String aesDecryptString(String input) throws JVQException {
        try {
            // Malformed base64 makes Base64.decode throw IllegalArgumentException, and that case
            // returns an empty string instead of an error. JVQException from aesDecryptBinary
            // still reaches the caller.
            byte[] plainBytes = aesDecryptBinary(Base64.decode(input, BASE64_FLAG));
            return new String(plainBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SLog.e(MobileAgentManager.TAG, "UnsupportedEncodingException", e);
            return "";
        } catch (IllegalArgumentException e) {
            SLog.e(MobileAgentManager.TAG, "aesDecryptString", e);
            return "";
        }
    }

    /**
     * 获取base64编码的RSA密钥对
     */
    public Map<String, String> getRSAKeyPair() {
        Map<String, String> keyMap = new HashMap<String, String>();
        // A native app-signature check gates the keys. When it fails, the map comes back empty
        // rather than throwing.
        if (false == SecurityCryptor.nativeCheckSignatures()) {
            SLog.w(MobileAgentManager.TAG, "getRSAKeyPair invalid app signatures!");
            return keyMap;
        }
        try {
            byte[] publicKey = SecurityCryptor.nativeGetRsaPublicKey();
            byte[] privateKey = SecurityCryptor.nativeGetRsaPrivateKey();
            // Both keys are fetched first and then base64-encoded natively under public_key and
            // private_key. If encoding the private key throws, the map holds only public_key.
            keyMap.put("public_key", new String(SecurityCryptor.nativeBase64Encrypt(publicKey)));
            keyMap.put("private_key", new String(SecurityCryptor.nativeBase64Encrypt(privateKey)));
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "generateRSAKeyPair", e);
        }
        return keyMap;
    }

    /**
     * 公共方法 不用判断init
     */
    public String generateAESKey(int aesLen) {
        String encryptKey = null;
        // Any length other than 128, 192 or 256 returns null, and so does any Throwable from
        // AESUtils, so callers must check for null. No initialization check is made here.
        if (AES_KEY_LENGTH_128 != aesLen && AES_KEY_LENGTH_192 != aesLen && AES_KEY_LENGTH_256 != aesLen) {
            SLog.w(MobileAgentManager.TAG, "generateAesKey invalid params(aesLen is 128, 192 or 256)!");
            return encryptKey;
        }
        try {
            encryptKey = AESUtils.generateKey(aesLen);
        } catch (Throwable throwable) {
            SLog.e(MobileAgentManager.TAG, "generateAesKey", throwable);
        }
        return encryptKey;
    }

    public int getUrlMaxLen() {
        return urlMaxLen;
    }

    public void setUrlMaxLen(int urlMaxLen) {
        // There is no range check. Zero or a negative value makes every encoded URL count as too
        // long.
        this.urlMaxLen = urlMaxLen;
    }

    /**
     * 所有的参数 加密后的结果，通过param字段返回
     */
    public Map<String, String> encryptPostParams(Map<String, String> requestMap, RSA_PADDING padding) throws JVQException {
        if (null == requestMap || 0 == requestMap.size()) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        Map<String, String> encryptResult = requestMap;
        try {
            // The flag comes from comparing SDK_VAERSION with 1.1.0. It picks the joining mode and
            // the jvq_urlencode_count written below.
            boolean isNotHmac = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0;
            String params = CommonUtils.joinMapString_old(requestMap, false, isNotHmac);
            // A fresh AES-128 key is made on each call. AESUtils returns it as a base64 string,
            // which the native decoder turns into raw key bytes.
            String aesKey = AESUtils.generateKey(AES_KEY_LENGTH_128);
            byte[] aesKeyBytes = SecurityCryptor.nativeBase64Decrypt(aesKey.getBytes("US-ASCII"));
            byte[] encodeBytes = params.getBytes("utf-8");
            // The parameters are encrypted with the per-call key. The same raw key is then
            // RSA-encrypted with the native public key, so the payload carries both the ciphertext
            // and the wrapped key.
            byte[] digest = SecurityCryptor.nativeAesEncrypt(encodeBytes, aesKeyBytes, AES_KEY_LENGTH_128);
            byte[] encryptBytes = RSAUtils.encryptByPublicKey(aesKeyBytes, SecurityCryptor.nativeGetRsaPublicKey(), padding);
            String encryptParams = new String(SecurityCryptor.nativeBase64Encrypt(digest));
            String base64EncryptKey = new String(SecurityCryptor.nativeBase64Encrypt(encryptBytes), "US-ASCII");
            // Type 4 is used for PKCS1 and type 5 for OAEP; any padding value other than OAEP
            // leaves 4.
            int encryptType = SECURITY_CIPHER_RSA;
            if (RSA_PADDING.OAEP == padding)
                encryptType = SECURITY_CIPHER_RSA_PADDING_OAEP;
            // The count here is 0 or 1 following the flag, while the V2 methods write 1 or 2.
            int urlEncodeCount = 0;
            if (isNotHmac)
                urlEncodeCount = 1;
            // For example, ciphertext C, OAEP padding, wrapped key K and the flag set give
            // encrypt=C&jvq_type=5&jvq_key=K&jvq_urlencode_count=1. That string is base64-encoded
            // again as param.
            String encryptParam = String.format(RSA_ENCRYPT_PARAM_FORMAT, encryptParams, encryptType, base64EncryptKey, urlEncodeCount);
            encryptResult = new HashMap<>();
            byte[] encryptMsg = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes());
            encryptResult.put("param", new String(encryptMsg, "US-ASCII"));
            encryptResult.put("jvq", SDK_VAERSION);
        } catch (Throwable e) {
            // Any Throwable, including failures in the RSA step, is logged and becomes 520.
            SLog.e(MobileAgentManager.TAG, "encodeUrlParams", e);
            throw new JVQException(520);
        }
        return encryptResult;
    }

    /**
     * 所有的参数 加密后的结果，通过param字段返回
     */
    public Map<String, String> encryptPostParamsV2(Map<String, String> requestMap, RSA_PADDING padding) throws JVQException {
        if (null == requestMap || 0 == requestMap.size()) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        Map<String, String> encryptResult = requestMap;
        try {
            boolean isNotHmac = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0;
            // This matches encryptPostParams except that the parameters are joined with
            // joinMapString_new and the URL-encode count is one higher for each flag value.
            String params = CommonUtils.joinMapString_new(requestMap, false, isNotHmac);

            String aesKey = AESUtils.generateKey(AES_KEY_LENGTH_128);
            byte[] aesKeyBytes = SecurityCryptor.nativeBase64Decrypt(aesKey.getBytes("US-ASCII"));
            byte[] encodeBytes = params.getBytes("utf-8");
            byte[] digest = SecurityCryptor.nativeAesEncrypt(encodeBytes, aesKeyBytes, AES_KEY_LENGTH_128);
            byte[] encryptBytes = RSAUtils.encryptByPublicKey(aesKeyBytes, SecurityCryptor.nativeGetRsaPublicKey(), padding);
            String encryptParams = new String(SecurityCryptor.nativeBase64Encrypt(digest));
            String base64EncryptKey = new String(SecurityCryptor.nativeBase64Encrypt(encryptBytes), "US-ASCII");
            int encryptType = SECURITY_CIPHER_RSA;
            if (RSA_PADDING.OAEP == padding)
                encryptType = SECURITY_CIPHER_RSA_PADDING_OAEP;

            // The count is 1 when the flag is false and 2 when it is true.
            int urlEncodeCount = 1;
            if (isNotHmac)
                urlEncodeCount = 2;
            String encryptParam = String.format(RSA_ENCRYPT_PARAM_FORMAT, encryptParams, encryptType, base64EncryptKey, urlEncodeCount);

            encryptResult = new HashMap<>();
            byte[] encryptMsg = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes());
            encryptResult.put("param", new String(encryptMsg, "US-ASCII"));

            encryptResult.put("jvq", SDK_VAERSION);
        } catch (Throwable e) {
            SLog.e(MobileAgentManager.TAG, "encodeUrlParams", e);
            throw new JVQException(520);
        }
        return encryptResult;
    }

    public Map<String, String> encryptPostParams(Map<String, String> requestMap) throws JVQException {
        // Convenience overload with PKCS1 padding, which gives jvq_type 4.
        return encryptPostParams(requestMap, RSA_PADDING.PKCS1);
    }

    public Map<String, String> encryptPostParamsV2(Map<String, String> requestMap) throws JVQException {
        // Convenience overload of the V2 method with PKCS1 padding, which gives jvq_type 4.
        return encryptPostParamsV2(requestMap, RSA_PADDING.PKCS1);
    }

    public Map<String, String> encryptPostParams(Map<String, String> requestMap, String aesKey) throws JVQException {
        // The caller supplies the AES key as a base64 string, and PKCS1 padding is used.
        return encryptPostParams(requestMap, aesKey, RSA_PADDING.PKCS1);
    }

    public Map<String, String> encryptPostParams(Map<String, String> requestMap, String aesKey,
                                                 RSA_PADDING padding) throws JVQException {
        // Unlike the generated-key overloads, no initialization check is made before the native
        // calls.
        if (null == requestMap || 0 == requestMap.size()) {
            throw new JVQException("invalid input params!", 501);
        }
        Map<String, String> encryptResult = requestMap;
        try {
            boolean isNotHmac = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0;
            String params = CommonUtils.joinMapString_old(requestMap, false, isNotHmac);
            // The caller's key string is base64-decoded natively. A null key fails here and ends
            // as 520.
            byte[] aesKeyBytes = SecurityCryptor.nativeBase64Decrypt(aesKey.getBytes("US-ASCII"));
            byte[] encodeBytes = params.getBytes("utf-8");
            // The length 256 is passed together with whatever bytes the decoded key holds. That
            // same raw key is then RSA-encrypted into jvq_key, as in the generated-key overload.
            byte[] digest = SecurityCryptor.nativeAesEncrypt(encodeBytes, aesKeyBytes, AES_KEY_LENGTH_256);
            byte[] encryptBytes = RSAUtils.encryptByPublicKey(aesKeyBytes, SecurityCryptor.nativeGetRsaPublicKey(), padding);
            String encryptParams = new String(SecurityCryptor.nativeBase64Encrypt(digest), "US-ASCII");
            String base64EncryptKey = new String(SecurityCryptor.nativeBase64Encrypt(encryptBytes), "US-ASCII");
            int encryptType = SECURITY_CIPHER_RSA;
            if (RSA_PADDING.OAEP == padding) {
                encryptType = SECURITY_CIPHER_RSA_PADDING_OAEP;
            }
            // The count is 0 or 1, as in the generated-key encryptPostParams.
            int urlEncodeCount = 0;
            if (isNotHmac)
                urlEncodeCount = 1;
            String encryptParam = String.format(RSA_ENCRYPT_PARAM_FORMAT, encryptParams, encryptType, base64EncryptKey, urlEncodeCount);
            encryptResult = new HashMap<>();
            byte[] encryptMsg = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes());
            encryptResult.put("param", new String(encryptMsg, "US-ASCII"));
            encryptResult.put("jvq", SDK_VAERSION);
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "encodeUrlParams", e);
            throw new JVQException(520);
        }
        return encryptResult;
    }

    public Map<String, String> encryptPostParamsV2(Map<String, String> requestMap, String aesKey) throws JVQException {
        // PKCS1 convenience form of the caller-key V2 method.
        return encryptPostParamsV2(requestMap, aesKey, RSA_PADDING.PKCS1);
    }

    public Map<String, String> encryptPostParamsV2(Map<String, String> requestMap, String aesKey,
                                                   RSA_PADDING padding) throws JVQException {
        // This matches the caller-key encryptPostParams except for joinMapString_new and a
        // URL-encode count of 1 or 2. There is no initialization check here either.
        if (null == requestMap || 0 == requestMap.size()) {
            throw new JVQException("invalid input params!", 501);
        }
        Map<String, String> encryptResult = requestMap;
        try {
            boolean isNotHmac = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0;
            String params = CommonUtils.joinMapString_new(requestMap, false, isNotHmac);
            byte[] aesKeyBytes = SecurityCryptor.nativeBase64Decrypt(aesKey.getBytes("US-ASCII"));
            byte[] encodeBytes = params.getBytes("utf-8");
            byte[] digest = SecurityCryptor.nativeAesEncrypt(encodeBytes, aesKeyBytes, AES_KEY_LENGTH_256);
            byte[] encryptBytes = RSAUtils.encryptByPublicKey(aesKeyBytes, SecurityCryptor.nativeGetRsaPublicKey(), padding);
            String encryptParams = new String(SecurityCryptor.nativeBase64Encrypt(digest), "US-ASCII");
            String base64EncryptKey = new String(SecurityCryptor.nativeBase64Encrypt(encryptBytes), "US-ASCII");
            int encryptType = SECURITY_CIPHER_RSA;
            if (RSA_PADDING.OAEP == padding) {
                encryptType = SECURITY_CIPHER_RSA_PADDING_OAEP;
            }
            int urlEncodeCount = 1;
            if (isNotHmac)
                urlEncodeCount = 2;
            String encryptParam = String.format(RSA_ENCRYPT_PARAM_FORMAT, encryptParams, encryptType, base64EncryptKey, urlEncodeCount);
            encryptResult = new HashMap<>();
            byte[] encryptMsg = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes());
            encryptResult.put("param", new String(encryptMsg, "US-ASCII"));
            encryptResult.put("jvq", SDK_VAERSION);
        } catch (Exception e) {
            SLog.e(MobileAgentManager.TAG, "encodeUrlParams", e);
            throw new JVQException(520);
        }
        return encryptResult;
    }

    public static String getVersion() {
        // The build string returned here is separate from SDK_VAERSION; only SDK_VAERSION is
        // written into payloads.
        return "securitysdk-v1.4.8-62312b67d";
    }
}
