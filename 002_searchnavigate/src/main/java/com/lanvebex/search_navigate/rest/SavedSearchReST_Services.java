/*
 * Exposes saved-search operations over REST: listing, reading, creating, updating, deleting,
 * changing maturity, sharing and unsharing. Each handler first authenticates the request, then
 * reads its query parameters or JSON body, checks the required fields, and hands the work to a
 * fresh SNSavedSearchServices instance. Input problems map to 400 and authentication or
 * body-reading problems map to 500. The status for a service failure depends on the handler.
 * Handlers that create or change a search read it back by id, so the response carries the stored
 * record.
 */
package com.lanvebex.search_navigate.rest;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.search_navigate.json.SnnJson;
import com.lanvebex.search_navigate.savedsearch.SNSavedSearchException;
import com.lanvebex.search_navigate.savedsearch.SNSavedSearchServices;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.logging.Logger;

@Path("/search_services")
public class SavedSearchReST_Services extends RestService {

	/**
	 * Uses the same logger name as the predefined query service, so one logger configuration
	 * governs both.
	 */
	private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate");

	@GET
	@Path("/savedSearches")
	@Produces({"application/json", "application/ds-json", "application/xml"})
	public Response getSavedSearches(@Context HttpServletRequest httpRequest, 
												@QueryParam("page") String page, @QueryParam("pageSize") String pageSize) {
		_log.entering(this.getClass().getName(), "getSavedSearches");
		
		_log.fine("Page in string ["+page+"]");
		_log.fine("PageSize in string ["+pageSize+"]");
		
        matrix.db.Context _context = null;
        // Only an IOException from authenticate becomes a 500 here; other exceptions leave the
        // method.
        try {
			_context = this.authenticate(httpRequest);
		} catch (IOException e1) {
			_log.throwing(this.getClass().getName(), "getSavedSearches", e1);
			return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
		}
        
        // The defaults are page 1 and page size 0; a missing pageSize and the value "all" in any
        // letter case both leave 0. For example, page=3&pageSize=ALL gives pageNb 3 and pageSizeNb
        // 0.
        int pageNb = 1;
        int pageSizeNb = 0;
        
        try {
        	if ( page != null ) {
        		pageNb = Integer.parseInt(page);
        	}
        	if ( pageSize != null && !pageSize.equalsIgnoreCase("all") ) {
        		pageSizeNb = Integer.parseInt(pageSize);
        	}
        } catch (NumberFormatException e) {
        	// A non-numeric value, such as pageSize=ten, ends the request with 400 before any
        	// service call.
        	_log.throwing(this.getClass().getName(), "getSavedSearches", e);
        	return Response.status(400).entity("{InvalidRequest:\"page and pageSize must be numbers\"}").build();
        }

        _log.fine("Page in integer ["+pageNb+"]");
		_log.fine("PageSize in integer ["+pageSizeNb+"]");
        try {
        	// A new service object is created per request, and the handlers share no state between
        	// calls apart from the logger.
        	SNSavedSearchServices ssServices = new SNSavedSearchServices();
            // The parsed numbers go to the service without range checks, so zero or negative pages
            // are left to it.
            JsonObject resp = ssServices.getSavedSearches(_context, pageNb, pageSizeNb);
            _log.exiting(this.getClass().getName(), "getSavedSearches");
            return Response.status(200).entity(resp.toString()).build();
        } catch (Exception e) {
        	_log.throwing(this.getClass().getName(), "getSavedSearches", e);
            // Any service failure becomes a 500, with the exception message embedded unquoted in
            // the body.
            return Response.status(500).entity("{Error:" + e.getMessage() + "}").build();
        }
	}

	/**
	 * Returns one saved search selected by the id query parameter; any exception from the service
	 * gives a 500.
	 */
	@GET
	@Path("/savedSearch")
	@Produces({"application/json", "application/ds-json", "application/xml"})
	public Response getSavedSearch(@Context HttpServletRequest httpRequest, @QueryParam("id") String id) {
		_log.entering(this.getClass().getName(), "getSavedSearch");
		
		matrix.db.Context _context = null;
		try {
			_context = this.authenticate(httpRequest);
		} catch (IOException e1) {
			_log.throwing(this.getClass().getName(), "getSavedSearch", e1);
			return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
		}

		try {
			SNSavedSearchServices ssServices = new SNSavedSearchServices();
			// id is passed as received, including null when the query parameter is absent.
			JsonObject resp = ssServices.getSavedSearch(_context, id);
			_log.exiting(this.getClass().getName(), "getSavedSearch");
			return Response.status(200).entity(resp.toString()).build();
		} catch (Exception e) {
			_log.throwing(this.getClass().getName(), "getSavedSearch", e);
			return Response.status(500).entity("{Error:" + e.getMessage() + "}").build();
		}
	}
	
