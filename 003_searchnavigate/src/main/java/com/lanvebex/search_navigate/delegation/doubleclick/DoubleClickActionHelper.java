/*
 * Carries one double-click request into a delegation and carries its answer back out. The service
 * fills in the context, object id, type and raw request, then passes this holder to the
 * delegation. Afterwards it reads whatever action the delegation stored through
 * setDoubleClickAction.
 */
package com.lanvebex.search_navigate.delegation.doubleclick;

import jakarta.json.JsonObject;

import matrix.db.Context;

/**Class which acts as an argument to the Delegation method implemented by the subclasses
 * 
 *
 */
public class DoubleClickActionHelper {
	
	private Context context;
	private String objId;
	private String objType;
	private JsonObject requestData;
	/**
	 * Null until a delegation sets it; if it stays null, the service replies with null.
	 */
	private DoubleClickAction doubleClickAction;
	
	public DoubleClickActionHelper(Context context, String objId, String objType, JsonObject requestData) {
		this.context = context;
		this.objId = objId; 
		this.objType= objType;
		this.requestData = requestData; 
	}
	
	public Context getContext() {
		return context;
	}
	public String getObjId() {
		return objId;
	}
	public String getObjType() {
		return objType;
	}
	public JsonObject getRequestData() {
		return requestData;
	}

	public DoubleClickAction getDoubleClickAction() {
		return doubleClickAction;
	} 
	
	public void setDoubleClickAction(DoubleClickAction doubleClickAction) {
		this.doubleClickAction = doubleClickAction;
	}
}
