/*
 * Contract for per-type preview delegations: fill the response, and say whether ancestor types may
 * complete it.
 */
package com.lanvebex.search_navigate.preview.delegation;

import com.lanvebex.search_navigate.preview.model.IPreviewRequest;
import com.lanvebex.search_navigate.preview.model.IPreviewResponse;

public interface ISearchPreviewDelegation {
	
	void updatePreviewHadler(IPreviewRequest request, IPreviewResponse response);	
	
	boolean considerParentPreview();
}
