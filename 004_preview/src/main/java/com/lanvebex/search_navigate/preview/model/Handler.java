/*
 * Pairs the primary and secondary PreviewHandler of one object id as a value in the response map.
 * Either slot may be null; SearchPreviewResponse fills each slot at most once, and buildResponse
 * picks the status from which slots are set.
 */
package com.lanvebex.search_navigate.preview.model;

public class Handler {
	private PreviewHandler primaryPreviewhandler;
	private PreviewHandler secondaryPreviewhandler;
	
	public PreviewHandler getPrimaryPreviewhandler() {
		return primaryPreviewhandler;
	}
	public void setPrimaryPreviewhandler(PreviewHandler primaryPreviewhandler) {
		this.primaryPreviewhandler = primaryPreviewhandler;
	}
	public PreviewHandler getSecondaryPreviewhandler() {
		return secondaryPreviewhandler;
	}
	public void setSecondaryPreviewhandler(PreviewHandler secondaryPreviewhandler) {
		this.secondaryPreviewhandler = secondaryPreviewhandler;
	}
	@Override
	public String toString() {
		return "Handler [primaryPreviewhandler=" + primaryPreviewhandler + ", secondaryPreviewhandler="
				+ secondaryPreviewhandler + "]";
	}	
}
