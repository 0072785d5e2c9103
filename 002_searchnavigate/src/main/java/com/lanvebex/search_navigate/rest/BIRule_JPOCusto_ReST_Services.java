/*
 * Exposes one POST endpoint, "/birule_JPOCusto/executeJPO", that runs a JPO function chosen by the
 * request body and returns its JSON result. The request is authenticated into a database context
 * first. The body is then read as UTF-8, parsed as JSON and checked for four required fields. The
 * two arrays are packed into an argument map and passed to JPO.invoke with the named program and
 * function. Status codes: 500 for failed authentication or an unreadable body, 400 for a missing
 * field, 500 for a failed invocation.
 */
package com.lanvebex.search_navigate.rest;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.search_navigate.birule.SNBIRuleException;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import matrix.db.JPO;

@Path("/birule_JPOCusto")
public class BIRule_JPOCusto_ReST_Services extends RestService {

  private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate");

  @POST
  @Path("/executeJPO")
  @Produces({"application/json", "application/ds-json", "application/xml"})
  public Response executeJPO(@Context HttpServletRequest iRequest) {
    this._log.entering(getClass().getName(), "executeJPO");
    matrix.db.Context ctx = null;
    try {
      ctx = authenticate(iRequest);
    } catch (IOException ex) {
      this._log.throwing(getClass().getName(), "executeJPO", ex);
      return Response.status(500).entity("{error:\"Can not authenticate the session\"}").build();
    }
    String biProgram = null; String biFunction = null; 
    // These arrays are definitely assigned after the parsing try, because every failure path
    // inside it returns.
    JSONArray pidArray, labelArray;
    try {
      String inputRequest = convertStreamToString(iRequest.getInputStream());
      this._log.fine("Try to parse the string " + inputRequest);
      JSONObject j = new JSONObject(inputRequest);
      if (!j.contains("biProgram")) {
        throw new SNBIRuleException("Missing required parameter program");
      }
      biProgram = j.getString("biProgram");
      if (!j.contains("biFunction")) {
        throw new SNBIRuleException("Missing required parameter function");
      }
      biFunction = j.getString("biFunction");

            // The fields are checked in the order biProgram, biFunction, refPids, refLabels, and
            // only the first missing one is reported in the 400 response.
            if(!j.contains("refPids")){
                    throw new SNBIRuleException("Missing required parameter refPids");
            }
            pidArray = j.getJSONArray("refPids");
           
            if (!j.contains("refLabels")){
        throw new SNBIRuleException("Missing required parameter refLabels");
            }
            labelArray = j.getJSONArray("refLabels");
    }
    catch (SNBIRuleException ex) {
      this._log.throwing(getClass().getName(), "executeJPO", ex);
      return Response.status(400).entity("{InvalidRequest:\"" + ex.getMessage() + "\"}").build();
    } catch (Exception ex) {
      this._log.throwing(getClass().getName(), "executeJPO", ex);
      return Response.status(500).entity("{error:\"Can not read request\"}").build();
    }
    try {
            
      // The map keys repeat the request field names, and the values stay JSONArray objects, so the
      // invoked function receives them in that form through JPO.packArgs.
      Map args = new HashMap();
      args.put("refPids", pidArray);
      args.put("refLabels", labelArray);

      // The constructor arguments are null, and the result is cast to JSONObject; a null result
      // makes toString throw, and the catch below turns that into a 500.
      JSONObject returnJSON = (JSONObject)JPO.invoke(ctx, biProgram, null, biFunction, JPO.packArgs(args), JSONObject.class);

      this._log.exiting(getClass().getName(), "executeJPO");
      return Response.status(200).entity(returnJSON.toString()).build();
    } catch (Exception ex) {
      this._log.throwing(getClass().getName(), "executeJPO", ex);
      return Response.status(500).entity("{Error:" + ex.getMessage() + "}").build();
    }
  }

  /**
   * Returns "" for a null stream. Otherwise it decodes UTF-8 in 1024-character chunks and closes
   * the stream in finally, even if reading fails.
   */
  private String convertStreamToString(InputStream pIs)
    throws IOException
  {
    String ret = "";
    if (pIs != null) {
      Writer writer = new StringWriter();

      char[] buffer = new char[1024];
      try {
        Reader reader = new BufferedReader(new InputStreamReader(pIs, "UTF-8"));

        int n;
        while ((n = reader.read(buffer)) != -1)
          writer.write(buffer, 0, n);
      }
      finally
      {
        pIs.close();
      }
      ret = writer.toString();
    }
    return ret;
  }
}
