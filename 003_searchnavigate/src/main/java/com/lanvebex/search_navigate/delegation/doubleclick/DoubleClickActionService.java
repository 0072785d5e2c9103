/*
 * Resolves the double-click action for one object. It reads the object's id and type from the
 * request and walks that type's hierarchy to find a delegation class configured for it. That
 * delegation then fills a DoubleClickActionHelper, and the action stored there is turned into a
 * JSON reply. One shared instance, created lazily by a holder class, serves every call and keeps
 * no state between them.
 */
package com.lanvebex.search_navigate.delegation.doubleclick;

import com.lanvebex.search_navigate.delegation.SearchDelegationUtils;
import com.lanvebex.search_navigate.delegation.utils.DoubleClickActionUtils;
import com.lanvebex.search_navigate.exceptions.DoubleClickActionException;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import matrix.db.Context;

public class DoubleClickActionService {
	
	private static final Logger LOGGER = Logger.getLogger(DoubleClickActionService.class.getName());
	private static final String OBJECT_TYPE = "type";
	private static final String OBJECT_ID = "id";
	
	private DoubleClickActionService()
	{
		/*Nothing to DO*/
	}
	
	/**
	 * The nested holder class is initialized on the first getInstance call, which gives lazy,
	 * thread-safe creation without locking.
	 */
	private static class SingletonHolder { 
        private static final DoubleClickActionService INSTANCE = new DoubleClickActionService();
    }
 
    public static DoubleClickActionService getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
	public JsonObject getDoubleClickAction(Context context, JsonObject dataRequest) throws DoubleClickActionException
	{
		LOGGER.entering(DoubleClickActionService.class.getName(), "getDoubleClickAction");
		
		JsonObject requestObject   = extractObjectInfo(dataRequest);
		String objectType = requestObject.getString(OBJECT_TYPE);
		String objectId   = requestObject.getString(OBJECT_ID);
		
		ISearchDoubleClickActionDelgation _delegation = null;
		
		List<String> pTypesHierarchy = SearchDelegationUtils.getTypeHierarchy(context, objectType);
		LOGGER.info("Type Hierarchy:" + pTypesHierarchy.toString());

		// Scans from the last hierarchy entry toward the first and keeps the first type whose
		// delegation class loads; for a list [A, B, C] it tries C, then B, then A, and stops as
		// soon as one succeeds.
		for (int typesHierarchyPos = pTypesHierarchy.size() - 1; typesHierarchyPos >= 0; typesHierarchyPos--)
		{
			if (Objects.nonNull(_delegation))
				break;
			_delegation = getInstanceOfImplClass(pTypesHierarchy.get(typesHierarchyPos));
		}
		
		if(Objects.isNull(_delegation))	
			throw new DoubleClickActionException("No implementation found for given type.");
		
		DoubleClickActionHelper helper = new DoubleClickActionHelper(context, objectId, objectType, dataRequest);
		// The delegation reports its result by storing it on the helper, not by returning it.
		_delegation.getDoubleClickAction(helper);
		
		LOGGER.exiting(DoubleClickActionService.class.getName(), "getDoubleClickAction");
		return buildResponse(helper);
	}
	

	private JsonObject extractObjectInfo(JsonObject dataRequest) throws DoubleClickActionException {
		LOGGER.entering(getClass().getName(), "extractObjectInfo");
		boolean invalidRequest = !dataRequest.containsKey("object");
		
		JsonObject jsonObject = dataRequest.getJsonObject("object");
		
		// The request is invalid when the object key is absent, or when the object lacks either
		// its id key or its type key.
		invalidRequest = invalidRequest || ( Objects.nonNull(jsonObject) && ( !jsonObject.containsKey("id") || !jsonObject.containsKey("type") ) );
		
		if(invalidRequest)
			throw new DoubleClickActionException("Invalid Request");
		
		LOGGER.exiting(getClass().getName(), "extractObjectInfo");
		return jsonObject;
	}
	
	private JsonObject buildResponse(DoubleClickActionHelper helper) {
		DoubleClickAction doubleClickAction = helper.getDoubleClickAction();
		if(Objects.nonNull(doubleClickAction))
		{
			return Json.createObjectBuilder().add("objectId",  helper.getObjId()) 
					 .add("objectType", helper.getObjType())
					 .add("actionId", doubleClickAction.getId())
					 .add("handlerJs", doubleClickAction.getSourceJs())
					 .build();
		}
		// Reached when the delegation stored no action; the caller then receives null rather than
		// an exception.
		return null;
	}
	
	private ISearchDoubleClickActionDelgation getInstanceOfImplClass(String pType){
		LOGGER.entering(getClass().getName(), "getInstanceOfImplClass");
		try {

			String className = DoubleClickActionUtils.getImplClassNameForGivenType(pType);
			LOGGER.exiting(getClass().getName(), "getInstanceOfImplClass");
			return (ISearchDoubleClickActionDelgation) Class.forName(className).newInstance();

		} catch (Exception e) {
			// Any failure while finding the class name, loading the class or instantiating it is
			// logged and turned into null, so the hierarchy loop moves on to the next type.
			LOGGER.info(e.getMessage());
			return null;
		}
	}

}
