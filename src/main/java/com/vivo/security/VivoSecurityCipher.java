/*
 * Encrypts and decrypts binary data, strings, POST parameters, URL queries and responses through
 * native AES calls. Ciphertext is wrapped in a CryptoEntry envelope whose header carries a key
 * version, an encryption type and a key token. aesEncryptBinary and aesDecryptBinary do the
 * envelope work; the other methods add text encoding, Base64 and URL assembly around them. Each
 * crypto path reaches MobileAgentManager.checkInited, and the constructor attempts a blocking
 * SecurityInit.initialize when that check fails. Most errors surface as JVQException codes: some
 * methods keep the inner code, others replace it with 520.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.protocol.CryptoEntry;
import com.vivo.security.protocol.CryptoEntryFactory;
import com.vivo.security.protocol.CryptoHeader;
import com.vivo.security.utils.CommonUtils;
import com.vivo.security.utils.SLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/** 
 * VivoSecurity加解密类，可以在子线程优雅的使用
 */
public class VivoSecurityCipher {
     // 加解密相关
     public static final int AES_KEY_LENGTH_128 = 128;
     /**
      * Filled with the base URL and the Base64 ciphertext, giving base?jvq_param=ciphertext.
      */
     private static final String ENCRYPT_URL_FORMAT = "%s?jvq_param=%s";
     /**
      * URL-safe alphabet with no line breaks and no '=' padding. aesEncryptString and
      * aesDecryptString both use it, so their outputs round-trip.
      */
     public final int BASE64_FLAG =  (Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
     /**
      * Stays null when the constructor gets a null context. aesEncryptBinary reads its package
      * name, and the exception raised there is reported as code 520.
      */
     private Context mContext;
     /**
      * Upper limit in characters for the results of aesEncryptUrl and aesEncryptUrlV2; changeable
      * through setUrlMaxLen.
      */
     private int urlMaxLen = 2048;

     /**
      * 不想太麻烦，可以直接在子线程调用该方法完成初始化
      */
     public VivoSecurityCipher(Context context){
         if (context != null) {
             mContext = context.getApplicationContext();
             // Initialization runs synchronously on the calling thread, and its boolean result is
             // ignored. A failure is only logged, and later operations then throw code 503.
             if(!MobileAgentManager.getInstance().checkInited()){
                 try {
                     // 使未声明抛出的JVQException可以在此被捕获
                     if (false) {
                         throw (JVQException) null;
                     }
                     SLog.w(MobileAgentManager.TAG, "VivoSecurityCipher SecurityInit.initialize");
                     SecurityInit.initialize(context);
                 } catch (JVQException e) {
                     SLog.e(MobileAgentManager.TAG, "VivoSecurityCipher", e);
                 }
             }
         }
     }

     /**
      * AES加密二进制数据，输出也是二进制数据
      * @param inputBytes
      * @return 加密后数据
      */
     @SneakyThrows
     public byte[] aesEncryptBinary(byte[] inputBytes) {
         // 10*1024*1024 is 10,485,760 bytes; one byte more gives 507. Checks run in order, so null
         // input reports 501 even before init.
         if (inputBytes == null) {
             throw new JVQException("invalid input params!", 501);
         } else if (inputBytes.length > 10*1024*1024) {
             throw new JVQException("input length > 10M", 507);
         } else if (!MobileAgentManager.getInstance().checkInited()) {
             throw new JVQException("not inited or init failed!", 503);
         }

         // A fresh entry for each call. The header fields set below match what aesDecryptBinary
         // accepts: key version 2, encryption type 5, and a token made of the fixed prefix plus
         // the package name.
         CryptoEntry entry = CryptoEntryFactory.getEntry(1, false);
         try {
             String packageName = mContext.getPackageName();
             byte[] outputBytes = SecurityCryptor.nativeAesEncrypt(inputBytes, AES_KEY_LENGTH_128);
             String keyToken = "jnisgmain@" + packageName;
             entry.setKeyVersion(2);
             entry.setBody(outputBytes);
             entry.setEncryptType(5);
             entry.setKeyToken(keyToken);
             entry.render();
         } catch (Exception ex) {
             SLog.e(MobileAgentManager.TAG, "aesEncryptBinary", ex);
             // A JVQException is rebuilt with its own message and code; anything else, such as a
             // native failure, becomes code 520.
             if (ex instanceof JVQException) {
                 JVQException jvqEx = (JVQException) ex;
                 throw new JVQException(ex.getMessage(), jvqEx.getErrorCode());
             }
             throw new JVQException(520);
         }
         return entry.getEntryBytes();
     }

     /**
      * AES解密二进制数据，输出也是二进制数据
      * @param inputBytes
      * @return 解密后数据
      */
     @SneakyThrows
     public byte[] aesDecryptBinary(byte[] inputBytes) {
         byte[] outputBytes;
         if (inputBytes == null) {
             throw new JVQException("invalid input params!", 501);
         }

         // There is no input size check at this point; the body limit is applied below, after the
         // envelope is parsed.
         if (!MobileAgentManager.getInstance().checkInited()) {
             throw new JVQException("not inited or init failed!", 503);
         }

         // The factory parses the envelope from inputBytes. The header, token and body checks run
         // outside the try, so their codes 505 and 506 reach the caller directly.
         CryptoEntry entry = CryptoEntryFactory.getEntry(inputBytes, false);
         CryptoHeader header = entry.getHeader();
         if (header == null) {
             SLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoHeader is null!");
             throw new JVQException("crypto header problem", 505);
         }
         String keyToken = header.getKeyToken();
         if (TextUtils.isEmpty(keyToken)) {
             SLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoHeader packageName is empty!");
             throw new JVQException("crypto header problem", 505);
         }
         byte[] inputData = entry.getBody();
         if (inputData == null) {
             SLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoEntry body is null!");
             throw new JVQException("crypto body problem", 506);
         }
         try {
             int keyVerison = header.getKeyVersion();
             int encryptType = header.getEncryptType();
             // Only type 5, the value aesEncryptBinary writes, is accepted; anything else gives
             // 509.
             if (5 == encryptType) {
                 // The limit is 10,485,776 bytes, 16 more than the encrypt input limit; a larger
                 // body gives 508.
                 if (inputData.length > 10*1024*1024 + 16) {
                     throw new JVQException("input length > 10M + 16", 508);
                 }
                 // Either condition is enough: a token containing the fixed prefix, or key version
                 // 2. Data from aesEncryptBinary satisfies both.
                 if (keyToken.contains("jnisgmain@") ||  2 == keyVerison) {
                    outputBytes = SecurityCryptor.nativeAesDecrypt(inputData, AES_KEY_LENGTH_128);
                 } else {
                     SLog.w(MobileAgentManager.TAG, "keyToken or keyVersion error!");
                     throw new JVQException("keyToken or keyVersion error!", 510);
                 }
             } else {
                 SLog.w(MobileAgentManager.TAG, "encrypt type error!");
                 throw new JVQException("encrypt type error!", 509);
             }
         } catch (Exception ex) {
             // JVQExceptions from the checks in the try keep their code; any other exception
             // becomes 520.
             SLog.e(MobileAgentManager.TAG, "aesDecryptBinary", ex);
             if (ex instanceof JVQException) {
                 JVQException jvqEx = (JVQException) ex;
                 throw new JVQException(ex.getMessage(), jvqEx.getErrorCode());
             }
             throw new JVQException(520);
         }

         return outputBytes;
     }

     /**
      * 字符串以UTF-8编码后加密，结果为Base64
      * @param inputString
      * @return
      */
     public String aesEncryptString(String inputString) {
         try {
             // A null inputString throws NullPointerException here, which is not caught. Errors
             // from aesEncryptBinary also pass through unchanged.
             byte[] inputBytes = inputString.getBytes("UTF-8");
             byte[] outputBytes = aesEncryptBinary(inputBytes);
             // Uses android.util.Base64 with BASE64_FLAG, the same flags aesDecryptString decodes
             // with.
             return Base64.encodeToString(outputBytes, BASE64_FLAG);
         } catch (UnsupportedEncodingException e) {
             return "";
         }
     }

     /**
      * Base64解码后解密，结果以UTF-8解码
      * @param inputString
      * @return
      */
     public String aesDecryptString(String inputString) {
         try {
             // Malformed Base64 throws IllegalArgumentException, handled below as an empty result.
             // Decryption errors from aesDecryptBinary are not caught here.
             byte[] inputBytes = Base64.decode(inputString, BASE64_FLAG);
             byte[] outputBytes = aesDecryptBinary(inputBytes);
             return new String(outputBytes, "UTF-8");
         } catch (UnsupportedEncodingException e) {
             SLog.e(MobileAgentManager.TAG, "UnsupportedEncodingException", e);
             return "";
         } catch (IllegalArgumentException e) {
             // Base64解码失败
             SLog.e(MobileAgentManager.TAG, "IllegalArgumentException", e);
             return "";
         }
     }

     /**
      * aes加密POST内容 并且默认不需要UrlEncode
      * @param inMap 待加密的参数键值对集合
      * @return jvq_param=加密后的密文
      */
     public Map<String, String> aesEncryptPostParams(Map<String, String> inMap) {
         // Passes false, selecting joinMapString_old; the V2 variant passes true and uses
         // joinMapString_new.
         return aesEncryptPostParams(inMap, false);
     }

     /**
      * aes加密POST内容 并且UrlEncode
      * @param inMap 待加密的参数键值对集合
      * @return jvq_param=加密后的密文
      */
     public Map<String, String> aesEncryptPostParamsV2(Map<String, String> inMap) {
         return aesEncryptPostParams(inMap, true);
     }

     @SneakyThrows
     public Map<String, String> aesEncryptPostParams(final Map<String, String> inMap, boolean isUrlEncode) {
         // An empty map is rejected with 501, the same as null.
         if (inMap == null || inMap.size() == 0) {
             throw new JVQException("invalid input params!", 501);
         } else if (!MobileAgentManager.getInstance().checkInited()) {
             throw new JVQException("not inited or init failed!", 503);
         }
         try {
             String requestBody = "";
             // isUrlEncode only picks the CommonUtils join variant; both receive the same false,
             // true flags.
             if (isUrlEncode) {
                 requestBody = CommonUtils.joinMapString_new(inMap, false, true);
             } else {
                 requestBody = CommonUtils.joinMapString_old(inMap, false, true);
             }
             byte[] requestBytes = requestBody.getBytes("utf-8");
             final byte[] outputBytes = aesEncryptBinary(requestBytes);
             // The envelope is Base64-encoded by native code, read as ASCII, and returned under
             // the single key jvq_param.
             final byte[] base64Bytes = SecurityCryptor.nativeBase64Encrypt(outputBytes);
             Map<String, String> outputMap = new HashMap<String, String>();
             outputMap.put("jvq_param", new String(base64Bytes, "US-ASCII"));
             return outputMap;
         } catch (Exception ex) {
             // Every failure, including a JVQException such as 507 from aesEncryptBinary, is
             // reported as 520.
             SLog.e(MobileAgentManager.TAG, "aesEncryptPostParams", ex);
             throw new JVQException(520);
         }
     }
     /**
      * 加密url 默认url参数不进行encode, 但大部分都需要UrlEncode
      * 加密url参数部分，拼接到url base url后面。满足一般协议接口需求 
      * @param originUrl 待加密的url
      * @return
      */
     @SneakyThrows
     public String aesEncryptUrl(String originUrl) {
         if (TextUtils.isEmpty(originUrl)) {
             throw new JVQException("invalid input params!", 501);
         } else if (!MobileAgentManager.getInstance().checkInited()) {
             throw new JVQException("not inited or init failed!", 503);
         }
 
         try {
             String baseUrl = CommonUtils.getBaseUrl(originUrl);
             String decodeUrl = CommonUtils.encodeParameters(originUrl, null);
             // If either part comes back empty, the original URL is returned unencrypted and no
             // exception is thrown.
             if (TextUtils.isEmpty(decodeUrl) || TextUtils.isEmpty(baseUrl)) {
                 SLog.w(MobileAgentManager.TAG, "request params(or baseUrl) of url is empty, return url!");
                 return originUrl;
             }
 
             // 开始加密
             byte[] decodeUrlBytes = decodeUrl.getBytes("utf-8");
             // A JVQException from aesEncryptBinary, such as 507, is caught below and replaced
             // with 520.
             byte[] outputBytes = aesEncryptBinary(decodeUrlBytes);
             byte[] base64Bytes = SecurityCryptor.nativeBase64Encrypt(outputBytes);
             String encodeUrl = String.format(ENCRYPT_URL_FORMAT, baseUrl, new String(base64Bytes, "US-ASCII"));
             // Length is measured after formatting, so the base URL, "?jvq_param=" and the
             // ciphertext together must fit urlMaxLen. With the default of 2048, a 2049-character
             // result gives 504.
             if (TextUtils.isEmpty(encodeUrl) || encodeUrl.length() > urlMaxLen) {
                 SLog.w(MobileAgentManager.TAG, "url is invalid or encodeUrl > 2048!");
                 throw new JVQException("encrypt url length > 2048!", 504);
             }
             return encodeUrl;
         } catch (Exception ex) {
             SLog.e(MobileAgentManager.TAG, "aesEncryptUrl", ex);
             // Only 504 keeps its code here; every other failure becomes 520.
             if (ex instanceof JVQException && ((JVQException) ex).getErrorCode() == 504) {
                 throw new JVQException(ex.getMessage(), 504);
             }
             throw new JVQException(520);
         }
     }

     /**
      * 加密url v2
      * 加密url参数部分，返回拼接后的新的url。满足一般协议接口需求
      * @param originUrl 待加密的url
      * @return 拼接后的新的url
      */
     @SneakyThrows
     public String aesEncryptUrlV2(String originUrl) {
         if (TextUtils.isEmpty(originUrl)) {
             throw new JVQException("invalid input params!", 501);
         } else if (!MobileAgentManager.getInstance().checkInited()) {
             throw new JVQException("not inited or init failed!", 503);
         }

         try {
             String baseUrl = CommonUtils.getBaseUrl(originUrl);
             String decodeUrl = CommonUtils.encodeParameters(originUrl, null);
             // V2 parses the query into a map and rejoins it with joinMapString_new(map, true,
             // true) before encrypting. The empty check below therefore tests the rejoined text.
             Map<String, String> decodeUrlMap = CommonUtils.parseRequestParams(decodeUrl);
             decodeUrl = CommonUtils.joinMapString_new(decodeUrlMap, true, true);
             if (TextUtils.isEmpty(decodeUrl) || TextUtils.isEmpty(baseUrl)) {
                 SLog.w(MobileAgentManager.TAG, "request params(or baseUrl) of url is empty, return url!");
                 return originUrl;
             }

             // 开始加密
             byte[] decodeUrlBytes = decodeUrl.getBytes("utf-8");
             byte[] outputBytes = aesEncryptBinary(decodeUrlBytes);
             byte[] base64Bytes = SecurityCryptor.nativeBase64Encrypt(outputBytes);
             String encodeUrl = String.format(ENCRYPT_URL_FORMAT, baseUrl, new String(base64Bytes, "US-ASCII"));
             if (TextUtils.isEmpty(encodeUrl) || encodeUrl.length() > urlMaxLen) {
                 SLog.w(MobileAgentManager.TAG, "url is invalid or encodeUrl > 2048!");
                 throw new JVQException("encrypt url length > 2048!", 504);
             }
             return encodeUrl;
         } catch (Exception ex) {
             SLog.e(MobileAgentManager.TAG, "aesEncryptUrl", ex);
             if (ex instanceof JVQException && ((JVQException) ex).getErrorCode() == 504) {
                 throw new JVQException(ex.getMessage(), 504);
             }
             throw new JVQException(520);
         }
     }

     public int getUrlMaxLen() {
         return urlMaxLen;
     }

     public void setUrlMaxLen(int urlMaxLen) {
         // No range check is made. Any value below the length of an encrypted URL makes both URL
         // methods throw 504.
         this.urlMaxLen = urlMaxLen;
     }

     public static String getVersion() {
         // The same fixed string that SecurityInit.initialize writes to its timing log.
         return "securitysdk-v1.4.8-62312b67d";
     }
 
     /**
      * 解密url响应答，不会进行UrlDecode
      * @param encodeResponse
      * @return
      */
     @SneakyThrows
     public String aesDecryptResponse(final String encodeResponse) {
         if (TextUtils.isEmpty(encodeResponse)) {
             throw new JVQException("invalid input params!", 501);
         } else if (!MobileAgentManager.getInstance().checkInited()) {
             throw new JVQException("not inited or init failed!", 503);
         }
 
         try {
             final byte[] inputBytes = encodeResponse.getBytes("US-ASCII");
             // The native Base64 decoder turns the ASCII text back into envelope bytes for
             // aesDecryptBinary. This mirrors the native encoder used by the POST and URL methods.
             final byte[] aesBytes = SecurityCryptor.nativeBase64Decrypt(inputBytes);
             final byte[] outputBytes = aesDecryptBinary(aesBytes);
             return new String(outputBytes, "utf-8");
         } catch (Exception ex) {
             SLog.e(MobileAgentManager.TAG, "aesDecryptResponse", ex);
             // Codes from aesDecryptBinary, such as 505 or 509, pass through; other failures
             // become 520.
             if (ex instanceof JVQException) {
                 JVQException jvqEx = (JVQException) ex;
                 throw new JVQException(ex.getMessage(), jvqEx.getErrorCode());
             }
             throw new JVQException(520);
         }
     }
 
}
