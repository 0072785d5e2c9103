/*
 * Exposes a JAX-RS resource under "/birule_services" that lists and creates business rules through
 * SNBIRuleServices. Each endpoint first turns the servlet request into a database context with
 * authenticate, and an IOException there ends the call with 500 before any other work. getBIRules
 * passes the optional group straight to the service and returns its JSON as text. createBIRule
 * reads the whole body with convertStreamToString, checks it and flattens the predicates into one
 * string. It then creates the rule and reads it back by the returned id, so the response shows the
 * rule as stored.
 */
package com.lanvebex.search_navigate.rest;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.search_navigate.birule.SNBIRuleException;
import com.lanvebex.search_navigate.birule.SNBIRuleServices;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Logger;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import matrix.util.StringList;

@Path("/birule_services")
public class BIRuleReST_Services extends RestService
{
	/**
	 * Both endpoint classes in this package use this same logger name, so setting its level
	 * controls the fine-level request tracing for both.
	 */
	private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate");
	
	/**
	 * 
	 * Get the list of business rules
	 * GET : .../birule_services/birules
	 * 
	 * @param iGroup 	  : Optional, String - Name of the group for which business rules should be extracted
	 * @return
	 */
	@GET
	@Path("/birules")
	@Produces({"application/json", "application/ds-json", "application/xml"})
	public Response getBIRules(@Context HttpServletRequest iRequest,
							   @QueryParam("group") String iGroup)
	{
		_log.entering(this.getClass().getName(), "getBIRules");
		_log.fine("Group in string ["+iGroup+"]");
		matrix.db.Context ctx = null;
		try {
			ctx = authenticate(iRequest);
		} catch (IOException ex) {
			_log.throwing(this.getClass().getName(), "getBIRules", ex);
			return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
		}
		// Every failure from the service, SNBIRuleException included, becomes a 500 here;
		// createBIRule instead maps SNBIRuleException to 409.
		try {
			SNBIRuleServices svc = new SNBIRuleServices();
			
			// iGroup is null when the "group" query parameter is absent, and it is passed on
			// unchanged in that case.
			JSONObject res = svc.getBIRules(ctx, iGroup);
			_log.exiting(this.getClass().getName(), "getBIRules");
			return Response.status(200).entity(res.toString()).build();
		} catch (Exception ex) {
			_log.throwing(this.getClass().getName(), "getBIRules", ex);
			return Response.status(500).entity("{Error:" + ex.getMessage() + "}").build();
		}
	}
	
	/**
	 * 
	 * Create a business rule and return it
	 * POST : .../birule_services/create
	 * 
	 * Request body: JSON object with "name", "biexpression", optional "bipredicates" (array) and optional "bigroup"
	 * @return
	 */
	@POST
	@Path("/create")
	@Produces({"application/json", "application/ds-json", "application/xml"})
	public Response createBIRule(@Context HttpServletRequest iRequest)
	{
		_log.entering(this.getClass().getName(), "createBIRule");
		matrix.db.Context ctx = null;
		try {
			ctx = authenticate(iRequest);
		} catch (IOException ex) {
			_log.throwing(this.getClass().getName(), "createBIRule", ex);
			return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
		}
		// These locals are filled inside the parsing try so the service call below can use them;
		// biGroup stays null when "bigroup" is not sent.
		String biName=null, biGroup=null;
		String biExpression = null, biPredicates=null;
		try {
			String inputRequest = convertStreamToString(iRequest.getInputStream());
			_log.fine("Try to parse the string "+ inputRequest);
			// A body that is not JSON, including the empty string returned for a null stream,
			// throws something other than SNBIRuleException and so gives 500 "Can not read
			// request"; a missing required field gives 400.
			JSONObject j = new JSONObject(inputRequest);
			if (!j.contains("name"))
				throw new SNBIRuleException("Missing required parameter name");
			biName = j.getString("name");
			if (!j.contains("biexpression"))
				throw new SNBIRuleException("Missing required parameter searchSpec");
			biExpression = j.getString("biexpression");
			if(j.contains("bipredicates")){
				JSONArray predicatesArray = j.getJSONArray("bipredicates");
				StringList predicates = new StringList();
				for(int i=0; i<predicatesArray.length(); i++){
					predicates.add(predicatesArray.getString(i));
				}
				// The array is stored as one string joined with the service's separator, so
				// ["a","b"] becomes "a", the separator, then "b", and an empty array gives "".
				biPredicates = predicates.join(SNBIRuleServices.BI_RULE_PREDICATE_SEPARATOR);
			} else {
				_log.fine("taggerSpec not in the input spec. Replace it by empty tags");
				// An absent predicate list is sent as an empty string, not null, which is the same
				// value an empty array produces.
				biPredicates = "";
			}
			if (j.contains("bigroup"))
				biGroup = j.getString("bigroup");
		} catch (SNBIRuleException ex) {
			_log.throwing(this.getClass().getName(), "createBIRule", ex);
			return Response.status(400).entity("{InvalidRequest:\"" + ex.getMessage() + "\"}").build();
		} catch (Exception ex) {
			_log.throwing(this.getClass().getName(), "createBIRule", ex);
			return Response.status(500).entity("{error:\"Can not read request\"}").build();
		}
		try {
			SNBIRuleServices svc = new SNBIRuleServices();
			// The returned id feeds the getBIRule call below, so the two service calls must run in
			// this order; an SNBIRuleException from either becomes 409, and any other failure
			// becomes 500.
			String id = svc.createBIRule(ctx, biName, biExpression, biPredicates, biGroup );
			JSONObject res = svc.getBIRule(ctx, id);
			_log.exiting(this.getClass().getName(), "createBIRule");
			return Response.status(200).entity(res.toString()).build();
		} catch (SNBIRuleException ex) {
			_log.throwing(this.getClass().getName(), "createBIRule", ex);
			return Response.status(409).entity("{Error:" + ex.getMessage() + "}").build();
		} catch (Exception ex) {
			_log.throwing(this.getClass().getName(), "createBIRule", ex);
			return Response.status(500).entity("{Error:" + ex.getMessage() + "}").build();
		}
	}
	
	// Utility
	private String convertStreamToString(InputStream pIs) throws IOException 
	{
		// A null stream yields "" rather than null, so the caller's JSON parse fails in the usual
		// way.
		String ret = "";
		if (pIs != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				// The body is decoded as UTF-8 whatever charset the request declares, and it is
				// copied in 1024-character chunks until read returns -1.
				Reader reader = new BufferedReader(new InputStreamReader(pIs,
				                "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed even when reading throws, and the IOException still reaches
				// the caller.
				pIs.close();
			}
			ret = writer.toString();
		}
		return ret;
	}

}