	/**
	 * Requires name and searchSpec, while taggerSpec and searchOptions default to "{}". Each spec
	 * is accepted either as a JSON object, stored as its serialized text, or as a string.
	 */
	@POST
	@Path("/saveSearch")
	@Produces({"application/json", "application/ds-json", "application/xml"})
	public Response saveSearch(@Context HttpServletRequest httpRequest) throws SNSavedSearchException {
		_log.entering(this.getClass().getName(), "saveSearch");
		
		matrix.db.Context _context = null;
		try {
			_context = this.authenticate(httpRequest);
		} catch (IOException e1) {
			_log.throwing(this.getClass().getName(), "saveSearch", e1);
			return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
		}

    	String name = null;
    	String search = null;
        String filter = null;
        String searchOptions = null;

		try {
			// A body that is not valid JSON lands in the generic catch below and yields a 500.
			JsonObject inputJson = SnnJson.JsonFromStream(httpRequest.getInputStream());			

			_log.fine("Input: "+inputJson);
			
            // The name is not checked for emptiness, so an empty string passes through to the
            // service.
            if ( inputJson.containsKey("name") ) {
            	name = inputJson.getString("name");
            } else {
            	throw new SNSavedSearchException("Missing required parameter name");
            }
            if ( inputJson.containsKey("searchSpec") ) {
            	// getJsonObject throws ClassCastException when the value is not an object, which
            	// sends string values to getString; a number or boolean fails both and gives a
            	// 500.
            	try {
                    search = inputJson.getJsonObject("searchSpec").toString();            		
            	} catch (Exception e) {
                	search = inputJson.getString("searchSpec");
            	}
            } else {
            	throw new SNSavedSearchException("Missing required parameter searchSpec");            	
            }
            if ( inputJson.containsKey("taggerSpec") ) {
            	try {
                    filter = inputJson.getJsonObject("taggerSpec").toString();            		
            	} catch (Exception e){
                	filter = inputJson.getString("taggerSpec");            		
            	}
            } else {
            	_log.fine("taggerSpec not in the input spec. Replace it by empty tags");
            	filter = "{}";
            }
            if ( inputJson.containsKey("searchOptions") ) {
            	try {
            		searchOptions = inputJson.getJsonObject("searchOptions").toString();
            	} catch (Exception e) {
            		searchOptions = inputJson.getString("searchOptions");
            	}
            } else {
            	_log.fine("searchOptions not in the input spec. Replace it by empty tags");
            	searchOptions = "{}";
            }
            
			
			
		} catch (SNSavedSearchException e) {
			// The missing-field checks throw SNSavedSearchException, so they reach this 400 branch
			// with their message.
			_log.throwing(this.getClass().getName(), "saveSearch", e);
			return Response.status(400).entity("{InvalidRequest:\"" + e.getMessage() + "\"}").build();
		} catch (Exception e) {
			// getString on a non-string name raises ClassCastException, which lands here as a 500
			// rather than a 400.
			e.printStackTrace();
			_log.throwing(this.getClass().getName(), "saveSearch", e);
			return Response.status(500).entity("{error:\"Can not read request\"}").build();
		}
		
		try {
			SNSavedSearchServices ssServices = new SNSavedSearchServices();
			String newSSID = ssServices.saveSearch(_context, name, search, filter, searchOptions);
			
			// The record is read back by the id that saveSearch returned, so the 200 body is the
			// stored search, not the echoed input.
			JsonObject resp = ssServices.getSavedSearch(_context, newSSID);
			_log.exiting(this.getClass().getName(), "saveSearch");
			return Response.status(200).entity(resp.toString()).build();
		} catch (SNSavedSearchException e) {
			_log.throwing(this.getClass().getName(), "saveSearch", e);
			// A service-level SNSavedSearchException is rethrown instead of becoming a response,
			// which leaves its status to whatever handles exceptions for this resource.
			throw e;
		} catch (Exception e) {
			_log.throwing(this.getClass().getName(), "saveSearch", e);
			return Response.status(500).entity("{Error:" + e.getMessage() + "}").build();
		}
	}
    
