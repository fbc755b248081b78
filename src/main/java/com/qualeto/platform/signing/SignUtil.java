/*
 * Produces a request signature from sorted parameters and an app key. sign joins the map as
 * key=value pairs separated by &, appends &key= and the app key, and returns the uppercase hex MD5
 * of that text. md5Hex hashes the UTF-8 bytes and shares no state with anything else.
 */
package com.qualeto.platform.signing;

import java.security.MessageDigest;
import java.util.Set;
import java.util.TreeMap;

public final class SignUtil {

    /**
     * MD5加密
     */
    private static String md5Hex(String source) {
        char hexDigits[] = { '0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            byte[] strTemp = source.getBytes("utf-8");
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte becomes two hex chars, high nibble first; the & 0xf drops the sign
                // bits that >>> brings in from a negative byte promoted to int, so 0xAB gives 'A'
                // then 'B'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String sign(TreeMap<String,String> params,String app_key){
        // An empty map yields an empty string rather than a digest of the key alone.
        if(params.size()==0)
            return "";
        StringBuffer query=new StringBuffer("");
        // TreeMap iterates keys in ascending order, so the joined string, and thus the signature,
        // does not depend on insertion order.
        Set<String> keys=params.keySet();
        for(String key : keys){
            query.append("&"+key+"="+params.get(key));
        }
        // Drops the & added before the first pair, so {a=1,b=2} with key K is hashed as
        // a=1&b=2&key=K.
        query.deleteCharAt(0);
        return md5Hex(query.toString()+"&key="+app_key).toUpperCase();
    }

}
