package com.dorlenex.oslc.app.wc.server.common.services;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Request dispatcher which sets the <code>X-OSLC-Connect</code> HTTP header.
 */
public class WindchillRequestDispatcher
{


    //Evite qu'une classe soit instancié
    private WindchillRequestDispatcher() {
        
    }

    /**
     * Forward a request and response to another resource on the server and set HTTP header <code>X-OSLC-Connect</code> as True.
     * Throws ServletException and IOException.
     *
     * @param request
     *            Servlet request.
     * @param response
     *            Servlet response.
     * @param jspPath
     *            path relative to the servlet context to the JSP resource.
     */
    public static void forwardWithXFrameOptionsAllowAll(HttpServletRequest request, HttpServletResponse response, String jspPath)
            throws ServletException, IOException
    {
        RequestDispatcher dispatcher = request.getRequestDispatcher(jspPath);
        if (dispatcher == null)
        {
            throw new ServletException("Unable to get Request Dispatcher for " + jspPath);
        }

        // Set the X-OSLC-Connect header
        response.setHeader("X-OSLC-Connect", "True");

        dispatcher.forward(request, response);
        response.flushBuffer();
    }

}
