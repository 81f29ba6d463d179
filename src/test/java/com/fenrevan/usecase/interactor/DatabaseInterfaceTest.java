/*
 * Tests DatabaseInterface, a store of each user's model import states and issue dates. The store
 * keeps its data per project, and each test checks that data survives by reading it back through a
 * new instance. A model's state reads "New" until it is updated and saved. It then reads as the
 * import time, and as "Update" when asked about a higher version. Issues come in either as
 * id-to-title and id-to-modified maps or from a BCF file built by SolibriProcessor. They are
 * expected back as created, exported and updated dates, keyed by title and formatted dd/MM/yyyy.
 */
package com.fenrevan.usecase.interactor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevan.StandIns;
import com.solibri.processor.SolibriProcessor;
import com.solibri.smc.api.Host;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DatabaseInterfaceTest {
	/** Files stay in the test HOME between runs: each run has its own projects. */
	private final String m_run = "-" + System.nanoTime();

	@Test
	void importedStateIsNewThenImportTimeThenUpdateAndSurvivesARestart() throws Exception {
		DatabaseInterface database = new DatabaseInterface("user-state");
		database.setProject("project-state" + m_run);
		// Nothing is stored yet for this building, discipline and floor, so the state is "New".
		assertEquals("New", database.getImportedState("A", "ARC", "00", 1));

		// Records version 2 of A/ARC/00 as imported now and saves it under the project, so that a
		// new instance for the same user can read it back.
		database.updateImportedState("A", "ARC", "00", 2);
		database.saveImportedState("project-state" + m_run);

		DatabaseInterface restarted = new DatabaseInterface("user-state");
		restarted.setProject("project-state" + m_run);
		// Asked about the stored version 2, the state is the import time, which must parse as an
		// ISO local date-time; the one-minute window only checks that it is recent.
		LocalDateTime imported = LocalDateTime.parse(restarted.getImportedState("A", "ARC", "00", 2));
		assertTrue(imported.isAfter(LocalDateTime.now().minusMinutes(1)));
		// Version 3 is above the stored 2, so the same model now reads "Update".
		assertEquals("Update", restarted.getImportedState("A", "ARC", "00", 3));
		// Floor 01 was never imported, so the state is kept apart for each floor.
		assertEquals("New", restarted.getImportedState("A", "ARC", "01", 2));

		DatabaseInterface otherUser = new DatabaseInterface("user-other");
		otherUser.setProject("project-state" + m_run);
		// The same project seen by another user is still "New": the states are kept per user.
		assertEquals("New", otherUser.getImportedState("A", "ARC", "00", 2));
	}

	@Test
	void issuesAreNewThenExportedThenUpdatedWhenModifiedAndDroppedWhenGone() {
		DatabaseInterface database = new DatabaseInterface("user-issues");
		// Both issues are seen for the first time, so each gets a created date and none is updated
		// or exported yet.
		database.refreshIssues(map("i1", "Door", "i2", "Slab"), times("i1", "2026-12-01T09:00:00Z", "i2", "2026-12-01T09:00:00Z"), "project-issues" + m_run);
		assertEquals(2, database.getIssueCreatedDates().size());
		assertTrue(database.getIssueUpdatedDates().isEmpty());
		assertTrue(database.getIssueExportedDates().isEmpty());

		// Marks the current issues as exported, which gives both of them an exported date.
		database.setIssueStatusToExport();
		assertEquals(2, database.getIssueExportedDates().size());

		// i1 is renamed and modified in the host, i2 is unchanged, i3 is new
		DatabaseInterface restarted = new DatabaseInterface("user-issues");
		restarted.refreshIssues(map("i1", "Door 2", "i2", "Slab", "i3", "Stair"),
				times("i1", "2026-12-05T09:00:00Z", "i2", "2026-12-01T09:00:00Z", "i3", "2026-12-05T09:00:00Z"), "project-issues" + m_run);
		// i1 has a later modified time than when it was exported, so it moves to the updated dates
		// under its new title; the date is the day of the refresh, not the modified time.
		assertEquals(Map.of("Door 2", today()), restarted.getIssueUpdatedDates());
		// i2 kept its modified time, so it stays exported; i3 is new, and the created dates now
		// hold all three titles.
		assertEquals(Map.of("Slab", today()), restarted.getIssueExportedDates());
		assertEquals(3, restarted.getIssueCreatedDates().size());

		// Refreshing with only i3 drops i1 and i2 from the titles and the created dates.
		restarted.refreshIssues(map("i3", "Stair"), times("i3", "2026-12-05T09:00:00Z"), "project-issues" + m_run);
		assertArrayEquals(new String[] {"Stair"}, restarted.getIssueTitles());
		assertNull(restarted.getIssueCreatedDates().get("Slab"));
	}

	@Test
	void issuesAndTheirModifiedTimesComeFromTheTopicsOfABcfFile() throws Exception {
		// Puts the host into a 9.9.1 session that holds the two issues asserted below.
		StandIns.hostSession("9.9.1");
		DatabaseInterface database = new DatabaseInterface("user-bcf");
		// createBcfFile writes the host's issues as BCF; refreshIssues takes the titles and
		// modified dates from its topics.
		database.refreshIssues(new SolibriProcessor().createBcfFile(), "project-bcf" + m_run);
		assertEquals(Map.of("Door clash", today(), "Slab opening", today()), database.getIssueCreatedDates());
		database.setIssueStatusToExport();

		Host.Issue slab = Host.getIssues().get(1);
		// Keeps the door as it was and moves the slab's modified time one day later; the
		// presentations and rule sets are emptied.
		Host.setSession("9.9.1", List.of(Host.getIssues().get(0),
				new Host.Issue(slab.id(), slab.title(), slab.created(), slab.modified().plusDays(1))), List.of(), List.of());
		database.refreshIssues(new SolibriProcessor().createBcfFile(), "project-bcf" + m_run);
		// Only the slab's modified time changed, so only the slab counts as updated, while the
		// door stays exported.
		assertEquals(Map.of("Slab opening", today()), database.getIssueUpdatedDates());
		assertEquals(Map.of("Door clash", today()), database.getIssueExportedDates());
	}

	/**
	 * The day of the test run, in the dd/MM/yyyy form that the store's dates are compared in.
	 */
	private static String today() {
		return OffsetDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	/**
	 * Builds a map from alternating keys and values, so map("i1", "Door") gives {i1=Door}; an odd
	 * number of arguments throws ArrayIndexOutOfBoundsException on the last key.
	 */
	private static HashMap<String, String> map(String... pairs) {
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/**
	 * Works like map, but each value is parsed with OffsetDateTime.parse, so it must be an ISO
	 * date-time with an offset such as Z.
	 */
	private static HashMap<String, OffsetDateTime> times(String... pairs) {
		HashMap<String, OffsetDateTime> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], OffsetDateTime.parse(pairs[i + 1]));
		}
		return map;
	}
}
