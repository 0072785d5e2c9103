/*
 * Resolves the implementation class name configured for an object type, caching results in a
 * shared synchronized map, and groups input JSON objects by type. A cache miss validates the
 * normalized type name, loads SearchBehavior_<name>.properties from the classpath, and stores the
 * value of SearchPreviewDelegationImpl_ClassName.
 */
package com.lanvebex.search_navigate.preview.util;

import com.lanvebex.search_navigate.preview.exception.InvalidInputException;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;

public class SearchPreviewDelegationUtils {

	/**
	 * Keyed by the raw type name, so "Part Family" and "Part_Family" are cached separately even
	 * though both load the same properties file.
	 */
	private static final Map<String, String> typeImplementationMap = Collections.synchronizedMap(new HashMap<>());
	private static final Logger logger = Logger
			.getLogger(SearchPreviewDelegationUtils.class.getName());
	private static final String IMPL_CLASS_NAME_KEY = "SearchPreviewDelegationImpl_ClassName";

	public static String getImplClassNameForGivenType(String typeName)
			throws Exception {
		logger.entering(SearchPreviewDelegationUtils.class.getName(),
				"getImplClassNameForGivenType");
		String implClassName = typeImplementationMap.get(typeName);
		if (null == implClassName) {
			try {
				// Reject type names that could escape the resource lookup
				Pattern pattern = Pattern
						.compile("\\.\\.|\\\\|/|\b|\t|\n|\f|\r");
				// The check runs on the normalized name, so a slash, backslash, backspace, tab,
				// newline, form feed or carriage return fails the call before any resource is
				// opened.
				Matcher matcher = pattern
						.matcher(SearchPreviewDelegationUtils
								.treatTypeName(typeName));
				if (matcher.find()) {
					throw new Exception(
							String.format(
									"Type name [ %s ] is not valid !! It may contains restricted character.",
									typeName));

				}

			} catch (Exception e) {
				logger.severe(e.getMessage());
				logger.throwing(
						SearchPreviewDelegationUtils.class.getName(),
						"getImplClassNameForGivenType", e);
				throw e;
			}
			Properties properties = new Properties();
			// For example, "Part Family" loads SearchBehavior_Part_Family.properties. A missing
			// resource gives a null stream, so Properties.load throws NullPointerException and
			// nothing is cached.
			try (InputStream in = SearchPreviewDelegationUtils.class
					.getClassLoader().getResourceAsStream(
							String.format("SearchBehavior_%s.properties",
									SearchPreviewDelegationUtils
											.treatTypeName(typeName)))) {
				properties.load(in);
			}
			implClassName = properties.getProperty(IMPL_CLASS_NAME_KEY);
			// If the file lacks the key, null is stored here, and the next call misses the cache
			// and reads the file again.
			typeImplementationMap.put(typeName, implClassName);
		}
		logger.exiting(SearchPreviewDelegationUtils.class.getName(),
				"getImplClassNameForGivenType");
		return implClassName;
	}

	public static Map<String, List<String>> mapTypeObject(
			Context context, JsonArray inputArray) {
		Map<String, List<String>> mapTypeToId = new HashMap<>();
		// For example, [{id:a,type:T},{id:b,type:U},{id:c,type:T}] gives {T:[a,c], U:[b]}, with
		// ids kept in input order; an entry lacking either key aborts the whole call with
		// InvalidInputException.
		for (int i = 0; i < inputArray.size(); i++) {
			JsonObject data = inputArray.getJsonObject(i);
			if (!data.containsKey("id") || !data.containsKey("type")) {
				throw new InvalidInputException(
						"object id or object type not found in one of input");
			}
			String type = data.getString("type");
			if (mapTypeToId.containsKey(type)) {
				mapTypeToId.get(type).add(data.getString("id"));
			} else {
				List<String> ids = new ArrayList<>();
				ids.add(data.getString("id"));
				mapTypeToId.put(type, ids);
			}
		}
		return mapTypeToId;
	}

	/**
	 * For example, "my-type.v2" becomes "my_type_v2".
	 */
	private static String treatTypeName(String typeName) {
		return typeName.replace(" ", "_").replace(".", "_").replace("-", "_");
	}

}
