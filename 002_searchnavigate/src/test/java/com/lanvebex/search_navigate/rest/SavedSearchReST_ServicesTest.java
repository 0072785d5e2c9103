/*
 * Tests the saved-search REST services over HTTP: saving, reading, paged listing, updating,
 * deleting, lifecycle changes and how errors map to statuses and bodies. Each test starts with
 * RestServer.reset, so listings only show the searches saved in that test. Helpers post and read
 * through the server, while state() reads the lifecycle state directly with MQL as "alice",
 * checking data beside the server.
 */
package com.lanvebex.search_navigate.rest;

import static com.lanvebex.search_navigate.rest.RestServer.get;
import static com.lanvebex.search_navigate.rest.RestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.search_navigate.rest.RestServer.Answer;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SavedSearchReST_ServicesTest {

	@BeforeEach
	void emptyStore() throws Exception {
		RestServer.reset();
	}

	/**
	 * The body is built by concatenation, so names must not contain quotes; the search spec is
	 * {"q":<name>} and the new id is returned.
	 */
	private static String save(String user, String name) throws Exception {
		Answer saved = post(user, "/search_services/saveSearch", "{\"name\":\"" + name + "\",\"searchSpec\":{\"q\":\"" + name + "\"}}");
		assertEquals(200, saved.status(), saved.body());
		return saved.json().getString("id");
	}

	private static JsonArray list(String user, String query) throws Exception {
		Answer list = get(user, "/search_services/savedSearches" + query);
		assertEquals(200, list.status(), list.body());
		return list.json().getJsonArray("searches");
	}

	private static String state(String name) throws Exception {
		// Looks the object up by type SavedSearch, the given name and revision "alice", so it only
		// finds alice's searches.
		return MqlUtil.mqlCommand(RestServer.context("alice"), "print bus $1 $2 $3 select $4 dump", "SavedSearch", name, "alice", "current");
	}

	@Test
	void savesASearchAndReadsItBack() throws Exception {
		// taggerSpec is sent as a string and searchSpec and searchOptions as objects; on read the
		// specs come back as JSON text and searchOptions as an object.
		Answer saved = post("alice", "/search_services/saveSearch",
				"{\"name\":\"bolts\",\"searchSpec\":{\"q\":\"bolt\"},\"taggerSpec\":\"{}\",\"searchOptions\":{\"sort\":\"name\"}}");
		assertEquals(200, saved.status(), saved.body());
		String id = saved.json().getString("id");

		JsonObject read = get("alice", "/search_services/savedSearch?id=" + id).json();
		assertEquals("bolts", read.getString("name"));
		assertEquals("{\"q\":\"bolt\"}", read.getString("searchstring"));
		assertEquals("{}", read.getString("taggerstring"));
		assertEquals("name", read.getJsonObject("searchOptions").getString("sort"));
		// A listed search has the same shape as a single read.
		assertEquals(read, list("alice", "").getJsonObject(0));
	}

	@Test
	void refusesARequestWithoutKnownCredentials() throws Exception {
		// Missing and unknown credentials both answer 500.
		assertEquals(500, get(null, "/search_services/savedSearches").status());
		assertEquals(500, get("mallory", "/search_services/savedSearches").status());
	}

	@Test
	void saveNeedsNameAndSearchSpec() throws Exception {
		Answer noName = post("alice", "/search_services/saveSearch", "{\"searchSpec\":\"q\"}");
		assertEquals(400, noName.status());
		assertTrue(noName.body().contains("Missing required parameter name"), noName.body());
		Answer noSpec = post("alice", "/search_services/saveSearch", "{\"name\":\"n\"}");
		assertEquals(400, noSpec.status());
		assertTrue(noSpec.body().contains("Missing required parameter searchSpec"), noSpec.body());
		// Neither rejected save stored anything.
		assertEquals(0, list("alice", "").size());
	}

	@Test
	void kernelErrorsAnswer400WithTheirCodeAndInvalidCharacters() throws Exception {
		save("alice", "bolts");
		// Saving a name the user already has fails in the kernel; the test expects code 1900069
		// and no invalidChar key.
		JsonObject duplicate = post("alice", "/search_services/saveSearch", "{\"name\":\"bolts\",\"searchSpec\":\"q\"}").json();
		assertEquals("Exception thrown from kernel", duplicate.getString("errorMessage"));
		assertEquals("1900069", duplicate.getString("errorCode"));
		assertFalse(duplicate.containsKey("invalidChar"));

		Answer invalid = post("alice", "/search_services/saveSearch", "{\"name\":\"a#b$c#\",\"searchSpec\":\"q\"}");
		assertEquals(400, invalid.status());
		assertEquals("1500051", invalid.json().getString("errorCode"));
		// invalidChar lists each bad character once in first-seen order: "a#b$c#" gives "#$", with
		// the second "#" not repeated.
		assertEquals("#$", invalid.json().getString("invalidChar"));
		// the failed create leaves nothing behind, and another user may reuse the name
		assertEquals(1, list("alice", "").size());
		// Another user may take the same name, so names are unique per user.
		save("bob", "bolts");
	}

	@Test
	void listsOnlyTheCallersSearchesPageByPage() throws Exception {
		save("alice", "a1");
		save("bob", "b1");
		save("alice", "a2");
		save("alice", "a3");
		assertEquals(3, list("alice", "").size());
		// "pageSize=all" returns every search.
		assertEquals(3, list("alice", "?pageSize=all").size());
		// Pages start at 1: with size 2, page 2 of a1, a2, a3 holds only a3.
		JsonArray second = list("alice", "?page=2&pageSize=2");
		assertEquals(1, second.size());
		assertEquals("a3", second.getJsonObject(0).getString("name"));
		// bob's listing holds only b1, never alice's searches.
		assertEquals("b1", list("bob", "").getJsonObject(0).getString("name"));
	}

	@Test
	void readingAnUnknownIdAnswersTheKernelMessage() throws Exception {
		Answer read = get("alice", "/search_services/savedSearch?id=NOSUCHID");
		assertEquals(500, read.status());
		// An unknown id answers 500 with the kernel's "does not exist" message.
		assertTrue(read.body().contains("NOSUCHID' does not exist"), read.body());
	}

	@Test
	void updatesByIdOrByNameOnlyTheGivenFields() throws Exception {
		String id = save("alice", "bolts");
		// Only name and taggerSpec are given, so searchspec stays {"q":"bolts"}; an object
		// taggerSpec is stored as its JSON text.
		JsonObject renamed = post("alice", "/search_services/updateSearch",
				"{\"id\":\"" + id + "\",\"name\":\"nuts\",\"taggerSpec\":{\"t\":1}}").json();
		assertEquals("nuts", renamed.getString("name"));
		assertEquals("{\"q\":\"bolts\"}", renamed.getString("searchstring"));
		assertEquals("{\"t\":1}", renamed.getString("taggerstring"));

		// Without an id the search is found by name; the id is unchanged, a plain string spec is
		// stored as is and the tagger keeps its previous value.
		JsonObject byName = post("alice", "/search_services/updateSearch", "{\"name\":\"nuts\",\"searchSpec\":\"screws\"}").json();
		assertEquals(id, byName.getString("id"));
		assertEquals("screws", byName.getString("searchstring"));
		assertEquals("{\"t\":1}", byName.getString("taggerstring"));
	}

	@Test
	void refusesARenameToANameTheUserHas() throws Exception {
		String id = save("alice", "bolts");
		save("alice", "nuts");
		Answer rename = post("alice", "/search_services/updateSearch", "{\"id\":\"" + id + "\",\"name\":\"nuts\"}");
		assertEquals(400, rename.status());
		assertEquals("Search With name nuts already Exists", rename.json().getString("errorMessage"));
		// The refused rename left the search with its old name.
		assertEquals("bolts", get("alice", "/search_services/savedSearch?id=" + id).json().getString("name"));
	}

	@Test
	void deletesByIdsOrByNames() throws Exception {
		String a = save("alice", "a");
		String b = save("alice", "b");
		save("alice", "c");
		save("alice", "d");
		save("alice", "e");
		// Several ids or several names go comma-separated in one field.
		assertEquals(200, post("alice", "/search_services/deleteSearch", "{\"id\":\"" + a + "," + b + "\"}").status());
		assertEquals(200, post("alice", "/search_services/deleteSearch", "{\"name\":\"c,d\"}").status());
		JsonArray left = list("alice", "");
		assertEquals(1, left.size());
		assertEquals("e", left.getJsonObject(0).getString("name"));
		// A body with neither id nor name is rejected.
		assertEquals(400, post("alice", "/search_services/deleteSearch", "{}").status());
	}

	@Test
	void oneFailingIdLeavesEverySearchOfTheDeleteInPlace() throws Exception {
		String a = save("alice", "a");
		String b = save("alice", "b");
		// One unknown id among valid ones fails the whole request with 400 and deletes neither a
		// nor b.
		Answer delete = post("alice", "/search_services/deleteSearch", "{\"id\":\"" + a + ",NOSUCHID," + b + "\"}");
		assertEquals(400, delete.status());
		assertEquals(2, list("alice", "").size());
	}

	@Test
	void refusesAnotherUsersUpdateAndDeleteAndLeavesTheSearchInPlace() throws Exception {
		String id = save("alice", "bolts");
		Answer update = post("bob", "/search_services/updateSearch", "{\"id\":\"" + id + "\",\"name\":\"nuts\",\"searchSpec\":\"x\"}");
		assertEquals(400, update.status(), update.body());
		// Another user gets 400 for both update and delete, and the read below shows name and spec
		// unchanged.
		assertEquals(400, post("bob", "/search_services/deleteSearch", "{\"id\":\"" + id + "\"}").status());
		JsonObject read = get("alice", "/search_services/savedSearch?id=" + id).json();
		assertEquals("bolts", read.getString("name"));
		assertEquals("{\"q\":\"bolts\"}", read.getString("searchstring"));
	}

	@Test
	void changesMaturityToAStateOfThePolicy() throws Exception {
		String id = save("alice", "bolts");
		// A new search starts in PRIVATE.
		assertEquals("PRIVATE", state("bolts"));
		assertEquals(200, post("alice", "/search_services/savedSearch/lifecycle/changematurity",
				"{\"id\":\"" + id + "\",\"targetState\":\"RELEASED\"}").status());
		assertEquals("RELEASED", state("bolts"));
		assertEquals(200, post("alice", "/search_services/savedSearch/lifecycle/changematurity",
				"{\"name\":\"bolts\",\"targetState\":\"PRIVATE\"}").status());
		assertEquals("PRIVATE", state("bolts"));

		// A state outside the policy, or no targetState at all, answers 400 and leaves the state
		// as it was.
		assertEquals(400, post("alice", "/search_services/savedSearch/lifecycle/changematurity",
				"{\"id\":\"" + id + "\",\"targetState\":\"FROZEN\"}").status());
		assertEquals(400, post("alice", "/search_services/savedSearch/lifecycle/changematurity", "{\"id\":\"" + id + "\"}").status());
		assertEquals("PRIVATE", state("bolts"));
	}

	@Test
	void sharesAndUnsharesByIdOrName() throws Exception {
		String id = save("alice", "bolts");
		// Share moves the search to RELEASED and unshare back to PRIVATE, whether it is given by
		// id or by name.
		assertEquals(200, post("alice", "/search_services/savedSearch/lifecycle/share", "{\"id\":\"" + id + "\"}").status());
		assertEquals("RELEASED", state("bolts"));
		assertEquals(200, post("alice", "/search_services/savedSearch/lifecycle/unshare", "{\"name\":\"bolts\"}").status());
		assertEquals("PRIVATE", state("bolts"));
		assertEquals(200, post("alice", "/search_services/savedSearch/lifecycle/share", "{\"name\":\"bolts\"}").status());
		assertEquals("RELEASED", state("bolts"));
		assertEquals(200, post("alice", "/search_services/savedSearch/lifecycle/unshare", "{\"id\":\"" + id + "\"}").status());
		assertEquals("PRIVATE", state("bolts"));
	}
}
