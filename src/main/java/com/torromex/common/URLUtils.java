/*
 * Splits a URL's query string into a map from each parameter name to all of its values, kept in
 * the order they appear; for example, "a=1&a=2&b=&c" gives a → [1, 2], b → [null], c → [null].
 */
package com.torromex.common;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class URLUtils {

	public static Map<String, List<String>> splitQuery(URL url) throws UnsupportedEncodingException {
		if (url == null
				|| url.getQuery() == null
				|| url.getQuery().isEmpty()) {
			// The empty map returned here is immutable, unlike the map built below.
			return Collections.emptyMap();
		}

		final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
		final String[] pairs = url.getQuery().split("&");
		for (String pair : pairs) {
			final int idx = pair.indexOf("=");
			// A pair with no "=", or with "=" as its first character, keeps its whole text as the
			// key, undecoded.
			final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
			if (!query_pairs.containsKey(key)) {
				query_pairs.put(key, new LinkedList<String>());
			}
			final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
			query_pairs.get(key).add(value);
		}
		return query_pairs;
	}

}
