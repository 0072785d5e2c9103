/*
 * Read access to a request's session context, object ids and their shared type.
 */
package com.lanvebex.search_navigate.preview.model;

import java.util.List;

import matrix.db.Context;

public interface IPreviewRequest {

	Context getContext();

	List<String> getObjectIdList();

	String getType();

	
}
