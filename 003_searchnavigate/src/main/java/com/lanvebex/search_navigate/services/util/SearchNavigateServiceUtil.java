/*
 * Reads and writes a search-settings page object through MQL, and also provides a classpath
 * properties loader and a helper that sets a default security context. On premise the shared page
 * is used directly. Otherwise a tenant page is used, and if reading or writing it fails, it is
 * created by copying the shared page and the operation is retried once. Writes require the role
 * named by the "role_VPLMAdmin" schema property. Every push of a context and every transaction
 * started on the Context passed in is closed on the same Context before returning.
 */
package com.lanvebex.search_navigate.services.util;

import com.lanvebex.search_navigate.exceptions.SearchSettingsException;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.util.MatrixException;

public class SearchNavigateServiceUtil {
	private static final Logger _log = Logger.getLogger("com.lanvebex.search_navigate.services.util");
    private static final String SN_SEARCHSETTINGS_PAGE_NAME = "SN_SearchSettings";
    private static final String SN_SEARCHSETTINGS_PAGE_NAME_TENANT = "SN_SearchSettings_Tn";
	
    /**
     * This only acts when the role is null or blank. It looks up the person's default security
     * context, adds the "ctx::" prefix if missing, and resets the role to it. Any failure is only
     * logged, so the context keeps its empty role.
     */
    public static void setPreferredContext(Context context) {
    	String role = context.getRole();
        _log.fine("Security Context recieved:"+role);
        
    	if (role==null || "".equals(role.trim())) {
        	try {
                String defaultContext = PersonUtil.getDefaultSecurityContext(context);
                
                if (!defaultContext.startsWith("ctx::"))
                {
                	defaultContext = "ctx::"+defaultContext;
                }
    			_log.fine("Resetting Security Context to:"+defaultContext);

                context.resetRole(defaultContext);
    		} catch (FrameworkException e) {
                _log.severe("Failed to retrieve default security context:"+ e.getMessage());
    		} catch (MatrixException e) {
                _log.severe("Failed to reset to default security context:"+ e.getMessage());
    		}
        }
    }
    
    public static String executeMQLCommand(Context context, String sCommand, String... arguments) throws FrameworkException 
    {
    	return MqlUtil.mqlCommand( context, sCommand, arguments);
    }
    
    public static String getPageContent(Context context, String pageName) throws FrameworkException {
        String resultStr = executeMQLCommand( context, "print page $1 select content", pageName);
    	
        // The print output has the form "... content = <text>". A split limit of 2 keeps
        // everything after the first separator, so text that itself contains "content = " stays
        // whole. If the separator is absent, the array has one element and reading index 1 throws.
        String[] results = resultStr.split("content = ", 2);
    	return results[1];
    	
    }
   
   
  	protected static boolean isOnPremise (Context context){
  		// Starts as true so that a MatrixException from the check sends callers down the
  		// on-premise path.
  		boolean onPremise=true;
    	try {
			onPremise = FrameworkUtil.isOnPremise(context);
		} catch (MatrixException e) {
			e.printStackTrace();
		}
    	
    	return onPremise;
    	
    }
   
    
    /**
     * Copies the shared page under the tenant name inside a pushed context and its own
     * transaction. Errors are logged and swallowed, so a caller only notices a failed copy when
     * its retry on the tenant page fails.
     */
    private static void createSettingsPage(Context context) throws FrameworkException {

        try 
        {
            ContextUtil.pushContext( context );
            ContextUtil.startTransaction( context, true );
            executeMQLCommand( context, "copy page $1 $2" , SN_SEARCHSETTINGS_PAGE_NAME, SN_SEARCHSETTINGS_PAGE_NAME_TENANT);

            ContextUtil.commitTransaction( context );
            _log.severe("Successfully created tenant settings page object");
        }
        catch ( Exception err ) 
        {
            ContextUtil.abortTransaction( context );
            _log.severe("Failed to create tenant settings page object: "+ err.getMessage());
        }
        finally 
        {
            // This runs on success and failure alike, so the push at the top is always undone.
            ContextUtil.popContext(context);
        }


    }
    
