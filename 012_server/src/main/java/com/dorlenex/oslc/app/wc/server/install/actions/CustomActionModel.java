package com.dorlenex.oslc.app.wc.server.install.actions;

import java.io.File;
import java.util.Optional;

import org.w3c.dom.Node;

/**
 * Tracks the node chosen for one model name while action model files are scanned, plus the name of
 * the file it came from.
 */
public class CustomActionModel {

	public final String modelName;
	public final String xmlFileName;

	private Optional<Node> selectedModelNode = Optional.empty();
	/**
	 * Child node count of the selected node, 0 while nothing is selected; it counts every DOM
	 * child, text nodes included.
	 */
	private int selectedModelNodeSize = 0;
	private String selectedModelNodeFile; 

	public CustomActionModel(String modelName, String customModelXmlFileName) {
		this.modelName = modelName;
		this.xmlFileName = customModelXmlFileName;
	}
	
	public void addMatchingModel(File file, Node matchingModelNode) {
		String fileName = file.getName();
		int matchingModelLength = matchingModelNode.getChildNodes().getLength();
		// Once the selected node comes from custom-actionModels.xml, later calls never replace it.
		// Otherwise a node from custom-actionModels.xml always wins, and any other node wins if it
		// has at least as many children, so on a tie the later call wins.
		if (this.selectedModelNode.isPresent() && DeclareCustomActionModelXml.CUSTOM_ACTION_MODELS_FILE.equals(this.selectedModelNodeFile)) {
			// model found in "custom-actionModels.xml" is always selected
			return;
		}
		else if (!this.selectedModelNode.isPresent() || DeclareCustomActionModelXml.CUSTOM_ACTION_MODELS_FILE.equals(fileName) || this.selectedModelNodeSize <= matchingModelLength) {
			// select model found
			this.selectedModelNode = Optional.of(matchingModelNode);
			// model found in other file will be selected by default (model first found or model having children)
			// model found in "custom-actionModels.xml" is always selected
			this.selectedModelNodeFile = fileName;
			this.selectedModelNodeSize = matchingModelLength;
		}
	}

	public Optional<Node> getSelectedModelNode() {
		return this.selectedModelNode;
	}

	public String getSelectedModelNodeFile() {
		return this.selectedModelNodeFile;
	}

}
