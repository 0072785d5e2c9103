/*
 * Reads and replaces the search settings kept in a settings page object, through GET and POST on
 * /infra_services/searchsettings. Both handlers first authenticate the request into a database
 * context. They then hand that context to SearchNavigateServiceUtil to read or write the page
 * content as a JSON string. A failure at any step becomes a JSON {"error": ...} body, built by
 * buildFailureResponse with that step's own status code.
 */
package com.lanvebex.search_navigate.rest;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.search_navigate.exceptions.SearchSettingsException;
import com.lanvebex.search_navigate.json.SnnJson;
import com.lanvebex.search_navigate.services.util.SearchNavigateServiceUtil;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.logging.Logger;

@Path("/infra_services")
public class SearchNavigateReST_Services extends RestService {
  private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate");

  @GET
  @Path("/searchsettings")
  @Produces({ MediaType.APPLICATION_JSON, "application/ds-json", MediaType.APPLICATION_XML })
  public Response getSearchSettings(@Context HttpServletRequest servletRequest) {
    matrix.db.Context context = null;
    try {
      context = this.authenticate(servletRequest);
    } catch (IOException e) {
      return buildFailureResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "Can not authenticate the session");
    }
    // This is a placeholder only: every path that reaches the success response has replaced it
    // with the parsed page content.
    JsonObject result = SnnJson.parse("{}");

    // Get the settings object page
    String settingsPageContent;
    // Reading and parsing sit in separate try blocks with different messages, so the client can
    // tell an unreadable page from content that is not valid JSON.
    try {
      settingsPageContent = SearchNavigateServiceUtil.getSettingsPageContent(context);
    } catch (Exception e) {
      String error = "Could not read SearchSettings page object";
      _log.fine(error);
      return buildFailureResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, error);
    }
    try {
      result = SnnJson.parse(settingsPageContent);
    } catch (Exception e) {
      String error = "Error in parsing SearchSettings page object content";
      _log.fine(error);
      return buildFailureResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, error);
    }

    try {
    // The parsed object is serialized again, so the client gets compact JSON rather than the
    // page's stored text.
    return buildSuccessResponse(HttpURLConnection.HTTP_OK, result.toString());
    } catch ( Exception e ) {
      return buildFailureResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage());
    }

  }

  @POST
  @Path("/searchsettings")
  @Produces({ MediaType.APPLICATION_JSON, "application/ds-json", MediaType.APPLICATION_XML })
  public Response updateSearchSettings(@Context HttpServletRequest servletRequest) {
    _log.entering(this.getClass().getName(), "updateSearchSettings");

    matrix.db.Context context = null;
    try {
      context = this.authenticate(servletRequest);
    } catch (IOException e) {
      _log.throwing(this.getClass().getName(), "updateSearchSettings", e);
      return buildFailureResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "Can not authenticate the session");
    }

    // The body is parsed before it is stored. Malformed input therefore ends in a failure
    // response, and the page only ever receives re-serialized JSON.
    try {
      JsonObject json = SnnJson.JsonFromStream(servletRequest.getInputStream());
      _log.fine("Input: " + json);
      SearchNavigateServiceUtil.setSettingsPageContent(context, json.toString());
    } catch (SearchSettingsException sse) {
      _log.throwing(this.getClass().getName(), "updateSearchSettings", sse);
      return this.buildFailureResponse(HttpURLConnection.HTTP_FORBIDDEN, sse.getMessage());
    } catch (Exception e) {
      _log.throwing(this.getClass().getName(), "updateSearchSettings", e);
      return this.buildFailureResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage());
    }
    // On success the body is an empty JSON object, not the stored settings.
    return buildSuccessResponse(HttpURLConnection.HTTP_OK, "{}");
  }

  /**
   * The message is sent unchanged, so callers must pass text that is already JSON.
   */
  private Response buildSuccessResponse(int statuscode, String message) {
    return Response.status(statuscode).entity(message).build();
  }

  /**
   * Wraps the message as a JSON string, e.g. "Can not authenticate the session" gives {"error":"Can
   * not authenticate the session"}.
   */
  private Response buildFailureResponse(int statuscode, String message) {
    // String.valueOf turns a null message, which e.getMessage() can return, into the text "null".
    // Without it, JsonObjectBuilder.add would throw a NullPointerException on the null value.
    String errorMessage = Json.createObjectBuilder().add("error", String.valueOf(message)).build().toString();
    return Response.status(statuscode).entity(errorMessage).build();
  }
}
