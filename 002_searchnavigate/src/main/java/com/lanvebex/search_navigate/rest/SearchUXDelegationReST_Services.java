/*
 * Serves two POST endpoints under /search_delegation. /actions returns the actions computed for
 * the given objects, and /doubleClickAction returns whatever DoubleClickActionService builds from
 * the request body. Each handler authenticates a database context, reads the JSON body through
 * SnnJson, delegates the work and closes the context in a finally block. Errors use the key
 * "error" for /actions and "errorMessage" for /doubleClickAction.
 */
package com.lanvebex.search_navigate.rest;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.search_navigate.delegation.SearchActionsDelegationHelper;
import com.lanvebex.search_navigate.delegation.doubleclick.DoubleClickActionService;
import com.lanvebex.search_navigate.exceptions.DoubleClickActionException;
import com.lanvebex.search_navigate.json.SnnJson;
import com.lanvebex.search_navigate.services.util.SearchNavigateServiceUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Objects;
import java.util.logging.Logger;

import matrix.util.MatrixException;

/**
 * This class is responsible for exposing rest services to frontend which will
 * invoke corresponding logic in the backend.
 */
@Path("/search_delegation")
public class SearchUXDelegationReST_Services extends RestService {

  private final Logger _log = Logger.getLogger("com.lanvebex.search_delegation");

  /**
   * A single helper is created per resource instance in the constructor and serves both request
   * shapes of getActions.
   */
  private final SearchActionsDelegationHelper searchActionsDelegationHelper;

  public SearchUXDelegationReST_Services() {
    this.searchActionsDelegationHelper = new SearchActionsDelegationHelper();
  }

  @POST
  @Path("/actions")
  @Produces({MediaType.APPLICATION_JSON, "application/ds-json"})

