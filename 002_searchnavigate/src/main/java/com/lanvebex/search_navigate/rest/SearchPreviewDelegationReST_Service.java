/*
 * Answers POST /search_preview_delegation/preview with the preview modules for the objects listed
 * in the request body. The handler authenticates a context and checks that the body is JSON
 * holding "objects". It then passes that array and the context to the SearchPreviewService
 * singleton. Every exit after authentication shuts the context down, and each failure returns
 * {"error": ...}: 401 for authentication, 400 for a bad body or invalid input, and 500 otherwise.
 */
package com.lanvebex.search_navigate.rest;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.search_navigate.json.SnnJson;
import com.lanvebex.search_navigate.preview.exception.InvalidInputException;
import com.lanvebex.search_navigate.preview.service.SearchPreviewService;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.util.logging.Logger;

import matrix.util.MatrixException;

/**
 * This class is responsible for exposing rest services to frontend which will
 * invoke corresponding logic in the backend.
 */

@Path("/search_preview_delegation")
public class SearchPreviewDelegationReST_Service extends RestService {

	private static final Logger logger = Logger.getLogger(SearchPreviewDelegationReST_Service.class.getName());

	@POST
	@Path("/preview")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPreviewDelegation(@Context HttpServletRequest request) throws MatrixException {

		logger.entering(this.getClass().getName(), "getPreviewDelegation");
		JsonObject responseJson = null;
		matrix.db.Context ctx = null;
		try {
			// Any exception while authenticating gives 401 before a context exists, so this branch
			// has nothing to shut down.
			ctx = getAuthenticatedContext(request, false);
			logger.info("Context retrived successfully!!");
		} catch (Exception e) {
			logger.throwing(this.getClass().getName(), "getPreviewDelegation", e);
			return Response.status(Status.UNAUTHORIZED)
					.entity(Json.createObjectBuilder().add("error", "Not a valid context").build().toString()).build();
		}


		try {
			final ServletInputStream in = request.getInputStream();
			if (null == in) {
				ctx.shutdown();
				return Response.status(Status.BAD_REQUEST).entity(
						Json.createObjectBuilder().add("error", "Request body not found").build().toString()).build();
			}
			final JsonObject jsonObject = SnnJson.JsonFromStream(in);
			// Only the key is checked, not its type. An "objects" value that is not an array makes
			// getJsonArray throw ClassCastException, which lands in the generic 500 branch.
			if (null == jsonObject || !jsonObject.containsKey("objects")) {
				ctx.shutdown();
				return Response.status(Status.BAD_REQUEST).entity(Json.createObjectBuilder()
						.add("error", "Request body not found. Please check request").build()
						.toString()).build();
			}
			JsonArray previewArray = jsonObject.getJsonArray("objects");
			SearchPreviewService searchPreviewService = SearchPreviewService.getInstance();
			// The response body is exactly this array serialized, with no wrapping object.
			JsonArray previewModules = searchPreviewService.getSearchDelegationPreviewModules(ctx, previewArray);
			// The context is shut down before the body is returned. The error branches do the same
			// on their own paths.
			ctx.shutdown(); //closing context
			logger.exiting(this.getClass().getName(), "getPreviewDelegation");
			return Response.ok().entity(previewModules.toString()).build();
		} catch (InvalidInputException e) {
			// InvalidInputException is the only service failure reported as 400. Java requires it
			// to precede the generic Exception catch.
			logger.throwing(this.getClass().getName(), "getPreviewDelegation", e);
			ctx.shutdown();
			return Response.status(Status.BAD_REQUEST).entity(
					Json.createObjectBuilder().add("error", "Not a valid request. Please check request").build().toString())
					.build();
		} catch (Exception e) {
			// All other failures, including runtime ones, get a fixed 500 message; the details go
			// only to the log.
			logger.throwing(this.getClass().getName(), "getPreviewDelegation", e);
			responseJson = Json.createObjectBuilder()
					.add("error", "Issue in fetching preview modules. Please check server logs").build();
			ctx.shutdown();
			logger.exiting(this.getClass().getName(), "getPreviewDelegation");
			return Response.serverError().entity(responseJson.toString()).build();
		}
	}
}
