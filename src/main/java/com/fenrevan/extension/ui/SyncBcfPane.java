/*
 * Serves as an FXML controller for a table of BCF export entries. The loader injects the annotated
 * table and columns. initialize then binds each column to a property of BcfExportViewData and
 * gives the status column cells that draw coloured circles. Callers add or replace rows, count
 * rows by status, and mark every row as exported.
 */
package com.fenrevan.extension.ui;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;

public final class SyncBcfPane extends AnchorPane implements Initializable
{
	
	@FXML
	private TableView<BcfExportViewData> m_tbBcf;
	
	@FXML
	private TableColumn<BcfExportViewData, String> m_colCreated;
	
	@FXML
	private TableColumn<BcfExportViewData, String> m_colName;
	
	@FXML
	private TableColumn<BcfExportViewData, String> m_colUpdated;
	
	@FXML
	private TableColumn<BcfExportViewData, IssueStatus> m_colStatus;
	
//------------------------------------------------------------------------------------------------------------------------------------
//-----------------------------------------public methods-------------------------------------------------------------------
	
	@Override
	public void initialize(final URL location, final ResourceBundle resources)
	{
		// This runs after FXML injection, so the column fields are set when the table is
		// configured.
		initializeTable();
	}
	
	/**
	 * Fügt ein BCF-View hinzu. 
	 *
	 * @param issue - ein BcfExportViewData-Objekt.
	 */
	public void addIssue(BcfExportViewData issue)
	{
		m_tbBcf.getItems().add(issue);
		// refresh() makes the visible cells rebuild so they match the current items.
		m_tbBcf.refresh();
	}
	
	/**
	 * Fügt alle BCF-Views aus der Liste hinzu. 
	 *
	 * @param issues - Liste von BcfExportViewData-Objekte.
	 */
	public void addIssues(ObservableList<BcfExportViewData> issues)
	{
		// Duplicates are not filtered, so the same entry can appear twice.
		m_tbBcf.getItems().addAll(issues);
		m_tbBcf.refresh();
	}
	
	/**
	 * Setzt die BCF-Views im Tabellen-View. 
	 *
	 * @param viewDatas - Array von BcfExportViewData-Objekte.
	 */
	public void setIssues(BcfExportViewData[] viewDatas)
	{
		// A null array leaves the current rows unchanged, while an empty array clears the table.
		if (viewDatas == null) return;
		m_tbBcf.getItems().clear();
		
		final ObservableList<BcfExportViewData> viewDataList = FXCollections.observableArrayList(viewDatas);
		addIssues(viewDataList);
	}
	
	/**
	 * Liefert die Anzahl aller neuen BCF-Items im Pane.
	 *
	 * @return int - Anzahl neuer Items.
	 */
	public int getNewItemCount()
	{
		int count = 0;
		
		for(BcfExportViewData viewData: m_tbBcf.getItems())
		{
			// Compares each row against the enum constant; for example, the statuses NEW, UPDATE,
			// NEW give 2.
			if(viewData.getStatus() == IssueStatus.NEW)
				count++;
		}
		return count;
	}
	
	/**
	 * Liefert die Anzahl aller überarbeiteten BCF-Items im Pane.
	 *
	 * @return int - Anzahl veränderter Items.
	 */
	public int getUpdateItemCount()
	{
		int count = 0;
		
		for(BcfExportViewData viewData: m_tbBcf.getItems())
		{
			if(viewData.getStatus() == IssueStatus.UPDATE)
				count++;
		}
		return count;
	}
	
	public void setIssueStatusToExport()
	{
		// ShapeCell draws EXPORT, like any status other than NEW or UPDATE, with a transparent
		// fill.
		for(BcfExportViewData viewData: m_tbBcf.getItems())
			 viewData.setStatus(IssueStatus.EXPORT);
	}
	
//------------------------------------------------------------------------------------------------------------------------------------
//--------------------------------------private methods----------------------------------------------------------------------------------

	/**
    * Initialisiert die BCF-Tabelle.
    */
    private void initializeTable()
    {
    	// PropertyValueFactory finds each name by reflection; for example, 'createdDate' is read
    	// through createdDateProperty(), or else getCreatedDate().
    	m_colName.setCellValueFactory(new PropertyValueFactory<BcfExportViewData, String>("name"));
    	m_colCreated.setCellValueFactory(new PropertyValueFactory<BcfExportViewData, String>("createdDate"));
    	m_colUpdated.setCellValueFactory(new PropertyValueFactory<BcfExportViewData, String>("updatedDate"));
    	m_colStatus.setCellValueFactory(new PropertyValueFactory<BcfExportViewData, IssueStatus>("status"));
    	// Each cell gets its own circle, filled red for NEW and blue for UPDATE.
    	m_colStatus.setCellFactory(new ShapeCellFactory<BcfExportViewData, IssueStatus>(IssueStatus.class));
    }
	
}
