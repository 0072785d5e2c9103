/*
 * Collects handlers per object id in a map that the service reads after a delegation runs. Each
 * setter creates the id's Handler when absent and otherwise fills its slot only if that slot is
 * empty, so the first handler set for a slot wins and later calls, such as those from ancestor
 * types, never overwrite it.
 */
package com.lanvebex.search_navigate.preview.model;

import java.util.HashMap;
import java.util.Map;

public class SearchPreviewResponse implements IPreviewResponse {

	/**
	 * Keyed by object id and returned directly, so the service sees every change made by
	 * delegations.
	 */
	private final Map<String, Handler> handlerMap = new HashMap<>();

	@Override
	public Map<String, Handler> getHandlerMap() {
		return handlerMap;
	}

	@Override
	public void setPrimaryPreviewHandler(PreviewHandler previewHandler) {

		String objectId = previewHandler.getObjectId();

		if (handlerMap.containsKey(objectId)) {

			Handler handler = handlerMap.get(objectId);

			if (null == handler.getPrimaryPreviewhandler()) {
				handler.setPrimaryPreviewhandler(previewHandler);
			}

		} else {
			Handler handler = new Handler();
			handler.setPrimaryPreviewhandler(previewHandler);
			handlerMap.put(objectId, handler);
		}
	}

	@Override
	public void setSecondaryPreviewHandler(PreviewHandler previewHandler) {
		String objectId = previewHandler.getObjectId();

		if (handlerMap.containsKey(objectId)) {

			Handler handler = handlerMap.get(objectId);

			if (null == handler.getSecondaryPreviewhandler()) {
				handler.setSecondaryPreviewhandler(previewHandler);
			}

		} else {
			Handler handler = new Handler();
			handler.setSecondaryPreviewhandler(previewHandler);
			handlerMap.put(objectId, handler);
		}
	}

	@Override
	public String toString() {
		return "SearchPreviewResponse [handlerMap=" + handlerMap + "]";
	}

}
