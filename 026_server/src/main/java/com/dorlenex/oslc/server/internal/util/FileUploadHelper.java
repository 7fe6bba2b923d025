/*
 * Reads one text field out of a multipart request using Commons FileUpload. getUploadedItem has
 * getUploadedItems parse every part, which rejects non-multipart requests and caps the file and
 * request sizes. It then decodes the matching field as UTF-8 and deletes each part's storage.
 * Parts above the in-memory threshold are spooled to the JVM temp directory.
 */
package com.dorlenex.oslc.server.internal.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.core.DiskFileItemFactory;
import org.apache.commons.fileupload2.core.FileUploadException;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletFileUpload;

public class FileUploadHelper {

    /**
     * Parts up to 3,145,728 bytes stay in memory; larger ones are written to disk.
     */
    private static final int MEMORY_THRESHOLD = 1024 * 1024 * 3; // 3MB
	
	public static final boolean isMultipartContent(HttpServletRequest request) {
		Objects.requireNonNull(request, "request cannot be null"); //$NON-NLS-1$
		String contentType = request.getContentType();
		if (contentType == null) {
			return false;
		}
		// Lowercased so that "Multipart/Form-Data" also matches; any multipart subtype passes, not
		// only form-data.
		return contentType.toLowerCase().startsWith("multipart/");
	}

    private static List<DiskFileItem> getUploadedItems(HttpServletRequest request, int maxFileSize, int maxRequestSize) throws FileUploadException {
		Objects.requireNonNull(request, "request cannot be null"); //$NON-NLS-1$
		if (!isMultipartContent(request)) {
			throw new IllegalArgumentException("Form must have enctype=multipart/form-data."); //$NON-NLS-1$
		}
		
		// configures upload settings 
		DiskFileItemFactory factory = DiskFileItemFactory.builder()
				.setThreshold(MEMORY_THRESHOLD)
				.setFile(new File(System.getProperty("java.io.tmpdir")))
				.get();
		JakartaServletFileUpload<DiskFileItem, DiskFileItemFactory> upload = new JakartaServletFileUpload<>(factory);
		// maxFileSize limits each part and maxSize the whole request body; going over either makes
		// parseRequest fail with a FileUploadException.
		upload.setMaxFileSize(maxFileSize);
		upload.setMaxSize(maxRequestSize);
		
		// parses the request's content to extract file data
		return upload.parseRequest(request);
    }
	
	public static String getUploadedItem(HttpServletRequest request, String field, int maxFileSize, int maxRequestSize) throws FileUploadException, IOException {
		Objects.requireNonNull(request, "request cannot be null"); //$NON-NLS-1$
		
    	List<DiskFileItem> items = getUploadedItems(request, maxFileSize, maxRequestSize);
    	String match = null;
    	
    	// Every part is deleted whether or not it matched, so no spooled files are left behind. If
    	// several parts share the field name, the last one wins.
    	for (DiskFileItem item : items) {
    		if (item.getFieldName().equals(field)) {
    			match = getStringContent(item);
    		}
    		item.delete();
    	}
    	
    	// Null when no part has the requested field name.
    	return match;
    }
    
    private static String getStringContent(DiskFileItem item) throws IOException {
		try (InputStreamReader reader = new InputStreamReader(item.getInputStream(), StandardCharsets.UTF_8)) {
			StringWriter writer = new StringWriter();
			reader.transferTo(writer);
			return writer.toString();
		}
	}

    
    private FileUploadHelper() {
    	// utility class
    }

}
