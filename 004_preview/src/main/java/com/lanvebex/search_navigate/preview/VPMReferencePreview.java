/*
 * Fills a preview response by giving every requested id one handler with a fixed name and no
 * options, used for both the primary and the secondary slot. Returning false from
 * considerParentPreview stops the service from trying ancestor types, so this result is final,
 * even for an empty id list.
 */
package com.lanvebex.search_navigate.preview;

import com.lanvebex.search_navigate.preview.delegation.ISearchPreviewDelegation;
import com.lanvebex.search_navigate.preview.delegation.SearchPreviewDelegationAdp;
import com.lanvebex.search_navigate.preview.model.IPreviewRequest;
import com.lanvebex.search_navigate.preview.model.IPreviewResponse;
import com.lanvebex.search_navigate.preview.model.PreviewHandler;
import com.lanvebex.search_navigate.preview.service.SearchPreviewService;

import java.util.List;
import java.util.logging.Logger;

public class VPMReferencePreview extends SearchPreviewDelegationAdp implements ISearchPreviewDelegation {
	
	private static final Logger logger = Logger.getLogger(SearchPreviewService.class.getName());	
	
	/**
	 * Sent to the client as both primary-handler and secondary-handler for every id of this type.
	 */
	private static final String  HANDLER_NAME = "DS/SNResultUX/views/3DSpacePreview";	
	
	@Override
	public void updatePreviewHadler(IPreviewRequest request, IPreviewResponse response) {
		logger.entering(VPMReferencePreview.class.getName(), "updatePreviewHadler");
		logger.info("Request :: " + request);
		List<String> objectIdList = request.getObjectIdList();
		for (String objectId : objectIdList) {
			// No options are set, so buildResponse emits an empty options object for these ids.
			PreviewHandler ph = new PreviewHandler(objectId);
			ph.setPreviewHandler(HANDLER_NAME);
			response.setPrimaryPreviewHandler(ph);
			// One instance fills both slots, so both read the same name.
			response.setSecondaryPreviewHandler(ph);
			logger.info("Response : " + response);
			logger.exiting(VPMReferencePreview.class.getName(), "updatePreviewHadler");
		}
	}
	
	@Override
	public boolean considerParentPreview() {
		return false;
	}
}
