// Stand-in for the platform's REST service base (the platform itself cannot be had here). Its
// sign-in is a stand-in too: the user is the HTTP Basic user name, the password is not checked,
// and the person must be known to the host data.
package com.lanvebex.platform.restServices;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;
import matrix.db.Store;

public class RestService {

    /** The role is the request header SecurityContext (e.g. ctx::VPLMAdmin.MyCompany.Default), else empty. */
    public Context authenticate(HttpServletRequest request) throws IOException {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            throw new IOException("No credentials");
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        String user = credentials.split(":", 2)[0];
        if (!Store.isPerson(user)) {
            throw new IOException("Unknown person " + user);
        }
        return new Context(user, request.getHeader("SecurityContext"), request.getLocale());
    }

    public Context getAuthenticatedContext(HttpServletRequest request, boolean unused) {
        try {
            return authenticate(request);
        } catch (IOException e) {
            return null;
        }
    }
}
