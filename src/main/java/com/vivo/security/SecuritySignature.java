/*
 * Computes a request signature string from parameter values. Each entry point gathers values only,
 * never keys, from a map, a URL query, or both. getMValue sorts them, and getSign joins them with
 * ':' prefixes, strips 4-byte UTF-8 characters and passes the text to the native SecurityCryptor
 * transform. It then prefixes the version and URL-encodes the result. Sorting makes the result
 * independent of map iteration order and of parameter order in the query.
 */
package com.vivo.security;

import android.text.TextUtils;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.utils.SLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * 原理 核心加签算法
 *
 */
public class SecuritySignature {
    // P+M 相关规则
    private static final int VERSION = 2;

    /*
     * M值计算
     * 业务层可以忽略
     */
    private static String getMValue(ArrayList<String> pList) {
        // A null or empty list gives an empty string without calling native code.
        String m = "";
        if (pList != null && pList.size() > 0) {
            // Sorts the caller's list in place by String natural order, so ["b","a"] is signed as
            // ":a:b".
            Collections.sort(pList);
            String[] strArray = new String[pList.size()];
            for (int i = 0; i < pList.size(); i++) {
                strArray[i] = pList.get(i);
            }
            // The array is passed as the varargs array itself, so each string becomes one param in
            // getSign.
            m = getSign(strArray);
        }
        return m;
    }