	/**
	 * Updates by id when the body has one, otherwise by name; name is required in both cases.
	 * Absent specs stay null and are passed to the service as null.
	 */
	@POST
	@Path("/updateSearch")
	@Produces({"application/json", "application/ds-json", "application/xml"})
	public Response updateSearch(@Context HttpServletRequest httpRequest) throws SNSavedSearchException {
		_log.entering(this.getClass().getName(), "updateSearch");
		
		matrix.db.Context _context = null;
		try {
			_context = this.authenticate(httpRequest);
		} catch (IOException e1) {
			_log.throwing(this.getClass().getName(), "updateSearch", e1);
			return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
		}

    	String name = null;
    	String search = null;
        String filter = null;
        String searchOptions = null;
        String id = null;

		try {
			JsonObject inputJson = SnnJson.JsonFromStream(httpRequest.getInputStream());

			_log.fine("Input: "+inputJson);
			
            if ( inputJson.containsKey("id") ) {
            	id = inputJson.getString("id");
            }
            if ( inputJson.containsKey("name") ) {
            	name = inputJson.getString("name");
            } else {
            	throw new SNSavedSearchException("Missing required parameter name");
            }
            // Unlike saveSearch, searchSpec is optional on update; the same object-or-string
            // handling applies when it is present.
            if ( inputJson.containsKey("searchSpec") ) {
            	try{
                    search = inputJson.getJsonObject("searchSpec").toString();
            	}catch(Exception e){
                	search = inputJson.getString("searchSpec");
            	}
            } 
            if ( inputJson.containsKey("taggerSpec") ) {
            	try{
                    filter = inputJson.getJsonObject("taggerSpec").toString();
            	}catch(Exception e){
                	filter = inputJson.getString("taggerSpec");
            	}
            } 
            if ( inputJson.containsKey("searchOptions") ) {
            	try{
                	searchOptions = inputJson.getJsonObject("searchOptions").toString();
            	} catch(Exception e) {
            		searchOptions = inputJson.getString("searchOptions");
            	}
            } 
			
		} catch (SNSavedSearchException e) {
			_log.throwing(this.getClass().getName(), "updateSearch", e);
			return Response.status(400).entity("{InvalidRequest:\"" + e.getMessage() + "\"}").build();
		} catch (Exception e) {
			e.printStackTrace();
			_log.throwing(this.getClass().getName(), "updateSearch", e);
			return Response.status(500).entity("{error:\"Can not read request\"}").build();
		}
		
		try {
			SNSavedSearchServices ssServices = new SNSavedSearchServices();
            String newSSID = null;
            // With an id, the service returns nothing and the given id is reused. Without one,
            // updateSearchByName returns the id of the search it changed, and that id is then read
            // back.
            if ( id != null ) {
            	ssServices.updateSearch(_context, id, name, search, filter, searchOptions);
            	newSSID = id;
            } else {
            	newSSID = ssServices.updateSearchByName(_context, name, search, filter, searchOptions);
            }
			
			JsonObject resp = ssServices.getSavedSearch(_context, newSSID);
			_log.exiting(this.getClass().getName(), "updateSearch");
			return Response.status(200).entity(resp.toString()).build();
		} catch (SNSavedSearchException e) {
			_log.throwing(this.getClass().getName(), "updateSearch", e);
			throw e;
		} catch (Exception e) {
			_log.throwing(this.getClass().getName(), "updateSearch", e);
			return Response.status(500).entity("{Error:" + e.getMessage() + "}").build();
		}
	}
	
