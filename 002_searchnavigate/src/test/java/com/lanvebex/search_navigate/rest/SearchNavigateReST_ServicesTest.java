/*
 * Tests the search settings service: anyone reads the settings page, only an administrator updates
 * it, and with the "snapi.tenant" property set reads and writes go to a separate tenant page.
 * page() reads a page's content directly through MQL to check where a write landed.
 */
package com.lanvebex.search_navigate.rest;

import static com.lanvebex.search_navigate.rest.RestServer.get;
import static com.lanvebex.search_navigate.rest.RestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.search_navigate.rest.RestServer.Answer;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SearchNavigateReST_ServicesTest {

	@BeforeEach
	void emptyStore() throws Exception {
		RestServer.reset();
	}

	@AfterEach
	void onPremise() {
		// System properties are JVM-wide, so a tenant set by one test would otherwise carry into
		// the next.
		System.clearProperty("snapi.tenant");
	}

	private static String page(String name) throws Exception {
		// Throws FrameworkException when the page does not exist, which the tenant test relies on.
		return MqlUtil.mqlCommand(RestServer.context("admin"), "print page $1 select content", name);
	}

	@Test
	void readsTheSettingsPage() throws Exception {
		Answer read = get("alice", "/infra_services/searchsettings");
		assertEquals(200, read.status());
		// The body is the page content as stored, here "{}".
		assertEquals("{}", read.body());
	}

	@Test
	void anAdministratorUpdatesTheSettings() throws Exception {
		Answer update = post("admin", "/infra_services/searchsettings", "{\"maxResults\":50}");
		assertEquals(200, update.status(), update.body());
		assertEquals("{\"maxResults\":50}", get("alice", "/infra_services/searchsettings").body());
	}

	@Test
	void anAuthorMayNotUpdateTheSettings() throws Exception {
		Answer update = post("alice", "/infra_services/searchsettings", "{\"maxResults\":50}");
		assertEquals(403, update.status());
		// 403 with an error naming the refused user, and the settings stay "{}".
		assertEquals("SCC update - BY alice WITHOUT VPLMAdmin Role NOT allowed", update.json().getString("error"));
		assertEquals("{}", get("alice", "/infra_services/searchsettings").body());
	}

	@Test
	void aTenantReadsAndUpdatesItsOwnCopyMadeOnFirstRead() throws Exception {
		System.setProperty("snapi.tenant", "T1");
		// Before the first read the tenant page does not exist; the read creates it with the base
		// content "{}".
		assertThrows(FrameworkException.class, () -> page("SN_SearchSettings_Tn"));
		assertEquals("{}", get("alice", "/infra_services/searchsettings").body());
		assertTrue(page("SN_SearchSettings_Tn").endsWith("content = {}"));

		assertEquals(200, post("admin", "/infra_services/searchsettings", "{\"t\":1}").status());
		assertEquals("{\"t\":1}", get("alice", "/infra_services/searchsettings").body());
		// The tenant update went to the tenant page only; the base page still holds "{}".
		assertTrue(page("SN_SearchSettings").endsWith("content = {}"));
	}

	@Test
	void aTenantsFirstUpdateMakesItsCopy() throws Exception {
		System.setProperty("snapi.tenant", "T1");
		// An update without an earlier read creates the tenant page directly with the new content.
		assertEquals(200, post("admin", "/infra_services/searchsettings", "{\"t\":1}").status());
		assertTrue(page("SN_SearchSettings_Tn").endsWith("content = {\"t\":1}"));
	}
}
