/*
 * Write side for delegations, keyed by each handler's object id, plus the map the service reads.
 */
package com.lanvebex.search_navigate.preview.model;

import java.util.Map;

public interface IPreviewResponse {

	void setPrimaryPreviewHandler(PreviewHandler previewHandler);	
	
	void setSecondaryPreviewHandler(PreviewHandler secondaryHandler);
	
	Map<String, Handler> getHandlerMap();	
}
