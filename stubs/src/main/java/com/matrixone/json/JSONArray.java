// Stand-in for the platform's JSON array (the platform itself cannot be had here): it hands its
// work on to org.json, and is serialized as its JSON text so packed JPO arguments arrive intact.
package com.matrixone.json;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;

import matrix.util.MatrixException;

public class JSONArray implements Serializable {

    private static final long serialVersionUID = 1L;

    transient org.json.JSONArray array;

    public JSONArray() {
        array = new org.json.JSONArray();
    }

    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    public JSONArray put(Object value) {
        array.put(JSONObject.unwrap(value));
        return this;
    }

    public int length() {
        return array.length();
    }

    public Object get(int index) throws MatrixException {
        try {
            return JSONObject.wrap(array.get(index));
        } catch (JSONException e) {
            throw new MatrixException(e.getMessage());
        }
    }

    public String getString(int index) throws MatrixException {
        try {
            return array.getString(index);
        } catch (JSONException e) {
            throw new MatrixException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return array.toString();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(array.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        array = new org.json.JSONArray((String) in.readObject());
    }
}
