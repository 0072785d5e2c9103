/*
 * Holds the shared input of an actions delegation: the context, the selected objects and the
 * client request as JSON. On construction each object is linked back to this helper and indexed by
 * id, so actions can be looked up per object. The request can be read as a jakarta JsonObject or
 * converted to the older JSONObject form, and the client language is read from it.
 */
package com.lanvebex.search_navigate.delegation.utils;

import com.lanvebex.search_navigate.json.SnnJson;
import com.matrixone.json.JSONObject;

import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ActionsHelper {

    private Context				_context;
    private List<ObjectInfo>	_objectsInfoList;
    /**
     * Lookup by object id, filled in the constructor; if two objects share an id, the map keeps
     * the later one while the list keeps both.
     */
    private HashMap<String, ObjectInfo> _objectsInfoMap;
    private JsonObject         _requestData;
    /**
     * Set and read only through its setter and getter; the constructors leave it null.
     */
    private String              _currentType;
    
	/**
	 * Checks the context, then a non-empty object list, then the request data, each failing with
	 * MatrixException; the objects are linked to this helper before the request is checked, so
	 * that link is made even when construction then fails.
	 */
	public ActionsHelper(Context iContext, List<ObjectInfo> objectsInfo, JsonObject requestData) throws MatrixException {
		if (null != iContext) {
		    _context = iContext;
		    if (null != objectsInfo && objectsInfo.size() > 0) {
	            _objectsInfoList = objectsInfo;       
	            _objectsInfoMap = new HashMap<String, ObjectInfo>();
                for (int i = 0; i < _objectsInfoList.size(); i++) {
                    ObjectInfo oi = _objectsInfoList.get(i);
                    oi.setActionsHelper(this);
                    _objectsInfoMap.put(oi.get_id(), oi);
                }
                if (null != requestData) {
                    _requestData = requestData;
                } else {
                    throw new MatrixException("INVALID input parameter, _requestData is NULL");
                }
		    } else {
                throw new MatrixException("INVALID input parameter, objectsInfo is NULL or empty");
		    }
		} else {
		    throw new MatrixException("INVALID input parameter, context is NULL");
		}
	}
	
	public ActionsHelper(Context iContext, List<ObjectInfo> objectsInfo, JSONObject jSONObject) throws MatrixException {
        if (null != iContext) {
            _context = iContext;
            if (null != objectsInfo && objectsInfo.size() > 0) {
                _objectsInfoList = objectsInfo;       
                _objectsInfoMap = new HashMap<String, ObjectInfo>();
                for (int i = 0; i < _objectsInfoList.size(); i++) {
                    ObjectInfo oi = _objectsInfoList.get(i);
                    oi.setActionsHelper(this);
                    _objectsInfoMap.put(oi.get_id(), oi);
                }
                if (null != jSONObject) {
                    // The old-style JSON object is converted by serializing it to text and parsing
                    // that text again through SnnJson.
                    _requestData = SnnJson.createObjectBuilder(jSONObject.toString()).build();
                } else {
                    throw new MatrixException("INVALID input parameter, _requestData is NULL");
                }
            } else {
                throw new MatrixException("INVALID input parameter, objectsInfo is NULL or empty");
            }
        } else {
            throw new MatrixException("INVALID input parameter, context is NULL");
        }
    }
	
	public Context getContext() {
        return _context;
    }

    public List<ObjectInfo> getObjects() {
        return _objectsInfoList;
    }
    
    public String[] getObjectIDs() {
        String[] oids = new String[_objectsInfoList.size()];
        for (int i = 0; i < _objectsInfoList.size(); i++) {
            ObjectInfo oi = _objectsInfoList.get(i);
            oids[i] = oi.get_id();
        }

        return oids;
    }
    
    /**
     * Returns null for an id that was not in the constructor's list.
     */
    public ActionsPerObject getActionObject(String oid) {
        ActionsPerObject oi = null;
        ObjectInfo oInfo = _objectsInfoMap.get(oid);
        if (null != oInfo) {
            oi = oInfo.getActionObject();
        }
        return oi;
    }
    
    public String getType() {
        // Takes the type of the first object only; the constructors guarantee the list is
        // non-empty.
        return _objectsInfoList.get(0).get_type();
    }

    public JsonObject getRequestDataJson() {
        return _requestData;
    }
    
    public JSONObject getRequestData() {
        try {
            return new JSONObject(_requestData.toString());
        } catch (MatrixException e) {
            e.printStackTrace();
        }
        // Reached only when reparsing fails; the caller then gets an empty object.
        return new JSONObject();
    }
    
    public String getLanguage() throws MatrixException{
        String lang = "en";

        // Unlike getClientLanguage, a missing language key is an error here rather than a fallback
        // to en.
        if (_requestData.containsKey("language")) {
            lang = _requestData.getString("language");
        } else {
            throw new MatrixException("Language not found in client request");
        }

        return lang;
    }
    
    public String getClientLanguage() {
        String lang = "en";
        // Any failure reading the key, including a missing or non-string value, is printed and the
        // method returns en.
        try {
            lang = _requestData.getString("language");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lang;
    }
    
    public void setCurrentType(String currentType) {
    	_currentType = currentType;
    }
    
    public String getCurrentType() {
    	return _currentType;
    }
    
}
