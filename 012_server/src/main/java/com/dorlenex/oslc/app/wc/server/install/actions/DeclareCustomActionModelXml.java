package com.dorlenex.oslc.app.wc.server.install.actions;

import com.dorlenex.oslc.app.wc.server.install.XmlFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Installer step that puts the models listed in CUSTOM_MODELS into custom-actionModels.xml and
 * fills each one with the content named by its XML file name; adds the connector's own action models to that file
 * and its actions to custom-actions.xml.
 */
public class DeclareCustomActionModelXml {

	private static final String ACTION_MODELS_DIRECTORY = "/codebase/config/actions/";
	public static final String CUSTOM_ACTION_MODELS_FILE = "custom-actionModels.xml";
	private static final String CUSTOM_ACTION_MODELS_RELATIVE_PATH = ACTION_MODELS_DIRECTORY + CUSTOM_ACTION_MODELS_FILE;
	private static final String CUSTOM_ACTIONS_RELATIVE_PATH = ACTION_MODELS_DIRECTORY + "custom-actions.xml";
	// the connector's own actions and action models, whose root element's children are added to the custom files
	private static final String DORLENEX_ACTIONS_FILE = "dorlenex-actions.xml";
	private static final String DORLENEX_ACTION_MODELS_FILE = "dorlenex-actionModels.xml";
	/**
	 * Model names are placed between single quotes in the XPath, so a name must not contain a
	 * single quote.
	 */
	public static final String XPATH_NAME_ATRRIBUTE_PREFIX = "//*[@name='";
	public static final String XPATH_NAME_ATRRIBUTE_SUFFIX = "']";

	// model names found in the actionModels.xml files to be customized
	private static final Map<String, String> CUSTOM_MODELS = new HashMap<>();
	static {
 		// Keys must match the name attribute exactly, case included. Values are the file names
 		// passed to insertXml.
 		CUSTOM_MODELS.put("main navigation", "main_navigation.xml");
		CUSTOM_MODELS.put("third_level_nav_changeItems", "third_level_nav_changeItems.xml");
		CUSTOM_MODELS.put("third_level_nav_changeNotice", "third_level_nav_changeNotice.xml");
		CUSTOM_MODELS.put("third_level_nav_part", "third_level_nav_part.xml");
		CUSTOM_MODELS.put("THIRD_LEVEL_NAV_PRODUCT", "third_level_nav_product.xml");
		CUSTOM_MODELS.put("THIRD_LEVEL_NAV_LIBRARY", "third_level_nav_library.xml");
	}

	/**
	 * args[0] is the Windchill home path and args[1] the action. Only the exact string "PUT"
	 * declares and "DELETE" deletes; any other value is refused.
	 */
	public static void main(String[] args) throws Exception {
		String winchillHomePath = args[0];
		String action = args[1];
		if (action.equals("PUT")) {
			putDeclaration(winchillHomePath);
			putActionsDeclaration(winchillHomePath);
		} else if (action.equals("DELETE")) {
			deleteDeclaration(winchillHomePath);
		} else {
			throw new Exception("The action must be PUT or DELETE: " + action);
		}
	}

	// ---------------- put ------------------

