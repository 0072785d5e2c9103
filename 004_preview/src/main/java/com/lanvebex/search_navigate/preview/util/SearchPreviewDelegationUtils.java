/*
 * Looks up the class name configured for a type's search preview, and groups incoming object ids
 * by type. getImplClassNameForGivenType first normalizes the type name and rejects names with path
 * or control characters. It then reads SearchBehavior_<name>.properties from the classpath and
 * caches the configured class name in a shared synchronized map. mapTypeObject builds a map from
 * type to ids out of a JSON array.
 */
package com.lanvebex.search_navigate.preview.util;

import com.lanvebex.search_navigate.preview.exception.InvalidInputException;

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

import javax.json.JsonArray;
import javax.json.JsonObject;

import matrix.db.Context;

public class SearchPreviewDelegationUtils {
	
	/**
	 * Shared cache keyed by the raw, untreated type name, filled lazily by
	 * getImplClassNameForGivenType for the life of the class.
	 */
	private static final Map<String, String> typeImplementationMap = Collections.synchronizedMap(new HashMap<>());

	private static final Logger logger = Logger.getLogger(SearchPreviewDelegationUtils.class.getName());

	private static final String IMPL_CLASS_NAME_KEY = "SearchPreviewDelegationImpl_ClassName";

	/**
	 * Fetches the Implementation Class for a given type from properties file & 
	 * caches it to typeImplementationMap
	 *
	 * @param typeName
	 * @return Full implementation class name with package name
	 * @throws Exception
	 */
	public static String getImplClassNameForGivenType(String typeName) throws Exception {
		logger.entering(SearchPreviewDelegationUtils.class.getName(), "getImplClassNameForGivenType");
		String implName = typeImplementationMap.get(typeName);
		if (null == implName) {
			try {
				// The check runs on the treated name, so the resource name built from it below
				// holds no slash, backslash or control character; e.g. "Part/Doc" stays "Part/Doc"
				// after treatment and is rejected.
				Pattern invalidCharactersRegexPattern = Pattern.compile("\\.\\.|\\\\|/|\b|\t|\n|\f|\r");
				Matcher invalidCharactersMatcher = invalidCharactersRegexPattern.matcher(treatTypeName(typeName));

				if (invalidCharactersMatcher.find()) {
					throw new Exception(String.format("Type name [ %s ] is not valid !! It may contains restricted character.", typeName));
				}
			} catch(Exception e){
				logger.severe(e.getMessage());
				logger.throwing(SearchPreviewDelegationUtils.class.getName(), "getImplClassNameForGivenType",e);
				throw e;
			}

			Properties prop = new Properties();

			try (InputStream in = SearchPreviewDelegationUtils.class.getClassLoader()
					.getResourceAsStream(String.format("SearchBehavior_%s.properties", treatTypeName(typeName)))) {
				prop.load(in);
			}

			// A missing key yields null, which is stored, but a null entry reads as absent at the
			// earlier get, so such a type is looked up again on every call.
			implName = prop.getProperty(IMPL_CLASS_NAME_KEY);
			typeImplementationMap.put(typeName, implName);
		}
		logger.exiting(SearchPreviewDelegationUtils.class.getName(), "getImplClassNameForGivenType");
		return implName;
	}

	/**
	 * Groups ids based on their type
	 * @param context
	 * @param objectInfos
	 */
	public static Map<String, List<String>> mapTypeObject(Context context, JsonArray objectInfos) {
		Map<String, List<String>> typeMap = new HashMap<>();

		for (int i = 0; i < objectInfos.size(); i++) {
			JsonObject currentObjectInfo = objectInfos.getJsonObject(i);

			// Any entry lacking id or type aborts the whole grouping, so no partial map is
			// returned.
			if (!(currentObjectInfo.containsKey("id") && currentObjectInfo.containsKey("type"))) {
				throw new InvalidInputException("object id or object type not found in one of input");
			}
			String type = currentObjectInfo.getString("type");

			// Ids keep their input order within each type, and duplicate ids are kept.
			if (typeMap.containsKey(type)) {
				List<String> currentObjects = typeMap.get(type);
				currentObjects.add(currentObjectInfo.getString("id"));
			} else {
				List<String> objectIds = new ArrayList<>();
				objectIds.add(currentObjectInfo.getString("id"));
				typeMap.put(type, objectIds);
			}

		}

		return typeMap;
	}

	/**
	 * Maps spaces, dots and hyphens to underscores to form the properties file suffix.
	 */
	private static String treatTypeName(String typeName) {
		return typeName.replace(" ", "_").replace(".", "_").replace("-", "_");
	}
}
