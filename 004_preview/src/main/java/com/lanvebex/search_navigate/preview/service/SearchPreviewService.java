/*
 * Turns a JSON array of objects into a JSON array of preview descriptions, one per object id. Ids
 * are grouped by type, and for each type a delegation class is looked up by name and instantiated
 * reflectively; it fills a fresh SearchPreviewResponse. When an entry still lacks a primary or
 * secondary handler and the delegation allows it, the type hierarchy is walked from its end
 * backwards, each ancestor delegation filling only slots still empty. buildResponse then turns the
 * handler map into per-id JSON with handler names, merged options and a status.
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

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import matrix.db.Context;

public class SearchPreviewService {

	/**
	 * Lookup failures are logged through this logger instead of being thrown.
	 */
	private static final Logger logger = Logger.getLogger(SearchPreviewService.class.getName());

	/**
	 * Values of each id's status result: failure for an id with no handler, success for an id with
	 * at least one.
	 */
	private static final String STATUS_SUCCESS = "success";
	private static final String STATUS_FAILURE = "failure";
	
	/**
	 * Messages chosen by which of the two handler slots buildResponse found for an id.
	 */
	private static final String MESSAGE_BOTH_PREVIEW_HANDLER_FOUND = "Handler for both primary and secondary preview retrieved";
	private static final String MESSAGE_ONLY_SECONDARY_PREVIEW_HANDLER_FOUND = "Only secondary handler found";
	private static final String MESSAGE_ONLY_PRIMARY_PREVIEW_HANDLER_FOUND = "Only primary handler found";
	private static final String MESSAGE_NO_PREVIEW_HANDLER_FOUND = "No preview handler found";
	
	
	/**
	 * Private so the only instance is the one held by the nested helper.
	 */
	private SearchPreviewService() {
	}

	/**
	 * INSTANCE is created when getInstance first touches this class, and JVM class initialisation
	 * makes that happen once even across threads.
	 */
	private static class SearchPreviewServiceHelper {
		private static final SearchPreviewService INSTANCE = new SearchPreviewService();
	}

	public static SearchPreviewService getInstance() {
		return SearchPreviewServiceHelper.INSTANCE;
	}

	/**
	 * Output follows the type map's iteration order, and within a type the order of that type's id
	 * list, not the order of the input array.
	 */
	public JsonArray getSearchDelegationPreviewModules(Context context, JsonArray jsonArray) {

		logger.entering(getClass().getName(), "getSearchDelegationPreviewModules");

		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

		// Separate ids based on their type from Json array
		Map<String, List<String>> typeStringListMap = SearchPreviewDelegationUtils.mapTypeObject(context, jsonArray);

		for (Map.Entry<String, List<String>> entry : typeStringListMap.entrySet()) {

			JsonArray result = getPreviewHandlersForSameTypeObject(context, entry.getKey(), entry.getValue());

			// A null or empty per-type result adds nothing; any other result's elements are
			// appended unchanged.
			if (null != result && result.size() != 0) {
				result.forEach(jsonvalue -> jsonArrayBuilder.add(jsonvalue));
			}
		}
		logger.exiting(getClass().getName(), "getSearchDelegationPreviewModules");
		return jsonArrayBuilder.build();
	}

	/**
	 * A fresh response per type keeps one type's handlers out of another's output, while the same
	 * request, still carrying this type, is passed to every delegation including those of
	 * ancestors.
	 */
	private JsonArray getPreviewHandlersForSameTypeObject(Context context, String type, List<String> objectIds) {

		JsonArray result = null;

		IPreviewResponse response = new SearchPreviewResponse();

		SearchPreviewRequest request = new SearchPreviewRequest(context, type, objectIds);

		// null when the class-name lookup or the instantiation fails; the else branch then starts
		// the ancestor walk at once.
		ISearchPreviewDelegation instanceOfImplClassForGivenType = getInstanceOfImplClassForGivenType(type);

		if (null != instanceOfImplClassForGivenType) {

			instanceOfImplClassForGivenType.updatePreviewHadler(request, response);

			Map<String, Handler> previewHandlerMap = response.getHandlerMap();

			for (Map.Entry<String, Handler> entry : previewHandlerMap.entrySet()) {
				
				Handler handlerObject = entry.getValue();

				// && binds tighter than ||, so an entry counts as complete when it has both
				// handlers or the delegation declines parent lookup. Example: primary set,
				// secondary null and considerParentPreview true, so the else branch walks
				// ancestors to fill the secondary slot.
				if (null != handlerObject.getPrimaryPreviewhandler() && null != handlerObject.getSecondaryPreviewhandler() || !instanceOfImplClassForGivenType.considerParentPreview()) {
					result = buildResponse(objectIds, response);
					continue;
				} else {
					List<String> parentTypesList = SearchDelegationUtils.getTypeHierarchy(context, type);
					// The last element of the hierarchy list is left out, and the walk tries the
					// rest from the new last one. Example: hierarchy [A, B, C] gives [A, B], so B
					// is tried before A.
					List<String> subListParentTypesList = parentTypesList.subList(0, parentTypesList.size() - 1);
					getPreviewModuleFromParentType(context, request, response, subListParentTypesList);
					result = buildResponse(objectIds, response);
				}				
			}
			// No handler was set: the parent types are searched as for a type without a class
			if (null == result) {
				// result stays null only when the delegation added no entries, since every loop
				// pass assigns it. Without parent lookup, buildResponse still runs so every id
				// gets a failure object.
				if (instanceOfImplClassForGivenType.considerParentPreview()) {
					List<String> parentTypesList = SearchDelegationUtils.getTypeHierarchy(context, type);
					getPreviewModuleFromParentType(context, request, response, parentTypesList.subList(0, parentTypesList.size() - 1));
				}
				result = buildResponse(objectIds, response);
			}

		} else {
			// No delegation for the type itself: its ancestors are tried with the same trimmed
			// hierarchy.
			List<String> parentTypesList = SearchDelegationUtils.getTypeHierarchy(context, type);
			List<String> subListParentTypesList = parentTypesList.subList(0, parentTypesList.size() - 1);
			getPreviewModuleFromParentType(context, request, response, subListParentTypesList);
			result = buildResponse(objectIds, response);
		}
		return result;
	}

	/**
	 * Emits one object per requested id in request order, so ids the delegations skipped still
	 * appear with a failure status. Example: ids [x, y] with only x in the map give x's handlers
	 * and y's failure message.
	 */
	private JsonArray buildResponse(List<String> objectIds, IPreviewResponse response) {

		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		// Reassigned only when found; the per-id found flags, not these variables, decide what is
		// written.
		PreviewHandler primaryHandler = null;
		PreviewHandler secondaryHandler = null;

		JsonObjectBuilder jsonObjectbuilder = null;

		Map<String, Handler> handlerMap = response.getHandlerMap();

		for (String objectId : objectIds) {
			JsonObject primaryOptions = null;
			JsonObject secondaryOptions = null;
			boolean primaryFound = false;
			boolean secondaryFound = false;

			// Each object starts with the id, and status is added last.
			jsonObjectbuilder = Json.createObjectBuilder().add("objectId", objectId);

			if (!handlerMap.containsKey(objectId)) {
				jsonObjectbuilder.add("status", Json.createObjectBuilder().add("result", STATUS_FAILURE).add("message", MESSAGE_NO_PREVIEW_HANDLER_FOUND));
			} else {
				Handler handler = handlerMap.get(objectId);

				if (null != handler.getPrimaryPreviewhandler()) {
					primaryHandler = handler.getPrimaryPreviewhandler();
					jsonObjectbuilder.add("primary-handler", primaryHandler.getPreviewHandler());
					primaryOptions = primaryHandler.getOptions();
					primaryFound = true;
				}

				if (null != handler.getSecondaryPreviewhandler()) {
					secondaryHandler = handler.getSecondaryPreviewhandler();
					jsonObjectbuilder.add("secondary-handler", secondaryHandler.getPreviewHandler());
					secondaryOptions = secondaryHandler.getOptions();
					secondaryFound = true;
				}
				// Written for every id that has an entry, as an empty object when neither handler
				// carries options.
				jsonObjectbuilder.add("options", mergeOptions(primaryOptions, secondaryOptions));

				// Exactly one status per id; the final else covers an entry whose two slots are
				// both null.
				if (primaryFound && !secondaryFound) {
					jsonObjectbuilder.add("status",
							Json.createObjectBuilder().add("result", STATUS_SUCCESS).add("message", MESSAGE_ONLY_PRIMARY_PREVIEW_HANDLER_FOUND));
				} else if (!primaryFound && secondaryFound) {
					jsonObjectbuilder.add("status",
							Json.createObjectBuilder().add("result", STATUS_SUCCESS).add("message", MESSAGE_ONLY_SECONDARY_PREVIEW_HANDLER_FOUND));
				} else if (primaryFound && secondaryFound) {
					jsonObjectbuilder.add("status",
							Json.createObjectBuilder().add("result", STATUS_SUCCESS).add("message", MESSAGE_BOTH_PREVIEW_HANDLER_FOUND));
				} else {
					jsonObjectbuilder.add("status",
							Json.createObjectBuilder().add("result", STATUS_FAILURE).add("message", MESSAGE_NO_PREVIEW_HANDLER_FOUND));
				}
			}
			jsonArrayBuilder.add(jsonObjectbuilder);
		}
		return jsonArrayBuilder.build();
	}

	/**
	 * Copies primary entries, then secondary ones; JsonObjectBuilder.add replaces an existing key,
	 * so the secondary value wins. Example: primary {a:1} and secondary {a:2, b:3} give {a:2,
	 * b:3}.
	 */
	private JsonObject mergeOptions(JsonObject primaryOptions, JsonObject secondaryOptions) {

		JsonObjectBuilder builder = Json.createObjectBuilder();

		if (null != primaryOptions) {
			primaryOptions.entrySet().forEach(entry -> builder.add(entry.getKey(), entry.getValue()));
		}

		if (null != secondaryOptions) {
			secondaryOptions.entrySet().forEach(entry -> builder.add(entry.getKey(), entry.getValue()));
		}

		return builder.build();
	}

	/**
	 * Runs the delegation for the last type in typeList on the same request and response; since
	 * the response setters keep existing handlers, an ancestor only fills slots still empty.
	 * Shorter lists are recursed into while entries stay incomplete, and an empty list ends the
	 * walk.
	 */
	private void getPreviewModuleFromParentType(Context context, IPreviewRequest request, IPreviewResponse response, List<String> typeList) {

		int size = typeList.size();
		if (size == 0) {
			return;
		}

		// The end of the list is the nearest remaining type; the recursion drops it so the next
		// call tries the one before.
		ISearchPreviewDelegation instanceOfImplClassForGivenType = getInstanceOfImplClassForGivenType(typeList.get(size - 1));

		if (null != instanceOfImplClassForGivenType) {

			instanceOfImplClassForGivenType.updatePreviewHadler(request, response);

			Map<String, Handler> previewHandlerMap = response.getHandlerMap();

			for (Map.Entry<String, Handler> entry : previewHandlerMap.entrySet()) {

				Handler handlerObject = entry.getValue();
				// Same completeness rule as for the object's own type; this ancestor's
				// considerParentPreview decides whether to keep climbing.
				if (null != handlerObject.getPrimaryPreviewhandler() && null != handlerObject.getSecondaryPreviewhandler() || !instanceOfImplClassForGivenType.considerParentPreview()) {
					continue;
				} else {
					typeList = typeList.subList(0, size - 1);
					getPreviewModuleFromParentType(context, request, response, typeList);
				}
			}

		} else {
			// A type without a delegation is skipped and the walk continues with the one before
			// it.
			typeList = typeList.subList(0, size - 1);
			getPreviewModuleFromParentType(context, request, response, typeList);
		}
	}

	/**
	 * Returns null instead of throwing, so callers treat any lookup or loading failure as having
	 * no delegation for the type.
	 */
	private ISearchPreviewDelegation getInstanceOfImplClassForGivenType(String type) {

		ISearchPreviewDelegation instanceOfImplClassForGivenType = null;

		try {
			// Get the implementation class name by type
			String implementationClassName = SearchPreviewDelegationUtils.getImplClassNameForGivenType(type);
			// Needs an accessible no-argument constructor and a class implementing
			// ISearchPreviewDelegation; a new instance is made on each call.
			instanceOfImplClassForGivenType = (ISearchPreviewDelegation) Class.forName(implementationClassName).newInstance();
		} catch (Exception exception) {
			logger.info("Exception occurred while getting instance of implementation class for object type:" + type);
			logger.throwing(getClass().getName(), "getInstanceOfImplClassForGivenType", exception);
		}
		logger.exiting(getClass().getName(), "getInstanceOfImplClassForGivenType");
		return instanceOfImplClassForGivenType;
	}

}