    public static String getSettingsPageContentOnPremise(Context context) throws FrameworkException {
    		
    	return getPageContent(context, SN_SEARCHSETTINGS_PAGE_NAME);
    	
    }
    
    
    public static String getSettingsPageContent(Context context) throws FrameworkException {
    	
    	String sRet = null;
      	// Off premise, a failed tenant read triggers one create-and-retry. An exception from the
      	// retry propagates to the caller.
      	if(isOnPremise(context)){
    	sRet = getSettingsPageContentOnPremise(context);
    	}else{
    	    try {
    	    	sRet = getPageContent(context, SN_SEARCHSETTINGS_PAGE_NAME_TENANT);
    	    	
    	    } catch (Exception err) {
            _log.severe("Failed to get tenant settings page object: "+ err.getMessage());

    	    		createSettingsPage(context);
    			sRet = getPageContent(context, SN_SEARCHSETTINGS_PAGE_NAME_TENANT);
    		}
    	
    	
    	}
    	
    	return sRet;
    	
    }
    
    
	public static Properties getPropertiesFile(String fileName) {
    	_log.fine("trying to load property file: "+fileName);

    	InputStream in = null;
    	// An empty Properties is returned, never null, when the name is rejected, the resource is
    	// missing, or loading fails.
    	Properties properties = new Properties();
        try {
        	// reject path traversal and control characters in the resource name
        	Pattern fileNamePattern = Pattern.compile("\\.\\.|\\\\|/|\b|\t|\n|\f|\r");
        	Matcher fileNameMatcher = fileNamePattern.matcher(fileName);
        	
            if (fileNameMatcher.find()){
        		throw new Exception(String.format("File name [ %s ] is not valid !! It may contains restricted character.",fileName));
            }
        	
        	in = SearchNavigateServiceUtil.class.getClassLoader().getResourceAsStream(fileName);
        	
            if (null != in) {
    	    	// Try-with-resources closes the stream once loading ends, whether or not load
    	    	// throws.
    	    	try (InputStream resource = in) {
    	    		properties.load(resource);
    	    	}
    	        _log.fine("Successfully loaded the property file: "+fileName);
            }else {
    	        _log.warning("Property file "+fileName+" not found in the RTV");
            }
        } catch (IOException ioe) {
	        _log.severe("Cannot load the property file ["+fileName+"]");
        	_log.throwing(SearchNavigateServiceUtil.class.getName(), "getPropertiesFile", ioe);
        } catch(Exception ex) {
	        _log.severe(ex.getMessage());
        	_log.throwing(SearchNavigateServiceUtil.class.getName(), "getPropertiesFile", ex);
        }        	
    	
    	return properties;
    }
    
    
    

    /**
     * Errors are logged and rethrown, so a failed write reaches the caller.
     */
    public static void setPageContent(Context context, String pageName, String content) throws FrameworkException {

        try 
        {
            ContextUtil.pushContext( context );
            // The commit happens only after the modify succeeds. Any exception aborts the
            // transaction and is rethrown as a FrameworkException carrying the same message.
            ContextUtil.startTransaction( context, true );
            executeMQLCommand( context, "modify page $1 content $2", pageName, content);

            ContextUtil.commitTransaction( context );
        }
        catch ( Exception err ) 
        {
            ContextUtil.abortTransaction( context );
            _log.severe("Failed to modify tenant settings page object: "+ err.getMessage());
            throw new FrameworkException(err.getMessage());
        }
        finally 
        {
            ContextUtil.popContext(context);
        }
    }
    
    
    public static void setSettingsPageContent(Context context, String sCCString) throws FrameworkException, SearchSettingsException {

    	// The user name is captured before the role check so that both the allowed and refused
    	// branches can log who attempted the update.
    	String currentUser = context.getUser();
    	String admin_role= PropertyUtil.getSchemaProperty(context,"role_VPLMAdmin");
    	// Only users holding the admin role reach the write. Others get a SearchSettingsException
    	// and nothing is modified.
    	if(PersonUtil.hasAssignment(context, admin_role)){
    		_log.severe("SCC update - BY "+currentUser+" WITH "+admin_role);

        	if(isOnPremise(context)){
        		setPageContent(context, SN_SEARCHSETTINGS_PAGE_NAME, sCCString);
        		
        	}else{
	    		try {
	        		setPageContent(context, SN_SEARCHSETTINGS_PAGE_NAME_TENANT, sCCString);	
	    		} catch (Exception err) {
		            _log.severe("Failed to set tenant settings page object: "+ err.getMessage());

		            // Creation may fail silently, in which case the second setPageContent throws
		            // and that FrameworkException reaches the caller.
		            createSettingsPage(context);
		    		
		    		setPageContent(context, SN_SEARCHSETTINGS_PAGE_NAME_TENANT, sCCString);	
	    		}
		    	
	    	}
    	
    	} else {

    		String message="SCC update - BY "+currentUser+" WITHOUT "+admin_role+" Role NOT allowed";
    		_log.severe(message);
    		throw new SearchSettingsException(message);
    	}

    	
    }
   
    
}
