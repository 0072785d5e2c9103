/*
 * Maps SNSavedSearchInvalidInputException to an HTTP 400 response with a JSON body. Like the plain
 * saved-search mapper, it sends errorMessage and errorCode, and it also reports the exception's
 * invalidChar value.
 */
package com.lanvebex.search_navigate.exception_mapper;

import com.lanvebex.search_navigate.savedsearch.SNSavedSearchInvalidInputException;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

@Provider
public class SNSavedSearchInvalidInputExceptionMapper implements ExceptionMapper<SNSavedSearchInvalidInputException> {
	@Override
	public Response toResponse(SNSavedSearchInvalidInputException e) {
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
        if (null != e.getMessage()) {
            jsonObjectBuilder.add("errorMessage", e.getMessage());
        }
        if (null != e.getErrorCode()) {
            jsonObjectBuilder.add("errorCode", e.getErrorCode());
        }
        // A null field leaves its key out of the body, so a client gets {} when the exception
        // carries none of the three values.
        if (null != e.getInvalidChar()) {
            jsonObjectBuilder.add("invalidChar", e.getInvalidChar());
        }
        return Response.status(Response.Status.BAD_REQUEST).entity(jsonObjectBuilder.build()).build();
	}
}
