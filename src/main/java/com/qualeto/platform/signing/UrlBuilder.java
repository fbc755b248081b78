/*
 * Appends a map's entries to a URL as key=value& pairs, adding ? only when the URL has none;
 * values go in as given and a trailing & always remains, so base plus {a=1} gives base?a=1&.
 */
package com.qualeto.platform.signing;

import java.util.Map;

public final class UrlBuilder {
   public static String buildUrl(String url, Map<String,String> map){
        StringBuilder builder=new StringBuilder();
        for(Map.Entry<String,String> entry:map.entrySet()){
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        String prefix=url.contains("?")?url:url+"?";
        return prefix+builder.toString();
    }
}
