/*
 * Shows the main plug-in web page in an embedded browser. Once the page has loaded, it links the
 * page to a FenrevanWebConnector that page scripts reach as window.VISOAPI. The selection and
 * model-loaded methods only pass their calls to that connector, so they need a successfully loaded
 * page first.
 */
package com.fenrevan.extension.ui;

import com.solibri.smc.api.model.Component;

import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

import netscape.javascript.JSObject;

public final class FenrevanBrowser extends BaseBrowser
{
	private FenrevanWebConnector m_webConnector;

//------------------------------------------------------------------------------------------------------------------------------------
//----------------------------------------------PUBLIC METHODS--------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Konstruktor.
	 */
	public FenrevanBrowser()
	{
		initialize();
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
					// This fires on every successful load, so each reload builds and binds a new
					// connector.
					if (Worker.State.SUCCEEDED == newValue)
					{
						JSObject javascriptConnector = (JSObject) m_engine.executeScript("getJsConnector()");
						m_webConnector = new FenrevanWebConnector(javascriptConnector);
						m_webConnector.registerLanguage(isGerman());
																	
						JSObject window = (JSObject) m_engine.executeScript("window");
						// Exposes the Java connector to page scripts as window.VISOAPI, so they
						// can call its public methods.
						window.setMember("VISOAPI", m_webConnector);
						String cssPath = getCssPath();
						if (false == cssPath.isEmpty())
						{
						    m_engine.setUserStyleSheetLocation(cssPath);
						}
						// The suffix is added with no separator: for example, a location ending in
						// '/' becomes '.../Login'.
						final String location = m_engine.getLocation() + "Login";
						m_webConnector.setLocation(location);
					}
				});
		// Loading runs asynchronously, so the listener above must be registered first to catch the
		// SUCCEEDED state.
		m_engine.load(getHomepagePath());
	}
	
	/**
	 * Sendet selektierte Component an Webseite.
	 * 
	 * @param component selektierte Component.
	 */
	public void updateSelectedComponent(final Component component)
	{
		// m_webConnector is null until the first successful load, so calling this earlier throws a
		// NullPointerException.
		m_webConnector.updateSelectedComponent(component);
	}

	/**
	 * Modell geladen und Plug-in-Dialog geöffnet
	 */
	public void onModelLoaded()
	{
		m_webConnector.onModelLoaded();
	}
}
