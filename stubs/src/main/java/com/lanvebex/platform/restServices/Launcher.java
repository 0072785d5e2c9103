// Stand-in for the platform's web server (the platform itself cannot be had here): Jetty with
// Jersey's servlet container for the search application, mounted at its @ApplicationPath, on port
// snapi.port (default 8080).
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.ApplicationPath;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.glassfish.jersey.servlet.ServletContainer;

public class Launcher {

    private static final String APPLICATION = "com.lanvebex.search_navigate.rest.SearchNavigateAPI_Config";

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.getInteger("snapi.port", 8080));
        System.out.println("Serving " + server.getURI());
        server.join();
    }

    /** Port 0 takes a free one. */
    public static Server start(int port) throws Exception {
        Class<?> application = Class.forName(APPLICATION);
        ServletContextHandler handler = new ServletContextHandler();
        ServletHolder jersey = handler.addServlet(ServletContainer.class, application.getAnnotation(ApplicationPath.class).value() + "/*");
        jersey.setInitParameter("jakarta.ws.rs.Application", APPLICATION);
        Server server = new Server(port);
        server.setHandler(handler);
        server.start();
        return server;
    }
}
