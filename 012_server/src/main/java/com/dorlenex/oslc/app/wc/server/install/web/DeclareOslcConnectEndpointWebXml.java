/*
 * Adds the OSLC Connect servlet, its mapping and a series of filters with their mappings to
 * web.xml under an installation directory, or removes them. The second argument chooses the
 * action: PUT inserts the fragments, DELETE delegates to the shared helper. Insertion is skipped
 * when a marker element is already present, so repeated PUT runs leave the file unchanged. Any
 * failure during PUT prints the message and exits with status 1.
 */
package com.dorlenex.oslc.app.wc.server.install.web;

import com.dorlenex.oslc.app.wc.server.install.XmlFileUtils;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Adds the OSLC Connect endpoint servlet and its filters to the Windchill web.xml file, or removes that declaration.
 * 
 */
public class DeclareOslcConnectEndpointWebXml {
    private static final String ARGUMENT_MESSAGE = "Two arguments are mandatory for execution of this command [1:WinchillPath,2:PUT|DELETE]";
    /**
     * Relative to the installation path and concatenated without a separator.
     */
    private static final String WEBXMLPATH = "/codebase/WEB-INF/web.xml";

    public static void main(String[] args) throws Exception {

        if (args[0] != null && args[1] != null) {
            String winchillHomePath = args[0];
            String action = args[1];
            // Case-sensitive: put or delete fall through to the usage error.
            if (action.equals("PUT")) {
                putDeclaration(winchillHomePath);
            } else if (action.equals("DELETE")) {
                deleteDeclaration(winchillHomePath);
            } else {
                System.out.println(ARGUMENT_MESSAGE);
                throw new Exception(ARGUMENT_MESSAGE);
            }
        } else {
            System.out.println(ARGUMENT_MESSAGE);
            throw new Exception(ARGUMENT_MESSAGE);
        }
    }

    private static void deleteDeclaration(final String winchillHomePath) {
        XmlFileUtils.deleteDeclaration(winchillHomePath, WEBXMLPATH);
    }

    private static void putDeclaration(final String winchillHomePath) throws TransformerFactoryConfigurationError {
        try {
            String webXmlFullPath = winchillHomePath + WEBXMLPATH;
            // loading DOM
            Document document = XmlFileUtils.getDocument(webXmlFullPath);

            // The first web-app element is the parent passed to every insertion.
            Node nodeWebApp = document.getElementsByTagName("web-app").item(0);
            // Any element carrying this marker attribute counts as an existing install; the
            // inserted fragments are expected to carry it.
            String xpathExpression = "//*[@dorlenex-name='oslc-connect']";
            if (XmlFileUtils.xmlContains(document, xpathExpression)) {
                // If the servlet already exist, we don't do anything, it's installed.
                System.out.println("Servlet already declared in [" + WEBXMLPATH + "]");

            } else {
                // Insert Servlet oslc-connect, servlet mapping, Filter and mapping
                XmlFileUtils.insertXml("servletxml.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("servletMapping.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("accessLogFilter.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("accessLogFilterMapping.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("localesFilter.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("localesFilterMapping.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("oauthFilter.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("oauthFilterMapping.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("proxyFilter.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("proxyFilterMapping.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("cspFilter.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("cspFilterMapping.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("sameSiteCookieFilter.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);
                XmlFileUtils.insertXml("sameSiteCookieFilterMapping.xml", document, nodeWebApp, DeclareOslcConnectEndpointWebXml.class);

                // Unlike config.xml handling, no doctype is set, so the written file keeps none
                // from the DOM.
                TransformerFactory tff = XmlFileUtils.newTransformerFactory();
                Transformer transformer = tff.newTransformer();
                DOMSource xmlSource = new DOMSource(document);

                StreamResult outputTarget = new StreamResult(webXmlFullPath);
                // The two helper calls bracket the write: the first runs before web.xml is
                // replaced, the second after.
                XmlFileUtils.saveOriginFile(winchillHomePath, WEBXMLPATH);
                transformer.transform(xmlSource, outputTarget);
                XmlFileUtils.saveModifiedFiles(winchillHomePath, WEBXMLPATH);
            }

        } catch (Exception e) {
            System.out.println(String.format("ERROR: %s", e.getMessage()));
            System.exit(1);
        }
    }

}
