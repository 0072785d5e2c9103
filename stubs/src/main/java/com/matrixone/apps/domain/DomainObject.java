// Stand-in for the platform framework's business object (the platform itself cannot be had here).
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DomainObject extends BusinessObject {

    public static final String SELECT_ID = "id";
    public static final String SELECT_NAME = "name";

    private String id;

    public static DomainObject newInstance(Context context) {
        return new DomainObject();
    }

    public static DomainObject newInstance(Context context, String id) {
        DomainObject object = new DomainObject();
        object.id = id;
        return object;
    }

    /**
     * The vault argument is not used in this stub, whereas the platform's createObject places the
     * new object in that vault.
     */
    public void createObject(Context context, String type, String name, String revision, String policy, String vault) throws FrameworkException {
        try {
            id = Store.create(context, type, name, revision, policy);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }

    public void setAttributeValues(Context context, Map<String, String> attributes) throws FrameworkException {
        try {
            Store.setAttributes(context, id, attributes);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }

    public Map<String, String> getAttributeMap(Context context) throws FrameworkException {
        return new HashMap<>(object().attributes);
    }

    public String getInfo(Context context, String select) throws FrameworkException {
        try {
            return Store.select(object(), select);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }

    public String getName() {
        try {
            return object().name;
        } catch (FrameworkException e) {
            return null;
        }
    }

    public String getObjectId() {
        return id;
    }

    public String getObjectId(Context context) throws FrameworkException {
        return object().id;
    }

    public void deleteObject(Context context) throws FrameworkException {
        try {
            Store.delete(context, id);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }

    public void setState(Context context, String state) throws FrameworkException {
        try {
            Store.setState(context, id, state);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }

    /** One map per object of the type, keyed by the select strings; vault and where are not used. */
    public static MapList findObjects(Context context, String type, String vault, String where, StringList selects) throws FrameworkException {
        MapList result = new MapList();
        try {
            for (Store.BusObj o : Store.objects()) {
                if (o.type.equals(type)) {
                    Map<String, String> map = new HashMap<>();
                    for (String select : selects) {
                        map.put(select, Store.select(o, select));
                    }
                    result.add(map);
                }
            }
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
        return result;
    }

    private Store.BusObj object() throws FrameworkException {
        try {
            return Store.object(id);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }
}
