package com.fenrevan.extension.ui;

import com.solibri.smc.api.model.Component;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.JFileChooser;

import netscape.javascript.JSObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class works as communication between FENREVAN web and java scripts
 * in extension.
 * Communications have 2 types:
 * <ol>
 * 	<li>Java to JS</li>
 * 	<li>JS to Java</li>
 * </ol>
 * 
 * When communication type 1 is used, m_fenrevanWeb calls functions of the specified name.
 * When communication type 2 is used, application calls functions of java using
 * public methods.
 */
public final class FenrevanWebConnector extends BaseWebConnector {
	// Temporary file names which are downloaded from the server
	private String[] m_files;
	private String m_projectName;

	private Stage m_reportDlg;
	private Stage m_issueEditDlg;
	private IssueEditBrowser m_issueEditBrowser;
	
	/**
	 * Constructor
	 * 
	 * @param object the javascript object of the web page
	 */
	public FenrevanWebConnector(JSObject object) {
		super(object);
	}
	
	/**
	 * Set highlight of the components.
	 * 
	 * @param ids component ids in one string
	 */
	public void highLightComponents(String ids) {
		// Null ids are ignored. A non-null string is split into single ids before highlighting.
		if (ids != null) {
			m_usecase.highLightComponents( splitString(ids) );
		}
	}

	/**
	 * Select the viewpoint from JSON string.
	 * 
	 * @param viewpoint JSON string of view point
	 */
	public void selectViewpoint(String viewpoint) {
		if (viewpoint != null) {
			m_usecase.selectViewpoint(viewpoint);
		}
	}
	
	/**
	 * Download the document version with token and save it where the user chooses.
	 * 
	 * @param id the document version id to be downloaded
	 * @param fileName file name of the document
	 * @param token user token value
	 */
	public void downloadDocumentVersion(String id, String fileName, String token) {
		byte[] content = m_usecase.downloadDocumentVersion(id, fileName, token);
		// Null content means nothing is saved and no dialog is shown.
		if (content == null) {
			return;
		}
		
		JFileChooser saveDialog = new JFileChooser();
		saveDialog.setDialogTitle("Save");
		// The proposed file is the server file name inside the user's default directory.
		String filePath = saveDialog.getFileSystemView().getDefaultDirectory().toString() + File.separator + fileName;
		File tempFile = new File(filePath);
		saveDialog.setSelectedFile(tempFile);
		
		int option = saveDialog.showSaveDialog( m_usecase.getParentFrame() );
		if (option == JFileChooser.APPROVE_OPTION) {
			File file = saveDialog.getSelectedFile();
			try (OutputStream outStream = new FileOutputStream(file)) {
				outStream.write(content);
			} catch (Exception e) {
				alertAPI(isGerman() ? "Das Dokument konnte nicht gespeichert werden." : "The document could not be saved.");
			}
		}
	}
	
	/**
	 * Download the document versions from the ids with token.
	 * 
	 * @param projectName name of the project
	 * @param ids document version ids in one string
	 * @param token user's token for authorization
	 */
	public void downloadModels(String projectName, String ids, String token) {
		// The project name is kept for the later importModels call.
		m_projectName = projectName;
		// The result is true only when at least one local file path is returned.
		Platform.runLater(
			() -> {
				m_files = m_usecase.getImportedModels( splitString(ids), token );
				boolean result = m_files != null && m_files.length > 0;
				m_fenrevanWeb.call("completeImportModel", result);
			}
		);
	}
	
	/**
	 * Notify the download completion to FENREVAN web if all downloaded files exist.
	 */
	public void getDownloadState() {
		// A null m_files counts as all present, so completion is also reported when no download is
		// recorded.
		if ( areExistFiles( m_files ) ) {
			m_fenrevanWeb.call("completeModelDownload");
		}
	}

	/**
	 * Send all downloaded files to Solibri model import API.
	 * 
	 * @param message message to notify import UI
	 */
	public void importModels(String message) {
		if (m_files != null && m_files.length > 0) {
			alertAPI(message);
			// The import runs on its own thread so the calling thread isn't blocked. It takes the
			// files, and m_files is cleared here, so a repeated call imports nothing until the next
			// download and a download during the import keeps its files.
			String projectName = m_projectName;
			String[] files = m_files;
			m_files = null;
			new Thread( new Runnable() {
				@Override
				public void run() {
					m_usecase.importModels(projectName, files);
				}
			}).start();
		}
	}
	
