/*
 * Unit tests for building action lists. They cover per-object actions that depend on the current
 * type set on ActionsHelper, sectioned SearchActionList output with separator entries, and
 * SearchAction command info. Titles are read back from the JSON to check both content and order.
 */
package com.lanvebex.search_navigate.delegation.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.search_navigate.delegation.ActionAlreadyAddedException;
import com.lanvebex.search_navigate.json.SnnJson;

import jakarta.json.JsonArray;

import java.util.List;
import java.util.Locale;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

class SearchActionListTest {

	private static SearchAction action(String id, String title) throws Exception {
		return new SearchAction(id, "icon", title, "DS/Handler");
	}

	private static List<String> titles(JsonArray actions) {
		return actions.stream().map(a -> a.asJsonObject().getString("title")).toList();
	}

	@Test
	void aRepeatedIdIsRefusedForTheSameTypeAndReplacesOneOfAnotherType() throws Exception {
		ObjectInfo object = new ObjectInfo("o1", "Part", List.of("Part"));
		ActionsHelper helper = new ActionsHelper(new Context("alice", "", Locale.ROOT), List.of(object), SnnJson.parse("{}"));
		ActionsPerObject actions = object.getActionObject();

		helper.setCurrentType("Any");
		actions.addAction(action("open", "Open"));
		actions.addAction(action("copy", "Copy"));
		helper.setCurrentType("Part");
		actions.addAction(action("open", "Open part"));
		// The same id under the same current type, Part, is refused.
		assertThrows(ActionAlreadyAddedException.class, () -> actions.addAction(action("open", "Open again")));
		// Open part ends up after Copy, so replacing the open added under Any drops the old entry
		// and appends the new one instead of keeping its place.
		assertEquals(List.of("Copy", "Open part"), titles(actions.toJsonArray()));
	}

	@Test
	void sectionsAreSeparatedAndEmptyOnesLeftOut() throws Exception {
		SearchActionList list = new SearchActionList();
		list.addAction("tools", action("measure", "Measure"));
		list.addAction("share", action("mail", "Mail"));
		list.addAction("tools", action("section", "Section"));
		// Sections keep the order of their first use, tools before share, and each keeps insertion
		// order within it.
		assertEquals(List.of("Measure", "Section", "Separator", "Mail"), titles(list.toJsonArray()));

		list.addAction(action("open", "Open"));
		// An action added without a section goes ahead of every named section, with a separator
		// after it.
		assertEquals(List.of("Open", "Separator", "Measure", "Section", "Separator", "Mail"), titles(list.toJsonArray()));
		assertEquals("action-id-separator", list.toJsonArray().getJsonObject(1).getString("id"));
	}

	@Test
	void commandInfoIsAValueOrAList() throws Exception {
		SearchAction action = action("open", "Open");
		action.addCommandInfo("type", "VPMReference");
		action.addCommandInfo("type", "CustomerReference");
		action.addCommandInfo("app", "viewer");
		// A second value under the same key turns that cmdInfo entry into an array in adding
		// order, while a key added once stays a string; setCommandInfo then replaces the array
		// with a single value.
		assertEquals("[\"VPMReference\",\"CustomerReference\"]", action.toJson().getJsonObject("cmdInfo").getJsonArray("type").toString());
		assertEquals("viewer", action.toJson().getJsonObject("cmdInfo").getString("app"));
		action.setCommandInfo("type", "Part");
		assertEquals("Part", action.toJson().getJsonObject("cmdInfo").getString("type"));
	}
}