  public Response getActions(@Context HttpServletRequest servletRequest) {

    _log.entering(this.getClass().getName(), "getActions");

    // A null context gives 401 before anything is opened, so this path has nothing to close.
    matrix.db.Context context = this.getAuthenticatedContext(servletRequest, false);
    if (null == context) {
      _log.throwing(this.getClass().getName(), "Cannot authenticate the session",
          new MatrixException("Cannot authenticate the session"));
      return Response.status(HttpURLConnection.HTTP_UNAUTHORIZED)
          .entity(Json.createObjectBuilder().add("error", "Cannot authenticate the session").build().toString()).build();
    }

    // get the context according to preferred

    SearchNavigateServiceUtil.setPreferredContext(context);

    ServletInputStream inputStream = null;
    try {
      inputStream = servletRequest.getInputStream();
    } catch (IOException ex) {
      _log.throwing(this.getClass().getName(), "Failure during getInputStream", ex);
      ex.printStackTrace();
    }

    JsonObject json = null;
    try {
      // Unreadable or invalid JSON closes the context here and returns 400. This return comes
      // before the later try, so that try's finally cannot close the context.
      json = SnnJson.JsonFromStream(inputStream);
    } catch (IOException | JsonException ex) {
      _log.throwing(this.getClass().getName(), "Failure during convertStreamToString", ex);
      ex.printStackTrace();
      try {
        context.close();
      } catch (MatrixException e) {
        _log.throwing(this.getClass().getName(), "Failed to close the context", e);
      }
      return Response.status(HttpURLConnection.HTTP_BAD_REQUEST)
          .entity(Json.createObjectBuilder().add("error", "Can not read request").build().toString()).build();
    }

    _log.fine("Try to parse the string " + json);
    JsonObjectBuilder result = null;
    try {
      // From here on, every exit, whether normal or through the MatrixException catch, passes the
      // finally block that aborts and closes the context.
      context.start(false);

      // retrieve objects key from request, falling back to the older "ids" structure

      if (json.containsKey("objects")) {
        // This is the new request shape. The "objects" array goes to getActionsV2 together with
        // the whole request JSON, which by then may carry a "language" key.
        JsonArray objectIds = json.getJsonArray("objects");

        // Users preferred locale
        String localeString = context.getLocale().getLanguage();

        // Fetch users preferred language from headers instead of profile
        Enumeration<String> headerValues = servletRequest.getHeaders("Accept-Language");
        // headerValues might not have any value, just avoid that case from failing
        if (headerValues != null && headerValues.hasMoreElements()) {

          // Only the first Accept-Language value is used, and it is not parsed: "fr-FR,fr;q=0.9"
          // is added whole. The profile locale read above appears only in the warning when the
          // header is absent.
          String language = headerValues.nextElement();
          // Add the language key to the request
          json = SnnJson.add(json, "language", language);
        } else {
          // Log the information
          _log.warning("FAILED to retrieve Accept-Language header in the request, defaulting to use language:"
              + localeString);
        }

        result = this.searchActionsDelegationHelper.getActionsV2(context, json, objectIds);

      } else {

        _log.fine("\"objects\" key not present in the request JSON, try old request structure");
        // This is the old request shape. "ids" is read as an array of strings and copied into the
        // String[] that getActionsJsonForIds takes.
        JsonArray jsonArray = json.getJsonArray("ids");
        final ArrayList<String> _idsList = new ArrayList<String>();
        for (int i = 0; i < jsonArray.size(); i++) {
          _idsList.add(jsonArray.getString(i));
        }
        final String[] _oid = _idsList.toArray(new String[_idsList.size()]);
        _log.fine("Ids retrieved " + Arrays.toString(_oid));

        result = this.searchActionsDelegationHelper.getActionsJsonForIds(context, _oid);

        // The "status": "success" key is added on this old path only; results from getActionsV2
        // are returned as built.
        result.add("status", "success");

      }
    } catch (MatrixException ex) {
      // The finally block still aborts and closes the context before this 500 response is
      // returned.
      _log.throwing(this.getClass().getName(), "CANNOT convert request data into JSON", ex);
      return Response.status(HttpURLConnection.HTTP_INTERNAL_ERROR)
          .entity(Json.createObjectBuilder().add("error", "Can not compute the actions").build().toString()).build();
    } finally {
      try {
        /*
         * The context is aborted and closed
         */
        context.abort();
        context.close();
      } catch (MatrixException e) {
        _log.throwing(this.getClass().getName(), "Failed to abort transaction", e);
      }
    }

    _log.exiting(this.getClass().getName(), "getActions");
    return Response.status(HttpURLConnection.HTTP_OK).entity(result.build().toString()).build();
  }

  @POST
  @Path("/doubleClickAction")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getDoubleClickAction(@Context HttpServletRequest servletRequest)
      throws DoubleClickActionException {

    _log.entering(this.getClass().getName(), "getDoubleClickAction");
    JsonObject responseJson = null;

    // Both a null context and an unreadable body become a DoubleClickActionException, so the one
    // outer catch builds every error response.
    try {
      matrix.db.Context context = getAuthenticatedContext(servletRequest, false);

      if (Objects.isNull(context)) {
        throw new DoubleClickActionException("Not a valid context");
      }

      try {
        final JsonObject jsonObject = SnnJson.JsonFromStream(servletRequest.getInputStream());
        responseJson = DoubleClickActionService.getInstance().getDoubleClickAction(context, jsonObject);
        return Response.ok().entity(responseJson.toString()).build();
      } catch (IOException ex) {
        throw new DoubleClickActionException("Invalid Request.");
      } finally {
        // The context is closed both after a successful response is built and when reading the
        // body fails. The null-context throw happens before this try and never reaches it.
        try {
          context.close();
        } catch (MatrixException e) {
          _log.throwing(this.getClass().getName(), "Failed to close the context", e);
        }
      }
    } catch (DoubleClickActionException e) {
      // Every DoubleClickActionException becomes a 500 with its message under "errorMessage",
      // including any the service throws.
      responseJson = Json.createObjectBuilder()
          .add("errorMessage", e.getMessage())
          .build();
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(responseJson.toString()).build();
    }
  }

}
