package com.fenrevan.extension.ui;

import java.io.IOException;

import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

import netscape.javascript.JSObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the report page and routes every page action to the parent connector. The concrete type of
 * that connector is chosen by m_isNew.
 */
public final class ReportBrowser extends BaseBrowser
{
		
	protected final JSONObject m_project; 
	protected final String m_token;
	protected final JSONArray m_presentations;
	protected final boolean m_isNew;
	protected final String m_user;

	private ReportPageWebConnector m_webConnector;
	private final BaseWebConnector m_parentConnector;
	
//------------------------------------------------------------------------------------------------------------------------------------
//----------------------------------------------------public methods--------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Konstruktor.
	 * 
	 * @param presentations - Liste aller Officepräsentations des Modells.
	 * @param project - das aktuelle Projekt.
	 * @param user - aktueller Benutzername.
	 * @param token - der für alle fenrevan-SmartConnect-Anfragen gültige Authentifizierungstoken.
	 * @param connector - der Plug-in-Web-Connector.
	 */
	public ReportBrowser(final JSONArray presentations, final JSONObject project, final String user,
						 final String token, final boolean isNew, BaseWebConnector connector)
	{
		m_presentations = presentations;
		m_parentConnector  = connector;
		m_project = project;
		m_user = user;
		m_token = token;
		m_isNew = isNew;
		// The fields are assigned before initialize() because the load listener and the page
		// callbacks read them.
		initialize();
	}
	
//-----------------------------------------------------------------------------------------------------------------------------------
//-----------------------------------------------protected methods-------------------------------------------------------------------	
	/**
	 * Schließt die Berichtseite.
	 */
	protected void closeWindow()
	{
		// The cast follows m_isNew. True requires a FenrevanWebConnector and false an
		// IssueEditWebConnector; any other pairing throws ClassCastException.
		if(m_isNew) ((FenrevanWebConnector)m_parentConnector).closeReportDialog();
		else ((IssueEditWebConnector)m_parentConnector).closeReportDialog();
	}
	
	/**
	 * Versteckt die Berichtseite.
	 */
	protected void hideWindow()
	{
		// Only a FenrevanWebConnector parent can hide the dialog, so when m_isNew is false this
		// does nothing.
		if(m_isNew) ((FenrevanWebConnector)m_parentConnector).hideReportDialog();
	}
	
	/**
	 * Zeigt die Berichtseite an.
	 */
	protected void showWindow()
	{
		if(m_isNew) ((FenrevanWebConnector)m_parentConnector).showReportDialog();
	}
	
	/**
	 * Liefert die Id des aktuellen Projekts.
	 * 
	 * @return id 
	 */
	protected String getProjectId()
	{
		return m_project.getString("id");
	}
	
	/**
	 * Liefert alle User-Vorschauen.
	 * 
	 * @return userPreviews 
	 */
	protected JSONArray getUserPreviews()
	{
		return m_project.getJSONArray("userPreviews");
	}
	
	/**
	 * Erzeugt neue issues für jeden Ansichtspunkt.
	 * 
	 * @param viewpoints - ausgewählte Ansichtspunkte.
	 * @param issue
	 */
	protected void createIssuePerSlide(JSONArray viewpoints, String issue)
	{
		// Issues per slide exist only for the FenrevanWebConnector parent; otherwise the call is
		// dropped.
		if(m_isNew) ((FenrevanWebConnector)m_parentConnector).createIssuePerSlide(viewpoints, issue);
	}
	
	/**
	 * Erzeugung aller Issues pro Ansichtspunkt abgeschlossen.
	 */
	protected void completeIssueCreating()
	{
		if(m_isNew) ((FenrevanWebConnector)m_parentConnector).completeIssueCreatingPerSlide();
	}
	
	/**
	 * Füge Ansichtspunkte einem ausgewählten issue hinzu.
	 * 
	 * @param viewpoints
	 * @param issue
	 */
	protected void addSlideToSelectedIssue(JSONArray viewpoints, String issue)
	{
		if(m_isNew) ((FenrevanWebConnector)m_parentConnector).addSlideToSelectedIssue(viewpoints, issue);
	}
	
	/**
	 * Erzeuge ein neues Issue.
	 * 
	 * @param issue - das zu erzeugende Issue.
	 */
	protected void createIssue(JSONObject issue) throws IOException
	{
		// Both parent types receive the project and user captured in the constructor.
		if(m_isNew) ((FenrevanWebConnector)m_parentConnector).createIssue(issue, m_project, m_user);
		else ((IssueEditWebConnector)m_parentConnector).createIssue(issue, m_project, m_user);
	} 
	
	@Override
	protected void initialize()
	{
		m_browser.setContextMenuEnabled(false);
		getChildren().add(m_browser);
		
		//Übergabe des Userstrings
		m_engine.setUserAgent("Fenrevan-plugin");
		
		//Initiiere den javascrip-Connector, soblad die Webseite geladen ist.
		m_engine.getLoadWorker().stateProperty().addListener(
				(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) -> 
				{			
					if (Worker.State.SUCCEEDED == newValue)
					{
						// The page must define getJsConnector(). This runs only after a successful
						// load, so m_webConnector stays null until then and after a failed load.
						JSObject javascriptConnector = (JSObject) m_engine.executeScript("getJsConnector()");
						m_webConnector = new ReportPageWebConnector(javascriptConnector, this);
						m_webConnector.registerLanguage(isGerman());
																	
						JSObject window = (JSObject) m_engine.executeScript("window");
						// Page scripts reach this connector as window.VISOAPI.
						window.setMember("VISOAPI", m_webConnector);
						String cssPath = getCssPath();
						if (false == cssPath.isEmpty())
						{
						    m_engine.setUserStyleSheetLocation(cssPath);
						}
						// The route is appended to the loaded location. For example, a location
						// ending in "/app/" becomes "/app/ReportPage".
						final String location = m_engine.getLocation() + "ReportPage";
						m_webConnector.setLocation(location);
					}
				});
		// Loading starts after the listener is registered so the SUCCEEDED transition cannot be
		// missed.
		m_engine.load(getHomepagePath());
	}
}
