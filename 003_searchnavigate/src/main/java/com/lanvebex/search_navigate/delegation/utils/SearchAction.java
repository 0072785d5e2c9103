/*
 * A search action is a titled menu entry with optional icon, icon image, handler JS, pre-condition
 * JS and command info, and it can hold sub-actions of its own because it extends the action list.
 * Equality and hashing use only the id, so list lookups, duplicate checks and removals treat two
 * actions with the same id as one entry. The constructors reject an empty title, and the
 * four-argument form also rejects empty handler JS. toJson and toJSON build the same object shape
 * with two JSON libraries: scalar fields, "items" from the inherited section serialization, and
 * "cmdInfo" from the key-to-values map.
 */
package com.lanvebex.search_navigate.delegation.utils;

import com.lanvebex.search_navigate.delegation.ActionAlreadyAddedException;
import com.lanvebex.search_navigate.delegation.InvalidActionException;
import com.lanvebex.search_navigate.json.SnnJson;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

public class SearchAction extends SearchActionList {

    private String _id = null;
    private String _icon = null;
    private String _title = null;
    private String _sourcejs = null;
    private String _conditionHandlerJS = null;
    private String _iconImage = null;
    /**
     * Holds command info as one key to many values. It is created only in the three-argument
     * constructor, which every constructor path runs first, so it is never null on a built action.
     */
    private Map<String, List<String>> _cmdInfo = null;

    public SearchAction(String id, String icon, String title, String sourcejs) throws InvalidActionException {
        // The three-argument constructor runs first, so the title check comes before the handler
        // check; an empty title reports the title error even when the handler is also empty.
        this(id, icon, title);
        if (null != sourcejs && !sourcejs.isEmpty()) {
            this._sourcejs = sourcejs;
        } else
            throw new InvalidActionException("trying to add an action with EMPTY action handler JS");
    }

