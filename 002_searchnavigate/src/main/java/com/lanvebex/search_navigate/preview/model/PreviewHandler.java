/*
 * Mutable holder for one object's preview: the object id is fixed at construction, and the handler
 * module name and JSON options stay null until their setters run. The service reads the name and
 * the options when it builds each object's preview entry.
 */
package com.lanvebex.search_navigate.preview.model;

import jakarta.json.JsonObject;

public class PreviewHandler {

	private String objectId;
	private String previewHandler;
	private JsonObject options;
	
	public PreviewHandler(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getPreviewHandler() {
		return previewHandler;
	}

	public void setPreviewHandler(String previewHandler) {
		this.previewHandler = previewHandler;
	}

	public JsonObject getOptions() {
		return options;
	}

	public void setOptions(JsonObject options) {
		this.options = options;
	}

	@Override
	public String toString() {
		return "PreviewHandler [objectId=" + objectId + ", previewHandler=" + previewHandler + ", options=" + options
				+ "]";
	}
}
