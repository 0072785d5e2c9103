package com.lanvebex.search_navigate.json;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 *  Json class uses to bridge Set/get for json object
 */

public class SnnJson {
	
	/** 
	 * @param jsonString json object as string
	 * @return JsonObject
	 */
	public static JsonObject parse(String jsonString) {
		// Reads exactly one JSON object; input holding an array or malformed text makes readObject
		// throw rather than return null.
		JsonReader reader = Json.createReader(new StringReader(jsonString));
		JsonObject res = reader.readObject();
		reader.close();

		return res;
	}
	
	/** 
	 * @param jsonString json array as string
	 * @return JsonArray
	 */
	public static JsonArray parseArray(String jsonString) {
		// Counterpart of parse for text whose top level is an array.
		JsonReader reader = Json.createReader(new StringReader(jsonString));
		JsonArray res = reader.readArray();
		reader.close();

		return res;
	}

	
	/** 
	 * @return JsonObjectBuilder
	 */
	public static JsonObjectBuilder createObjectBuilder() {
		return Json.createObjectBuilder();
	}
	
	/**
	 * to create a json from a json input Stream
	 * @param InJsonStream
	 * @return OutJsonFromStream
	 * @throws IOException
	 */
	public static JsonObject JsonFromStream(InputStream InJsonStream) throws IOException {		
		// Closing the reader also closes the given stream, so callers must not read from it
		// afterwards.
		JsonReader reader = Json.createReader(InJsonStream);
		JsonObject res = reader.readObject();
		reader.close();

		return res;
	}
	
	/**
	 *
	 * @param InJsonStream
	 * @return OutJsonObjectBuilder
	 * @throws IOException
	 */
	public static JsonObjectBuilder JsonBuilderFromStream(InputStream InJsonStream) throws IOException {
		// Returns a builder pre-filled with the stream's object so callers can add or replace keys
		// before building.
		return SnnJson.createObjectBuilder(JsonFromStream(InJsonStream));
	}

	/**
	 * @return JsonArrayBuilder
	 */
	public static JsonArrayBuilder createArrayBuilder() {
		return Json.createArrayBuilder();
	}

	/**
	 * @param jsonString
	 * @return JsonObjectBuilder
	 */
	public static JsonObjectBuilder createObjectBuilder(String jsonString) {
		return createObjectBuilder(parse(jsonString));
	}
	
/**
	 * @param object 
	 * @return JsonObjectBuilder
	 */
	private static JsonObjectBuilder createObjectBuilder(JsonObject object) {
		JsonObjectBuilder ujob = SnnJson.createObjectBuilder();
		// Copies only top-level entries; nested objects and arrays are reused as they are, which
		// is fine because JsonValue instances are immutable.
		for (String propName : object.keySet()) {
			ujob.add(propName, object.get(propName));
		}
		return ujob;
	}

	/**
	 * @param array
	 * @return JsonArrayBuilder
	 */
	public static JsonArrayBuilder createArrayBuilder(JsonArray array) {
		JsonArrayBuilder ujob = SnnJson.createArrayBuilder();
		for (JsonValue propName : array) {
			ujob.add(propName);
		}
		return ujob;
	}

	/**
	 * @param object
	 * @param key
	 * @param value
	 * @return JsonObject of new key and value pair
	 */
	public static JsonObject add(JsonObject object, String key, String value) {
		// The input object is left unchanged and a new object is returned; an existing key gets
		// its value replaced.
		JsonObjectBuilder ujob = SnnJson.createObjectBuilder(object);
		ujob.add(key, value);
		return ujob.build();
	}

	// convert InputStream to String
	private static String convertStreamToString(InputStream is)
			throws IOException {
		// A null stream yields an empty string rather than an error.
		String s = "";
		if (is != null) {
			Writer writer = new StringWriter();
	
			char[] buffer = new char[1024];
			try {
				// Bytes are always decoded as UTF-8, whatever the platform default.
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed in finally, so it is released even when reading fails.
				is.close();
			}
			s = writer.toString();
		}
		return s;
	}
}