    /**
     * Keys are discarded. Only values go into the list, in map iteration order, and getMValue
     * sorts them afterwards.
     */
    private static ArrayList<String> getPValue(HashMap<String, String> params, boolean urlDecode) {
        ArrayList<String> pList = new ArrayList<String>();
        if (params == null || params.isEmpty()) {
            return pList;
        }
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        String value = "";
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            value = entry.getValue();
            // A null value counts as an empty string, so it still adds a ':' segment to the signed
            // text.
            if (value == null) {
                value = "";
            }
            if (urlDecode) {
                try {
                    // If decoding fails, value keeps its undecoded text and is still added.
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    SLog.e(MobileAgentManager.TAG, "UnsupportedEncodingException", e);
                } catch (IllegalArgumentException e) {
                    SLog.e(MobileAgentManager.TAG, "IllegalArgumentException", e);
                }
            }
            pList.add(value);
        }
        return pList;
    }

    /*
     * 内部接口， 用户无需调用
     */
    private static String getSign(Object... params) {
        // Only a null array is rejected here; null elements become empty strings below.
        if (params == null) {
            SLog.e(MobileAgentManager.TAG, "getSign  params contains null!");
            return "";
        }

        String m = "";
        try {
            StringBuffer raw = new StringBuffer();
            for (Object param : params) {
                if (param == null) {
                    param = "";
                }
                // Each value is preceded by ':', so ["a","","b"] yields ":a::b" and empty values
                // still occupy a position.
                raw.append(":");
                raw.append(param.toString());
            }
            // The native transform sees only the filtered text. Any Throwable from it or from
            // encoding yields an empty signature rather than an exception.
            m = VERSION + "|" + SecurityCryptor.nativeWaveStringNet(getUtf8StringOnly(raw.toString()));
            // The separator '|' is encoded along with the native output.
            m = URLEncoder.encode(m, "utf-8");
        } catch (Throwable e) {
            SLog.e(MobileAgentManager.TAG, "getSign", e);
            m = "";
        }

        return m;
    }

    // 过滤utf8的4字节emoji表情符
    public static String getUtf8StringOnly(String text) {
        // A lead byte matching 11110xxx starts a 4-byte UTF-8 sequence. When at least four bytes
        // remain, all four are skipped, so "a" + a 4-byte character + "b" becomes "ab". Such a
        // lead byte with fewer than four bytes left is kept, and every other byte is copied
        // unchanged.
        try {
            List<Byte> byteList = new ArrayList<Byte>();
            byte[] utf8 = text.getBytes("utf-8");
            int size = utf8.length;
            for (int i = 0; i < size;) {
                if ((utf8[i] & 0xF8) == 0xF0 && (size - i >= 4)) {
                    i += 4;
                } else {
                    byteList.add(utf8[i]);
                    i++;
                }
            }

            byte[] copy = new byte[byteList.size()];
            for (int j = 0; j < byteList.size(); j++) {
                copy[j] = byteList.get(j);
            }
            return new String(copy, "utf-8");
        } catch (Exception ex) {
            SLog.e(MobileAgentManager.TAG, ex.getMessage(), new Throwable());
            return "";
        }
    }

    /*
     * 用于Cookies加签
     * 只对value进行签名，不解析Url
     * @return M加签信息
     */
    @SneakyThrows
    public static String getValueForCookies(HashMap<String, String> params) {
        if (params == null) {
            // @SneakyThrows lets JVQException with code 501 escape an undeclared signature. An
            // empty map passes this check and signs to an empty string.
            throw new JVQException("invalid input params!", 501);
        }
        // Cookie values are URL-decoded before signing, unlike POST body values.
        ArrayList<String> pList = getPValue(params, true);
        return getMValue(pList);
    }

    /*
     * 用于Get请求加签
     * 直接输入url，有? 和 = & 特征码的url，如果是urlEncode方式，则先解码再调用接口
     * @return M加签信息
     */
    @SneakyThrows
    public static String getValueForGetRequest(String urlOrKey) {
        if (TextUtils.isEmpty(urlOrKey)) {
            throw new JVQException("invalid input params!", 501);
        }
        ArrayList<String> pList = parseUrl(urlOrKey);
        return getMValue(pList);
    }

    /*
     * 用于Post请求加签
     * url和p字段一起输入进行加签
     * @return M加签信息
     */
    @SneakyThrows
    public static String getValueForPostRequest(String urlOrKey, HashMap<String, String> params) {
        if (TextUtils.isEmpty(urlOrKey) || params == null) {
            throw new JVQException("invalid input params!", 501);
        }
        ArrayList<String> pListUrl = parseUrl(urlOrKey);
        // Body values are signed as given, not decoded, while URL values come back decoded from
        // parseUrl.
        ArrayList<String> pListP = getPValue(params, false);
        if (pListUrl != null && !pListUrl.isEmpty()) {
            // Both sets are merged into one list and sorted together, so a value's origin does not
            // affect its position. Example: body {x=2} with URL "?y=1" signs ":1:2".
            pListP.addAll(pListUrl);
        }
        return getMValue(pListP);
    }

    // 解析url，支持 ? 或者 纯 key=value  格式
    private static ArrayList<String> parseUrl(String urlOrKey) {
        ArrayList<String> pListUrl = new ArrayList<String>();
        // 1. 找 ? 如有需要剪切，如无，则直接使用原字串
        String keyWith = urlOrKey;
        if (urlOrKey.contains("?")) {
            try {
                // Only the text between the first and second '?' is kept. A URL ending in '?'
                // splits into one element, the index 1 lookup throws, and the query becomes empty.
                keyWith = urlOrKey.split("\\?")[1];
            } catch (Exception e) {
                SLog.e(MobileAgentManager.TAG, "parseUrl", e);
                keyWith = "";
            }
        }

        // 2. 再次判空和找 =
        if (TextUtils.isEmpty(keyWith) || !keyWith.contains("=")) {
            SLog.e(MobileAgentManager.TAG, "keyUrl is empty or not contains=?");
            return pListUrl;
        }

        // 3. 解析具体key=value
        String[] keyArray = keyWith.split("&");
        // 用于存储key，如为key进行重复计算，移除脏数据干扰
        HashMap<String, String> record = new HashMap<String, String>();
        // Each '&' piece is routed by how many parts split("=") returns. String.split drops
        // trailing empty parts, so "k=" yields one part and takes the empty-value branch.
        for (int i = 0; i < keyArray.length; ++i) {
            // key = value
            String[] paramValue = keyArray[i].split("=");
            if (paramValue.length > 1) {// 找到key值，防止http://www.test.com/useri.do?id=k(value没有内容时)
                if (TextUtils.isEmpty(paramValue[1])) {
                    paramValue[1] = "";// 防范 key= 时，java解析小bug，paramValue数组大小异常
                }
                // A repeated key adds nothing and removes the list entry equal to its earlier
                // recorded value. For "a=1&a=2", "1" is added, then removed, so neither value is
                // signed.
                if (record.containsKey(paramValue[0])) {// key重复
                    pListUrl.remove(record.get(paramValue[0])); // 移除脏数据
                } else {
                    try {
                        // UrlDecode
                        pListUrl.add(URLDecoder.decode(paramValue[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        SLog.e(MobileAgentManager.TAG, "UnsupportedEncodingException", e);
                    } catch (IllegalArgumentException e) {
                        // If the value is not valid percent-encoding, its raw text is signed
                        // instead.
                        SLog.e(MobileAgentManager.TAG, "IllegalArgumentException", e);
                        pListUrl.add(paramValue[1]);
                    }
                }
                record.put(paramValue[0], paramValue[1]);
            } else if (paramValue.length == 1) {// 没有找到key值，key=(value为空)或key(两者都为空)
                // A key with no value signs as an empty string the first time, so "a=1&flag" gives
                // ["1", ""]. A repeat of that key removes the entry equal to its earlier recorded
                // value.
                if (record.containsKey(paramValue[0])) {// key存在已记录
                    pListUrl.remove(record.get(paramValue[0])); // 移除脏数据
                } else {
                    try {
                        // value为空
                        pListUrl.add(URLDecoder.decode("", "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        SLog.e(MobileAgentManager.TAG, "UnsupportedEncodingException", e);
                    }
                }
                record.put(paramValue[0], ""); // 存在value为空的key
            }
        }
        record.clear();
        return pListUrl;
    }
}
