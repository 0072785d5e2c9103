/*
 * Builds the JSON list of search actions available for each requested object, along two separate
 * paths. getActionsJsonForIds reads id, physicalid and type from the database and groups
 * physicalids by type. It then resolves a SearchActionsPerType along each type's hierarchy and has
 * the first implementation validate it per id. getActionsV2 groups the request's objects by their
 * given type and runs a fixed series of delegation passes into one ActionsHelper per type, then
 * emits each object's ActionsPerObject. Two pieces of state are shared across calls: the
 * _type_action_lst cache, and delegationHelper, which getActionsV2 sets before any pass reads it.
 */
package com.lanvebex.search_navigate.delegation;

import com.lanvebex.search_navigate.delegation.openwith.OpenWithActionDelegationImpl;
import com.lanvebex.search_navigate.delegation.utils.ActionsHelper;
import com.lanvebex.search_navigate.delegation.utils.ActionsPerObject;
import com.lanvebex.search_navigate.delegation.utils.MultiSelectDelegation;
import com.lanvebex.search_navigate.delegation.utils.ObjectInfo;
import com.lanvebex.search_navigate.delegation.utils.SNDictionaryTypeMgt;
import com.lanvebex.search_navigate.delegation.utils.SearchActionsPerType;
import com.lanvebex.search_navigate.delegation.utils.SingleSelectDelegation;
import com.lanvebex.search_navigate.delegation.utils.impl.DelegationHelper;
import com.lanvebex.search_navigate.json.SnnJson;
import com.lanvebex.search_navigate.services.util.SearchNavigateServiceUtil;

