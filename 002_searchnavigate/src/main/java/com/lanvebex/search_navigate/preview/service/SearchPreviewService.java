/*
 * Works out which preview modules a client should load for a set of objects. It groups object ids
 * by type, and a delegation class for each type, looked up by name and created by reflection,
 * fills a shared response with primary and secondary handlers per id. If handlers are missing and
 * the class allows it, or if the type has no class, the search walks up the type hierarchy so that
 * ancestor classes can add to the same response. The collected handlers then become one JSON entry
 * per object id, with merged options and a status.
 */
package com.lanvebex.search_navigate.preview.service;

import com.lanvebex.search_navigate.delegation.SearchDelegationUtils;
import com.lanvebex.search_navigate.preview.delegation.ISearchPreviewDelegation;
import com.lanvebex.search_navigate.preview.model.Handler;
import com.lanvebex.search_navigate.preview.model.IPreviewRequest;
import com.lanvebex.search_navigate.preview.model.IPreviewResponse;
import com.lanvebex.search_navigate.preview.model.PreviewHandler;
import com.lanvebex.search_navigate.preview.model.SearchPreviewRequest;
import com.lanvebex.search_navigate.preview.model.SearchPreviewResponse;
import com.lanvebex.search_navigate.preview.util.SearchPreviewDelegationUtils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

import matrix.db.Context;

public class SearchPreviewService {
	private static final Logger logger = Logger.getLogger(SearchPreviewService.class.getName());
	private static final String STATUS_SUCCESS = "success";
	private static final String STATUS_FAILURE = "failure";
	private static final String MESSAGE_BOTH_PREVIEW_HANDLER_FOUND = "Handler for both primary and secondary preview retrieved";
	private static final String MESSAGE_ONLY_SECONDARY_PREVIEW_HANDLER_FOUND = "Only secondary handler found";
	private static final String MESSAGE_ONLY_PRIMARY_PREVIEW_HANDLER_FOUND = "Only primary handler found";
	private static final String MESSAGE_NO_PREVIEW_HANDLER_FOUND = "No preview handler found";
	
	
	private SearchPreviewService() {
	}

	/**
	 * Holder-class singleton: the JVM creates INSTANCE on the first getInstance call, and class
	 * initialization makes that creation thread-safe without locking.
	 */
	private static class SearchPreviewServiceHelper {
		private static final SearchPreviewService INSTANCE = new SearchPreviewService();
	}

	public static SearchPreviewService getInstance() {
		return SearchPreviewServiceHelper.INSTANCE;
	}
	
	
	
	/**
	 * This method will find implementation class for getting appropriate preview module
	 * @param context
	 * @param objectsInfo
	 * @return JSON array object containing preview module information
	 */
	public JsonArray getSearchDelegationPreviewModules(Context context, JsonArray objectsInfo) {
		logger.entering(getClass().getName(), "getSearchDelegationPreviewModules");
		
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		
		// Groups the object descriptions into a map from type name to object ids. Each group is
		// resolved on its own and its entries are appended in turn, so the output has no per-type
		// wrapper.
		Map<String, List<String>> objectMap = SearchPreviewDelegationUtils.mapTypeObject(context, objectsInfo);
		
		for (Entry<String, List<String>> m : objectMap.entrySet()) {
			String objectType = m.getKey();
			List<String> objectList = m.getValue();
			
			JsonArray previewModulesForSameTypeObject = getPreviewHandlersForSameTypeObject(context, objectType, objectList);
			
			// Every object id of the type gets an entry, with a failure status when no handler was
			// found for it.
			if(null != previewModulesForSameTypeObject && previewModulesForSameTypeObject.size() != 0)
			{
				previewModulesForSameTypeObject.forEach(e -> jsonArrayBuilder.add(e));
			}
		}
		logger.exiting(getClass().getName(), "getSearchDelegationPreviewModules");
		return jsonArrayBuilder.build();
	}
	
	
	/**
	 * Returns one preview entry per id in objectIdList. The type's own class and every ancestor
	 * class consulted share one request and one response, so handlers set at any level build up
	 * for buildResponse to read.
	 */
	private JsonArray getPreviewHandlersForSameTypeObject(Context context, String objectType, List<String> objectIdList)
	{
		// Set by the passes below, or after them when the delegation left the handler map empty.
		JsonArray previewModules = null;
		IPreviewResponse response = new SearchPreviewResponse();
		SearchPreviewRequest request = new SearchPreviewRequest(context, objectType, objectIdList);
		// This is null when the type has no delegation class or the class cannot be created, and
		// that sends control straight to the parent-type search in the else branch.
		ISearchPreviewDelegation instanceOfImplClassForGivenType = getInstanceOfImplClassForGivenType(objectType);
		
		if(null != instanceOfImplClassForGivenType)
		{
			instanceOfImplClassForGivenType.updatePreviewHadler(request, response);
			
			Map<String, Handler> handlerMap = response.getHandlerMap();
			// Each pass rebuilds previewModules from the whole response, so the value kept comes
			// from the last entry. If an entry is incomplete and considerParentPreview returns
			// true, a parent search runs first, and that search can also fill handlers for other
			// ids.
			for (Entry<String, Handler> m : handlerMap.entrySet()) {
				Handler handler = m.getValue();
				if(null != handler.getPrimaryPreviewhandler()  && null != handler.getSecondaryPreviewhandler())
				{
					previewModules = buildResponse(objectIdList, response);
				}
				else {
					if(instanceOfImplClassForGivenType.considerParentPreview())
					{
						List<String> typeHierarchy = SearchDelegationUtils.getTypeHierarchy(context, objectType);
						// The last element of the hierarchy is dropped, and the parent search
						// treats the new last element as the nearest parent: for [A, B, C], it
						// tries B first, then A.
						typeHierarchy = typeHierarchy.subList(0, typeHierarchy.size() - 1);
						getPreviewModuleFromParentType(context, request, response, typeHierarchy);
						previewModules = buildResponse(objectIdList, response);
					}
					else {
						previewModules = buildResponse(objectIdList, response);
					}
				}
			}
			// No handler was set: the parent types are searched as for a type without a class
			if(null == previewModules)
			{
				// A null previewModules means the loop never ran and the map is empty. Ancestors
				// are searched only when considerParentPreview returns true; otherwise every id is
				// reported with a failure status.
				if(instanceOfImplClassForGivenType.considerParentPreview())
				{
					List<String> typeHierarchy = SearchDelegationUtils.getTypeHierarchy(context, objectType);
					getPreviewModuleFromParentType(context, request, response, typeHierarchy.subList(0, typeHierarchy.size() - 1));
				}
				previewModules = buildResponse(objectIdList, response);
			}
		}
		else
		{
			// look into parent types
			List<String> typeHierarchy = SearchDelegationUtils.getTypeHierarchy(context, objectType);
			typeHierarchy = typeHierarchy.subList(0, typeHierarchy.size() - 1);
			getPreviewModuleFromParentType(context, request, response, typeHierarchy);
			previewModules = buildResponse(objectIdList, response);
		}
		return previewModules;
	}
	
