/*
 * Runs the three installer entry points through their main methods against a fresh folder laid out
 * like a product home, then reads the edited files back. Each XML test writes its inputs with
 * write, runs PUT and checks the result with XPath counts from count. It then runs PUT again to
 * prove nothing changes, checks that a lowercase "delete" throws and leaves the files alone, and
 * runs DELETE to check what is left. The properties test seeds config.xml from the resource
 * bundled next to its installer class, merges a properties file into it and checks both the merged
 * keys and the backup copy.
 */
package com.dorlenex.oslc.app.wc.server.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.oslc.app.wc.server.install.actions.DeclareCustomActionModelXml;
import com.dorlenex.oslc.app.wc.server.install.setup.CopyPasteExtensionPropertiesToConfigXml;
import com.dorlenex.oslc.app.wc.server.install.web.DeclareOslcConnectEndpointWebXml;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The three installer commands on a folder laid out like a Windchill home.
 */
class InstallersTest {

    /**
     * JUnit creates this folder anew for each test method, so files written by one test never
     * reach another; every relative path given to write or to a main method resolves against it.
     */
    @TempDir
    Path home;

    @Test
    void webXmlDeclarationIsAddedOnceAndRemoved() throws Exception {
        // A minimal web.xml with one servlet and no filters; it is kept as a string so the backup
        // can be compared with it character for character.
        String original = "<web-app><servlet><servlet-name>app</servlet-name><servlet-class>wt.App</servlet-class></servlet></web-app>";
        Path webXml = write("codebase/WEB-INF/web.xml", original);

        // The arguments are the home folder and the action, here PUT to install.
        DeclareOslcConnectEndpointWebXml.main(new String[] { home.toString(), "PUT" });
        Document installed = XmlFileUtils.getDocument(webXml.toFile());
        assertEquals(1.0, count(installed, "//servlet[servlet-name='oslc-connect']/servlet-class[.='com.dorlenex.oslc.app.wc.server.common.services.OslcConnectHttpServletDispatcher']"));
        assertEquals(1.0, count(installed, "//servlet-mapping[servlet-name='oslc-connect' and url-pattern='/oslc-connect/*']"));
        // The original file has no filter element, so all six filters counted here were added by
        // the installer; "//filter" does not match filter-mapping elements.
        assertEquals(6.0, count(installed, "//filter"));
        assertEquals(1.0, count(installed, "//filter-mapping[filter-name='OslcConnectProxyFilter' and url-pattern='/ptc1/dorlenex/*']"));
        // The untouched original is kept under wtSafeArea/ptcOrig, while wtSafeArea/siteMod
        // receives a copy of the modified file.
        assertEquals(original, Files.readString(home.resolve("wtSafeArea/ptcOrig/codebase/WEB-INF/web.xml")));
        assertEquals(Files.readString(webXml), Files.readString(home.resolve("wtSafeArea/siteMod/codebase/WEB-INF/web.xml")));

        String declared = Files.readString(webXml);
        // A second PUT must find the declaration already present and leave the file text identical
        // instead of adding a second copy.
        DeclareOslcConnectEndpointWebXml.main(new String[] { home.toString(), "PUT" });
        assertEquals(declared, Files.readString(webXml));
        // an action other than PUT or DELETE is refused and leaves the declaration in place
        assertThrows(Exception.class, () -> DeclareOslcConnectEndpointWebXml.main(new String[] { home.toString(), "delete" }));
        assertEquals(declared, Files.readString(webXml));
        // DELETE has to remove every element the installer marked with a dorlenex-name attribute
        // while keeping the pre-existing app servlet.
        DeclareOslcConnectEndpointWebXml.main(new String[] { home.toString(), "DELETE" });
        Document removed = XmlFileUtils.getDocument(webXml.toFile());
        assertEquals(0.0, count(removed, "//*[@dorlenex-name]"));
        assertEquals(1.0, count(removed, "/web-app/servlet[servlet-name='app']"));
    }

