package com.lanvebex.search_navigate.preview;

import com.lanvebex.search_navigate.preview.delegation.ISearchPreviewDelegation;
import com.lanvebex.search_navigate.preview.delegation.SearchPreviewDelegationAdp;
import com.lanvebex.search_navigate.preview.model.IPreviewRequest;
import com.lanvebex.search_navigate.preview.model.IPreviewResponse;
import com.lanvebex.search_navigate.preview.model.PreviewHandler;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

public class SavedSearchPreview extends SearchPreviewDelegationAdp implements ISearchPreviewDelegation{

	@Override
	public void updatePreviewHadler(IPreviewRequest request, IPreviewResponse response) {
		for (String objectId : request.getObjectIdList()) {
			PreviewHandler ph = new PreviewHandler(objectId);
			JsonObjectBuilder objBuilder = Json.createObjectBuilder();
			objBuilder.add("opt1", "val1");
			objBuilder.add("opt2", "val2");
			ph.setPreviewHandler("DS/PlatformServicesData/3DSpaceSavedSearchPreview");
			ph.setOptions(objBuilder.build());
			
			PreviewHandler phr = new PreviewHandler(objectId);
			JsonObjectBuilder objBuidler = Json.createObjectBuilder();
			objBuidler.add("opt1", "val1");
			objBuidler.add("opt2", "val2");
			phr.setPreviewHandler("DS/PlatformServicesData/3DSpaceSavedSearchPreview");
			phr.setOptions(objBuidler.build());
			
			response.setPrimaryPreviewHandler(ph);
			response.setSecondaryPreviewHandler(phr);
		}
	}
}
