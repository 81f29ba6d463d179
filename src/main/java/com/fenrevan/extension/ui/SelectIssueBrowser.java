/*
 * Shows the page for choosing an existing issue in an embedded browser and links it to Java once
 * it has loaded. A SelectIssueWebConnector is bound to window.VISOAPI, an optional user stylesheet
 * is applied, and the connector gets the page location with 'SelectIssueWindow' added. That
 * connector reads the project and user fields to fill the page. Closing and issue selection are
 * passed to the report page's connector, which closes the dialog and adds the viewpoints it stored
 * earlier.
 */
package com.fenrevan.extension.ui;

import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

import netscape.javascript.JSObject;

import org.json.JSONObject;

public class SelectIssueBrowser extends BaseBrowser
{
	protected final JSONObject m_project;
	protected final String m_user;

	private final ReportPageWebConnector m_parentConnector;
	private SelectIssueWebConnector m_webConnector;
	
//------------------------------------------------------------------------------------------------------------------------------------
//----------------------------------------------------public methods--------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Konstruktor.
	 * 
	 * @param project - aktuelles Projekt.
	 * @param user - aktueller Benutzername.
	 * @param parent - der Web-Connector der Berichtseite
	 */
	public SelectIssueBrowser(final JSONObject project, String user, final ReportPageWebConnector parent)
	{
		m_project = project;
		m_user = user;
		m_parentConnector = parent;
		initialize();
	}
	
//------------------------------------------------------------------------------------------------------------------------------------
//-----------------------------------protected methods---------------------------------------------------------------------------------
	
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
					// This fires on each successful load and replaces the connector each time.
					if (Worker.State.SUCCEEDED == newValue)
					{
						JSObject javascriptConnector = (JSObject) m_engine.executeScript("getJsConnector()");
						// Passes this browser so the connector can read m_project and m_user and
						// send close and selection calls back here.
						m_webConnector = new SelectIssueWebConnector(javascriptConnector, this);
						m_webConnector.registerLanguage(isGerman());
																	
						JSObject window = (JSObject) m_engine.executeScript("window");
						window.setMember("VISOAPI", m_webConnector);
						String cssPath = getCssPath();
						// An empty path leaves the engine's default styling in place.
						if (false == cssPath.isEmpty())
						{
						    m_engine.setUserStyleSheetLocation(cssPath);
						}
						final String location = m_engine.getLocation() + "SelectIssueWindow";
						m_webConnector.setLocation(location);
					}
				});
		// The listener is registered first because loading runs asynchronously.
		m_engine.load(getHomepagePath());
	}
	
	/**
	 * Schließt das DIalgfenster.
	 */
	protected void closeWindow()
	{
		m_parentConnector.closeSelectIssueWindow();
	}
	
	/**
	 * Fügt die Ansichtspunkte dem ausgewählten Issue hinzu.
	 */
	protected void selectIssueForSlide(String issue)
	{
		// The issue string is passed on unchanged; the viewpoints come from the state stored in
		// the parent connector.
		m_parentConnector.selectIssueForSlide(issue);
	}

}
