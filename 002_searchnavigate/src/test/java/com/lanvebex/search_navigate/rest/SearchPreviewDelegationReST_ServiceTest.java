/*
 * Tests the preview delegation service: which primary and secondary handlers each object gets from
 * its type or its parents, how their options merge, which status message results, and which
 * requests are refused. Delegations such as PartPreview decide the handlers per type, and
 * SearchPreviewDelegationUtils maps a type name to its implementation class.
 */
package com.lanvebex.search_navigate.rest;

import static com.lanvebex.search_navigate.rest.RestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.search_navigate.preview.util.SearchPreviewDelegationUtils;
import com.lanvebex.search_navigate.rest.RestServer.Answer;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SearchPreviewDelegationReST_ServiceTest {

	@BeforeEach
	void emptyStore() throws Exception {
		RestServer.reset();
	}

	/** The entries of the answer by object id. */
	private static Map<String, JsonObject> preview(String... idsAndTypes) throws Exception {
		StringBuilder objects = new StringBuilder();
		for (int i = 0; i < idsAndTypes.length; i += 2) {
			// A comma goes before every object but the first.
			objects.append(i == 0 ? "" : ",").append("{\"id\":\"" + idsAndTypes[i] + "\",\"type\":\"" + idsAndTypes[i + 1] + "\"}");
		}
		Answer answer = post("alice", "/search_preview_delegation/preview", "{\"objects\":[" + objects + "]}");
		assertEquals(200, answer.status(), answer.body());
		JsonArray entries = answer.array();
		Map<String, JsonObject> byId = new HashMap<>();
		entries.forEach(e -> byId.put(e.asJsonObject().getString("objectId"), e.asJsonObject()));
		// The size is checked on the array, since entries with the same objectId would collapse in
		// the map.
		assertEquals(idsAndTypes.length / 2, entries.size());
		return byId;
	}

	private static String message(JsonObject entry) {
		return entry.getJsonObject("status").getString("message");
	}

	@Test
	void findsThePreviewOfEachObjectThroughItsTypeOrParents() throws Exception {
		// SavedSearch gets a primary handler with options, VPMReference a secondary one,
		// CustomerReference both and Document none.
		Map<String, JsonObject> entries = preview("s1", "SavedSearch", "v1", "VPMReference", "c1", "CustomerReference", "d1", "Document");
		assertEquals("DS/PlatformServicesData/3DSpaceSavedSearchPreview", entries.get("s1").getString("primary-handler"));
		assertEquals("val1", entries.get("s1").getJsonObject("options").getString("opt1"));
		assertEquals("DS/SNResultUX/views/3DSpacePreview", entries.get("v1").getString("secondary-handler"));
		assertEquals("DS/SNResultUX/views/3DSpacePreview", entries.get("c1").getString("primary-handler"));
		assertEquals("Handler for both primary and secondary preview retrieved", message(entries.get("c1")));
		// An object without handlers gets result "failure" and no handler keys.
		assertEquals("failure", entries.get("d1").getJsonObject("status").getString("result"));
		assertEquals("No preview handler found", message(entries.get("d1")));
		assertFalse(entries.get("d1").containsKey("primary-handler"));
	}

	@Test
	void mergesTheOptionsAndSaysWhichHandlersWereFound() throws Exception {
		Map<String, JsonObject> entries = preview("m1", "MergedPart", "p1", "PrimaryPart", "s1", "SecondaryPart");
		// The primary options {"zoom":1,"view":"top"} and the secondary {"view":"side"} merge to
		// {"zoom":1,"view":"side"}: the secondary value wins on the shared key.
		assertEquals("{\"zoom\":1,\"view\":\"side\"}", entries.get("m1").getJsonObject("options").toString());
		assertEquals("Only primary handler found", message(entries.get("p1")));
		// With only a primary handler, no secondary-handler key is written.
		assertFalse(entries.get("p1").containsKey("secondary-handler"));
		assertEquals("Only secondary handler found", message(entries.get("s1")));
		assertEquals("{\"view\":\"side\"}", entries.get("s1").getJsonObject("options").toString());
		// PartPreview gives BarePart nothing and declines parent lookup, so it ends with no
		// handler.
		assertEquals("No preview handler found", message(preview("b1", "BarePart").get("b1")));
	}

	@Test
	void refusesObjectsWithoutTypeAndBodiesWithoutObjects() throws Exception {
		// An object without a type, or a body without "objects", is refused with 400.
		assertEquals(400, post("alice", "/search_preview_delegation/preview", "{\"objects\":[{\"id\":\"x\"}]}").status());
		assertEquals(400, post("alice", "/search_preview_delegation/preview", "{}").status());
	}

	@Test
	void refusesTypeNamesWithPathCharacters() throws Exception {
		// A type name maps to a class named after it in the preview package, e.g. SavedSearch to
		// SavedSearchPreview.
		assertEquals("com.lanvebex.search_navigate.preview.SavedSearchPreview",
				SearchPreviewDelegationUtils.getImplClassNameForGivenType("SavedSearch"));
		// Names containing "/" or "\" are refused before any class name is built.
		Exception refused = assertThrows(Exception.class, () -> SearchPreviewDelegationUtils.getImplClassNameForGivenType("x/SavedSearch"));
		assertEquals("Type name [ x/SavedSearch ] is not valid !! It may contains restricted character.", refused.getMessage());
		assertThrows(Exception.class, () -> SearchPreviewDelegationUtils.getImplClassNameForGivenType("x\\SavedSearch"));
	}
}