    @Test
    void actionModelsAreCustomizedOnceFromTheBestMatchingModelsAndRemoved() throws Exception {
        // The custom file already customizes third_level_nav_part with a user action "mine", which
        // must survive both PUT and DELETE.
        write("codebase/config/actions/custom-actionModels.xml",
                "<actionmodels><model name=\"third_level_nav_part\"><action name=\"mine\" type=\"part\"/></model></actionmodels>");
        // Builds a product model file of six models, each holding one "details" action, with names
        // that differ in case and form; five of these end up copied into the custom file.
        StringBuilder models = new StringBuilder("<actionmodels>");
        for (String model : new String[] { "main navigation", "third_level_nav_changeItems", "third_level_nav_changeNotice",
                "third_level_nav_part", "THIRD_LEVEL_NAV_PRODUCT", "THIRD_LEVEL_NAV_LIBRARY" }) {
            models.append("<model name=\"").append(model).append("\"><action name=\"details\" type=\"object\"/></model>");
        }
        write("codebase/config/actions/PartManagement-actionModels.xml", models.append("</actionmodels>").toString());
        Path custom = home.resolve("codebase/config/actions/custom-actionModels.xml");
        Path actions = write("codebase/config/actions/custom-actions.xml", "<listofactions/>");

        DeclareCustomActionModelXml.main(new String[] { home.toString(), "PUT" });
        Document installed = XmlFileUtils.getDocument(custom.toFile());
        // a model already customized is completed in place; the others are copied from the product's files
        assertEquals(1.0, count(installed, "//model[@name='third_level_nav_part']"));
        assertEquals(1.0, count(installed, "//model[@name='third_level_nav_part']/action[@name='mine']"));
        assertEquals(5.0, count(installed, "//model[@dorlenex-name='windchill-model']/action[@name='details']"));
        // Among the connector entries, oslcLinks appears three times, ten actions of type dorlenex
        // sit in models, and an info page model is added.
        assertEquals(3.0, count(installed, "//action[@name='oslcLinks']"));
        assertEquals(10.0, count(installed, "//model/action[@type='dorlenex']"));
        assertEquals(1.0, count(installed, "//model[@name='oslclink.actionmodel.infopage']"));
        // The five connector actions are declared under an objecttype named dorlenex in
        // custom-actions.xml.
        assertEquals(5.0, count(XmlFileUtils.getDocument(actions.toFile()), "/listofactions/objecttype[@name='dorlenex']/action"));

        String declaredModels = Files.readString(custom);
        String declaredActions = Files.readString(actions);
        // The second PUT has to leave both files exactly as the first one wrote them.
        DeclareCustomActionModelXml.main(new String[] { home.toString(), "PUT" });
        assertEquals(declaredModels, Files.readString(custom));
        assertEquals(declaredActions, Files.readString(actions));
        assertThrows(Exception.class, () -> DeclareCustomActionModelXml.main(new String[] { home.toString(), "delete" }));
        assertEquals(declaredModels, Files.readString(custom));
        DeclareCustomActionModelXml.main(new String[] { home.toString(), "DELETE" });
        Document removed = XmlFileUtils.getDocument(custom.toFile());
        // the copied product models stay, without the connector's entries, to be completed again by the next PUT
        assertEquals(0.0, count(removed, "//*[@dorlenex-name='oslc-connect']"));
        assertEquals(5.0, count(removed, "//model[@dorlenex-name='windchill-model']/action[@name='details']"));
        assertEquals(1.0, count(removed, "//model[@name='third_level_nav_part']/action[@name='mine']"));
        // DELETE removes the connector's objecttype from custom-actions.xml entirely, leaving no
        // objecttype at all.
        assertEquals(0.0, count(XmlFileUtils.getDocument(actions.toFile()), "//objecttype"));
    }

    @Test
    void extensionPropertiesAreCopiedIntoConfigXml() throws Exception {
        Path config = home.resolve("dorlenex/config/config.xml");
        Files.createDirectories(config.getParent());
        // getResourceAsStream with a relative name looks in the installer class's own package, so
        // the shipped template is used as the starting config.xml.
        try (InputStream in = CopyPasteExtensionPropertiesToConfigXml.class.getResourceAsStream("config.xml")) {
            Files.copy(in, config);
        }
        // Two keys to merge; the path of this file is the second argument of main.
        Path extension = write("extension.properties", "windchill.contextPath=PLM\noauth.username=trs\n");

        CopyPasteExtensionPropertiesToConfigXml.main(new String[] { home.toString(), extension.toString() });
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(config)) {
            // config.xml is a java.util.Properties XML file, so loadFromXML reads back exactly the
            // keys the installer wrote.
            properties.loadFromXML(in);
        }
        assertEquals("PLM", properties.getProperty("windchill.contextPath"));
        assertEquals("trs", properties.getProperty("oauth.username"));
        // A key absent from the extension file still holds true after the merge, so keys are added
        // or replaced but not wiped.
        assertEquals("true", properties.getProperty("oslc.forceXMLAbbreviatedForServiceProviders"));
        assertTrue(Files.exists(home.resolve("wtSafeArea/ptcOrig/dorlenex/config/config.xml")));
        // The backup is taken before the merge, so it must not contain the merged value PLM.
        assertFalse(Files.readString(home.resolve("wtSafeArea/ptcOrig/dorlenex/config/config.xml")).contains("PLM"));
    }

    /**
     * Creates the parent folders so nested paths such as codebase/WEB-INF/web.xml can be written;
     * Files.writeString replaces an existing file and returns its path.
     */
    private Path write(String relativePath, String content) throws Exception {
        Path file = home.resolve(relativePath);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    private static double count(Document document, String xpath) throws Exception {
        // Wraps the expression in XPath count() and asks for a NUMBER, so the result is a Double;
        // the assertions therefore compare with 1.0 rather than 1.
        return (Double) XPathFactory.newInstance().newXPath().evaluate("count(" + xpath + ")", document, XPathConstants.NUMBER);
    }
}