	/**
	 * Deletes by id, or by name when no id is present; if both are given, the id wins and the name
	 * is ignored.
	 */
	@POST
	@Path("/deleteSearch")
	@Produces({"application/json", "application/ds-json", "application/xml"})
	public Response deleteSearch(@Context HttpServletRequest httpRequest) {
		_log.entering(this.getClass().getName(), "deleteSearch");
		
		matrix.db.Context _context = null;
		try {
			_context = this.authenticate(httpRequest);
		} catch (IOException e1) {
			_log.throwing(this.getClass().getName(), "deleteSearch", e1);
			return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
		}

    	String id = null;
        String name = null;

		try {
			JsonObject inputJson = SnnJson.JsonFromStream(httpRequest.getInputStream());
			
			
			_log.fine("Input: "+inputJson);
			
            // containsKey is true even for an explicit JSON null, and in that case getString
            // throws and the request fails with a 500.
            if ( inputJson.containsKey("id") ) {
            	id = inputJson.getString("id");
            } else if ( inputJson.containsKey("name") ) {
            	name = inputJson.getString("name");
            } else {
            	return Response.status(400).entity("{InvalidRequest:\"Missing required parameter id\"}").build();
            }
			
		} catch (Exception e) {
			_log.throwing(this.getClass().getName(), "deleteSearch", e);
			return Response.status(500).entity("{error:\"Can not read request\"}").build();
		}
		
        SNSavedSearchServices ssServices = new SNSavedSearchServices();
	try {
		// Reaching this point means id or name was set, because getString either returns a value
		// or throws, so exactly one delete runs.
		if ( id != null ) {
        	ssServices.deleteSearch(_context, id);
		} else if ( name != null ) {
			ssServices.deleteSearchByName(_context, name);
		}
        
        // The body is a fixed literal; nothing from the service is reported.
        String resp = "{status:\"OK\"}";
        _log.exiting(this.getClass().getName(), "deleteSearch");
        
        return Response.status(200).entity(resp).build();
	} catch (Exception e) {
		e.printStackTrace();
		_log.throwing(this.getClass().getName(), "deleteSearch", e);
		// Service failures here give a 400, unlike the 500 used by the read, save and update
		// handlers.
		return Response.status(400).entity("{Error:" + e.getMessage() + "}").build();
	}
	}
	
	/**
	 * Moves a saved search to targetState, selected by id or by name as in deleteSearch. The
	 * id-or-name check runs first, so a body missing both an identifier and targetState gets the
	 * id message.
	 */
	@POST
	@Path("/savedSearch/lifecycle/changematurity")
	@Produces({"application/json", "application/ds-json", "application/xml"})
	public Response changeMaturity(@Context HttpServletRequest httpRequest) {
		_log.entering(this.getClass().getName(), "changeMaturity");
		
		matrix.db.Context _context = null;
		try {
			_context = this.authenticate(httpRequest);
		} catch (IOException e1) {
			_log.throwing(this.getClass().getName(), "changeMaturity", e1);
			return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
		}

    	String id = null;
        String name = null;
        String targetState = null;

		try {
			JsonObject inputJson = SnnJson.JsonFromStream(httpRequest.getInputStream());

			
			
			_log.fine("Input: "+inputJson);
			
            if ( inputJson.containsKey("id") ) {
            	id = inputJson.getString("id");
            } else if ( inputJson.containsKey("name") ) {
            	name = inputJson.getString("name");
            } else {
            	return Response.status(400).entity("{InvalidRequest:\"Missing required parameter id\"}").build();
            }
            if ( inputJson.containsKey("targetState") ) {
            	// targetState is passed as given; whether it names a valid state is left to the
            	// service.
            	targetState = inputJson.getString("targetState");
            } else {
            	return Response.status(400).entity("{InvalidRequest:\"Missing required parameter targetState\"}").build();
            }
			
		} catch (Exception e) {
			e.printStackTrace();
			_log.throwing(this.getClass().getName(), "changeMaturity", e);
			return Response.status(500).entity("{error:\"Can not read request\"}").build();
		}
		
        SNSavedSearchServices ssServices = new SNSavedSearchServices();
        try {
    		// When id is null, the earlier check guarantees name was set, so changeMaturityByName
    		// never receives a null name.
    		if ( id != null ) {
    			ssServices.changeMaturity(_context, id, targetState);
    		} else {
    			ssServices.changeMaturityByName(_context, name, targetState);
    		}
            
            String resp = "{status:\"OK\"}";
            _log.exiting(this.getClass().getName(), "changeMaturity");
            
            return Response.status(200).entity(resp).build();
        }catch (Exception e){
        	_log.throwing(this.getClass().getName(), "changeMaturity", e);
            return Response.status(400).entity("{Error:" + e.getMessage() + "}").build();
        }
	}

