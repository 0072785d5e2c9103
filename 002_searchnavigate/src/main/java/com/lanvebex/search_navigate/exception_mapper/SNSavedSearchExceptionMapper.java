/*
 * Turns an SNSavedSearchException thrown while serving a JAX-RS request into an HTTP 400 response
 * whose JSON body carries the exception's message and error code.
 */
package com.lanvebex.search_navigate.exception_mapper;

import com.lanvebex.search_navigate.savedsearch.SNSavedSearchException;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

@Provider
public class SNSavedSearchExceptionMapper implements ExceptionMapper<SNSavedSearchException> {
	@Override
	public Response toResponse(SNSavedSearchException e) {
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
        // Each key is added only when its value is non-null, because JsonObjectBuilder.add rejects
        // a null value with a NullPointerException.
        if (null != e.getMessage()) {
            jsonObjectBuilder.add("errorMessage", e.getMessage());
        }
        if (null != e.getErrorCode()) {
            jsonObjectBuilder.add("errorCode", e.getErrorCode());
        }
        return Response.status(Response.Status.BAD_REQUEST).entity(jsonObjectBuilder.build()).build();
	}
}