	/**
	 * Builds the preview module entry for each object id
	 * @param objectIdList
	 * @param response
	 */
	private JsonArray buildResponse(List<String> objectIdList, IPreviewResponse response) {
		
		JsonArrayBuilder previewModules = Json.createArrayBuilder();
		
		Map<String, Handler> handlerMap = response.getHandlerMap();
		
		// Output order follows objectIdList, and a repeated id gives a repeated entry. Only ids
		// from the list are looked up, so handlers stored under any other key never appear.
		for(String objectId : objectIdList)
		{
			boolean isPrimaryPreviewHandlerPresent = false;
			boolean isSecondaryPreviewHandlerPresent = false;
			
			JsonObject primaryOptions = null;
			JsonObject secondaryOptions = null;
			
			JsonObjectBuilder obj = Json.createObjectBuilder().add("objectId", objectId);
			
			// An id with no map entry gets only objectId and a failure status, with no options
			// key. A mapped id always gets an options object, which may be empty.
			if(!handlerMap.containsKey(objectId))
			{
				obj.add("status", Json.createObjectBuilder()
						.add("result", STATUS_FAILURE)
						.add("message", MESSAGE_NO_PREVIEW_HANDLER_FOUND));
			}
			else
			{
				Handler handler = handlerMap.get(objectId);
				
				if(null != handler.getPrimaryPreviewhandler()) 
				{
					PreviewHandler primaryPreviewhandler = handler.getPrimaryPreviewhandler();
					obj.add("primary-handler", primaryPreviewhandler.getPreviewHandler());
					primaryOptions = primaryPreviewhandler.getOptions();
					isPrimaryPreviewHandlerPresent = true;
				}
				
				if(null != handler.getSecondaryPreviewhandler())
				{
					PreviewHandler secondaryPreviewhandler = handler.getSecondaryPreviewhandler();
					obj.add("secondary-handler", secondaryPreviewhandler.getPreviewHandler());
					secondaryOptions = secondaryPreviewhandler.getOptions();
					isSecondaryPreviewHandlerPresent = true;
				}
				
				// Example: primary {a:1, b:2} and secondary {b:3} merge to {a:1, b:3}.
				JsonObject mergedOptions = mergeOptions(primaryOptions, secondaryOptions);
				obj.add("options", mergedOptions);
				
				if(isPrimaryPreviewHandlerPresent && !isSecondaryPreviewHandlerPresent)
				{
					obj.add("status", Json.createObjectBuilder()
							.add("result", STATUS_SUCCESS)
							.add("message", MESSAGE_ONLY_PRIMARY_PREVIEW_HANDLER_FOUND));
				}
				else if(!isPrimaryPreviewHandlerPresent && isSecondaryPreviewHandlerPresent)
				{
					obj.add("status", Json.createObjectBuilder()
							.add("result", STATUS_SUCCESS)
							.add("message", MESSAGE_ONLY_SECONDARY_PREVIEW_HANDLER_FOUND));
				}
				else if(isPrimaryPreviewHandlerPresent && isSecondaryPreviewHandlerPresent)
				{
					obj.add("status", Json.createObjectBuilder()
							.add("result", STATUS_SUCCESS)
							.add("message", MESSAGE_BOTH_PREVIEW_HANDLER_FOUND));
				}
				else
				{
					// Reached when the map has an entry for the id but neither handler is set; the
					// entry still carries options {}.
					obj.add("status", Json.createObjectBuilder()
							.add("result", STATUS_FAILURE)
							.add("message", MESSAGE_NO_PREVIEW_HANDLER_FOUND));
				}
			}
			previewModules.add(obj);
		}
		return previewModules.build();
	}
	
	
	/**
	 * @param primaryOptions
	 * @param secondaryOptions
	 * @return resultant json object containing entries from primary and secondary option
	 */
	private JsonObject mergeOptions(JsonObject primaryOptions, JsonObject secondaryOptions) {
		
		// Primary entries are copied first and secondary ones after them; JsonObjectBuilder.add
		// replaces an existing name, so the secondary value wins on a shared key. Either argument
		// may be null, and two nulls give an empty object.
		JsonObjectBuilder resultantOption = Json.createObjectBuilder();
		
		if(null != primaryOptions)
		{
			primaryOptions.entrySet().forEach(e -> resultantOption.add(e.getKey(), e.getValue()));
		}
		
		if(null != secondaryOptions)
		{
			secondaryOptions.entrySet().forEach(e -> resultantOption.add(e.getKey(), e.getValue()));
		}
		
		return resultantOption.build();
	}