	/**
	 * Notify the completion of model load to FENREVAN web.
	 */
	public void onModelLoaded() {
		m_fenrevanWeb.call("completeModelLoad");
	}

	/**
	 * Create a presentation window and get detected issue objects from there.
	 * 
	 * @param project JSON string of the project
	 * @param user user data
	 * @param token user's token
	 * @throws IOException if a report window is already open
	 */
	public void openReport(String project, String user, String token) throws IOException {
		// Only one report window at a time
		if (m_reportDlg != null) {
			// Only one report window may exist at a time. The field is cleared only by
			// closeReportDialog.
			throw new IOException("There exist an Issue Edit Window.");
		}

		JSONArray presentations = m_usecase.getDetectedResult();
		// With no presentations, only an alert is shown in German or English. No window opens and
		// the main page stays enabled.
		if ( presentations.isEmpty() ) {
			if ( isGerman() ) {
				alertAPI("Es wurden keine Berichte hinterlegt.");
			}
			else {
				alertAPI("There is no any presentation.");
			}
			return;
		}
		
		// ReportBrowser dialog is non-modal dialog
		m_reportDlg = new Stage();
		// The close request goes through closeReportDialog, so the field is cleared and the main
		// page is re-enabled.
		m_reportDlg.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, this::setReportDlgToNull);
		
		ReportBrowser reportBrowser = new ReportBrowser(
											presentations, 
											new JSONObject(project), 
											user, 
											token, 
											true,
											this);
	    Scene scene = new Scene(reportBrowser, 850 , 650);
	    
		m_reportDlg.setTitle("FENREVAN");
		m_reportDlg.getIcons().add( getFenrevanIcon() );
		m_reportDlg.setResizable(true);
		m_reportDlg.setScene(scene);
		m_reportDlg.setAlwaysOnTop(true);
		
		m_reportDlg.show();
		
