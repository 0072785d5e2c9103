// Stand-in for the platform's JSON object (the platform itself cannot be had here): it hands its
// work on to org.json, and is serialized as its JSON text so packed JPO arguments arrive intact.
package com.matrixone.json;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;

import matrix.util.MatrixException;

public class JSONObject implements Serializable {

    private static final long serialVersionUID = 1L;

    transient org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    public JSONObject(String source) throws MatrixException {
        try {
            json = new org.json.JSONObject(source);
        } catch (JSONException e) {
            throw new MatrixException(e.getMessage());
        }
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public boolean contains(String key) {
        return json.has(key);
    }

    public String getString(String key) throws MatrixException {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw new MatrixException(e.getMessage());
        }
    }

    public JSONArray getJSONArray(String key) throws MatrixException {
        try {
            return new JSONArray(json.getJSONArray(key));
        } catch (JSONException e) {
            throw new MatrixException(e.getMessage());
        }
    }

    public JSONObject put(String key, Object value) {
        json.put(key, unwrap(value));
        return this;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).array;
        }
        return value;
    }

    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(json.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        json = new org.json.JSONObject((String) in.readObject());
    }
}
