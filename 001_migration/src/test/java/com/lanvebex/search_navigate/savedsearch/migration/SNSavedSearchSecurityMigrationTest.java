/*
 * Runs the saved-search security migration program end to end through JPO.invoke, as the console
 * would, and checks the organization/project of each SavedSearch, the console output and the
 * migrationLog.log written under target/migration-out. Before each test the store file is deleted
 * and rebuilt with two searches for "alice" and one for "bob", so every test starts from the same
 * three searches. The helpers searches() and log() read the state back as "admin" after each run.
 * The last test calls SNSavedSearchSecurityMigrationArgs.parse directly to check option values,
 * prefix matching and missing arguments.
 */
package com.lanvebex.search_navigate.savedsearch.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.search_navigate.savedsearch.SNSavedSearchServices;
import com.matrixone.apps.domain.DomainObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SNSavedSearchSecurityMigrationTest {

	/**
	 * Log directory passed with -out by every run; it is shared by all tests, which is why setup
	 * deletes the log file inside it.
	 */
	private static final File OUT = new File("target/migration-out");

	/**
	 * Id returned when saving "bolts"; the simulation test expects it in the log's "Updating <id>
	 * to O1, P1" line.
	 */
	private String aliceSearch;

	@BeforeEach
	void aliceAndBobHaveSavedSearches() throws Exception {
		// The property is set before any service call so that the saves below and the program both
		// use this test store; deleting the file first leaves exactly the three searches saved
		// here.
		System.setProperty("snapi.store", "target/migration-test-store.ser");
		new File("target/migration-test-store.ser").delete();
		OUT.mkdirs();
		// Removes the previous test's log so that log() cannot match text written by an earlier
		// test.
		new File(OUT, "migrationLog.log").delete();
		// Only this id is kept; the other two searches are found later by name through searches().
		aliceSearch = new SNSavedSearchServices().saveSearch(context("alice"), "bolts", "{\"q\":\"bolt\"}", "{}");
		new SNSavedSearchServices().saveSearch(context("alice"), "nuts", "{}", "{}");
		new SNSavedSearchServices().saveSearch(context("bob"), "screws", "{}", "{}");
	}

	private static Context context(String user) {
		return new Context(user, "", Locale.ROOT);
	}

	/** Runs the program as the exec prog console does, and answers what it printed. */
	private static String execProg(String user, String... args) throws Exception {
		// System.out is swapped for a buffer and restored in finally, so a failing invoke cannot
		// leave later tests printing into a dead buffer.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The same args array is given both for constructing the program and for its mxMain
			// call, which is expected to return an Integer.
			JPO.invoke(context(user), "snnSavedSearchSecurityMigration", args, "mxMain", args, Integer.class);
		} finally {
			System.setOut(console);
		}
		return printed.toString();
	}

	/** name -> organization/project of every saved search. */
	private static Map<String, String> searches() throws Exception {
		// Runs as "admin" so the search returns every user's SavedSearch, not just the caller's.
		StringList selects = new StringList();
		selects.addAll(List.of("name", "organization", "project"));
		// A TreeMap keyed by name makes the map comparable with Map.of regardless of find order;
		// the value looks like "O1/P1".
		Map<String, String> searches = new TreeMap<>();
		for (Map<String, String> m : DomainObject.findObjects(context("admin"), "SavedSearch", null, null, selects)) {
			searches.put(m.get("name"), m.get("organization") + "/" + m.get("project"));
		}
		return searches;
	}

	private static String log() throws Exception {
		// Reads the whole log; it throws if the run did not create the file.
		return Files.readString(new File(OUT, "migrationLog.log").toPath());
	}

	@Test
	void movesEverySearchToTheGivenOrganizationAndCollabspace() throws Exception {
		String printed = execProg("admin", "-collabspace", "P1", "-organization", "O1", "-out", OUT.getPath());
		// Searches of both owners move, so one run covers every user.
		assertEquals(Map.of("bolts", "O1/P1", "nuts", "O1/P1", "screws", "O1/P1"), searches());
		assertTrue(printed.contains("Migrating Favorite Searches of user: alice"), printed);
		assertTrue(printed.contains("Migrating Favorite Searches of user: bob"), printed);
		// The log records each search's values before the move: "bolts" still shows
		// CompanyA/ProjectA although it is now O1/P1.
		assertTrue(log().contains("\nName: bolts\nOrganization: CompanyA\nCollabspace: ProjectA\nSearch String: {\"q\":\"bolt\"}"), log());
	}

	@Test
	void movesEachOwnersSearchesToTheOwnersDefaults() throws Exception {
		// Uses the short "-org" form; the following -userdefault run must undo it per owner:
		// alice's to CompanyA/ProjectA, bob's to CompanyB/ProjectB.
		execProg("admin", "-collabspace", "P1", "-org", "O1", "-out", OUT.getPath());
		execProg("admin", "-userdefault", "-out", OUT.getPath());
		assertEquals(Map.of("bolts", "CompanyA/ProjectA", "nuts", "CompanyA/ProjectA", "screws", "CompanyB/ProjectB"), searches());
	}

	@Test
	void deletesAllSearchesOrThoseOfOneUser() throws Exception {
		// An unknown user matches no search, so all three remain.
		execProg("admin", "-delete", "-user", "nobody", "-out", OUT.getPath());
		assertEquals(3, searches().size());
		execProg("admin", "-delete", "-user", "alice", "-out", OUT.getPath());
		assertEquals(Map.of("screws", "CompanyB/ProjectB"), searches());
		assertTrue(log().contains("Deleting Favorite Searches of user: alice"), log());
		// -delete without -user removes the searches of every owner.
		execProg("admin", "-delete", "-out", OUT.getPath());
		assertEquals(Map.of(), searches());
	}

	@Test
	void aSimulationChangesNothingAndLogsWhatItWouldDo() throws Exception {
		// Snapshot taken before both simulated runs, compared at the end.
		Map<String, String> before = searches();
		execProg("admin", "-simul", "-collabspace", "P1", "-organization", "O1", "-out", OUT.getPath());
		assertTrue(log().contains("Updating " + aliceSearch + " to O1, P1"), log());
		execProg("admin", "-simul", "-delete", "-out", OUT.getPath());
		assertTrue(log().contains("Deleting Favorite Searches of user: bob"), log());
		// Neither the simulated update nor the simulated delete changed any search.
		assertEquals(before, searches());
	}

	@Test
	void withoutAModeItPrintsTheHelp() throws Exception {
		String printed = execProg("admin", "-out", OUT.getPath());
		// With no mode option the program prints the help, and it still prints its end marker
		// afterwards.
		assertTrue(printed.contains("No option Specified\nOptions:\n-collabspace <collabspace> -organization <organization>"), printed);
		assertTrue(printed.contains("Migration End at"), printed);
	}

	@Test
	void wrongArgumentsAreReported() throws Exception {
		// Each malformed command line is reported on the console; -out followed by another option
		// counts as a missing value.
		assertTrue(execProg("admin", "-collabspace", "P1", "-out", OUT.getPath()).contains("-collabspace and -org options should be used together"));
		assertTrue(execProg("admin", "-delete").contains("Log path not specified. Please use -out option to specify log path"));
		assertTrue(execProg("admin", "-out", "-delete").contains("-out requires argument"));
		assertTrue(execProg("admin", "-purge", "-out", OUT.getPath()).contains("Unknown argument: -purge"));
		// None of the rejected runs touched the data.
		assertEquals(3, searches().size());
	}

	@Test
	void aPersonWithoutSystemPrivilegeIsRefused() throws Exception {
		// The refusal of a user without admin rights is checked in the log, not in the printed
		// output.
		execProg("alice", "-delete", "-out", OUT.getPath());
		assertTrue(log().contains("User does not have Admin Privileges"), log());
		assertEquals(3, searches().size());
	}

	@Test
	void optionsTakeTheirValueAndMatchByPrefix() throws Exception {
		// "-orgname" and "-username" are accepted as "-org" and "-user", and -collabspace/-org may
		// be combined with -userdefault without parse rejecting it.
		SNSavedSearchSecurityMigrationArgs args = SNSavedSearchSecurityMigrationArgs.parse(
				new String[] { "-orgname", "O1", "-collabspace", "P1", "-username", "bob", "-userdefault", "-out", "d" });
		assertEquals("O1", args.getDefaultOrg());
		assertEquals("P1", args.getDefaultProj());
		assertEquals("bob", args.getUser());
		assertTrue(args.isUpdateToDefaultOrgAndProject());
		assertTrue(args.isUpdateToUserDefaultOrgAndProject());
		// Without -user, getUser stays null.
		assertNull(SNSavedSearchSecurityMigrationArgs.parse(new String[] { "-out", "d", "-delete" }).getUser());
		// A value-taking option is missing its value both at the end of the array and when another
		// option follows it.
		Exception missing = assertThrows(Exception.class, () -> SNSavedSearchSecurityMigrationArgs.parse(new String[] { "-out", "d", "-user" }));
		assertEquals("-user requires argument", missing.getMessage());
		missing = assertThrows(Exception.class, () -> SNSavedSearchSecurityMigrationArgs.parse(new String[] { "-out", "d", "-org", "-delete" }));
		assertEquals("-org requires argument", missing.getMessage());
	}
}