	private static void putDeclaration(String winchillHomePath) throws IOException, SAXException {
		

		// load the existing custom-actionModels.xml file
		String fullPath = winchillHomePath+CUSTOM_ACTION_MODELS_RELATIVE_PATH;
		try {
	
			Document customActionsModelsDocument = XmlFileUtils.getDocument(fullPath);
			Node customActionModelsNode = customActionsModelsDocument.getElementsByTagName("actionmodels").item(0);
	
			//  Check if dorlenex OSLC customMmodels are already declared in custom file : if yes no customization necessary
			String dorlenexElementXpathExpression = "//*[@dorlenex-name='oslc-connect']";
			// Any element with dorlenex-name='oslc-connect' ends PUT with no change to the file.
			if (XmlFileUtils.xmlContains(customActionsModelsDocument, dorlenexElementXpathExpression)) {
				System.out.println("Dorlenex custom Models already declared in [" + CUSTOM_ACTION_MODELS_FILE + "]");
				return;
			}
	
			// lister les fichiers xml de ce dossier
			String fullFolderPath = winchillHomePath+ACTION_MODELS_DIRECTORY;
	
			// intialize customActionModels, to contains for each model name, the matching model node found in files
			Map<String, CustomActionModel> customActionModels = new HashMap<>();
			for (Map.Entry<String,String> customModel : CUSTOM_MODELS.entrySet()) {
				customActionModels.put(customModel.getKey(), new CustomActionModel(customModel.getKey(), customModel.getValue()));
			}
			// list action model files of the folder, which may contain the models to include customization on
			List<File> files = XmlFileUtils.listXmlFilesInDirectory(fullFolderPath, "actionModels.xml");
			System.out.println(String.format("scanning %d files", files.size()));
	
			// find matching models in files, or " custom-actionModels.xml" file
			Document doc = null;
			for (File file : files) {
				try {
					if(CUSTOM_ACTION_MODELS_FILE.equals(file.getName())) {
						// The custom file reuses the document already loaded, so a node selected
						// there is edited in place and written back at the end.
						doc=customActionsModelsDocument;
					}
					else {
						doc = XmlFileUtils.getDocument(file);
					}
				}
				catch(Exception e) {
					// A file that fails to parse is skipped; its models are not candidates.
					System.err.println(String.format("XML file not parsed: %s", file.getName()));
					continue;
				}
	
				if (doc == null) {
					continue;
				}
				for (String modelName : CUSTOM_MODELS.keySet()) {
	
					String xpathExpression = XPATH_NAME_ATRRIBUTE_PREFIX + modelName + XPATH_NAME_ATRRIBUTE_SUFFIX;
					NodeList nl = (NodeList) XPathFactory.newInstance().newXPath().compile(xpathExpression).evaluate(doc, XPathConstants.NODESET);
	
					// Matches are visited last to first. With the tie rule in addMatchingModel,
					// the earliest match in document order wins among nodes of equal child count.
					for (int i = nl.getLength() - 1; i >= 0; i--) {
						System.out.println(String.format("found matching model for model name: %s, in file:%s", modelName, file.getPath()));
						customActionModels.get(modelName).addMatchingModel(file, nl.item(i));
					}
				}
	
			}
	
			// complete "custom-actionModels.xml" file by creating necessary content
			for (String modelName : CUSTOM_MODELS.keySet()) {
				// Every model name needs a match. If one has none, the exception reaches the outer
				// catch before the file is backed up or written.
				insertCustomModel(customActionsModelsDocument, customActionModelsNode, customActionModels.get(modelName));
			}
			insertChildren(DORLENEX_ACTION_MODELS_FILE, customActionsModelsDocument, customActionModelsNode);
	
			// backup the orignal "custom-actionModels.xml" and save the modidified "custom-actionModels.xml" 
			javax.xml.transform.TransformerFactory tff = XmlFileUtils.newTransformerFactory();
			Transformer transformer = tff.newTransformer();
			DOMSource xmlSource = new DOMSource(customActionsModelsDocument);
			StreamResult outputTarget = new StreamResult(fullPath);
			// The original file is saved before transform overwrites fullPath.
			XmlFileUtils.saveOriginFile(winchillHomePath, CUSTOM_ACTION_MODELS_RELATIVE_PATH);
			transformer.transform(xmlSource, outputTarget);
			XmlFileUtils.saveModifiedFiles(winchillHomePath, CUSTOM_ACTION_MODELS_RELATIVE_PATH);
		}
		catch(Exception e) {
			// Exit code 1 stops the installation. A failure during transform can leave the file
			// partly written.
			e.printStackTrace();
			// System exit in order to avoid continue installation
			// but keep in mind the sources may already be modified
			System.exit(1);
		}

	}

