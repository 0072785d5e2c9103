/*
 * No-op base delegation: adds no handlers and allows parent lookup, so subclasses override only
 * what they change.
 */
package com.lanvebex.search_navigate.preview.delegation;

import com.lanvebex.search_navigate.preview.model.IPreviewRequest;
import com.lanvebex.search_navigate.preview.model.IPreviewResponse;

public class SearchPreviewDelegationAdp implements ISearchPreviewDelegation {

	@Override
	public void updatePreviewHadler(IPreviewRequest request, IPreviewResponse response) {

	}

	@Override
	public boolean considerParentPreview() {
		return true;
	}	

}
