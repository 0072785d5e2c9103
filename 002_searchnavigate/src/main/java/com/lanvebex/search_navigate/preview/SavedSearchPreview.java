/*
 * Supplies preview handlers for saved-search objects; the preview service creates this class by
 * reflection and passes it a request holding object ids and a response to fill. For each id it
 * builds a primary and a secondary PreviewHandler that point at the same module name, each with
 * its own object holding the same two options, and it stores both on the response.
 */
package com.lanvebex.search_navigate.preview;

import com.lanvebex.search_navigate.preview.delegation.ISearchPreviewDelegation;
import com.lanvebex.search_navigate.preview.delegation.SearchPreviewDelegationAdp;
import com.lanvebex.search_navigate.preview.model.IPreviewRequest;
import com.lanvebex.search_navigate.preview.model.IPreviewResponse;
import com.lanvebex.search_navigate.preview.model.PreviewHandler;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import java.util.List;

public class SavedSearchPreview extends SearchPreviewDelegationAdp implements ISearchPreviewDelegation {
	
	@Override
	public void updatePreviewHadler(IPreviewRequest request, IPreviewResponse response) {
		List<String> objectIdList = request.getObjectIdList();
		
		for(String objectId : objectIdList)
		{
			PreviewHandler primaryPreviewObject = new PreviewHandler(objectId);
			
			JsonObjectBuilder options = Json.createObjectBuilder();
			options.add("opt1", "val1");
			options.add("opt2", "val2");
			primaryPreviewObject.setPreviewHandler("DS/PlatformServicesData/3DSpaceSavedSearchPreview");
			primaryPreviewObject.setOptions(options.build());
			
			
			PreviewHandler secondaryPreviewObject = new PreviewHandler(objectId);
			
			options = Json.createObjectBuilder();
			options.add("opt1", "val1");
			options.add("opt2", "val2");
			secondaryPreviewObject.setPreviewHandler("DS/PlatformServicesData/3DSpaceSavedSearchPreview");
			secondaryPreviewObject.setOptions(options.build());
			
			// How each handler is stored is up to the response's setters. When the service later
			// merges the two option objects, secondary values replace primary ones key by key, so
			// the merged result here stays {opt1: val1, opt2: val2}.
			response.setPrimaryPreviewHandler(primaryPreviewObject);
			response.setSecondaryPreviewHandler(secondaryPreviewObject);
		}
	}
}