	/**
	 * Either customizes the node already in custom-actionModels.xml or appends a deep copy of the
	 * node from another file under actionmodels. A copied node is tagged
	 * dorlenex-name="windchill-model".
	 */
	private static void insertCustomModel(Document customActionsModelsDocument, Node customActionModelsNode, CustomActionModel customActionModel) throws Exception {
			
		// find existing child to be customized, or use child from existing model
		Optional<Node> caSelectedModelNode = customActionModel.getSelectedModelNode();
		if (!caSelectedModelNode.isPresent()) {
			// error if model name exists neither in a file nor in "custom-actionModels.xml" file
			throw new Exception(String.format("no matching model in files found for model name:%s", customActionModel.modelName));
		}
	
		Node customizedModelNode = null;
		if (CUSTOM_ACTION_MODELS_FILE.equals(customActionModel.getSelectedModelNodeFile())) {
			System.out.println(String.format("matching model found for model name:%s exists in file: %s and will be customized", customActionModel.modelName, CUSTOM_ACTION_MODELS_FILE));
			customizedModelNode = caSelectedModelNode.get();
		}
		else {
			System.out.println(String.format("matching model for model name:%s will be imported from file: %s ", customActionModel.modelName, customActionModel.getSelectedModelNodeFile()));
	
			// The node belongs to another Document, and DOM refuses to append a node owned by a
			// different document unless it is imported first.
			Node selectedModelNode = customActionsModelsDocument.importNode(caSelectedModelNode.get(), true);
			customizedModelNode = customActionModelsNode.appendChild(selectedModelNode);
			// dorlenex-name attribute will indicate to customize this model
			((Element)customizedModelNode).setAttribute("dorlenex-name", "windchill-model");
		}
	
		XmlFileUtils.insertXml(customActionModel.xmlFileName, customActionsModelsDocument, customizedModelNode, DeclareCustomActionModelXml.class);
	
	}

	/**
	 * Adds the connector's actions to custom-actions.xml, unless they are there already.
	 */
	private static void putActionsDeclaration(String winchillHomePath) {
		String fullPath = winchillHomePath + CUSTOM_ACTIONS_RELATIVE_PATH;
		try {
			Document document = XmlFileUtils.getDocument(fullPath);
			if (XmlFileUtils.xmlContains(document, XmlFileUtils.DORLENEX_NAME_DORLENEX)) {
				System.out.println("Dorlenex actions already declared in [" + CUSTOM_ACTIONS_RELATIVE_PATH + "]");
				return;
			}
			insertChildren(DORLENEX_ACTIONS_FILE, document, document.getDocumentElement());
			XmlFileUtils.saveOriginFile(winchillHomePath, CUSTOM_ACTIONS_RELATIVE_PATH);
			XmlFileUtils.newTransformerFactory().newTransformer().transform(new DOMSource(document), new StreamResult(fullPath));
			XmlFileUtils.saveModifiedFiles(winchillHomePath, CUSTOM_ACTIONS_RELATIVE_PATH);
		}
		catch(Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Appends to the parent a copy of each element under the root element of the given file.
	 */
	private static void insertChildren(String fileName, Document document, Node parent) throws Exception {
		Document added;
		try (InputStream in = DeclareCustomActionModelXml.class.getResourceAsStream(fileName)) {
			added = XmlFileUtils.newDocumentBuilder().parse(in);
		}
		for (Node child = added.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				parent.appendChild(document.importNode(child, true));
				parent.appendChild(document.createTextNode("\n"));
			}
		}
	}

	// ---------------- delete ------------------

	private static void deleteDeclaration(String winchillHomePath) {
		XmlFileUtils.deleteDeclaration(winchillHomePath, CUSTOM_ACTION_MODELS_RELATIVE_PATH);
		XmlFileUtils.deleteDeclaration(winchillHomePath, CUSTOM_ACTIONS_RELATIVE_PATH);
	}

}
