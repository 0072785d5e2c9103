/*
 * Exercises the BI rule REST services over HTTP as user "alice": creating rules, listing them by
 * group, how predicates round-trip and running a rule program through /birule_JPOCusto/executeJPO.
 * RestServer.reset before each test empties the store, so rule counts and name conflicts only see
 * the rules created in that test.
 */
package com.lanvebex.search_navigate.rest;

import static com.lanvebex.search_navigate.rest.RestServer.get;
import static com.lanvebex.search_navigate.rest.RestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.search_navigate.rest.RestServer.Answer;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BIRuleReST_ServicesTest {

	@BeforeEach
	void emptyStore() throws Exception {
		RestServer.reset();
	}

	/**
	 * Returns the answer without checking its status, so tests can assert 400 or 409.
	 */
	private static Answer create(String body) throws Exception {
		return post("alice", "/birule_services/create", body);
	}

	/**
	 * The query string is appended as given; the helper insists on 200 and returns only the
	 * "birules" array.
	 */
	private static JsonArray rules(String query) throws Exception {
		Answer answer = get("alice", "/birule_services/birules" + query);
		assertEquals(200, answer.status(), answer.body());
		return answer.json().getJsonArray("birules");
	}

	@Test
	void createsARuleAndReadsItBack() throws Exception {
		Answer created = create("{\"name\":\"heavy\",\"biexpression\":\"weight>10\",\"bipredicates\":[\"p1\",\"p2\"],\"bigroup\":\"g1\"}");
		assertEquals(200, created.status(), created.body());
		JsonObject rule = created.json();
		assertEquals("heavy", rule.getString("name"));
		assertEquals("weight>10", rule.getString("biexpression"));
		assertEquals("[\"p1\",\"p2\"]", rule.getJsonArray("bipredicates").toString());
		// A listed rule is the same JSON object as the create answer.
		assertEquals(rule, rules("").getJsonObject(0));
	}

	@Test
	void createNeedsNameAndExpression() throws Exception {
		assertEquals(400, create("{\"biexpression\":\"e\"}").status());
		assertEquals(400, create("{\"name\":\"heavy\"}").status());
	}

	@Test
	void theSameNameInTheSameGroupConflicts() throws Exception {
		// Uniqueness is per name and group: "heavy" may exist once in g1, once in g2 and once with
		// no group.
		assertEquals(200, create("{\"name\":\"heavy\",\"biexpression\":\"e\",\"bigroup\":\"g1\"}").status());
		assertEquals(200, create("{\"name\":\"heavy\",\"biexpression\":\"e\",\"bigroup\":\"g2\"}").status());
		assertEquals(200, create("{\"name\":\"heavy\",\"biexpression\":\"e\"}").status());
		assertEquals(409, create("{\"name\":\"heavy\",\"biexpression\":\"e\",\"bigroup\":\"g1\"}").status());
		// A second ungrouped "heavy" conflicts too, so no group counts as a group of its own; 3
		// rules remain.
		assertEquals(409, create("{\"name\":\"heavy\",\"biexpression\":\"e\"}").status());
		assertEquals(3, rules("").size());
	}

	@Test
	void listsAllGroupsOrOne() throws Exception {
		create("{\"name\":\"a\",\"biexpression\":\"e\",\"bigroup\":\"g1\"}");
		create("{\"name\":\"b\",\"biexpression\":\"e\",\"bigroup\":\"g2\"}");
		create("{\"name\":\"c\",\"biexpression\":\"e\"}");
		assertEquals(3, rules("").size());
		JsonArray g2 = rules("?group=g2");
		assertEquals(1, g2.size());
		assertEquals("b", g2.getJsonObject(0).getString("name"));
		// The group "-" selects the rules that have no group.
		assertEquals("c", rules("?group=-").getJsonObject(0).getString("name"));
	}

	@Test
	void predicatesAreStoredJoinedAndReadSplit() throws Exception {
		// Omitted predicates come back as one empty string, consistent with predicates stored as
		// one joined string and split on read.
		assertEquals("[\"\"]", create("{\"name\":\"a\",\"biexpression\":\"e\"}").json().getJsonArray("bipredicates").toString());
		assertEquals("[\"x\",\"y\",\"z\"]", create("{\"name\":\"b\",\"biexpression\":\"e\",\"bipredicates\":[\"x\",\"y\",\"z\"]}")
				.json().getJsonArray("bipredicates").toString());
	}

	@Test
	void runsTheCustomersRuleProgram() throws Exception {
		// The answer maps each refPid to the label at the same position, upper-cased: P1 to BOLT,
		// P2 to NUT.
		Answer answer = post("alice", "/birule_JPOCusto/executeJPO",
				"{\"biProgram\":\"snTestBIRule\",\"biFunction\":\"labelsById\",\"refPids\":[\"P1\",\"P2\"],\"refLabels\":[\"bolt\",\"nut\"]}");
		assertEquals(200, answer.status(), answer.body());
		assertEquals("BOLT", answer.json().getString("P1"));
		assertEquals("NUT", answer.json().getString("P2"));
	}

	@Test
	void eachMissingFieldOfARunIsNamed() throws Exception {
		// Each case omits one of the four fields; the error names biProgram as "program" and
		// biFunction as "function".
		String[][] cases = { { "{\"biFunction\":\"f\",\"refPids\":[],\"refLabels\":[]}", "program" },
				{ "{\"biProgram\":\"p\",\"refPids\":[],\"refLabels\":[]}", "function" },
				{ "{\"biProgram\":\"p\",\"biFunction\":\"f\",\"refLabels\":[]}", "refPids" },
				{ "{\"biProgram\":\"p\",\"biFunction\":\"f\",\"refPids\":[]}", "refLabels" } };
		for (String[] c : cases) {
			Answer answer = post("alice", "/birule_JPOCusto/executeJPO", c[0]);
			assertEquals(400, answer.status());
			assertTrue(answer.body().contains("Missing required parameter " + c[1]), answer.body());
		}
	}
}
