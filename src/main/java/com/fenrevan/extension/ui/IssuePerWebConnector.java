/*
 * Receives calls from the issue-per page through the VISOAPI bridge and hands them to the owning
 * IssuePerBrowser, which forwards them to the report page connector.
 */
package com.fenrevan.extension.ui;

import netscape.javascript.JSObject;

public class IssuePerWebConnector extends BaseWebConnector {
    private final IssuePerBrowser m_parent;

    public IssuePerWebConnector(JSObject object, IssuePerBrowser parent) {
        super(object);
        m_parent = parent;
    }

/***************************************************************************
 *
 * Methods called by the web page through the VISOAPI bridge.
 *
 **************************************************************************/
    public void closeIssuePerWindow() {
        m_parent.closeWindow();
    }
    
    public void createIssuePerSlide(String issue) {
        m_parent.createIssuePerSlide(issue);
    }

    public void getIssueSettingData() {
        // Sends the browser's viewpoints, users and project as JSON strings, followed by the token
        // and the language flag, in this fixed order.
        m_fenrevanWeb.call("setIssueSettingData", m_parent.m_viewpoints.toString(),
                m_parent.m_users.toString(),
                m_parent.m_project.toString(), m_parent.m_token, m_parent.isGerman());
    }
    
    public void resizeIssuePerWindow() {
        m_parent.resizeIssuePerWindow();
    }
    
    public void completeIssueCreating() {
        m_parent.completeIssueCreating();
    }
}
