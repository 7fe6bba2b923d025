/*
 * Copies every entry of a properties file into the properties element of config.xml under an
 * installation directory. The main method loads the file named by the second argument and calls
 * putValue once per entry. Each call parses config.xml again, changes one entry, and writes the
 * whole file back, so each later entry sees the earlier writes. An existing entry whose first
 * attribute equals the key has its text replaced; otherwise a new entry element is appended. A
 * parse or write failure exits the JVM, leaving the entries already written in place.
 */
package com.dorlenex.oslc.app.wc.server.install.setup;

import com.dorlenex.oslc.app.wc.server.install.XmlFileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Copies the entries of an extension.properties file into the config.xml file of a Windchill installation.
 * 
 */
public class CopyPasteExtensionPropertiesToConfigXml {

    /**
     * Printed and thrown when an argument is null, so the caller sees the expected order:
     * installation path, then properties file path.
     */
    private static final String ARGUMENT_MESSAGE = "Two arguments are mandatory for execution of this command [1:WinchillPath,2:the Path of extension.properties file]";

    public static final String XPATH_MATCH = "//*[@key='{propertyName}']";
    /**
     * Appended directly to the installation path, so that path should not end with a separator.
     */
    public static final String CONFIG_PATH = "/dorlenex/config/config.xml";

    public static void main(String[] args) throws Exception {

        if (args[0] != null && args[1] != null) {
            String winchillconfigPath = args[0];
            String extensionPropsPath = args[1];

            Properties configProperties = new Properties();
            try (FileInputStream fis = new FileInputStream(extensionPropsPath)) {
                configProperties.load(fis);
            }

            // Properties iterates in hash order, not file order; this only matters when the file
            // repeats a key, since load already keeps the last value.
            configProperties.forEach((pname, pval) -> {
                // Properties.load stores only strings, so both casts hold.
                putValue(winchillconfigPath, (String) pname, (String) pval);
            });
        } else {
            System.out.println(ARGUMENT_MESSAGE);
            throw new Exception(ARGUMENT_MESSAGE);
        }
    }

    /**
     * Performs one read-modify-write of config.xml for a single key; the lookup decides between
     * updating and appending.
     */
    private static void putValue(final String winchillHomePath, final String propertyName, final String propertyValue)
            throws TransformerFactoryConfigurationError {
        String winchillConfigPath = winchillHomePath + CONFIG_PATH;

        try {

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Validation, DTD grammar and external entity loading are all switched off, so the
            // properties DTD that the file references is not fetched during parsing.
            factory.setValidating(false);
            factory.setNamespaceAware(true);
            factory.setFeature("http://xml.org/sax/features/namespaces", false);
            factory.setFeature("http://xml.org/sax/features/validation", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            DocumentBuilder docbuilder = factory.newDocumentBuilder();
            Document document;
            try (FileInputStream configStream = new FileInputStream(winchillConfigPath)) {
                document = docbuilder.parse(configStream);
            }
            // Only the first properties element is used for both update and append; the file must
            // have one, or the later child access fails on null.
            Node nodeProperties = document.getElementsByTagName("properties").item(0);

            String xpathExpression = XPATH_MATCH.replace("{propertyName}", propertyName);
            // The existence test searches the whole document, while the update loop below looks
            // only at direct children of the properties element.
            if (XmlFileUtils.xmlContains(document, xpathExpression)) {
                // If the property already exist, we change their value
                NodeList childNodes = nodeProperties.getChildNodes();
                // Text and comment children have null attributes and are skipped by the null
                // check.
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node item = childNodes.item(i);
                    NamedNodeMap attributes = item.getAttributes();
                    // This compares the value of the first attribute, not the attribute named key,
                    // and every matching child is updated, so duplicates all get the new value.
                    if (attributes != null && attributes.item(0).getNodeValue().equals(propertyName)) {
                        item.setTextContent(propertyValue);
                    }

                }

            } else {
                // The property doesn't exist yet, we create it
                Element newElement = document.createElement("entry");
                newElement.setAttribute("key", propertyName);
                newElement.setTextContent(propertyValue);
                // The new entry goes last inside the properties element.
                nodeProperties.appendChild(newElement);
            }

            TransformerFactory tff = XmlFileUtils.newTransformerFactory();
            Transformer transformer = tff.newTransformer();
            DOMImplementation domImpl = document.getImplementation();
            // This document type object is used only to supply the two doctype identifiers for the
            // output. The second argument becomes the public identifier.
            DocumentType doctype = domImpl.createDocumentType("properties", "SYSTEM", "http://java.sun.com/dtd/properties.dtd");
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
            DOMSource xmlSource = new DOMSource(document);
            // The output path is the same file that was parsed, so the transform overwrites it.
            StreamResult outputTarget = new StreamResult(winchillConfigPath);
            // The two helper calls bracket the write: the first runs before config.xml is
            // replaced, the second after the new content is written.
            XmlFileUtils.saveOriginFile(winchillHomePath, CONFIG_PATH);
            transformer.transform(xmlSource, outputTarget);
            XmlFileUtils.saveModifiedFiles(winchillHomePath, CONFIG_PATH);

        } catch (IOException | TransformerException | ParserConfigurationException | SAXException e) {
            System.out.println(String.format("Failed to copy property %s from extension.properties to %s", propertyName, winchillConfigPath));
            e.printStackTrace();
            // Exiting here also stops the forEach in main, so the remaining keys are not copied.
            System.exit(1);
        }

    }

}
