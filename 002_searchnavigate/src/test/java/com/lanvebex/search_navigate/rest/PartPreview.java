package com.lanvebex.search_navigate.rest;

import com.lanvebex.search_navigate.preview.delegation.SearchPreviewDelegationAdp;
import com.lanvebex.search_navigate.preview.model.IPreviewRequest;
import com.lanvebex.search_navigate.preview.model.IPreviewResponse;
import com.lanvebex.search_navigate.preview.model.PreviewHandler;
import com.lanvebex.search_navigate.json.SnnJson;

/**
 * A preview delegation whose handlers follow the type: MergedPart gets both with overlapping
 * options, PrimaryPart the primary one, SecondaryPart the secondary one and BarePart none; none
 * looks at parents.
 */
public class PartPreview extends SearchPreviewDelegationAdp {

	@Override
	public void updatePreviewHadler(IPreviewRequest request, IPreviewResponse response) {
		if ("BarePart".equals(request.getType())) {
			return;
		}
		for (String id : request.getObjectIdList()) {
			if (!"SecondaryPart".equals(request.getType())) {
				response.setPrimaryPreviewHandler(handler(id, "DS/Primary", "{\"zoom\":1,\"view\":\"top\"}"));
			}
			if (!"PrimaryPart".equals(request.getType())) {
				response.setSecondaryPreviewHandler(handler(id, "DS/Secondary", "{\"view\":\"side\"}"));
			}
		}
	}

	private static PreviewHandler handler(String id, String module, String options) {
		PreviewHandler handler = new PreviewHandler(id);
		handler.setPreviewHandler(module);
		handler.setOptions(SnnJson.parse(options));
		return handler;
	}

	@Override
	public boolean considerParentPreview() {
		return false;
	}
}
