/*
 * Holds the context, type and id list given to the constructor behind read-only accessors. The
 * list is stored and returned as given, so changes to it by the caller or a delegation are seen by
 * every holder of this request.
 */
package com.lanvebex.search_navigate.preview.model;

import java.util.List;

import matrix.db.Context;

public class SearchPreviewRequest implements IPreviewRequest {

	private Context context;
	private String type;
	private List<String> objectIdList;

	public SearchPreviewRequest(Context context, String type, List<String> objectIdList) {
		super();
		this.context = context;
		this.type = type;
		this.objectIdList = objectIdList;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public List<String> getObjectIdList() {
		return objectIdList;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "SearchPreviewRequest [context=" + context + ", type=" + type + ", objectIdList=" + objectIdList + "]";
	}
}
