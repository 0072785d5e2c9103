package com.lanvebex.search_navigate.preview.model;

import java.util.HashMap;
import java.util.Map;

public class SearchPreviewResponse implements IPreviewResponse {

	private final Map<String, Handler> handlerMap = new HashMap<>();

	@Override
	public Map<String, Handler> getHandlerMap() {
		return handlerMap;
	}

	@Override
	public void setPrimaryPreviewHandler(PreviewHandler ph) {

		String objectId = ph.getObjectId();

		if (handlerMap.containsKey(objectId)) {

			Handler hdlr = handlerMap.get(objectId);

			if (null == hdlr.getPrimaryPreviewhandler()) {
				hdlr.setPrimaryPreviewhandler(ph);
			}

		} else {
			Handler hdlr = new Handler();
			hdlr.setPrimaryPreviewhandler(ph);
			handlerMap.put(objectId, hdlr);
		}
	}

	@Override
	public void setSecondaryPreviewHandler(PreviewHandler ph) {
		String objectId = ph.getObjectId();

		if (handlerMap.containsKey(objectId)) {

			Handler hdlr = handlerMap.get(objectId);

			if (null == hdlr.getSecondaryPreviewhandler()) {
				hdlr.setSecondaryPreviewhandler(ph);
			}

		} else {
			Handler hdlr = new Handler();
			hdlr.setSecondaryPreviewhandler(ph);
			handlerMap.put(objectId, hdlr);
		}
	}

	@Override
	public String toString() {
		return "SearchPreviewResponse [handlerMap=" + handlerMap + "]";
	}

}
