/*
 * Every test shares one docked view, one browser and one login token, and sees the host models and
 * server data that earlier tests left. A test sends calls by running script on the page and checks
 * what the plug-in answered by reading the page's log element. Calls that open a dialog go through
 * Platform.runLater, so the test thread stays free to answer the dialog with StandIns.closeDialog.
 */
package com.fenrevan.extension.ui;

import static com.fenrevan.StandIns.eventually;
import static com.fenrevan.StandIns.fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevan.StandIns;
import com.fenrevan.util.Utility;
import com.solibri.smc.api.Host;
import com.solibri.smc.api.model.Component;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web view as the host docks it, driven through the page stand-in's calls to window.VISOAPI.
 */
class FenrevanWebConnectorTest {
	private static FenrevanBrowser s_browser;
	/**
	 * Logged in once at the server, and passed as the token argument of each page call that
	 * reaches the server.
	 */
	private static String s_token;

	@BeforeAll
	static void open() throws Exception {
		StandIns.startServer();
		s_token = StandIns.token();
		AtomicReference<FenrevanView> view = new AtomicReference<>();
		AtomicReference<JPanel> panel = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			view.set(new FenrevanView());
			panel.set(new JPanel(new BorderLayout()));
			view.get().initializePanel(panel.get());
			JFrame frame = new JFrame();
			frame.add(panel.get());
			frame.setSize(700, 600);
			frame.setVisible(true);
		});
		Host.setApplication(null, List.of(view.get()), () -> {});
		// initializePanel adds the web panel as the panel's first component.
		FenrevanWebPanel web = (FenrevanWebPanel) panel.get().getComponent(0);
		// The page counts as ready once a scene exists and its log shows setLocation.
		assertTrue(eventually(() -> fx(() -> web.getScene() != null && log((FenrevanBrowser) web.getScene().getRoot()).contains("setLocation"))));
		s_browser = fx(() -> (FenrevanBrowser) web.getScene().getRoot());
	}

	@Test
	void thePageOpensOnTheLoginRouteInEnglish() throws Exception {
		assertEquals("Login", page("document.getElementById('route').textContent"));
		assertEquals("en", page("document.getElementById('language').textContent"));
	}

	@Test
	void downloadedModelsImportIntoTheHostAndItsLoadReachesThePage() throws Exception {
		Host.closeAllModels();
		page("VISOAPI.downloadModels('Harbour Office', 'f1.ifc,f3.ifc', '" + s_token + "')");
		// Both files download and import. The download state is then polled until the page
		// receives completeModelDownload.
		assertTrue(eventually(() -> log().contains("completeImportModel(true)")));
		assertTrue(eventually(() -> {
			page("VISOAPI.getDownloadState()");
			return log().contains("completeModelDownload()");
		}));

		// importModels shows a dialog whose text is the argument, and that dialog must be answered
		// before the call returns, so this call is not waited for.
		Platform.runLater(() -> s_browser.m_engine.executeScript("VISOAPI.importModels('Importing')"));
		assertEquals("Importing", StandIns.closeDialog());
		assertTrue(eventually(() -> Host.getModels().size() == 2 && log().contains("completeModelLoad()")));
		// A model takes the project name, because SolibriProcessor.importModel opens it under that
		// name.
		assertEquals("Harbour Office", Host.getModels().get(0).getName());
	}

	@Test
	void componentsAreHighlightedNamedAndShownByViewpoint() throws Exception {
		Host.closeAllModels();
		Host.openModel("Test", new java.io.ByteArrayInputStream("#1=IFCWALL('g1',#2,'Wall 1',$);#2=IFCDOOR('g2',#3,'Door 1',$);".getBytes()));
		// The unknown GUID is skipped by getComponents, so only the door is highlighted.
		page("VISOAPI.highLightComponents('g2,unknown')");
		assertEquals(List.of("Door 1"), Host.getHighlighted().stream().map(Component::getName).toList());
		page("VISOAPI.requestElementNames('g1')");
		assertTrue(log().contains("registerElementNames([{\"ifcName\":\"Wall 1\",\"ifcGuid\":\"g1\"}])"));
		page("VISOAPI.selectViewpoint('{\"camera\":{\"position\":{\"x\":5,\"y\":6,\"z\":7},\"direction\":{\"x\":0,\"y\":1,\"z\":0},"
				+ "\"up\":{\"x\":0,\"y\":0,\"z\":1}},\"components\":[\"g1\"]}')");
		assertArrayEquals(new double[] {5, 6, 7}, Host.getCamera().position());
		assertEquals(List.of("Wall 1"), Host.getSelected().stream().map(Component::getName).toList());
	}

	@Test
	void filtersAreDeletedAndUpdatedWithTheServersAnswer() throws Exception {
		page("VISOAPI.deleteFilter('qf3', '" + s_token + "')");
		// The first delete of qf3 is answered true. The same id deleted again is answered false,
		// so each check reads the start of the log.
		assertTrue(eventually(() -> log().startsWith("resetFilter(true)")));
		page("VISOAPI.deleteFilter('qf3', '" + s_token + "')");
		assertTrue(eventually(() -> log().startsWith("resetFilter(false)")));
		page("VISOAPI.updateFilter('{\"id\":\"qf2\",\"name\":\"Open\"}', '" + s_token + "')");
		assertTrue(eventually(() -> log().startsWith("updateFilter(true)")));
	}

	@Test
	void aDocumentIsSavedWhereTheUserChoosesAndAFailedSaveIsReported() throws Exception {
		File saved = new File(Utility.getFilePath("site-plan.txt"));
		saveDocumentAs(saved);
		assertTrue(eventually(() -> saved.exists() && Files.readString(saved.toPath()).startsWith("Site plan")));
		// The folder named missing does not exist, so the write fails and the plug-in shows the
		// error dialog.
		saveDocumentAs(new File(saved.getParentFile(), "missing/site-plan.txt"));
		assertEquals("The document could not be saved.", StandIns.closeDialog());
	}

	/** Asks the page for the document and answers the save dialog with the file. */
	private static void saveDocumentAs(File file) throws Exception {
		// This call is not waited for, because it leads to a modal save dialog that the lines
		// below must answer.
		Platform.runLater(() -> s_browser.m_engine.executeScript("VISOAPI.downloadDocumentVersion('dv1', 'site-plan.txt', '" + s_token + "')"));
		AtomicReference<JFileChooser> chooser = new AtomicReference<>();
		assertTrue(eventually(() -> {
			// The file chooser is found as the first child of the content pane of a showing
			// JDialog.
			Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog)
					.map(w -> ((JDialog) w).getContentPane().getComponent(0)).filter(c -> c instanceof JFileChooser)
					.findFirst().ifPresent(c -> chooser.set((JFileChooser) c));
			return chooser.get() != null;
		}));
		SwingUtilities.invokeAndWait(() -> {
			chooser.get().setSelectedFile(file.getAbsoluteFile());
			chooser.get().approveSelection();
		});
	}

	private static Object page(String script) throws Exception {
		return fx(() -> s_browser.m_engine.executeScript(script));
	}

	private static String log() throws Exception {
		return fx(() -> log(s_browser));
	}

	private static String log(FenrevanBrowser browser) {
		// When the page has no log element, textContent of the empty object is undefined, and
		// String.valueOf turns that into the text "undefined".
		return String.valueOf(browser.m_engine.executeScript("(document.getElementById('log') || {}).textContent"));
	}
}