		// The main page stays disabled while the dialog is open. Each close method enables it
		// again.
		setMainPageStatus(true);
	}
	
	/**
	 * Create a window the issue with JSON format.
	 * 
	 * @param issue JSON string of the issue
	 * @param project JSON string of the project
	 * @param user user data
	 * @throws IOException if an issue edit window is already open
	 */
	public void openIssueEditWindow(String issue, String project, String user) throws IOException {
		// Only one issue edit window at a time
		if (m_issueEditDlg != null) {
			// Only one issue edit window may exist at a time. The field is cleared only by
			// closeIssueEditDialog.
			throw new IOException("There exist an Issue Edit Window.");
		}

		// IssueEditDialog is non-modal dialog
		m_issueEditDlg = new Stage();
		// The close request goes through closeIssueEditDialog, so both fields are cleared and the
		// main page is re-enabled.
		m_issueEditDlg.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, this::setIssueEditDlgToNull);
		
		m_issueEditBrowser = new IssueEditBrowser(issue, project, user, this);
		
	    Scene scene = new Scene(m_issueEditBrowser, 970, 730);

		m_issueEditDlg.setTitle("FENREVAN");
		m_issueEditDlg.getIcons().add( getFenrevanIcon() );
		m_issueEditDlg.setScene(scene);
		
		m_issueEditDlg.show();
		
		setMainPageStatus(true);
	}

	/**
	 * Send delete request to server with token
	 * 
	 * @param endpoint end point of server
	 * @param body json body data
	 * @param token user's token
	 */
	public void deleteRequest(String endpoint, String body, String token) {
		m_usecase.deleteRequest(endpoint, body, token);
	}

	/**
	 * Send delete request to modify filters.
	 * 
	 * @param filterId id of filter that is deleted
	 * @param token user's token to access server
	 */
	public void deleteFilter(String filterId, String token) {
		Platform.runLater(
			() -> {
				// filterId is passed in the body argument of deleteRequest.
				boolean result = m_usecase.deleteRequest("queryfilter", filterId, token);
				m_fenrevanWeb.call("resetFilter", result);
			}
		);
	}
	
	/**
	 * Send update request to modify filters.
	 * 
	 * @param data JSON string of value to update
	 * @param token token to access server
	 */
	public void updateFilter(String data, String token) {
		Platform.runLater(
			() -> {
				boolean result = m_usecase.patchRequest("queryfilter", data, token); 
				m_fenrevanWeb.call("updateFilter", result);
			}
		);
	}
	
	protected void updateSelectedComponent(Component component) {
		// Component selections are forwarded only while an issue edit window is open.
		if (m_issueEditDlg != null && m_issueEditBrowser != null) {
			m_issueEditBrowser.updateSelectedComponent(component);
		}
	}
	
	protected void closeReportDialog() {
		// A report dialog must be open here, or this throws. The dialog is closed before the field
		// is cleared.
		m_reportDlg.close();
		m_reportDlg = null;
		setMainPageStatus(false);
	}
	
	protected void closeIssueEditDialog() {
		// An issue edit dialog must be open here, or this throws.
		m_issueEditDlg.close();
		m_issueEditDlg = null;
		m_issueEditBrowser = null;
		setMainPageStatus(false);
	}
	
	protected void hideReportDialog() {
		m_reportDlg.hide();
	}
	
	protected void showReportDialog() {
		m_reportDlg.show();
	}
	
	protected void hideIssueEditDialog() {
		m_issueEditDlg.hide();
	}
	
	protected void showIssueEditDialog() {
		m_issueEditDlg.show();
	}
	
	protected void createIssuePerSlide(JSONArray viewpoints, String issue) {
		// The report window closes first. The result reaches the web page later on the JavaFX
		// thread.
		this.closeReportDialog();
		Platform.runLater(
			() -> m_fenrevanWeb.call("sendCreatedIssue", viewpoints.toString(), issue)
		);
	}
	
	protected void completeIssueCreatingPerSlide() {
		closeReportDialog();
	}
	
	protected void addSlideToSelectedIssue(JSONArray viewpoints, String issue) {
		this.closeReportDialog();
		Platform.runLater(
			() -> m_fenrevanWeb.call("addSlideToSelectedIssue", viewpoints.toString(), issue)
		);
	}
	
	protected void createIssue(JSONObject issue, JSONObject project, String user) throws IOException {
		// The report window is closed before the edit window opens. If an edit window already
		// exists, the IOException comes after the report is gone.
		this.closeReportDialog();
		openIssueEditWindow(issue.toString(), project.toString(), user);
	}
	
	protected void saveIssue(String issue, String viewpoints, String deletedIds, boolean isNew) {
		this.closeIssueEditDialog();
		Platform.runLater(
			() -> m_fenrevanWeb.call("saveIssue", issue, viewpoints, deletedIds, isNew)
		);
	}
	
	/**
	 * Close the report dialog and clear its variable.
	 * 
	 * @param event closing event filter of the dialog
	 */
	private void setReportDlgToNull(WindowEvent event) {
		closeReportDialog();
	}
	
	/**
	 * Close the issue edit dialog and clear its variables.
	 * 
	 * @param e closing event filter of the dialog
	 */
	private void setIssueEditDlgToNull(WindowEvent e) {
		closeIssueEditDialog();
	}
	
	private void setMainPageStatus(boolean isDisable) {
		m_fenrevanWeb.call("setMainPageStatus", isDisable);
	}

	/**
	 * Check the existence of input file names.
	 * 
	 * @param files array of full path file names
	 * @return true when all files exist or files is null, false when one file doesn't exist
	 */
	private boolean areExistFiles(String[] files) {
		// Null is treated as all present.
		if (files == null) {
			return true;
		}
		for (int i = 0; i < files.length; i ++) {
			File file = new File( files[i] );
			if (file.exists() == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Check if locale is German or not.
	 * 
	 * @return true : German, false : otherwise
	 */
	private boolean isGerman() {
		// The language comes from the LANG key of the FenrevanBrowser bundle for the default
		// locale. Only the exact value "de" counts as German.
		String baseName = this.getClass().getPackageName() +  ".FenrevanBrowser";
		
		// load the property file corresponding to current location.
		ResourceBundle currentResource = ResourceBundle.getBundle(baseName);
    	String lang = currentResource.getString("LANG");
    	return lang.equals("de");
	}
}
