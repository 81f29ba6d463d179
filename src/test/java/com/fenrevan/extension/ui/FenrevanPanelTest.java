/*
 * Drives FenrevanPanel, shown in its JavaFX scene inside a Swing frame, against the server that
 * StandIns starts and a host session of version 9.12.0. Each test first deletes the saved token
 * and the model and issue files that ModelManager and IssueManager name for user u1 and project
 * p1, so every test begins on the login form with nothing imported or exported. Helpers find nodes
 * by CSS id and buttons by their text. All node access goes through fx or fxRun, which run it on
 * the JavaFX thread and wait.
 */
package com.fenrevan.extension.ui;

import static com.fenrevan.StandIns.MAIL;
import static com.fenrevan.StandIns.PASSWORD;
import static com.fenrevan.StandIns.eventually;
import static com.fenrevan.StandIns.fx;
import static com.fenrevan.StandIns.fxRun;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevan.StandIns;
import com.fenrevan.util.Utility;
import com.solibri.smc.api.Host;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FenrevanPanelTest {
	private FenrevanPanel m_panel;

	@BeforeEach
	void start() throws Exception {
		StandIns.startServer();
		StandIns.hostSession("9.12.0");
		Host.closeAllModels();
		// Without the token file, a login remembered by another test would skip the login form
		// that the next line waits for.
		for (String file : List.of("token", "u1_p1_models.json", "p1_issues.json")) {
			Files.deleteIfExists(Paths.get(Utility.getFilePath(file)));
		}
		m_panel = newPanel();
		assertTrue(eventually(() -> node("#m_txtUserName") != null));
	}

	@Test
	void aWrongPasswordShowsTheErrorAndARememberedLoginListsTheProjectsAfterARestart() throws Exception {
		fxRun(() -> {
			((TextField) node("#m_txtUserName")).setText(MAIL);
			((TextField) node("#m_txtPassword")).setText("wrong");
			// A wrong password keeps the form and fills the error label, which the next assertion
			// reads.
			button("Log in").fire();
		});
		assertEquals("The e-mail or the password is wrong.", fx(() -> ((Label) node("#m_lbError")).getText()));

		fxRun(() -> {
			((TextField) node("#m_txtPassword")).setText(PASSWORD);
			((CheckBox) node("#m_chkRemember")).setSelected(true);
			// With Remember checked, the panel in a new frame further down opens straight onto the
			// project table instead of the login form.
			button("Log in").fire();
		});
		assertEquals(List.of("30/08/2026 by Anna Berg 20/11/2026", "10/08/2026 by Ben Cole 19/10/2026"), projectRows());

		m_panel = newPanel();
		assertTrue(eventually(() -> node("#m_tbProject") != null));
		assertEquals(2, projectRows().size());
	}

	@Test
	void aProjectImportsItsModelsSyncsItsIssuesAndLogsOut() throws Exception {
		// userLogin returns true once the login has succeeded, so the project calls below run
		// logged in.
		assertTrue(fx(() -> m_panel.userLogin(MAIL, PASSWORD)));
		fxRun(() -> m_panel.selectProject("School Extension", "19/10/2026"));
		assertEquals(2, projectRows().size());

		openHarbourOffice();
		// No model state exists yet for A/ARC/00,01 in this project, so the filled row reads New
		// beside the version V02.
		assertEquals(List.of("New", "V02"), fx(() -> addModelRow()));
		fxRun(() -> button("Import").fire());
		// Import opens the rows' models in the host, which held none because of the closeAllModels
		// call in the start method.
		assertTrue(eventually(() -> Host.getModels().size() == 2));

		// the import time is kept: opened again, the same row shows the days since the import
		openHarbourOffice();
		assertEquals(List.of("0 days ago", "V02"), fx(() -> addModelRow()));
		// a short table scrolled to its end: the cells that showed added rows show the empty row
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(m_panel).setSize(700, 300));
		// Each row goes through the same fill-and-Add path, so the table grows past what the
		// 300-pixel-high window shows.
		for (String[] row : new String[][] {{"A", "STR", "00"}, {"B", "ARC", "00"}, {"A", "STR", "00", "01"}, {"B", "ARC", "00", "01"}}) {
			fx(() -> addModelRow(row[0], row[1], Arrays.copyOfRange(row, 2, row.length)));
		}
		// Only the Add button's text may remain: any building, discipline or floor text would come
		// from a cell that was reused after showing an added row.
		assertEquals(List.of("Add"), fx(() -> lastRowTexts()));
		fxRun(() -> button("BCF sync").fire());
		fxRun(() -> button("Refresh").fire());
		// Refresh after the BCF sync lists both host issues as NEW, and the count label shows 2.
		assertEquals(List.of(IssueStatus.NEW, IssueStatus.NEW), issueStates());
		assertEquals("2", fx(() -> ((Label) node("#m_lbCount")).getText()));
		fxRun(() -> button("Sync").fire());
		assertEquals("2 new issues uploaded", StandIns.closeDialog());
		assertEquals(List.of(IssueStatus.EXPORT, IssueStatus.EXPORT), issueStates());
		fxRun(() -> button("Refresh").fire());
		// The host issues keep their modified times, so IssueManager adds no updated date, and a
		// new Refresh keeps both rows EXPORT.
		assertEquals(List.of(IssueStatus.EXPORT, IssueStatus.EXPORT), issueStates());

		Platform.runLater(() -> button("Logout").fire()); // its question waits for an answer
		assertEquals("Do you want to log out of Fenrevan?", StandIns.closeDialog());
		assertTrue(eventually(() -> node("#m_txtUserName") != null));
	}

	private void openHarbourOffice() throws Exception {
		fxRun(() -> m_panel.selectProject("Harbour Office", "20/11/2026"));
		assertEquals("Harbour Office", fx(() -> ((Label) node("#m_lbProjectName")).getText()));
	}

	/** Fills the empty row with A, ARC, floors 00 and 01, adds it; its import state and version. */
	private List<String> addModelRow() {
		return addModelRow("A", "ARC", "00", "01");
	}

	@SuppressWarnings("unchecked")
	private List<String> addModelRow(String building, String category, String... floors) {
		TableView<ImportModelViewData> table = (TableView<ImportModelViewData>) node("#m_tbModel");
		// The last item is always the empty row that Add takes.
		ImportModelViewData row = fill(table.getItems().get(table.getItems().size() - 1), building, category, floors);
		table.scrollTo(row);
		table.refresh();
		table.layout();
		button("Add").fire();
		return List.of(row.getImportType(), row.getVersion());
	}

	/** Scrolls to the empty row, fills it without adding it, and lists what its cells show. */
	@SuppressWarnings("unchecked")
	private List<String> lastRowTexts() {
		TableView<ImportModelViewData> table = (TableView<ImportModelViewData>) node("#m_tbModel");
		int last = table.getItems().size() - 1;
		table.scrollTo(last);
		table.layout();
		fill(table.getItems().get(last), "B", "STR", "00");
		table.layout();
		// Only visible cells of that row count; a button cell gives its button's text, and cells
		// with no text are dropped.
		return table.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n).filter(c -> c.isVisible() && c.getIndex() == last)
				.map(c -> c.getGraphic() instanceof ButtonBase ? ((ButtonBase) c.getGraphic()).getText() : c.getText())
				.filter(t -> t != null).collect(Collectors.toList());
	}

	/** Sets the row's choices as the boxes do, with the state they give it. */
	private static ImportModelViewData fill(ImportModelViewData row, String building, String category, String... floors) {
		row.setBuilding(building);
		row.setCategory(category);
		row.setFloors(FXCollections.observableArrayList(floors));
		// The state comes from checkState, as the boxes would set it.
		row.setState(row.checkState());
		return row;
	}

	@SuppressWarnings("unchecked")
	private List<IssueStatus> issueStates() throws Exception {
		return fx(() -> ((TableView<BcfExportViewData>) node("#m_tbBcf")).getItems().stream()
				.map(BcfExportViewData::getStatus).collect(Collectors.toList()));
	}

	@SuppressWarnings("unchecked")
	private List<String> projectRows() throws Exception {
		// Sorting by project name fixes the order whatever order the server lists the projects in.
		return fx(() -> ((TableView<ProjectViewData>) node("#m_tbProject")).getItems().stream()
				.sorted((a, b) -> a.getProjectName().compareTo(b.getProjectName()))
				.map(p -> p.getCreationData() + " " + p.getUpdatedDate()).collect(Collectors.toList()));
	}

	private static FenrevanPanel newPanel() throws Exception {
		AtomicReference<FenrevanPanel> panel = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			panel.set(FenrevanPanel.getFenrevanPanel());
			JFrame frame = new JFrame();
			frame.add(panel.get());
			frame.setSize(700, 600);
			frame.setVisible(true);
		});
		return panel.get();
	}

	private Node node(String selector) {
		// Null until the panel has a scene, so that eventually can poll for a node while the scene
		// is still being built.
		return m_panel.getScene() == null ? null : m_panel.getScene().lookup(selector);
	}

	private ButtonBase button(String text) {
		// orElseThrow makes a missing button fail the test.
		return m_panel.getScene().getRoot().lookupAll(".button").stream().map(n -> (ButtonBase) n)
				.filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}
}