	/**
	 * Iterate through objectType's super types to fetch preview module 
	 * @param context
	 * @param request
	 * @param response
	 * @param superTypes
	 */
	private void getPreviewModuleFromParentType(Context context, IPreviewRequest request, IPreviewResponse response, List<String> superTypes) {
		
		// The last element of superTypes is tried first, and each recursive call drops it, so an
		// empty list ends the walk.
		int size = superTypes.size();
		
		if(size == 0)
		{
			return;
		}
		
		ISearchPreviewDelegation instanceOfImplClassForGivenType = getInstanceOfImplClassForGivenType(superTypes.get(size - 1));
		
		if(null != instanceOfImplClassForGivenType)
		{
			instanceOfImplClassForGivenType.updatePreviewHadler(request, response);
			Map<String, Handler> handlerMap = response.getHandlerMap();
			// After the ancestor's class has added its handlers, any entry still missing a primary
			// or secondary handler moves the walk to the next parent if this class's
			// considerParentPreview allows it. The call runs once per such entry, each time with
			// the same shorter list.
			handlerMap.entrySet().forEach(handler -> {
				Handler h = handler.getValue();
				if(null != h.getPrimaryPreviewhandler() && null != h.getSecondaryPreviewhandler())
				{
					// This return only skips the current map entry, since a return inside the
					// lambda cannot end the enclosing method.
					return;
				}
				if(instanceOfImplClassForGivenType.considerParentPreview())
				{
					List<String> subList = superTypes.subList(0, size - 1);
					getPreviewModuleFromParentType(context, request, response, subList);
				}
			});
		}
		else {
			// An ancestor with no delegation class is skipped without asking
			// considerParentPreview, so the walk always continues past it.
			getPreviewModuleFromParentType(context, request, response, superTypes.subList(0, size - 1));
		}
	}


	/**
	 * @param objectType
	 * @return Instance of implementation class for given object type
	 */
	private ISearchPreviewDelegation getInstanceOfImplClassForGivenType(String objectType) {
		
		ISearchPreviewDelegation instanceOfImplClassForGivenType = null;
		// Any exception, whether from the name lookup or from loading, creating or casting the
		// class, is logged and turned into null. Callers read null as meaning the type has no
		// delegation.
		try {
			String implementationClassName = SearchPreviewDelegationUtils.getImplClassNameForGivenType(objectType);
			instanceOfImplClassForGivenType = (ISearchPreviewDelegation) Class.forName(implementationClassName).newInstance();
			
		} catch (Exception ex) {
			logger.info("Exception occurred while getting instance of implementation class for object type:" + objectType);
			logger.throwing(getClass().getName(), "getInstanceOfImplClassForGivenType", ex);
		}
		logger.exiting(getClass().getName(), "getInstanceOfImplClassForGivenType");
		return instanceOfImplClassForGivenType;
	}
}
