/*
 * Embedded web view for the issue-per page, opened from the report page with the viewpoints,
 * users, project and token that page needs. Once the page loads, its JavaScript connector is
 * wrapped in an IssuePerWebConnector and exposed as window.VISOAPI. The page fetches the stored
 * data through that connector. Its actions come back through the protected methods here, and each
 * is forwarded unchanged to the parent ReportPageWebConnector.
 */
package com.fenrevan.extension.ui;

import javafx.concurrent.Worker;

import netscape.javascript.JSObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssuePerBrowser extends BaseBrowser {
    protected final String m_token;
    /**
     * Kept as JSON and read by IssuePerWebConnector.getIssueSettingData, which sends each value to
     * the page as a string.
     */
    protected final JSONArray m_viewpoints;
    protected final JSONArray m_users;
    protected final JSONObject m_project;
    private final ReportPageWebConnector m_parentConnector;
    private IssuePerWebConnector m_webConnector;
    
    public IssuePerBrowser(JSONArray viewpoints, JSONArray users, 
            JSONObject project, String token, ReportPageWebConnector parent) {
        m_token = token;
        m_viewpoints = viewpoints;
        m_users = users;
        m_project = project;
        m_parentConnector = parent;
        initialize();
    }
    
    protected void closeWindow() {
        m_parentConnector.closeIssuePerWindow();
    }
    
    protected void createIssuePerSlide(String issue) {
        m_parentConnector.createIssuePerSlide(issue);
    }
    
    protected void resizeIssuePerWindow() {
        m_parentConnector.resizeIssuePerWindow();
    }
    
    protected void completeIssueCreating() {
        m_parentConnector.completeIssueCreating();
    }
    
    @Override
    protected void initialize() {
        m_browser.setContextMenuEnabled(false);
        getChildren().add(m_browser);
        m_engine.setUserAgent("Fenrevan-plugin");
        // Registered before load so the first SUCCEEDED state is seen. Each successful load
        // replaces the connector and exposes the new one to the new page.
        m_engine.getLoadWorker().stateProperty().addListener((observable,
                oldValue, newValue) -> {
            if (Worker.State.SUCCEEDED == newValue) {
                JSObject javascriptConnector = (JSObject)m_engine.executeScript(
                        "getJsConnector()");
                m_webConnector = new IssuePerWebConnector(javascriptConnector,
                        this);
                m_webConnector.registerLanguage(isGerman());
                JSObject window = (JSObject)m_engine.executeScript("window");
                window.setMember("VISOAPI", m_webConnector);
                String cssPath = getCssPath();
                if (!cssPath.isEmpty()) {
                    m_engine.setUserStyleSheetLocation(cssPath);
                }
                // The connector is given the page URL with IssuePerWindow appended as its
                // location.
                String location = m_engine.getLocation() + "IssuePerWindow";
                m_webConnector.setLocation(location);
            }
        });
        final String homepage = getHomepagePath();        
        m_engine.load(homepage);
    }
}