	/**
	 * Shares a saved search chosen by id, or by name when id is absent, and answers with a fixed
	 * OK status.
	 */
	@POST
	@Path("/savedSearch/lifecycle/share")
	@Produces({"application/json", "application/ds-json", "application/xml"})
	public Response shareSavedSearch(@Context HttpServletRequest httpRequest) {
		_log.entering(this.getClass().getName(), "shareSavedSearch");
		
		matrix.db.Context _context = null;
		try {
			_context = this.authenticate(httpRequest);
		} catch (IOException e1) {
			_log.throwing(this.getClass().getName(), "shareSavedSearch", e1);
			return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
		}

    	String id = null;
        String name = null;

		try {
			JsonObject inputJson = SnnJson.JsonFromStream(httpRequest.getInputStream());

			
			_log.fine("Input: "+inputJson);
			
            if ( inputJson.containsKey("id") ) {
            	id = inputJson.getString("id");
            } else if ( inputJson.containsKey("name") ) {
            	name = inputJson.getString("name");
            } else {
            	return Response.status(400).entity("{InvalidRequest:\"Missing required parameter id\"}").build();
            }
			
		} catch (Exception e) {
			e.printStackTrace();
			_log.throwing(this.getClass().getName(), "shareSavedSearch", e);
			return Response.status(500).entity("{error:\"Can not read request\"}").build();
		}
		
        SNSavedSearchServices ssServices = new SNSavedSearchServices();
        try {
    		if ( id != null ) {
    			ssServices.shareSearch(_context, id);
    		} else {
    			ssServices.shareSearchByName(_context, name);
    		}
            
            String resp = "{status:\"OK\"}";
            _log.exiting(this.getClass().getName(), "shareSavedSearch");
            
            return Response.status(200).entity(resp).build();
        }catch (Exception e){
        	_log.throwing(this.getClass().getName(), "shareSavedSearch", e);
            // As in the other lifecycle handlers, any service exception maps to a 400 carrying its
            // message.
            return Response.status(400).entity("{Error:" + e.getMessage() + "}").build();
        }
	}

	/**
	 * Mirrors shareSavedSearch, calling the unshare operations with the same id-before-name
	 * selection and error mapping.
	 */
	@POST
	@Path("/savedSearch/lifecycle/unshare")
	@Produces({"application/json", "application/ds-json", "application/xml"})
	public Response unshareSavedSearch(@Context HttpServletRequest httpRequest) {
		_log.entering(this.getClass().getName(), "unshareSavedSearch");
		
		matrix.db.Context _context = null;
		try {
			_context = this.authenticate(httpRequest);
		} catch (IOException e1) {
			_log.throwing(this.getClass().getName(), "unshareSavedSearch", e1);
			return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
		}

    	String id = null;
        String name = null;

		try {
			JsonObject inputJson = SnnJson.JsonFromStream(httpRequest.getInputStream());

			_log.fine("Input: "+inputJson);
			
            if ( inputJson.containsKey("id") ) {
            	id = inputJson.getString("id");
            } else if ( inputJson.containsKey("name") ) {
            	name = inputJson.getString("name");
            } else {
            	return Response.status(400).entity("{InvalidRequest:\"Missing required parameter id\"}").build();
            }
			
		} catch (Exception e) {
			e.printStackTrace();
			_log.throwing(this.getClass().getName(), "unshareSavedSearch", e);
			return Response.status(500).entity("{error:\"Can not read request\"}").build();
		}
		
        SNSavedSearchServices ssServices = new SNSavedSearchServices();
        try {
    		if ( id != null ) {
    			ssServices.unshareSearch(_context, id);
    		} else {
    			ssServices.unshareSearchByName(_context, name);
    		}
            
            String resp = "{status:\"OK\"}";
            _log.exiting(this.getClass().getName(), "unshareSavedSearch");
            
            return Response.status(200).entity(resp).build();
        }catch (Exception e){
        	_log.throwing(this.getClass().getName(), "unshareSavedSearch", e);
            return Response.status(400).entity("{Error:" + e.getMessage() + "}").build();
        }
	}
}
