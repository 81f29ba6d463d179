/*
 * Hosts the issue editing page in an embedded web view and wires it to Java once the page loads.
 * After each successful load, the page's JavaScript connector is wrapped in an
 * IssueEditWebConnector and exposed as window.VISOAPI. Page calls then reach that connector, which
 * reads this browser's issue, project and user fields and calls back into the protected methods
 * here.
 */
package com.fenrevan.extension.ui;

import com.solibri.smc.api.model.Component;

import javafx.concurrent.Worker;

import netscape.javascript.JSObject;

/**
 * Web view for editing a single issue. Page actions are forwarded to the parent
 * FenrevanWebConnector.
 */
public class IssueEditBrowser extends BaseBrowser {
    protected final String m_issue;
    protected final String m_project;
    protected final String m_user;
    private final FenrevanWebConnector m_parentConnector;  
    /**
     * Null until the first page load succeeds. updateSelectedComponent dereferences it, so that
     * method must not be called earlier.
     */
    private IssueEditWebConnector m_webConnector;

    public IssueEditBrowser(String issue, String project, String user,
            FenrevanWebConnector parent) {
        m_issue = issue;
        m_project = project;
        m_user = user;
        m_parentConnector = parent;
        initialize();
    }
    
    @Override
    protected void initialize() {
        m_browser.setContextMenuEnabled(false);
        getChildren().add(m_browser);    
        m_engine.setUserAgent("Fenrevan-plugin");
        // The listener is registered before load is called so the SUCCEEDED transition of the
        // first load is not missed. Each later successful load replaces the connector.
        m_engine.getLoadWorker().stateProperty().addListener((observable, oldValue,
                newValue) -> {
            if (Worker.State.SUCCEEDED == newValue) {
                JSObject javascriptConnector = (JSObject)m_engine.
                        executeScript("getJsConnector()");
                m_webConnector = new IssueEditWebConnector(javascriptConnector, 
                        this);
                m_webConnector.registerLanguage(isGerman());
                JSObject window = (JSObject)m_engine.executeScript("window");
                window.setMember("VISOAPI", m_webConnector);
                String cssPath = getCssPath();
                if (!cssPath.isEmpty()) {
                    m_engine.setUserStyleSheetLocation(cssPath);
                }
                // The location handed to the connector is the loaded page URL with IssueEditWindow
                // appended directly, with no separator added.
                String location = m_engine.getLocation() + "IssueEditWindow";
                m_webConnector.setLocation(location);
            }
        });
        final String homepage = getHomepagePath();
        m_engine.load(homepage);
    }

    protected void closeIssueEditWindow() {
        m_parentConnector.closeIssueEditDialog();
    }
    
    protected void updateSelectedComponent(Component component) {
        m_webConnector.updateSelectedComponent(component);
    }
    
    protected void saveIssue(String issue, String viewpoints, String deletedIds, boolean isNew) {
        m_parentConnector.saveIssue(issue, viewpoints, deletedIds, isNew);
    }
}