    public SearchAction(String id, String icon, String title) throws InvalidActionException {
        // The id is stored before any check and may be null; equals, hashCode and toJson all allow
        // for a null id.
        this._id = id;
        if (null != title && !title.isEmpty()) {
            this._title = title;
            // The icon is optional and may stay null, in which case toJson and toJSON leave the
            // "icon" key out.
            this._icon = icon;
            this._cmdInfo = new HashMap<String, List<String>>();
        } else
            throw new InvalidActionException("trying to add an action with EMPTY title");
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_icon() {
        return _icon;
    }

    public void set_icon(String icon) {
        this._icon = icon;
    }

    public String get_title() {
        return _title;
    }

    public void set_title(String title) {
        this._title = title;
    }

    public String get_sourcejs() {
        return _sourcejs;
    }

    public void set_sourcejs(String sourcejs) {
        this._sourcejs = sourcejs;
    }

    public void set_multisel(boolean multisel) {
        // not used
    }

    /**
     * Add a new sub-action to this one.
     * 
     * @throws ActionAlreadyAddedException
     *             if a sub-action already exist with the same id.
     */
    @Override
    public void addAction(String sectionId, SearchAction action) throws ActionAlreadyAddedException {
        // The sub-action goes into this action's own sections, not into the list that holds this
        // action, so it is serialized under this action's "items".
        super.addAction(sectionId, action);
    }

    /**
     * Set action pre-condition handler JS.
     */
    public void set_preConditionHandler(String handlerJS) {
        this._conditionHandlerJS = handlerJS;
    }

    /**
     * Get actions pre-condition handler JS.
     */
    public String get_preConditionHandler(String handlerJS) {
        return this._conditionHandlerJS;
    }

    /**
     * Set the image use to display the action icon.
     */
    public void setIconImage(String iconImage) {
        this._iconImage = iconImage;
    }

    /**
     * Add a pair (for the key) of string (for the value)
     */
    public void addCommandInfo(String key, String value) {
        // Appends to any values already stored under the key. For example, adding "a" and then "b"
        // under key k makes cmdInfo serialize as k: ["a","b"].
        List<String> values = _cmdInfo.get(key);
        if (values == null) {
            values = new ArrayList<>();
            this._cmdInfo.put(key, values);
        }
        values.add(value);
    }

    public void setCommandInfo(String key, String value) {
        // Replaces any earlier values with a new one-element list. After the example above,
        // setting "c" under k makes it serialize as k: "c".
        List<String> values = new ArrayList<>();
        this._cmdInfo.put(key, values);
        values.add(value);
    }

    /**
     * Add a new sub-action to this one.
     * 
     * @throws ActionAlreadyAddedException
     *             if a sub-action already exist with the same id.
     */
    @Override
    public void addAction(SearchAction action) throws ActionAlreadyAddedException {
        super.addAction(action);
    }

    /**
     * Add a new sub-action as a child of this one.
     * 
     * @throws ActionAlreadyAddedException
     *             if a child already exist with the same id.
     */
    public void addSubAction(SearchAction action) throws ActionAlreadyAddedException {
        // Goes through the one-argument addAction, so the child lands in the default section.
        this.addAction(action);
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash, which keeps it consistent with equals. A null id gives 31 *
        // 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_id == null) ? 0 : _id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact runtime classes are compared, so an instance of a subclass is never equal to a
        // plain SearchAction, even when the ids match.
        if (getClass() != obj.getClass())
            return false;
        SearchAction other = (SearchAction) obj;
        // Two actions that both have a null id count as equal.
        if (_id == null) {
            if (other._id != null)
                return false;
        } else if (!_id.equals(other._id))
            return false;
        return true;
    }

    public JsonObject toJson() throws MatrixException {
        JsonObjectBuilder builder = SnnJson.createObjectBuilder();
        // title is always written. The jakarta builder rejects null values, so the id, which the
        // constructor allows to be null, and the optional fields below are guarded.
        if (null != this._id)
            builder.add("id", this._id);
        builder.add("title", this._title);
        if (null != this._icon)
            builder.add("icon", this._icon);
        if (null != this._iconImage)
            builder.add("iconImage", this._iconImage);
        if (null != this._sourcejs)
            builder.add("sourcejs", this._sourcejs);
        if (null != this._conditionHandlerJS)
            builder.add("preCondition", this._conditionHandlerJS);
        // The inherited list serialization puts a separator entry between non-empty sections, so
        // "items" can hold more entries than there are sub-actions.
        JsonArray childs = this.toJsonArray();
        if (childs.size() > 0)
            builder.add("items", childs);
        if (this._cmdInfo.size() > 0) {
            JsonObjectBuilder cmdInfoBuilder = SnnJson.createObjectBuilder();
            for (String key : this._cmdInfo.keySet()) {
                List<String> values = this._cmdInfo.get(key);
                // Every value list is created and filled in the same call, so it has at least one
                // element. A key with exactly one value is written as a plain string, and a key
                // with more is written as an array.
                if (values.size() > 1) {
                    JsonArrayBuilder valuesBuilder = SnnJson.createArrayBuilder();
                    for (int i = 0; i < values.size(); i++) {
                        valuesBuilder.add(values.get(i));
                    }
                    cmdInfoBuilder.add(key, valuesBuilder);
                } else {
                    cmdInfoBuilder.add(key, values.get(0));
                }
            }
            builder.add("cmdInfo", cmdInfoBuilder);
        }

        return builder.build();
    }

    public JSONObject toJSON() throws MatrixException {
        JSONObject result = new JSONObject();
        result.put("id", this._id);
        result.put("title", this._title);
        if (null != this._icon)
            result.put("icon", this._icon);
        if (null != this._iconImage)
            result.put("iconImage", this._iconImage);
        if (null != this._sourcejs)
            result.put("sourcejs", this._sourcejs);
        if (null != this._conditionHandlerJS)
            result.put("preCondition", this._conditionHandlerJS);

        // The matrixone form follows the same order and rules as toJson, so both outputs have the
        // same keys when the optional fields are set.
        JSONArray childs = this.toJSONArray();
        if (childs.length() > 0)
            result.put("items", childs);
        if (this._cmdInfo.size() > 0) {
            JSONObject cmdInfo = new JSONObject();
            for (String key : this._cmdInfo.keySet()) {
                List<String> values = this._cmdInfo.get(key);
                if (values.size() > 1) {
                    JSONArray a = new JSONArray();
                    for (int i = 0; i < values.size(); i++) {
                        a.put(values.get(i));
                    }
                    cmdInfo.put(key, a);
                } else {
                    cmdInfo.put(key, values.get(0));
                }
            }
            result.put("cmdInfo", cmdInfo);
        }

        return result;
    }

    @Override
    public String toString() {
        try {
            // When serialization throws a MatrixException, the result is a short message that
            // names the id instead of the JSON text.
            return this.toJson().toString();
        } catch (MatrixException e) {
            return "FAILED to build string for actions id=" + this._id;
        }
    }

}
