/*
 * Maps an object type to the name of its double-click delegation class. The name is read from a
 * per-type properties resource on the classpath and cached in a static map. The type name is
 * checked and rewritten before it becomes part of the resource name. isValidStrign is the
 * non-empty check used by DoubleClickAction.
 */
package com.lanvebex.search_navigate.delegation.utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DoubleClickActionUtils {
	
	/**
	 * A type whose properties lack the class key is stored with a null value, so its resource is
	 * read again on the next call.
	 */
	private static final  Map<String, String> typeImplementationMap =  new HashMap<String, String>();
	private static final Logger logger =   Logger.getLogger(DoubleClickActionUtils.class.getName());
	private static final String IMPL_CLASS_NAME_KEY = "SearchDoubleClickActionDelegationImpl_ClassName";
	
	/**
	 * This method gets the actual implementation classes for the delegation of the double click actions
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public static String getImplClassNameForGivenType(String type) throws Exception{
		logger.entering(DoubleClickActionUtils.class.getName(), "getImplClassNameForGivenType");
		String className = typeImplementationMap.get(type);
		 if (null == className) 
		{
			try {
	             // Rejects names that, after rewriting, still contain a backslash, a slash, a
	             // double dot, or a backspace, tab, newline, form feed or carriage return; this
	             // exception is logged and rethrown to the caller.
	             Pattern pattern = Pattern.compile("\\.\\.|\\\\|/|\b|\t|\n|\f|\r"); // NOSONAR
	             Matcher matcher = pattern.matcher(treatTypeName(type));
	             // Check if pattern matches an item with '..' or '\' or '/'
	             if (matcher.find()) { // NOSONAR
	            	 throw new Exception(String.format("Type name [ %s ] is not valid !! It may contains restricted character." , type));
	             }
	         } catch (Exception exception) {
	        	 logger.severe(exception.getMessage());
	        	 logger.throwing(DoubleClickActionUtils.class.getName(), "getImplClassNameForGivenType", exception);
	        	 throw exception; 
	         }
			 
			//Get the property file for given Type
			 Properties properties =  new  Properties();
			 // For type Part Family the rewritten name is Part_Family, so the resource read is
			 // SearchActionsDelegation_Part_Family.properties; if that resource is absent, an
			 // exception is thrown.
			 try (InputStream in = DoubleClickActionUtils.class.getClassLoader().getResourceAsStream(  String.format("SearchActionsDelegation_%s.properties", treatTypeName(type) ))) {
				 if (null == in) {
					 throw new Exception(String.format("No delegation properties file for type [ %s ]", type));
				 }
				 properties.load(in);
			 }
			 //get implementation Class name from the given property file
			 className = properties.getProperty(IMPL_CLASS_NAME_KEY);
			 typeImplementationMap.put(type, className);
		}
		logger.exiting(DoubleClickActionUtils.class.getName(), "getImplClassNameForGivenType");
		return className;
	}

	public static boolean isValidStrign(String str) {
		return Objects.nonNull(str)  && str.length() > 0;
	}

	private static String treatTypeName(String type) {
	    // Spaces, dots and hyphens all become underscores, so My-Type.v2 becomes My_Type_v2.
	    return type.replace(" ", "_").replace(".", "_").replace("-","_");
	}
}
