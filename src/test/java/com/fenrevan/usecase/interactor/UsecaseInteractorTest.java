/*
 * Drives UsecaseInteractor end to end against the test server and the host API from StandIns. It
 * covers password and token login, opening projects, and importing and updating IFC models in the
 * host. It also covers issues, BCF export, viewpoints, presentations, documents and query filters.
 * Before each test the server is started, the host gets a 9.12.0 session with all models closed,
 * and a new interactor is made. The test that changes server data writes to StandIns.DATA directly
 * and restores the file afterwards. The helpers build minimal IFC texts and read component names,
 * the last opened model and the number of uploaded reports.
 */
package com.fenrevan.usecase.interactor;

import static com.fenrevan.StandIns.MAIL;
import static com.fenrevan.StandIns.PASSWORD;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevan.StandIns;
import com.fenrevan.util.Utility;
import com.solibri.smc.api.Host;
import com.solibri.smc.api.model.Component;
import com.solibri.smc.api.model.Model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UsecaseInteractorTest {
	/**
	 * The folder next to the server data file where uploads land; the BCF report and the viewpoint
	 * snapshot are looked for here.
	 */
	private static final Path UPLOADS = StandIns.DATA.resolveSibling("uploads");
	private UsecaseInteractor m_usecase;

	@BeforeEach
	void start() throws Exception {
		StandIns.startServer();
		StandIns.hostSession("9.12.0");
		// Open models live in the host's static state, so models from an earlier test are closed
		// and the component counts below start from none.
		Host.closeAllModels();
		m_usecase = new UsecaseInteractor();
	}

	@Test
	void loginListsTheProjectsAndOpensOnlyThoseWithTheIssueCreationRight() {
		assertFalse(m_usecase.loginFenrevan(MAIL, "wrong"));
		// A failed login leaves no project list, so the names are null rather than empty.
		assertNull(m_usecase.getProjectNames());

		assertTrue(m_usecase.loginFenrevan(MAIL, PASSWORD));
		assertEquals(Set.of("Harbour Office", "School Extension"), Set.of(m_usecase.getProjectNames()));
		assertEquals("Anna Berg", m_usecase.getCreatorName("Harbour Office"));
		assertEquals("2026-11-20T08:15:00+01:00", m_usecase.getUpdatedDate("Harbour Office"));
		// School Extension is listed, but the user lacks the issue creation right there, so it
		// does not open.
		assertFalse(m_usecase.openProject("School Extension"));

		assertTrue(m_usecase.openProject("Harbour Office"));
		assertEquals(Set.of("A", "B"), Set.of(m_usecase.getBuildingNames()));
		assertEquals(Set.of("ARC", "STR"), Set.of(m_usecase.getDisciplineNames()));
		assertEquals(Set.of("00", "01"), Set.of(m_usecase.getFloorNames()));
		// The version and upload time are looked up by building, discipline and floor within the
		// opened project.
		assertEquals(2, m_usecase.getModelVersion("A", "ARC", "01"));
		assertEquals(OffsetDateTime.parse("2026-09-08T10:30:00+02:00"), m_usecase.getUploadTime("A", "ARC", "01"));
	}

	@Test
	void aRememberedTokenLogsInOnceAndLogoutRevokesIt() throws Exception {
		assertTrue(m_usecase.loginFenrevan(MAIL, PASSWORD));
		// registerToken writes the remembered token to the file at Utility.getFilePath("token");
		// its first content is kept so it can be replayed later.
		m_usecase.registerToken();
		Path tokenFile = Paths.get(Utility.getFilePath("token"));
		String first = Files.readString(tokenFile);

		UsecaseInteractor restarted = new UsecaseInteractor();
		assertTrue(restarted.loginByToken());
		// Logging in by token replaces it, so the file then holds a different value.
		assertNotEquals(first, Files.readString(tokenFile));
		// Logout revokes the current token, so a new interactor can no longer log in with it.
		assertTrue(restarted.logoutFenrevan());
		assertFalse(new UsecaseInteractor().loginByToken());

		// The first token was already replaced by the login above, so writing it back does not log
		// in either.
		Files.writeString(tokenFile, first);
		assertFalse(new UsecaseInteractor().loginByToken());
	}

	@Test
	void modelsOfABuildingDisciplineAndFloorOpenAndUpdateInTheHost() throws Exception {
		// No project is open yet, so importing streams fails.
		assertFalse(m_usecase.importModels(new InputStream[] {ifc("#1=IFCWALL('g2',#2,'Wall X',$);")}));
		openHarbourOffice();
		assertTrue(m_usecase.importModel("A", "ARC", "00"));
		// Both calls open the floor 00 model of their discipline, and the host lists them in
		// opening order with 3 and 2 components.
		assertTrue(m_usecase.importModels("A", "STR", "00"));
		assertEquals(List.of(3, 2), Host.getModels().stream().map(m -> m.getComponents().size()).collect(Collectors.toList()));

		// Each stream replaces the content of one open model in order, so each model now holds
		// only the single entity of its IFC text.
		assertTrue(m_usecase.updateModels(new InputStream[] {ifc("#1=IFCWALL('1Fx2Tq0Wz7QeR3k9AbCd01',#2,'Wall X',$);"),
				ifc("#1=IFCBEAM('3Hz4Vs2Yb9SgT5m1CdEf02',#2,'Beam X',$);")}));
		assertEquals(List.of(1, 1), Host.getModels().stream().map(m -> m.getComponents().size()).collect(Collectors.toList()));
		// Reloads A/ARC/00 from the server into the first model, bringing back its 3 components,
		// and leaves the second model as it is.
		assertTrue(m_usecase.updateModel("A", "ARC", "00"));
		assertEquals(List.of(3, 1), Host.getModels().stream().map(m -> m.getComponents().size()).collect(Collectors.toList()));
		// The update for building B fails, and the second model keeps the beam read from the
		// stream.
		assertFalse(m_usecase.updateModel("B", "ARC", "00"));
		assertEquals(List.of("Beam X"), names(last().getComponents()));

		assertTrue(m_usecase.existModelsInSolibri());
		// deleteModels closes the open models, so the host reports none.
		assertTrue(m_usecase.deleteModels());
		assertFalse(m_usecase.existModelsInSolibri());
		// An unknown building cannot be imported.
		assertFalse(m_usecase.importModel("X", "ARC", "00"));
		// Plain streams open a model named after the opened project.
		assertTrue(m_usecase.importModels(new InputStream[] {ifc("#1=IFCWALL('g2',#2,'Wall X',$);")}));
		assertEquals("Harbour Office", last().getName());
	}

	@Test
	void downloadedModelFilesOpenFromTheirPathsAndAMissingFileFails() throws Exception {
		assertTrue(m_usecase.loginFenrevan(MAIL, PASSWORD));
		// The local paths come back before the downloads have finished, so the test polls until
		// both files exist.
		String[] files = m_usecase.getImportedModels(new String[] {"f2.ifc", "f4.ifc"}, StandIns.token());
		assertTrue(StandIns.eventually(() -> Files.exists(Paths.get(files[0])) && Files.exists(Paths.get(files[1]))));
		// One unknown file name makes the whole call return null.
		assertNull(m_usecase.getImportedModels(new String[] {"f9.ifc"}, StandIns.token()));

		// Each path opens one model of 2 components; a path that does not exist makes the import
		// fail.
		assertTrue(m_usecase.importModels("Harbour Office", files));
		assertEquals(List.of(2, 2), Host.getModels().stream().map(m -> m.getComponents().size()).collect(Collectors.toList()));
		assertFalse(m_usecase.importModels("Harbour Office", new String[] {"missing.ifc"}));
	}

	@Test
	void theBcfExportCarriesTheUsersMailAndUploadsAsAReport() throws Exception {
		openHarbourOffice();
		byte[] bcf = m_usecase.getBcfFileStream().readAllBytes();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bcf))) {
			// Skips the first entry and reads the second, the first topic's markup, whose
			// CreationAuthor must be the logged-in mail.
			zip.getNextEntry();
			zip.getNextEntry();
			assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("<CreationAuthor>" + MAIL + "</CreationAuthor>"));
		}
		long reports = reports();
		// Exporting uploads the bytes as exactly one new report- file.
		assertTrue(m_usecase.exportBcfFile(bcf));
		assertEquals(reports + 1, reports());
	}

	@Test
	void issuesAreReadDirectlyFrom9_12AndThroughTheBcfFileBelow() {
		openHarbourOffice();
		// The host is at 9.12.0, so the issues are read from the host directly.
		assertTrue(m_usecase.refreshIssues());
		assertEquals(Set.of("Door clash", "Slab opening"), Set.of(m_usecase.getIssueTitles()));

		// A 9.9.1 session makes the issues go through a BCF file; it holds only the door, so only
		// that title remains.
		Host.setSession("9.9.1", List.of(Host.getIssues().get(0)), List.of(), List.of());
		assertTrue(m_usecase.refreshIssues());
		assertArrayEquals(new String[] {"Door clash"}, m_usecase.getIssueTitles());
	}

	@Test
	void hostVersionsCompareNumberByNumber() {
		SolibriInterface solibri = new SolibriInterface();
		// Each pair gives a host version and whether it counts as below 9.12. The parts compare as
		// numbers, so 9.9.1 and 9.11.9 are lower (9 < 12 and 11 < 12), while 9.12, 9.13 and 10 are
		// not. The version is the assertion message.
		for (String[] version : new String[][] {{"9.9.1", "true"}, {"9.11.9", "true"}, {"9.12.0", "false"}, {"9.12", "false"}, {"9.13", "false"}, {"10", "false"}}) {
			StandIns.hostSession(version[0]);
			assertEquals(Boolean.parseBoolean(version[1]), solibri.isLowerVersion(), version[0]);
		}
	}

	@Test
	void componentsAreFoundAndHighlightedByGuidSkippingUnknownOnes() {
		openHarbourOffice();
		m_usecase.importModel("A", "ARC", "00");
		// The unknown GUID is skipped, and only the door matches.
		assertEquals(List.of("Door A-00-01"), names(List.of(m_usecase.getComponents(new String[] {"unknown", "1Fx2Tq0Wz7QeR3k9AbCd02"}))));
		// Highlighting also skips the unknown GUID and marks the wall alone.
		m_usecase.highLightComponents(new String[] {"1Fx2Tq0Wz7QeR3k9AbCd01", "unknown"});
		assertEquals(List.of("Wall A-00-01"), names(Host.getHighlighted()));
	}

	@Test
	void viewpointsCarryTheCameraTheSelectionAndAnUploadedSnapshot() throws Exception {
		openHarbourOffice();
		m_usecase.importModel("A", "ARC", "00");
		// The viewpoint JSON sets the host camera and selects components by GUID, leaving the
		// camera at (1, 2, 3) and the slab selected.
		m_usecase.selectViewpoint("{\"camera\":{\"position\":{\"x\":1,\"y\":2,\"z\":3},\"direction\":{\"x\":0,\"y\":1,\"z\":0},"
				+ "\"up\":{\"x\":0,\"y\":0,\"z\":1}},\"components\":[\"1Fx2Tq0Wz7QeR3k9AbCd03\"]}");
		assertArrayEquals(new double[] {1, 2, 3}, Host.getCamera().position());
		assertEquals(List.of("Slab A-00"), names(Host.getSelected()));

		// The current viewpoint reads the camera and selection back from the host and uploads a
		// snapshot, whose file name comes back under "snapshot".
		JSONObject current = new JSONObject(m_usecase.getCurrentViewpoint("p1", StandIns.token()));
		assertEquals(List.of("1Fx2Tq0Wz7QeR3k9AbCd03"), current.getJSONArray("components").toList());
		assertEquals(3, current.getJSONObject("camera").getJSONObject("position").getDouble("z"));
		assertTrue(Files.exists(UPLOADS.resolve(current.getString("snapshot"))));
		// A revoked token gives null instead of a viewpoint.
		assertNull(m_usecase.getCurrentViewpoint("p1", "revoked"));
	}

	@Test
	void presentationsGiveOneViewpointPerSlideOrOnlyTheFirst() throws Exception {
		JSONArray presentations = m_usecase.getDetectedResult();
		assertEquals("Clash report", presentations.getJSONObject(0).getString("name"));
		// Each presentation lists the titles of its slides.
		assertEquals(List.of("Door", "Slab"), presentations.getJSONObject(0).getJSONArray("slides").toList());
		String token = StandIns.token();
		// With false there is one viewpoint per slide, here 2; with true the first viewpoint is
		// the Door slide with its component GUID.
		assertEquals(2, m_usecase.getViewpoints(presentations.getJSONObject(0), "p1", token, false).length());
		JSONObject first = m_usecase.getViewpoints(presentations.getJSONObject(0), "p1", token, true).getJSONObject(0);
		assertEquals("Door", first.getString("title"));
		assertEquals(List.of("1Fx2Tq0Wz7QeR3k9AbCd02"), first.getJSONArray("components").toList());
		// An unknown presentation name or a revoked token gives an empty array rather than an
		// error.
		assertTrue(m_usecase.getViewpoints(new JSONObject("{\"name\":\"Unknown\"}"), "p1", token, false).isEmpty());
		assertTrue(m_usecase.getViewpoints(presentations.getJSONObject(0), "p1", "revoked", false).isEmpty());

		assertEquals("Architectural rules", m_usecase.getRuleSetData().getJSONObject(0).getString("name"));
		// The issue names are compared as an array, so their order matters here.
		assertArrayEquals(new String[] {"Door clash", "Slab opening"}, m_usecase.getIssueNames());
	}

	@Test
	void documentsDownloadAndQueryFiltersChangeOnTheServer() throws Exception {
		String token = StandIns.token();
		// A document version is fetched by its id and file name; an unknown id gives null.
		assertEquals("Site plan, revision C\n", new String(m_usecase.downloadDocumentVersion("dv1", "site-plan.txt", token), StandardCharsets.UTF_8));
		assertNull(m_usecase.downloadDocumentVersion("unknown", "x.txt", token));
		// A patch needs an id the server knows in its JSON body.
		assertTrue(m_usecase.patchRequest("queryfilter", "{\"id\":\"qf2\",\"name\":\"Renamed\"}", token));
		assertFalse(m_usecase.patchRequest("queryfilter", "{\"id\":\"unknown\"}", token));
		assertTrue(m_usecase.deleteRequest("queryfilter", "qf1", token));
		// qf1 is already deleted, so a second delete fails; a revoked token fails even for the
		// existing qf2.
		assertFalse(m_usecase.deleteRequest("queryfilter", "qf1", token));
		assertFalse(m_usecase.deleteRequest("queryfilter", "qf2", "revoked"));
	}

	@Test
	void aModelVersionPublishedOnTheServerMarksTheImportedModelForUpdate() throws Exception {
		openHarbourOffice();
		// Records A/ARC/00 as imported and saves it, so its state parses as the import date-time.
		m_usecase.updateModelState("A", "ARC", "00");
		m_usecase.saveModelState();
		LocalDateTime.parse(m_usecase.getImportedState("A", "ARC", "00"));
		// The refresh reads the project version, which is 4 in the server data.
		assertTrue(m_usecase.refreshProject());
		assertEquals(4, m_usecase.getProjectVersion());

		// Keeps the original server data so that finally can write it back for the tests that
		// follow.
		String data = Files.readString(StandIns.DATA);
		try {
			JSONObject published = new JSONObject(data);
			JSONObject project = published.getJSONArray("projects").getJSONObject(0);
			// Publishes model m7 at version 5 as a copy of the first model with new ids and file
			// f5, and adds it to the project, which also moves to version 5.
			project.put("version", 5).getJSONArray("modelIds").put("m7");
			JSONObject model = new JSONObject(published.getJSONArray("models").getJSONObject(0).toString());
			model.put("id", "m7").put("version", 5).getJSONObject("changedFile").put("id", "mf-m7").put("fileId", "f5").put("version", 5);
			published.getJSONArray("models").put(model);
			Files.writeString(StandIns.DATA, published.toString());

			assertTrue(m_usecase.refreshProject());
			assertEquals(5, m_usecase.getProjectVersion());
			// The copy counts for A/ARC/00, so that model is now at version 5, above the saved
			// import, and its state becomes "Update".
			assertEquals(5, m_usecase.getModelVersion("A", "ARC", "00"));
			assertEquals("Update", m_usecase.getImportedState("A", "ARC", "00"));
		} finally {
			Files.writeString(StandIns.DATA, data);
		}
	}

	/**
	 * Logs in and opens Harbour Office, failing the test at once if either step fails.
	 */
	private void openHarbourOffice() {
		assertTrue(m_usecase.loginFenrevan(MAIL, PASSWORD));
		assertTrue(m_usecase.openProject("Harbour Office"));
	}

	/**
	 * Wraps entity lines in a DATA section. For example, ifc("#1=IFCWALL('g2',#2,'Wall X',$);")
	 * gives one wall with GUID g2 named Wall X, since the host reads the first and third
	 * arguments.
	 */
	private static InputStream ifc(String entities) {
		return new ByteArrayInputStream(("DATA;\n" + entities + "\nENDSEC;").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The most recently opened model, since the host keeps its models in opening order.
	 */
	private static Model last() {
		return Host.getModels().get(Host.getModels().size() - 1);
	}

	private static List<String> names(List<Component> components) {
		return components.stream().map(Component::getName).collect(Collectors.toList());
	}

	/**
	 * Counts the report- files in the uploads folder; try-with-resources closes the stream that
	 * Files.list keeps open on the directory.
	 */
	private static long reports() throws Exception {
		try (Stream<Path> files = Files.list(UPLOADS)) {
			return files.filter(f -> f.getFileName().toString().startsWith("report-")).count();
		}
	}
}
