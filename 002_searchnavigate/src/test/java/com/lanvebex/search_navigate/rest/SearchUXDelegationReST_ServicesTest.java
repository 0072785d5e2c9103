/*
 * Exercises the search delegation REST endpoints end to end through RestServer. Each test posts
 * JSON as a named user to /search_delegation/actions or /search_delegation/doubleClickAction and
 * checks the action ids, titles, icons or error answers returned. Before every test the server is
 * reset and alice saves one search, whose id the tests reuse. The bodies that objects builds are
 * left open, so a caller closes them with } or first appends applicativeInfo.
 */
package com.lanvebex.search_navigate.rest;

import static com.lanvebex.search_navigate.rest.RestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.search_navigate.rest.RestServer.Answer;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SearchUXDelegationReST_ServicesTest {

	/**
	 * Id that saveSearch returned for alice's search; it is set anew before each test.
	 */
	private String mine;

	@BeforeEach
	void aliceHasOnePrivateSearch() throws Exception {
		// Reset comes before the save, so each test starts from alice's one search.
		RestServer.reset();
		mine = post("alice", "/search_services/saveSearch", "{\"name\":\"bolts\",\"searchSpec\":\"q\"}").json().getString("id");
	}

	/**
	 * Fails the test unless the HTTP status is 200 (with the body as the failure message) and the
	 * JSON status is success, then returns the parsed answer. Extra arguments go to post as
	 * headers, for example "Accept-Language", "fr".
	 */
	private static JsonObject actions(String user, String body, String... headers) throws Exception {
		Answer answer = post(user, "/search_delegation/actions", body, headers);
		assertEquals(200, answer.status(), answer.body());
		assertEquals("success", answer.json().getString("status"));
		return answer.json();
	}

	/**
	 * For ids a and b this gives
	 * {"objects":[{"id":"a","type":"SavedSearch"},{"id":"b","type":"SavedSearch"}] with the outer
	 * object still open.
	 */
	private static String objects(String... ids) {
		return "{\"objects\":[" + List.of(ids).stream().map(id -> "{\"id\":\"" + id + "\",\"type\":\"SavedSearch\"}")
				.collect(Collectors.joining(",")) + "]";
	}

	private static List<String> ids(JsonArray actions) {
		return actions.stream().map(a -> a.asJsonObject().getString("id")).collect(Collectors.toList());
	}

	/**
	 * The answer's actions hold one entry per requested object, each with its own id and actions;
	 * this returns the first entry's actions.
	 */
	private static JsonArray first(JsonObject answer) {
		return answer.getJsonArray("actions").getJsonObject(0).getJsonArray("actions");
	}

	@Test
	void anOwnerGetsEveryActionOfHerPrivateSearch() throws Exception {
		JsonObject answer = actions("alice", objects(mine) + "}");
		assertEquals(mine, answer.getJsonArray("actions").getJsonObject(0).getString("id"));
		JsonArray actions = first(answer);
		// List equality is positional, so the order of the five ids is checked too.
		assertEquals(List.of("run_saved_search", "rename_saved_search", "delete_saved_search", "share_saved_search", "edit_saved_search"), ids(actions));
		assertEquals("Run", actions.getJsonObject(0).getString("title"));
		assertEquals("search", actions.getJsonObject(0).getString("icon"));
		assertEquals("DS/SNResultUX/savedSearch/SavedSearch_ActionHandler", actions.getJsonObject(0).getString("sourcejs"));
	}

	@Test
	void aSharedSearchOffersUnshareInsteadOfShare() throws Exception {
		post("alice", "/search_services/savedSearch/lifecycle/share", "{\"id\":\"" + mine + "\"}");
		assertEquals(List.of("run_saved_search", "rename_saved_search", "delete_saved_search", "unshare_saved_search", "edit_saved_search"),
				ids(first(actions("alice", objects(mine) + "}"))));
	}

	@Test
	void anotherUserMayOnlyRunIt() throws Exception {
		// bob is not the owner, so of the five actions only run is offered.
		assertEquals(List.of("run_saved_search"), ids(first(actions("bob", objects(mine) + "}"))));
	}

	@Test
	void severalObjectsGetTheMultiSelectSet() throws Exception {
		String other = post("alice", "/search_services/saveSearch", "{\"name\":\"nuts\",\"searchSpec\":\"q\"}").json().getString("id");
		JsonArray perObject = actions("alice", objects(mine, other) + "}").getJsonArray("actions");
		// With two objects selected, each gets only delete instead of its single-object set.
		assertEquals(List.of("delete_saved_search"), ids(perObject.getJsonObject(0).getJsonArray("actions")));
		assertEquals(List.of("delete_saved_search"), ids(perObject.getJsonObject(1).getJsonArray("actions")));
		JsonArray forBob = actions("bob", objects(mine, other) + "}").getJsonArray("actions");
		// For bob the first object's list is empty, because delete is the only multi-select action
		// and he is not offered it.
		assertEquals(0, forBob.getJsonObject(0).getJsonArray("actions").size());
	}

	@Test
	void inContextModeGetsNoSavedSearchAction() throws Exception {
		// With incontextMode true, every saved search action is removed.
		assertEquals(0, first(actions("alice", objects(mine) + ",\"applicativeInfo\":{\"incontextMode\":true}}")).size());
	}

	@Test
	void aClientWithoutIdentifierGetsThePlainIcons() throws Exception {
		JsonArray actions = first(actions("alice", objects(mine) + ",\"applicativeInfo\":{\"incontextMode\":false,\"clientAppInfo\":{}}}"));
		assertEquals("search", actions.getJsonObject(0).getString("icon"));
	}

	@Test
	void openWithNamesTheTypesOfEachObjectAlone() throws Exception {
		String other = post("alice", "/search_services/saveSearch", "{\"name\":\"nuts\",\"searchSpec\":\"q\"}").json().getString("id");
		JsonArray perObject = actions("alice", objects(mine, other) + ",\"applicativeInfo\":{\"addOpenWith\":true}}").getJsonArray("actions");
		for (int i = 0; i < 2; i++) {
			JsonArray actions = perObject.getJsonObject(i).getJsonArray("actions");
			// The last action is open with. getString would fail on an array, so its cmdInfo type
			// is that object's type alone, not a list over both objects.
			assertEquals("SavedSearch", actions.getJsonObject(actions.size() - 1).getJsonObject("cmdInfo").getString("type"));
		}
	}

	@Test
	void anObjectWithoutIdIsLeftOut() throws Exception {
		// The first entry has an empty id. Only mine comes back, so that object gets no entry at
		// all rather than an empty list.
		JsonArray perObject = actions("alice", "{\"objects\":[{\"id\":\"\",\"type\":\"SavedSearch\"},{\"id\":\"" + mine + "\",\"type\":\"SavedSearch\"}]}").getJsonArray("actions");
		assertEquals(1, perObject.size());
		assertEquals(mine, perObject.getJsonObject(0).getString("id"));
	}

	@Test
	void refusesUnknownUsersAndUnreadableBodies() throws Exception {
		// nobody is not a known user and gets 401. The next body stops after the opening bracket,
		// is not valid JSON, and gives 400.
		assertEquals(401, post("nobody", "/search_delegation/actions", objects(mine) + "}").status());
		Answer unreadable = post("alice", "/search_delegation/actions", "{\"objects\":[");
		assertEquals(400, unreadable.status());
		assertEquals("Can not read request", unreadable.json().getString("error"));
	}

	@Test
	void addsOpenWithAndTheClientsIcons() throws Exception {
		JsonArray actions = first(actions("alice", objects(mine)
				+ ",\"applicativeInfo\":{\"incontextMode\":false,\"addOpenWith\":true,\"clientAppInfo\":{\"identifier\":\"3DEXPERIENCE\"}}}"));
		assertEquals("3ds_fonticon_runSearch", actions.getJsonObject(0).getString("icon"));
		JsonObject openWith = actions.getJsonObject(actions.size() - 1);
		assertEquals("3DCompass_#OpenWith", openWith.getString("id"));
		assertEquals("SavedSearch", openWith.getJsonObject("cmdInfo").getString("type"));
	}

	@Test
	void labelsFollowTheAcceptLanguageHeader() throws Exception {
		JsonArray actions = first(actions("alice", objects(mine) + "}", "Accept-Language", "fr"));
		// Under fr the run title is translated, while rename keeps its English title.
		assertEquals("Lancer", actions.getJsonObject(0).getString("title"));
		assertEquals("Rename", actions.getJsonObject(1).getString("title"));
	}

	@Test
	void aSubtypeGetsTheActionsOfItsParentType() throws Exception {
		JsonArray actions = first(actions("alice", "{\"objects\":[{\"id\":\"c1\",\"type\":\"CustomerReference\"}]}"));
		// c1 is not a saved search; its CustomerReference type gets an explore action whose title
		// names VPMReference.
		assertEquals(List.of("explore"), ids(actions));
		assertEquals("Explore VPMReference", actions.getJsonObject(0).getString("title"));
	}

	@Test
	void theOlderIdsBodyTakesThePerTypeAndPerIdPath() throws Exception {
		JsonObject answer = actions("alice", "{\"ids\":[\"" + mine + "\"]}");
		// The ids body yields the owner's set without edit_saved_search, and bob again gets only
		// run.
		assertEquals(List.of("run_saved_search", "rename_saved_search", "delete_saved_search", "share_saved_search"), ids(first(answer)));
		assertEquals(List.of("run_saved_search"), ids(first(actions("bob", "{\"ids\":[\"" + mine + "\"]}"))));
	}

	@Test
	void aDoubleClickRunsTheSavedSearch() throws Exception {
		Answer answer = post("alice", "/search_delegation/doubleClickAction", "{\"object\":{\"id\":\"" + mine + "\",\"type\":\"SavedSearch\"}}");
		assertEquals(200, answer.status(), answer.body());
		assertEquals("run_saved_search", answer.json().getString("actionId"));
		assertEquals("DS/SNResultUX/savedSearch/SavedSearch_ActionHandler", answer.json().getString("handlerJs"));
		assertEquals(mine, answer.json().getString("objectId"));
	}

	@Test
	void aDoubleClickFailsWithoutADelegationOrAnObject() throws Exception {
		Answer unknown = post("alice", "/search_delegation/doubleClickAction", "{\"object\":{\"id\":\"d1\",\"type\":\"Document\"}}");
		// Both a type with no delegation and a body with no object answer 500 with an
		// errorMessage.
		assertEquals(500, unknown.status());
		assertEquals("No implementation found for given type.", unknown.json().getString("errorMessage"));
		Answer noObject = post("alice", "/search_delegation/doubleClickAction", "{}");
		assertEquals(500, noObject.status());
		assertEquals("Invalid Request", noObject.json().getString("errorMessage"));
	}
}
