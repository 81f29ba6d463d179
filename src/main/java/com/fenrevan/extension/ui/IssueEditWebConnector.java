/*
 * Java side of the issue editing page's VISOAPI bridge. Page calls arrive as public methods, and
 * results go back by calling named functions on the page's connector object. It also owns the
 * optional report dialog: openReport hides the edit window and shows a ReportBrowser stage.
 * closeReportDialog, reached from the report's close request or from createIssue, closes that
 * stage, clears the field and shows the edit window again. Component selections are forwarded to
 * the page only while the page has switched adding mode on.
 */
package com.fenrevan.extension.ui;

import com.solibri.smc.api.model.Component;

import java.io.IOException;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import netscape.javascript.JSObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssueEditWebConnector extends BaseWebConnector {
    private final IssueEditBrowser m_parent;
    private boolean m_addingComponent;
    /**
     * Non-null while a report dialog is open, and openReport refuses to open a second one.
     */
    private Stage m_reportDlg;
    
    public IssueEditWebConnector(JSObject object, IssueEditBrowser parent) {
        super(object);
        m_parent = parent;
        m_addingComponent = false;
    }

/***************************************************************************
 *
 * Methods called by the web page through the VISOAPI bridge.
 *
 **************************************************************************/
    public void getEditWindowInfo() {
        m_fenrevanWeb.call("setEditWindowInfo", 
                m_parent.m_issue, m_parent.m_project, m_parent.m_user, 
                m_parent.isGerman());
    }
    
    public void closeIssueEditWindow() {
        m_parent.closeIssueEditWindow();
    }
    
    public void addComponent(boolean adding) {
        m_addingComponent = adding;
    }
    
    public void addViewpoint(String projectId, String token) {
        String viewpoint = m_usecase.getCurrentViewpoint(projectId, token);
        if (viewpoint != null) {
            m_fenrevanWeb.call("addViewpoint", viewpoint);
        }
    }
    
    public void saveIssue(String issue, String viewpoints, String deletedIds, boolean isNew) {
        m_parent.saveIssue(issue, viewpoints, deletedIds, isNew);
    }
    
    public void openReport(String project, String user, String token) throws IOException {
        if (m_reportDlg != null) {
            throw new IOException("There exist an Issue Edit Window.");
        }
        // With no detected results, the page is alerted on the FX thread and no dialog is created,
        // so m_reportDlg stays null.
        JSONArray presentations = m_usecase.getDetectedResult();
        if (presentations.isEmpty()) {
            Platform.runLater(() -> {
                m_fenrevanWeb.call("requestAlert", "There is no any ruleset.");
            });
            return;
        }
        m_reportDlg = new Stage();
        // When the user closes the report window, the close goes through closeReportDialog, so the
        // field is cleared and the edit window reappears. The Stage.close call made there does not
        // raise another close request.
        m_reportDlg.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST,
                this::setReportDlgToNull);
        ReportBrowser reportBrowser = new ReportBrowser(presentations, 
                new JSONObject(project), user, token, false, this);
        Scene scene = new Scene(reportBrowser, 850, 650);
        m_reportDlg.setTitle("FENREVAN");
        m_reportDlg.getIcons().add(getFenrevanIcon());
        m_reportDlg.setResizable(false);
        m_reportDlg.setScene(scene);
        m_reportDlg.setAlwaysOnTop(true);
        m_reportDlg.show();
        hideWindow();
    }

    protected void updateSelectedComponent(Component component) {
        if (m_addingComponent) {
            m_fenrevanWeb.call("addComponent", makeComponentJsObjectFromComponent(
                       component).toString());
        }
    }
    
    protected void closeReportDialog() {
        m_reportDlg.close();
        m_reportDlg = null;
        showWindow();
    }
    
    /**
     * Closes the report first, which restores the edit window, then passes the issue's viewpoints
     * array to the page as a JSON string. The issue must hold a viewpoints array, or getJSONArray
     * throws.
     */
    protected void createIssue(JSONObject issue, JSONObject project,
            String user) throws IOException {
        closeReportDialog();
        JSONArray viewpoints = issue.getJSONArray("viewpoints");
        m_fenrevanWeb.call("addViewpoints", viewpoints.toString());
    }
    
    private void setReportDlgToNull(WindowEvent event) {
        closeReportDialog();
    }
 
    private void hideWindow() {
        ((Stage)m_parent.getScene().getWindow()).hide();
    }
    
    private void showWindow() {
        ((Stage)m_parent.getScene().getWindow()).show();
    }
}