import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class SearchActionsDelegationHelper {

	/**
	 * Shared by every method here; most tracing is at fine or finer level, so it is visible only
	 * when that level is enabled.
	 */
	final Logger _log=Logger.getLogger("com.lanvebex.search_delegation");
	
	// basic attributes to retrieve for given id
	private static String[] _basic_attr={"id","physicalid","type"};
	
	/**
	 * Key read from each request object in getActionsV2 and written as the object's key in both
	 * output arrays.
	 */
	final static String OBJ_TYPE="type";
	/**
	 * Used both to read the request id in getObjectInfo and to label each output entry.
	 */
	final static String OBJ_ID="id";
	
	/**
	 * Name of the top-level array in both responses and of each entry's action list.
	 */
	private static final String OBJ_ACTIONS="actions";
	
	/**
	 * Source of the standard, custo, "Any" and "AnyCusto" implementation lists used by every pass.
	 */
	private final SearchActionsDelegationFactory actionsDelegationFactory=SearchActionsDelegationFactory.getInstance();
	final SNDictionaryTypeMgt snDictionaryType=new SNDictionaryTypeMgt();
	
	/**
	 * Cache from type name to resolved actions, kept for the life of this helper;
	 * retrieveTypesAction fills it and reuses entries instead of asking the implementation again.
	 */
	private final HashMap<String,SearchActionsPerType> _type_action_lst=new HashMap<String, SearchActionsPerType>();
	
	final boolean _isTH=(null!=System.getProperty("3ds.testharness"));
	
	/**
	 * Each output entry is keyed by physicalid, because sortObjectsByTypes collects physicalids
	 * rather than the ids passed in.
	 */
	public JsonObjectBuilder getActionsJsonForIds(Context context,String[] ids ) {
		// Grouping must come first, because retrieveTypesAction only resolves types found among
		// the queried objects.
		HashMap<String,List<String>> obj_by_type=sortObjectsByTypes(context, ids);
		HashMap<String,SearchActionsPerType> obj_action=retrieveTypesAction(context,obj_by_type);

		JsonObjectBuilder outputBuilder=SnnJson.createObjectBuilder();
		JsonArrayBuilder action_arr=SnnJson.createArrayBuilder();
		try {
			for ( Entry<String,List<String>> e : obj_by_type.entrySet() ) {
				_log.fine("Treated type ["+e.getKey()+"] associated with ids ["+e.getValue()+"]");
				// A type with no standard implementation is skipped even if actions were resolved
				// for it, since validation needs an implementation to call.
				List<ISearchActionsDelegation> impl=actionsDelegationFactory.getImplForType(e.getKey());
				if ( null == impl || impl.size() == 0 ) {
					_log.fine("No actions delegation implementation found for type ["+e.getKey()+"]");
					continue;
				}
				// Null when the type hierarchy could not be read in retrieveTypesAction, so
				// objects of that type get no entry.
				SearchActionsPerType typeAct=obj_action.get( e.getKey() );
				if ( null == typeAct ) {
					_log.fine("No specific actions found for type ["+e.getKey()+"]");
					continue;
				}
				/** Validation perId of the action */
				HashMap<String ,SearchActionsPerType> validatedActions=impl.get(0).validateActionForId(context, e.getValue(), typeAct);
				/** Output each action per id as JsonArray*/
				for ( int i=0;i<e.getValue().size();i++) {
					// Ids missing from the validated map are left out of the output instead of
					// appearing with an empty list.
					SearchActionsPerType action=validatedActions.get(e.getValue().get(i));
					if ( null == action ) {
						continue;
					}
					JsonObjectBuilder jib=SnnJson.createObjectBuilder();
					jib.add(OBJ_ID, e.getValue().get(i));
					jib.add(OBJ_ACTIONS, action.toJson());
					action_arr.add(jib);
				}
			}
			// Reached only if no MatrixException occurred, so a failure returns an object with no
			// "actions" key at all; an empty id list still yields {"actions":[]}.
			outputBuilder.add(OBJ_ACTIONS, action_arr);
		} catch (MatrixException me) {
			_log.throwing(this.getClass().getName(),"Cannot create the json response",me);
		}             	

		return outputBuilder;
	}

	/**
	 * A MatrixException raised by any pass in getActionsPerType stops the whole call and reaches
	 * the caller; objects that fail lookup are only dropped.
	 */
	public JsonObjectBuilder getActionsV2(Context context,JsonObject reqParams, JsonArray objList) throws MatrixException {
		_log.entering(this.getClass().getName(), "getActionsV2");		
		JsonObjectBuilder outputBuilder=SnnJson.createObjectBuilder();
		JsonArrayBuilder action_arr=SnnJson.createArrayBuilder();

		// Must run before getActionsPerType, because computeActions delegates through the helper
		// chosen here.
		setDelegationHelper(objList);

		// Grouping uses the type string sent in the request, not a database lookup.
		HashMap<String, List<ObjectInfo>> objectInfoPerRequestTypeMap=sortObjectsByTypesV2(context,objList);
		Set<Entry<String, List<ObjectInfo>>> objectInfoPerRequestTypeMapSet = objectInfoPerRequestTypeMap.entrySet();
		Iterator<Entry<String, List<ObjectInfo>>> objectInfoPerRequestTypeItr = objectInfoPerRequestTypeMapSet.iterator();
		while(objectInfoPerRequestTypeItr.hasNext()) {
			Map.Entry<String, List<ObjectInfo>> me = objectInfoPerRequestTypeItr.next(); 
			String _rType = me.getKey(); 
			_log.fine("Treating the objects of type ["+_rType+"]");
			List<ObjectInfo> objectsInfoOfType = me.getValue();

			/** Get action/actions per request type */
			getActionsPerType(context, _rType, objectsInfoOfType, reqParams);

			/** prepare output for the request */
			for(int i=0; i<objectsInfoOfType.size();i++) {
				ObjectInfo objInfo=objectsInfoOfType.get(i);
				// Holds whatever the earlier passes in getActionsPerType added for this object
				// through the shared ActionsHelper.
				ActionsPerObject apo = objInfo.getActionObject();
				JsonArray action = apo.toJsonArray();

				JsonObjectBuilder jib=SnnJson.createObjectBuilder();
				jib.add(OBJ_ID, objInfo.get_id());
				jib.add(OBJ_ACTIONS, action);
				action_arr.add(jib);
			}
		}

		outputBuilder.add(OBJ_ACTIONS, action_arr);
		// Always "success" here, because any exception leaves the method before this line.
		outputBuilder.add("status", "success");

		_log.exiting(this.getClass().getName(), "getActionsV2");
		return outputBuilder;
	}

	private void setDelegationHelper(JsonArray objList) {
		// More than one object selects the multi-select helper; one or zero objects select the
		// single-select helper.
		if (objList.size() > 1) {
			delegationHelper = MultiSelectDelegation.getDelegationHelper();
		} else {
			delegationHelper = SingleSelectDelegation.getDelegationHelper();
		}
	}

	/** Sort the objects per type have as map type:listobjectInfo
	 */
	private HashMap<String,List<ObjectInfo>> sortObjectsByTypesV2(Context context,  JsonArray objList) {
		_log.entering(this.getClass().getName(), "sortObjectsByTypesV2");
		// An object whose hierarchy lookup fails is logged and left out, so it gets no entry in
		// the response; a missing or non-string "type" or "id" key makes jakarta.json throw, and
		// that exception is not caught here.
		HashMap<String, List<ObjectInfo>> objPerType=new HashMap<String, List<ObjectInfo>>();

		for (int i=0;i<objList.size();i++) {
			JsonObject x=objList.getJsonObject(i);
			try {
				ObjectInfo tmpObject = getObjectInfo(context, x);
				List<ObjectInfo> alIds=objPerType.get(tmpObject.get_type());
				if ( null==alIds) {
					_log.finer("Add type ["+tmpObject.get_type()+"] to the map");
					alIds=new ArrayList<ObjectInfo>();
					objPerType.put(tmpObject.get_type(),alIds);
				}
				alIds.add(tmpObject);
			} catch (MatrixException e) {
				_log.throwing(this.getClass().getName(), "ERROR during retrieving object info at index="+i+", check the request inputs", e);
			}
		}
		_log.exiting(this.getClass().getName(), "sortObjectsByTypesV2");
		return objPerType;
	}

	/**
	 * All passes write into one ActionsHelper in this order: "Any" impls, standard per-type impls,
	 * "AnyCusto" impls, custo per-type impls, then Open With. A MatrixException stops the
	 * remaining passes for this type and is passed on to the caller.
	 */
	private void getActionsPerType(Context context, String rType,List<ObjectInfo> objPerTypeLst, JsonObject reqParams) throws MatrixException {

		boolean addOpenWith = false;
		// addOpenWith stays false unless applicativeInfo holds an addOpenWith boolean set to true.
		JsonObject appInfos = reqParams.getJsonObject("applicativeInfo");
		if (appInfos != null && appInfos.containsKey("addOpenWith")) {
			addOpenWith = appInfos.getBoolean("addOpenWith");
			_log.fine("addOpenWith is: "+addOpenWith);
		}else {
			_log.fine("addOpenWith is not present in the request");
		}

		try {						
			// One ActionsHelper per request type, so every pass for this type adds to the same
			// objects.
			ActionsHelper actions=new ActionsHelper(context, objPerTypeLst, reqParams);
			/** Compute /delivered action first*/
			computeActions(actionsDelegationFactory.getDSImpl(),actions,"Any");
			
			/** Compute generic searchactiondelegation impl/ searchactiondelegationcustoimpl*/
			
			boolean considerParent = true;			
		
			// A custo implementation for the exact type decides alone. Otherwise the first
			// standard implementation needs both flags true to walk the hierarchy, and with
			// neither present considerParent stays true.
			List<ISearchActionsDelegation> custoImpls = actionsDelegationFactory.getCustoImplForType(rType);
			if(custoImpls != null && custoImpls.size()>0) {
				considerParent = custoImpls.get(0).considerParentActions();
			} else {
				List<ISearchActionsDelegation> impls = actionsDelegationFactory.getImplForType(rType);
				if(impls != null && impls.size()>0) {
					ISearchActionsDelegation impl = impls.get(0);
					considerParent = (impl.considerParentActions() && impl.considerParentTypesImplementations());
				}				
			}
			
			if(considerParent == false) {
				_log.fine("action delegation implementation from parent types not considered for type="+rType);
				// Only the exact type's standard implementations run; typeHierarchy stays null, so
				// the custo pass below also uses only the exact type.
				computeActions(actionsDelegationFactory.getImplForType(rType), actions,rType);
			}			

			List<String> typeHierarchy = null;
			
			/**
			 * if considerParent false for last type implementation, only exact type(index 0) impl.is considered
			 * if considerParent true, Type hierarchy is processed.
			 */
			if (considerParent) {
				// Walking this list runs the exact type's standard implementations as well, since
				// the list is never empty outside the _isTH branch and its fallback holds the type
				// itself.
				typeHierarchy = 
						SearchDelegationUtils.getTypeHierarchy(context, rType);
				_log.info("Type Hierarchy in getActionsPerType method:"+typeHierarchy);			
		
				for (int i=0;i<typeHierarchy.size();i++) {
					String type = typeHierarchy.get(i);
					List<ISearchActionsDelegation> list = 
							actionsDelegationFactory.getImplForType(type);
					if(list != null && list.size()>0)
						computeActions(list,actions,type);
					else
						_log.fine("action delegation implementation not found for type="+rType);
				}
			} 
			
			/**Using SearchActionsDelegationCustoImpl to delegate before the Custoimpl*/
			computeActions(actionsDelegationFactory.getCustoImpl(),actions,"AnyCusto");
			// Mirrors the standard pass: the full hierarchy when parents are considered, otherwise
			// only the exact type.
			if(typeHierarchy != null) {
				for (int i=0;i<typeHierarchy.size();i++) {
					String type = typeHierarchy.get(i);
					List<ISearchActionsDelegation> custoList = actionsDelegationFactory.getCustoImplForType(type);
					if(custoList  != null && custoList.size()>0)
						computeActions(custoList,actions,type);
					else
						_log.fine("Custo action delegation implementation not found for type="+rType);
				}
			} else {
				computeActions(actionsDelegationFactory.getCustoImplForType(rType),actions,rType);
			}
			
			/**Add to actions on the query perId Object<br>
			 * Checks if the request shall consider the Open With command.
			 */
			if (addOpenWith) {
				// Even when the request asks for it, Open With is skipped if the type or any type
				// in its hierarchy is restricted.
				if (addOpenWith(context, rType)) {
					_log.fine("adding OpenWith command");
					new OpenWithActionDelegationImpl().computeActions(actions);
				}else {
					_log.fine("NOT adding OpenWith command for type="+rType);
				}
			}						 
			
	} catch (MatrixException e) {
		// The exception is printed and rethrown, so the remaining passes for this type are skipped
		// and getActionsV2 fails.
		e.printStackTrace();
		throw e;
	}			
}

	/**
	 * Builds the ObjectInfo from the request's id and type plus the computed hierarchy;
	 * InvalidObjectException is turned into a MatrixException so that sortObjectsByTypesV2 skips
	 * the object.
	 */
	private ObjectInfo getObjectInfo(Context context, JsonObject objectInput) throws MatrixException {
		_log.entering(this.getClass().getName(), "getObjectInfo");
		ObjectInfo obj = null;
		String type = objectInput.getString(OBJ_TYPE);
		String id = objectInput.getString(OBJ_ID);
		try {
			List<String> typeHierarchy = SearchDelegationUtils.getTypeHierarchy(context,type);
			_log.info("Type Hierarchy in getObjectInfo method:"+typeHierarchy);
			obj = new ObjectInfo(id,type,typeHierarchy);
		}catch (InvalidObjectException re) {
			re.printStackTrace();
			throw new MatrixException(re.getMessage());
		}
		_log.exiting(this.getClass().getName(), "getObjectInfo");
		return obj;
	}

	/** Call the implementation of each action listed on actions object
	 * @param actions List of ISearchActionsDelegation implementation
	 * @param integration actions filled by the implementation
	 */
	private void computeActions(List<ISearchActionsDelegation> actions, ActionsHelper integration,String _type) {

		// Set before delegating so each implementation sees which pass ("Any", "AnyCusto" or a
		// type name) it is adding to; a null list only sets the type.
		integration.setCurrentType(_type);
		/** Call the implementation of each action listed on actions object*/
		if ( actions != null) {
			for ( int i=0 ; i<actions.size();i++ ) {
				try {
					// Uses the helper set by setDelegationHelper; a RuntimeException from one
					// implementation is printed and the remaining implementations still run.
					delegationHelper.delegate(actions.get(i),integration);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Written at the start of each getActionsV2 call and read by computeActions, so it reflects
	 * the most recent request's selection size.
	 */
	private DelegationHelper delegationHelper;
	
	/** The RESTRICTED_TYPES_FOR_OPENWITH.properties dictionnary define a list of type 
	 *  where opening is not allowed.
	 *  ignore the type or one of its parent types that is in the list.
	 * @param context Context used to retrieve type hierachy
	 * @param rType Type we want to analyze
	 * @return true if neither the type nor any of its parent types is in the list.
	 * 
	 */
	private static final String RESTRICTED_TYPES_FOR_OPENWITH="RESTRICTED_TYPES_FOR_OPENWITH.properties";
	private static final String OPENWITH_RESTRICTED_TYPES="restricted_types";
	/**
	 * For example, with restricted_types "A, B" and a hierarchy [C, A], the check matches "A" and
	 * returns false.
	 */
	private boolean addOpenWith(Context context, String rType) {
		_log.entering(this.getClass().getName(), "addOpenWith");
		boolean addOpenWith = true;
		List<String> typeHierarchy =  SearchDelegationUtils.getTypeHierarchy(context, rType);
		_log.info("Type Hierarchy in addOpenWith method:"+typeHierarchy);

		Properties properties = 
			SearchNavigateServiceUtil.getPropertiesFile(RESTRICTED_TYPES_FOR_OPENWITH);
		// With the key absent, no type is restricted and the method returns true.
		String props = properties.getProperty(OPENWITH_RESTRICTED_TYPES);
		if (null != props) {
			// Each entry is trimmed, so "A, B" yields "A" and "B".
			String[] restrictedTypeslst = props.split(",");
			for (int i=0; i<restrictedTypeslst.length;i++) {
				if (typeHierarchy.contains(restrictedTypeslst[i].trim())) {
					addOpenWith = false;
					break;
				}
			}
		}

		_log.exiting(this.getClass().getName(), "addOpenWith");
		return addOpenWith;
	}


	/** Retrieve the Action object per type
	 * @param context User's context
	 * @param objPerType map : type -> list of object ids
	 * @return HashMap<String, SearchActionsPerType> map : type -> action
	 */
	private HashMap<String,SearchActionsPerType> retrieveTypesAction(Context context, HashMap<String,List<String>> objPerType) {
		// Returns entries for every type in each hierarchy, but getActionsJsonForIds only looks up
		// the exact types; a MatrixException while reading a hierarchy leaves that type
		// unresolved.
		_log.entering(this.getClass().getName(), "retrieveTypesAction");
		HashMap<String, SearchActionsPerType> typeAction_lst=new HashMap<String, SearchActionsPerType>();
		List<String> typeHierarchy;
		for ( Entry<String,List<String>> e : objPerType.entrySet() ) {
			_log.fine("Treated type ["+e.getKey()+"] associated with ids ["+e.getValue()+"]");
			try {
				typeHierarchy=snDictionaryType.getTypeHierarchy(context, e.getKey());
				for (int i=0;i<typeHierarchy.size();i++) {
					String type=typeHierarchy.get(i);
					SearchActionsPerType actions=null;
					// Only uncached types are resolved, so repeated calls reuse the cached result
					// for a type shared by many hierarchies.
					if ( null == _type_action_lst.get(type) ) {
						_log.fine("Retrieve action for type ["+type+"]");

						if ( i == 0 ) {
							actions=retrieveActionForType(context, type, null);
						} else {
							// Gets the result for the previous hierarchy entry, which the previous
							// iteration has already cached.
							actions=retrieveActionForType(context, type, _type_action_lst.get(typeHierarchy.get(i-1)));
						}
						// Stored in both maps: the cache for later calls and the result for this
						// one.
						_type_action_lst.put(type, actions);
						typeAction_lst.put(type, actions);	
					} else {
						typeAction_lst.put(type, _type_action_lst.get(type));
					}					
				}
			} catch (MatrixException mx) {
				_log.throwing(this.getClass().getName(), "Cannot retrieve the type hierarchy", mx);
			}
		}
		_log.exiting(this.getClass().getName(), "retrieveTypesAction");
		return typeAction_lst;
	}

	/** Call the implementation of the action for the Type
	 * @param context User's context
	 * @param type Type to treat
	 * @param parent Parent Actions associated to the Type
	 * @return Action associated to this type, an empty one if no implementation is available
	 */
	private SearchActionsPerType retrieveActionForType(Context context,String type,
			SearchActionsPerType parent) {
		// Only the first implementation for the type is asked; with none registered, an empty
		// SearchActionsPerType is returned, so the cache still gets an entry.
		_log.entering(this.getClass().getName(), "retrieveActionForType");
		SearchActionsPerType actionsPerType = null;
		List<ISearchActionsDelegation> list = actionsDelegationFactory.getImplForType(type);

		if ( null != list && list.size() > 0) {
			actionsPerType = list.get(0).retrieveSearchActions(parent);
		} else {
			_log.fine("No actions define for type ["+type+"]");
			actionsPerType = new SearchActionsPerType(type);
		}
		_log.exiting(this.getClass().getName(), "retrieveActionForType");
		return actionsPerType;
	}

	/** Sort the objects per type have as map type:listIds
	 * @param context User's context
	 * @param objectsId
	 * @return map
	 */
	private HashMap<String,List<String>> sortObjectsByTypes(Context context, String[] objectsId) {
		// A MatrixException is printed and whatever was grouped so far is returned, possibly an
		// empty map, which yields an empty "actions" array.
		_log.entering(this.getClass().getName(), "sortObjectsByTypes");
		HashMap<String,List<String>> objPerType=new HashMap<String, List<String>>();
		try {
			StringList selects= new StringList();
			selects.addAll(Arrays.asList(_basic_attr));
			_log.fine("Ids to query:\n"+Arrays.toString(objectsId));
			BusinessObjectWithSelectList boList=BusinessObject.getSelectBusinessObjectData(context, objectsId, selects);
			if ( !boList.isEmpty() ) {
				for (int i=0;i<boList.size();i++) {
					BusinessObjectWithSelect bo=boList.get(i);
					// _basic_attr holds id, physicalid and type at indexes 0, 1 and 2; the
					// physicalid is the value grouped and later sent back.
					String id = bo.getSelectData(_basic_attr[1]);
					String type=bo.getSelectData(_basic_attr[2]);
					String mxid=bo.getSelectData(_basic_attr[0]);
					_log.finer("Treat object: physicalid["+id+"] mxid["+mxid+"] type["+type+"]");

					if ( !objPerType.containsKey(type) ) {
						_log.finer("Add type ["+type+"] to the map");
						objPerType.put(type, new ArrayList<String>());
					}
					// Object ids are grouped by the type stored in the database, one list per
					// type.
					objPerType.get(type).add(id);
				}
			} else {
				_log.warning("No DB object found for ids: "+Arrays.toString(objectsId));
			}
		} catch (MatrixException me) {
			me.printStackTrace();
		}
		_log.exiting(this.getClass().getName(), "sortObjectsByTypes");
		return objPerType;
	}


}
