/*
 * Serves one GET endpoint that returns the predefined query definitions as a single JSON object.
 * The handler authenticates, picks a locale from the lang parameter or from the request, and turns
 * that locale's resource bundle into the nls object. It then loads the definitions file into
 * pqlist and adds the custom definition and custom NLS pages from the database when they can be
 * read and parsed.
 */
package com.lanvebex.search_navigate.rest;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.search_navigate.json.SnnJson;
import com.lanvebex.search_navigate.services.util.SearchNavigateServiceUtil;

import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import matrix.util.MatrixException;

@Path("/pq_services")
public class PredefinedQueryReST_Services extends RestService {
	private final static String PQ_NLS_BASE = "PQsDefinitions";
	private final static String PQ_DEFINITION_JSON = "PQsDefinitions.json";
	private final static String PQ_CUSTOM_PAGE = "PQsDefinitions_Custom";
	private final static String PQ_NLS_CUSTOM_PAGE = "PQsDefinitionNLS_Custom";
	private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate");

	@GET
	@Path("/pqs")
	@Produces({"application/json", "application/ds-json", "application/xml"})
	public Response getPQJson(@Context HttpServletRequest httpRequest, @QueryParam("lang") String lang) {
        matrix.db.Context _context = null;
        // Only an IOException from authentication is caught here, giving a 500 before any JSON is
        // built.
        try {
			_context = this.authenticate(httpRequest);
		} catch (IOException e1) {
			return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
		}

        JsonObjectBuilder jobj = SnnJson.createObjectBuilder();

        // Any failure in this block, such as a missing bundle or an unreadable definitions file,
        // becomes a 500 whose body carries the exception message.
        try {
        	Locale locale = null;
        	// An explicit lang such as "fr" or "fr-CA" wins; without it, the request's preferred
        	// locale is used.
        	if ( lang != null ) {
        		locale = getLocaleFromLanguage(lang);
        	}
        	if ( locale == null ) {
        		locale = httpRequest.getLocale();
        	}
            
        	JsonObject jnls = getPropertiesAsJson(ResourceBundle.getBundle(PQ_NLS_BASE, locale));
            JsonObject queryDefinitions = getResourceAsJson(httpRequest, PQ_DEFINITION_JSON);

            // Try to get custom PQs page content
            try {
				String customPQDef = SearchNavigateServiceUtil.getPageContent(_context, PQ_CUSTOM_PAGE);
				try {
					jobj.add("custom", SnnJson.parse(customPQDef));
				} catch (Exception e) {
					_log.fine("Error in parsing custom PQ page");
				}
			} catch (Exception e1) {
				_log.fine("Could not read Custom PQ page object");
			}
            
            // Try to get custom PQ nls page content
            try {
            	String customPQNlsDef = SearchNavigateServiceUtil.getPageContent(_context, PQ_NLS_CUSTOM_PAGE);
            	try {
            		jobj.add("customnls", SnnJson.parse(customPQNlsDef));            		
            	}catch (Exception e) {
            		_log.fine("Error in parsing custom PQ NLS page");				
            	}
			} catch (Exception e) {
				_log.fine("Could not read Custom PQ NLS page object");				
			}

            jobj.add("pqlist", queryDefinitions);
            jobj.add("nls", jnls);
        } catch (Exception e1) {
            return Response.status(500).entity("{error:" + e1.getMessage() + "}")
                    .build();
        }

        return Response.status(200).entity(jobj.build().toString()).build();

	}

    /**
     * Copies every key the bundle reports, including keys inherited from parent bundles, as string
     * values.
     */
    private JsonObject getPropertiesAsJson(ResourceBundle rb) throws MatrixException {

        JsonObjectBuilder jobj = SnnJson.createObjectBuilder();

        Enumeration<String> keys = rb.getKeys();
        while (keys.hasMoreElements()) {
        	String key = keys.nextElement();
            jobj.add(key, rb.getString(key));
        }

        return jobj.build();

    }
    
    /**
     * Looks first under /WEB-INF/classes of the web application, then falls back to the class
     * loader with the bare resource name.
     */
    private JsonObject getResourceAsJson(HttpServletRequest httpRequest, String resourceName) throws IOException, MatrixException {
        InputStream in = null;
        ServletContext ctx = httpRequest.getServletContext();
        in = ctx.getResourceAsStream("/WEB-INF/classes/"+resourceName);
        if ( null == in ) {
        	in = this.getClass().getClassLoader().getResourceAsStream(resourceName);           
        }
        return SnnJson.JsonFromStream(in);
    }
    
    /**
     * Splits on hyphens: "en-US" gives Locale("en","US") and "en" gives Locale("en"). Three parts,
     * such as "zh-Hant-TW", match neither case and keep only the language "zh".
     */
    private Locale getLocaleFromLanguage(String language) {
    	Locale aLocale = null;
    	
    	String[] lang = language.split("-");
    	String displang = lang[0];
    	String dispcountry = null;
    	if ( lang.length == 2 ) {
    		dispcountry = lang[1];
    	}
    	if ( dispcountry != null ) {
    		aLocale = new Locale(displang, dispcountry);
    	} else {
    		aLocale = new Locale(displang);    		
    	}
    	
    	return aLocale;
    	
    }

}
