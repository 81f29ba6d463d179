package com.fenrevan.extension.ui;

import netscape.javascript.JSObject;

/**
 * Bridge for the select-issue page script. Every call is forwarded to SelectIssueBrowser.
 */
public class SelectIssueWebConnector extends BaseWebConnector
{
	private final SelectIssueBrowser m_parent;

//------------------------------------------------------------------------------------------------------------------------------------
//--------------------------------------public methods-------------------------------------------------------------------

	/**
	 * Konstruktor.
	 * 
	 * @param object - JavaScript  Objekt.
	 * @param parent - SelectIssueBrowser.
	 */
	public SelectIssueWebConnector(JSObject object, SelectIssueBrowser parent)
	{
		super(object);
		m_parent = parent;
	}

	/**
	 * Sendet alle benötiogten Daten zum erzeugen der Seite.
	 */
	public void getSelectIssueWindowData()
	{
		// The project is sent as a JSON string, along with the user name and the language flag.
		m_fenrevanWeb.call("setSelectIssueWindowData", m_parent.m_project.toString(),
							m_parent.m_user, m_parent.isGerman());
	}
	
	/**
	 * Schließt das SelectIssue-Fenster.
	 */
	public void closeSelectIssueWindow()
	{
		m_parent.closeWindow();
	}
	
	/**
	 * Fügt die Ansichtspunkte dem ausgewählten Issue hinzu.
	 */
	public void selectIssueForSlide(String issue)
	{
		m_parent.selectIssueForSlide(issue);
	}


}
