package com.dorlenex.oslc.app.wc.server.install;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlFileUtils {
	
	public static final String EXTENSION = ".xml";
	public static final String DORLENEX_NAME_DORLENEX = "//*[@dorlenex-name='oslc-connect']";
	public static final String WT_SAFE_AREA_RELATIVE_PATH = "/wtSafeArea";

	private static DocumentBuilder documentBuilder = null;

	public static final String DTD_SUFFIX = ".DTD";
	public static final String XSD_SUFFIX = ".XSD";

	private XmlFileUtils() {
		// utility class
	}

	static {
		try {
			documentBuilder = newDocumentBuilder();

			// this will make sure that XML parser does not look for any external
			// DTD files during xml files parsing
			documentBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {
					if ((systemId.contains(DTD_SUFFIX.toString()))
							|| (systemId.contains(DTD_SUFFIX.toLowerCase()))
							|| (systemId.contains(XSD_SUFFIX.toString()))
							|| (systemId.contains(XSD_SUFFIX.toLowerCase()))) {
						return new InputSource(new StringReader(""));
					} else {
						return null;
					}
				}
			});

			// this will make sure there is no exception/warning get printed during the xml file parsing.
			documentBuilder.setErrorHandler(new ErrorHandler() {

				@Override
				public void warning(SAXParseException exception)
						throws SAXException {
				}

				@Override
				public void fatalError(SAXParseException exception)
						throws SAXException {
				}

				@Override
				public void error(SAXParseException exception)
						throws SAXException {
				}
			});
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This will embed a node into an xml file.
	 * 
	 * @param fileName
	 * @param document
	 * @param nodeList
	 * @param packageClass
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void insertXml(String fileName, Document document,
			Node nodeList, Class<?> packageClass)
					throws SAXException, IOException {
		Document docAdded = documentBuilder.parse(packageClass.getResourceAsStream(fileName));

		Node firstDocImportedNode = document.importNode(
				docAdded.getFirstChild(), true);

		nodeList.appendChild(firstDocImportedNode);

		Node newLineNode = document.createTextNode("\n");
		nodeList.appendChild(newLineNode);

	}

	/**
	 * This will test if the document contains elements corresponding to xPath expression
	 * @param document
	 * @param xpathExpression
	 * @return
	 */
	public static boolean xmlContains(Document document, String xpathExpression) {

		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xpath = xpathFactory.newXPath();

		try {
			XPathExpression expr = xpath.compile(xpathExpression);

			return (boolean) expr.evaluate(document, XPathConstants.BOOLEAN);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * This will save a copy of the file from the original file. This copy cannot be overwritten.
	 * @param winchillHomePath
	 * @param relativePath
	 * @throws IOException
	 */
	public static void saveOriginFile(String winchillHomePath, String relativePath) throws IOException {

		String fullPath = winchillHomePath + relativePath;
		Path sourcePath = Paths.get(fullPath);
		Path destinationPath = Paths.get(winchillHomePath + WT_SAFE_AREA_RELATIVE_PATH
				+"/" + "ptcOrig" + relativePath); 
		destinationPath.toFile().getParentFile().mkdirs();
		try {
			Files.copy(sourcePath, destinationPath);
		} catch (FileAlreadyExistsException e) {
			System.out.println("This file has already been modified, the copy on ptcOrig is aborted, (nominal behaviour)");
		}

	}

	/**
	 * This will save a copy of the modified file into the siteMod directory, replacing any existing copy.
	 * @param winchillHomePath
	 * @param relativePath
	 * @throws IOException
	 */
	public static void saveModifiedFiles(String winchillHomePath, String relativePath) throws IOException {

		String fullPath = winchillHomePath + relativePath;
		Path sourcePath = Paths.get(fullPath);
		Path destinationPath = Paths.get(winchillHomePath + WT_SAFE_AREA_RELATIVE_PATH 
				+"/" + "siteMod" + relativePath); 
		destinationPath.toFile().getParentFile().mkdirs();
		Files.copy(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
	}


	/**
	 * This will return a document from an xml file.
	 * @param webxmlPath
	 * @return
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document getDocument(String webxmlPath) throws SAXException,
	IOException {
		return documentBuilder.parse(webxmlPath);
	}

	/**
	 * This will return the document from an xml file.
	 * @param file
	 * @return
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document getDocument(File file) throws SAXException,
	IOException {
		return documentBuilder.parse(file);
	}

	/**
	 * This will return the list of xml files in the folder that end with the suffix. 
	 * @param folderPath the path to the file
	 * @param fileSuffix the suffix of the file
	 * @return a list of File objects
	 */
	public static List<File> listXmlFilesInDirectory(String folderPath,
			String fileSuffix) {
		File[] files;

		List<File> matchingFiles = new ArrayList<File>();

		File file = new File(folderPath);

		if ((!file.canRead()) || (!file.isDirectory())) {
			return matchingFiles;
		}

		// Get the file list.
		files = file.listFiles();
		if (files != null) {
			for (File candidateFile : files) {
				String fileName = candidateFile.getName();

				if ((fileName.endsWith(fileSuffix.toString()))
						|| (fileName.endsWith(fileSuffix.toLowerCase()))) {
					matchingFiles.add(candidateFile);
				}
			}
		}
		return matchingFiles;
	}

	/**
	 * This method will delete all OSLC declarations in the file.
	 * @param winchillHomePath the Windchill home folder
	 * @param relativePath the path to the file
	 */
	public static void deleteDeclaration(String winchillHomePath,
			String relativePath) {

		try {
			String fullPath = winchillHomePath + relativePath;
			Document document = getDocument(fullPath);
			
			String xpathExpression = DORLENEX_NAME_DORLENEX;
			// we delete all the elements tagged as OSLC Connect declarations
			if (xmlContains(document, xpathExpression)) {

				NodeList nl = (NodeList) XPathFactory.newInstance().newXPath()
						.compile(xpathExpression)
						.evaluate(document, XPathConstants.NODESET);

				for (int i = nl.getLength()-1; i >=0; i--) {

					Node parentNode = nl.item(i).getParentNode();
					if (nl.item(i).getNextSibling() != null
							&& nl.item(i).getNextSibling().getNodeType() == Node.TEXT_NODE 
							&& nl.item(i).getNextSibling().getTextContent().equals("\n"))
					{
						parentNode.removeChild(nl.item(i).getNextSibling());
					}

					parentNode.removeChild(nl.item(i));
				}

				TransformerFactory transformerFactory = newTransformerFactory();
				Transformer transormer = transformerFactory.newTransformer();
				DOMSource xmlSource = new DOMSource(document);
				StreamResult outputTarget = new StreamResult(fullPath);

				saveOriginFile(winchillHomePath, relativePath);
				transormer.transform(xmlSource, outputTarget);
				saveModifiedFiles(winchillHomePath, relativePath);
			} else {
				System.out.println("Dorlenex elements already removed in [" + relativePath + "]");
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	
	public static TransformerFactory newTransformerFactory() {
		TransformerFactory factory = TransformerFactory.newInstance();
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (TransformerConfigurationException e) {
			System.err.println(e.toString());
		}
		try {
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		} catch (IllegalArgumentException e) {
			System.err.println(e.toString());
		}
		try {
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		} catch (IllegalArgumentException e) {
			System.err.println(e.toString());
		}		
		return factory;
	}
	
	public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (ParserConfigurationException e) {
			System.err.println(e.toString());
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			System.err.println(e.toString());
		}
		try {
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			System.err.println(e.toString());
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);

		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setEntityResolver(new DisabledEntityResolver());
		return builder;
	}
	
	private static class DisabledEntityResolver implements EntityResolver {
		@Override
		public InputSource resolveEntity(String name, String baseURI) throws SAXException, IOException {
			throw new SAXParseException("Entity resolution is disabled to prevent XML External Entity (XXE) attacks", null);
		}
	}

}
