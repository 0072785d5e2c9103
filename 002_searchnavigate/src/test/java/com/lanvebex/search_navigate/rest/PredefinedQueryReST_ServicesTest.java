/*
 * Checks the predefined query list service: the base list with labels from the bundle matching
 * "lang", the fallback to the base bundle, and the "custom"/"customnls" entries added when custom
 * pages exist. Each test starts from an emptied store, so the custom pages made by one test are
 * absent in the others.
 */
package com.lanvebex.search_navigate.rest;

import static com.lanvebex.search_navigate.rest.RestServer.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lanvebex.search_navigate.rest.RestServer.Answer;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.JsonObject;

import matrix.db.Context;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PredefinedQueryReST_ServicesTest {

	@BeforeEach
	void emptyStore() throws Exception {
		RestServer.reset();
	}

	private static JsonObject pqs(String query) throws Exception {
		// The query is appended as given; the helper requires 200 and returns the whole answer.
		Answer answer = get("alice", "/pq_services/pqs" + query);
		assertEquals(200, answer.status(), answer.body());
		return answer.json();
	}

	@Test
	void listsThePredefinedQueriesWithTheirLabels() throws Exception {
		JsonObject pqs = pqs("?lang=en");
		assertEquals("pq_my_saved_searches", pqs.getJsonObject("pqlist").getJsonArray("pqs").getJsonObject(0).getString("id"));
		// The base list holds two queries, "pq_my_saved_searches" first.
		assertEquals(2, pqs.getJsonObject("pqlist").getJsonArray("pqs").size());
		assertEquals("My saved searches", pqs.getJsonObject("nls").getString("pq_my_saved_searches"));
		// Without the custom pages the answer carries no custom entries at all, not empty ones.
		assertFalse(pqs.containsKey("custom"));
		assertFalse(pqs.containsKey("customnls"));
	}

	@Test
	void langPicksItsBundleWithTheBaseOneBehind() throws Exception {
		// "fr-FR" and "fr" both find the French bundle; a key it lacks, such as
		// pq_shared_saved_searches, still gets the base label.
		for (String lang : new String[] { "fr-FR", "fr" }) {
			JsonObject nls = pqs("?lang=" + lang).getJsonObject("nls");
			assertEquals("Mes recherches", nls.getString("pq_my_saved_searches"));
			assertEquals("Shared saved searches", nls.getString("pq_shared_saved_searches"));
		}
		// A language without its own bundle gets the base labels.
		assertEquals("My saved searches", pqs("?lang=de").getJsonObject("nls").getString("pq_my_saved_searches"));
	}

	@Test
	void addsTheCustomPagesWhenTheyExist() throws Exception {
		Context admin = RestServer.context("admin");
		// The copy creates each custom page, which the following modify then fills; this runs as
		// "admin" through MQL beside the server.
		MqlUtil.mqlCommand(admin, "copy page $1 $2", "SN_SearchSettings", "PQsDefinitions_Custom");
		MqlUtil.mqlCommand(admin, "modify page $1 content $2", "PQsDefinitions_Custom", "{\"pqs\":[{\"id\":\"pq_mine\",\"query\":\"q\"}]}");
		MqlUtil.mqlCommand(admin, "copy page $1 $2", "SN_SearchSettings", "PQsDefinitionNLS_Custom");
		MqlUtil.mqlCommand(admin, "modify page $1 content $2", "PQsDefinitionNLS_Custom", "{\"pq_mine\":\"Mine\"}");
		// No lang parameter is needed to get the custom entries.
		JsonObject pqs = pqs("");
		assertEquals("pq_mine", pqs.getJsonObject("custom").getJsonArray("pqs").getJsonObject(0).getString("id"));
		assertEquals("Mine", pqs.getJsonObject("customnls").getString("pq_mine"));
	}
}
