/*
 * Serves the report page's JavaScript. Its public methods turn a presentation into viewpoints and
 * then either create one issue directly, or hide the report window and open a dialog for issues
 * per slide or for choosing an existing issue. The viewpoints for a dialog are kept in
 * m_viewpoints. The dialogs' browsers later call the protected methods, which close the dialog and
 * pass those viewpoints to the ReportBrowser. A dialog must be opened before its close or resize
 * methods are called, because its Stage field stays null until then.
 */
package com.fenrevan.extension.ui;

import java.io.IOException;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import netscape.javascript.JSObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportPageWebConnector extends BaseWebConnector
{
	
	private final ReportBrowser m_parent;
	/**
	 * Set by the latest openIssuePerClashWindow or openSelectIssueWindow call and read when a
	 * dialog reports its choice; a second open call replaces it.
	 */
	private JSONArray m_viewpoints;
	private Stage m_issuePerClashDlg;
	private Stage m_selectIssueDlg;
	
//------------------------------------------------------------------------------------------------------------------------------------
//-----------------------------------------public methods-------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Konstruktor.
	 * 
	 * @param object JavaScript object
	 */
	public ReportPageWebConnector(JSObject object, ReportBrowser parent)
	{
		super(object);
		m_parent = parent;
	}
	
	/**
	 * Schließt die Seite.
	 */
	public void closeReportPage()
	{
		m_parent.closeWindow();
	}
	
	/**
	 * Öffnet das Fenster zum erzeugen eines Issues mit allen Ansichtspunkten.
	 * 
	 * @param presentation - Officepräsentation zur weiteren Verarbeitung.
	 */
	public void openIssuePerClashWindow(String presentation)
	{
    	final Runnable exportRunnable = new Runnable() 
    	{
    		@Override
    		public void run()
    		{
    			final JSONObject jsPresentation = new JSONObject(presentation);
    			// Unlike the other two loaders, this one passes false as the last argument.
    			m_viewpoints = m_usecase.getViewpoints(jsPresentation, m_parent.getProjectId(), m_parent.m_token, false);  		
    			// This call comes before the length check, so the page is told in every case,
    			// including an empty result.
    			m_fenrevanWeb.call("closeReportLoad");
    			
    			// With no viewpoints, no dialog opens and the report window stays visible.
    			if (m_viewpoints.length() > 0)
    			{
    				m_parent.hideWindow();
    				createIssuePerWindow();
    			}
    		}
    	};    	
    	// Queued with Platform.runLater, so the JavaScript call returns before viewpoints are
    	// fetched and the dialog is built on the JavaFX application thread.
    	Platform.runLater(exportRunnable);
	}
	
	/**
	 * Sendet alle benötigten Daten zum erstellen der Berichtseite.
	 */
	public void getReportPageData()
	{
		// Sends the presentations as a JSON string, together with the language flag and the
		// m_isNew flag, to the page's registerReportPageData function.
		m_fenrevanWeb.call("registerReportPageData", m_parent.m_presentations.toString(), 
							m_parent.isGerman(), m_parent.m_isNew);
	}
	
	/**
	 * Öffnet die SelectIssue-Page.
	 * 
	 * @param presentation - Officepräsentation zur weiteren Verarbeitung.
	 */
	public void openSelectIssueWindow(String presentation)
	{
    	final Runnable exportRunnable = new Runnable() 
    	{
    		@Override
    		public void run()
    		{
    			final JSONObject jsPresentation = new JSONObject(presentation);
    			m_viewpoints = m_usecase.getViewpoints(jsPresentation, m_parent.getProjectId(), m_parent.m_token, true);  		
    			m_fenrevanWeb.call("closeReportLoad");
    			
    			if (m_viewpoints.length() > 0)
    			{
    				m_parent.hideWindow();
    				createSelectIssueWindow();
    			}
    		}
    	};    	
    	Platform.runLater(exportRunnable);
	}
	
	/**
	 * Erzeugt ein neues Issue.
	 * 
	 * @param presentation - Officepräsentation zur weiteren Verarbeitung.
	 */
	public void createIssue(String presentation)
	{
    	final Runnable exportRunnable = new Runnable() 
    	{
    		@Override
    		public void run()
    		{
    			final JSONObject jsPresentation = new JSONObject(presentation);
    			// Kept in a local variable, so m_viewpoints and any open dialog are left
    			// untouched.
    			final JSONArray viewpoints = m_usecase.getViewpoints(jsPresentation, m_parent.getProjectId(), m_parent.m_token, true);
    			m_fenrevanWeb.call("closeReportLoad");
    			
    			if (viewpoints.length() > 0)
    			{
    				final JSONObject issue = new JSONObject();
    				// getString throws a JSONException if the presentation has no name.
    				issue.put("title", jsPresentation.getString("name"));
    				issue.put("viewpoints", viewpoints);
    				try
					{
						m_parent.createIssue(issue);
					}
					catch (IOException e)
					{
						// Only an IOException from creating the issue is reported to the user
						// here.
						alertAPI(e.getMessage());
					}
    			}
    		}
    	};    	
    	Platform.runLater(exportRunnable);
	}
	
	
//-----------------------------------------------------------------------------------------------------------------------------------
//----------------------------------------------protected methods-------------------------------------------------------------------	
	/**
	 * Schließt den issuePerWindow-Dialog.
	 */
	protected void closeIssuePerWindow()
	{
		// Stage.close() does not fire WINDOW_CLOSE_REQUEST, so the report window is shown again
		// here instead of through onCloseWindow.
		m_issuePerClashDlg.close();
		m_parent.showWindow();
	}
	
	/**
	 * Schließt den selectIssueWindow-Dialog.
	 */
	protected void closeSelectIssueWindow()
	{
		m_selectIssueDlg.close();
		m_parent.showWindow();
	}
	
	/**
	 * Erzeuge pro Ansichtspunkt ein Issue.
	 * 
	 * @param issue
	 */
	protected void createIssuePerSlide(String issue)
	{
		m_issuePerClashDlg.close();
		// Passes the viewpoints stored by openIssuePerClashWindow.
		m_parent.createIssuePerSlide(m_viewpoints, issue);
	}
	
	/**
	 * Erzeugung aller Issues pro Ansichtspunkt abgeschlossen.
	 */
	protected void completeIssueCreating()
	{
		m_issuePerClashDlg.close();
		m_parent.completeIssueCreating();
	}
	
	/**
	 * Füge Ansichtpunkt dem ausgewählten issue hinzu.
	 * 
	 * @param issue
	 */
	protected void selectIssueForSlide(String issue)
	{
		m_selectIssueDlg.close();
		m_parent.addSlideToSelectedIssue(m_viewpoints, issue);
	}
	
	/**
	 * Größenänderung des issuePerWindows.
	 */
	protected void resizeIssuePerWindow()
	{
		// Shrinks the dialog from its starting scene height of 450 pixels to 300; the width stays
		// the same.
		m_issuePerClashDlg.setHeight(300);
	}
	
	
//------------------------------------------------------------------------------------------------------------------------------------
//-----------------------------------------private methods-------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Erzeugt den Dialog für Issues pro Ansichtspunkt.
	 */
	private void createIssuePerWindow()
	{
		m_issuePerClashDlg = new Stage();
		// The filter catches the user closing the dialog through the window frame and shows the
		// report window again.
		m_issuePerClashDlg.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, this::onCloseWindow);
		final IssuePerBrowser browser = new IssuePerBrowser(m_viewpoints, m_parent.getUserPreviews(), m_parent.m_project, m_parent.m_token, this);
		final Scene scene = new Scene(browser, 540, 450);			
		m_issuePerClashDlg.setTitle("FENREVAN");
		m_issuePerClashDlg.getIcons().add(getFenrevanIcon());
	    m_issuePerClashDlg.setResizable(false);
	    m_issuePerClashDlg.setScene(scene);
	    m_issuePerClashDlg.setAlwaysOnTop(true);
	    m_issuePerClashDlg.show();
	}
	
	/**
	 * Erzeugt den Dialog zum auswählen vorhandener Issues für Ansichtspunkte.
	 */
	private void createSelectIssueWindow()
	{
		// Each call builds a new Stage and overwrites the field.
		m_selectIssueDlg = new Stage();
		m_selectIssueDlg.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, this::onCloseWindow);
		final SelectIssueBrowser browser = new SelectIssueBrowser(m_parent.m_project, m_parent.m_user, this);
		final Scene scene = new Scene(browser, 850, 650);			
		m_selectIssueDlg.setTitle("FENREVAN");
		m_selectIssueDlg.getIcons().add(getFenrevanIcon());
	    m_selectIssueDlg.setResizable(false);
	    m_selectIssueDlg.setScene(scene);
	    m_selectIssueDlg.setAlwaysOnTop(true);
	    m_selectIssueDlg.show();
	}
	
	/**
	 * Zeigt die Berichtseite wieder an, wenn ein Dialog geschlossen wird.
	 * 
	 * @param e - Ereignis.
	 */
	private void onCloseWindow(WindowEvent e)
	{
		m_parent.showWindow();
	}

}
