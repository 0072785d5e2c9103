/*
 * Fills a preview response for saved-search objects by giving every requested id both a primary
 * and a secondary handler, with the same handler name and the same two option pairs. It keeps the
 * inherited considerParentPreview, which returns true, but because both slots are filled for each
 * id, the service finds no incomplete entry to send up the type hierarchy.
 */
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
		// One pair is built per id; SearchPreviewResponse keeps the first handler per slot, so a
		// repeated id keeps its first pair.
		for (String objectId : request.getObjectIdList()) {
			PreviewHandler primaryHandler = new PreviewHandler(objectId);
			JsonObjectBuilder primaryOptions = Json.createObjectBuilder();
			primaryOptions.add("opt1", "val1");
			primaryOptions.add("opt2", "val2");
			primaryHandler.setPreviewHandler("DS/PlatformServicesData/3DSpaceSavedSearchPreview");
			primaryHandler.setOptions(primaryOptions.build());
			
			PreviewHandler secondaryHandler = new PreviewHandler(objectId);
			// A separate builder gives a separate options object; buildResponse merges the two
			// into a single object, here {opt1: val1, opt2: val2}.
			JsonObjectBuilder secondaryOptions = Json.createObjectBuilder();
			secondaryOptions.add("opt1", "val1");
			secondaryOptions.add("opt2", "val2");
			secondaryHandler.setPreviewHandler("DS/PlatformServicesData/3DSpaceSavedSearchPreview");
			secondaryHandler.setOptions(secondaryOptions.build());
			
			response.setPrimaryPreviewHandler(primaryHandler);
			response.setSecondaryPreviewHandler(secondaryHandler);
		}
	}
}
