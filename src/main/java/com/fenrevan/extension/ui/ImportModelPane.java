/*
 * Controls the FXML table of model import rows, whose last row is always an empty input row. Setup
 * runs in order: initialize stores the resource bundle, setParent links the ProjectManagerPane,
 * setContents stores the choice lists, and initializeTable binds the columns and adds the first
 * empty row. Cells edit row data directly. The action button calls isInserted and setViewData
 * here, which take the import word and version from the parent and append the next empty row.
 * Readers work on a copy of the items without that last row.
 */
package com.fenrevan.extension.ui;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.util.Callback;

public final class ImportModelPane extends AnchorPane implements Initializable {
	@FXML private TableView<ImportModelViewData> m_tbModel;
	@FXML private TableColumn<ImportModelViewData, BooleanProperty> m_colBuilding;
	@FXML private TableColumn<ImportModelViewData, String> m_colImport;
	@FXML private TableColumn<ImportModelViewData, BooleanProperty> m_colFloor;
	@FXML private TableColumn<ImportModelViewData, BooleanProperty> m_colCategory;
	@FXML private TableColumn<ImportModelViewData, BooleanProperty> m_colAction;
	@FXML private TableColumn<ImportModelViewData, String> m_colUpload;
	private ProjectManagerPane m_parent;
	/**
	 * Every cell factory reads prompts and labels from this bundle, so initialize must run before
	 * setContents or initializeTable.
	 */
	private ResourceBundle m_resource;
	/**
	 * Copies of the choice lists; all three must be set before a cell factory is built, since
	 * ComboBoxCellFactory reads each array's length.
	 */
	private String[] m_buildings;
	private String[] m_categories;
	private String[] m_floors;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		m_resource = resources; // Get the resource of implemented language.
	}
	
	// Sets the parent pane used to look up the import state and model versions
	public void setParent(ProjectManagerPane parent) {
		m_parent = parent;
	}
	
	public void setContents(String[] buildings, String[] categories, String[] floors) {
		setBuildingNames(buildings);
		setCategories(categories);
		setFloors(floors);
		setCellFactory();  // set cellfactory again because the content of column has changed
	}
	
	public void initializeTable() {		
		setCellValueFactory();   // set cellvaluefactory with viewdata property
		setCellFactory();
		addViewData(new ImportModelViewData());
	}
	
	// Adds the item to the table view and refreshes it
	public void addViewData(ImportModelViewData info) {
		m_tbModel.getItems().add(info);
		m_tbModel.refresh();
	}
	
	// Updates the import state and version of the item and appends a new empty row
	public void setViewData(ImportModelViewData info) {
		// The parent is told of a new model version before the row's import word and version are
		// read from it.
		m_parent.setNewModelVersion();
		info.setImportType(m_parent.getImportedStateWord(info));
		info.setVersion(m_parent.getImportedModelVersion(info));
		addViewData(new ImportModelViewData());
	}
	
	// Check the new item kind exists or not
	public boolean isInserted(ImportModelViewData info) {
		for(ImportModelViewData data : getImportModelViewDataList()) {
			// A row of the same kind as an added one is refused, as is one whose import word from
			// the parent is null; the input row is not compared because the list leaves it out.
			if(data.isSameKind(info)) return false;
		}
		if(m_parent.getImportedStateWord(info) == null) return false;
		return true;
	}
	
	public void addModels(ObservableList<ImportModelViewData> infos) {
		// Added rows go in before the empty input row, so it stays last.
		ObservableList<ImportModelViewData> items = m_tbModel.getItems();
		// With two added rows plus the input row (size 3), new rows go in at index 2; an empty
		// table uses index 0.
		items.addAll(Math.max(items.size() - 1, 0), infos);
		m_tbModel.refresh();
	}
	
	public ImportModelViewData[] getModelViewData() {
		ObservableList<ImportModelViewData> viewDataList = getImportModelViewDataList();
		if(!viewDataList.isEmpty()) {
			return viewDataList.toArray(new ImportModelViewData[viewDataList.size()]);	
		}else {
			// Null, not an empty array, when the table holds only the input row or nothing.
			return null;
		}
	}
	
	public void updateModelVersion() {
	    ObservableList<ImportModelViewData> importedModels = getImportModelViewDataList();
	    for(ImportModelViewData model : importedModels) {
	      // Only added rows are refreshed; the input row is left as it is.
	      model.setVersion(m_parent.getImportedModelVersion(model));
	    }
	}
	
	private void setCellValueFactory() {
		m_colImport.setCellValueFactory(new PropertyValueFactory<ImportModelViewData, String>("importType"));
		// The building, category and floor columns are bound to selection, so their cells redraw
		// when a row is marked added; the cells read the real values from the row itself.
		m_colBuilding.setCellValueFactory(new PropertyValueFactory<ImportModelViewData, BooleanProperty>("selection"));
		m_colCategory.setCellValueFactory(new PropertyValueFactory<ImportModelViewData, BooleanProperty>("selection"));
		m_colFloor.setCellValueFactory(new PropertyValueFactory<ImportModelViewData, BooleanProperty>("selection"));
		m_colUpload.setCellValueFactory(new PropertyValueFactory<ImportModelViewData, String>("version"));
		m_colAction.setCellValueFactory(new PropertyValueFactory<ImportModelViewData, BooleanProperty>("state"));
	}
	
	private void setCellFactory() {
		setImportCellFactory();
		m_colBuilding.setCellFactory(
			new ComboBoxCellFactory<ImportModelViewData, BooleanProperty>(m_buildings, 
					m_resource.getString("prompt.building"), ColumnKind.BUILDING, false)
		);
		m_colCategory.setCellFactory(
			new ComboBoxCellFactory<ImportModelViewData, BooleanProperty>(m_categories, 
					m_resource.getString("prompt.category"), ColumnKind.CATEGORY, false)
		);
		m_colFloor.setCellFactory(
			new ComboBoxCellFactory<ImportModelViewData, BooleanProperty>(m_floors, 
					m_resource.getString("prompt.floor"), ColumnKind.FLOOR, true)
		);
		m_colAction.setCellFactory(new ButtonCellFactory<ImportModelViewData, BooleanProperty>(
				m_resource.getString("button.add"), this)
		);
	}

	private void setImportCellFactory() {
		Callback<TableColumn<ImportModelViewData, String>, TableCell<ImportModelViewData, String>> cellFactory =
				new Callback<TableColumn<ImportModelViewData, String>, TableCell<ImportModelViewData, String>>() {
					@Override
					public TableCell<ImportModelViewData, String> call(
							TableColumn<ImportModelViewData, String> param) {
						TableCell<ImportModelViewData, String> cell = new TableCell<ImportModelViewData, String>() {
							@Override
							protected void updateItem(String item, boolean empty) {
								super.updateItem(item, empty);
								if (!empty && item != null) {
									// The import text turns red when it equals the bundle's
									// cell.update word; otherwise the style is reset, since cells
									// are reused across rows.
									if (item.equals(m_resource.getString("cell.update")))
										setStyle("-fx-text-fill:#FF0F00;");
									else
										setStyle("");
									setText(item);
								} else {
									setGraphic(null);
									setText(null);
								}
							}
						};
						return cell;
					}
		};
		m_colImport.setCellFactory(cellFactory);
	}
	
	private void setBuildingNames(String[] names) {
		// A null array leaves the earlier copy in place.
		if(names != null) {
			m_buildings = new String[names.length];
			System.arraycopy(names, 0, m_buildings, 0, m_buildings.length);
		}
	}
	
	private void setCategories(String[] categories) {
		if(categories != null) {
			m_categories = new String[categories.length]; 
			System.arraycopy(categories, 0, m_categories, 0, m_categories.length);
		}
	}
	
	private void setFloors(String[] floors) {
		if(floors != null) {
			m_floors = new String[floors.length]; 
			System.arraycopy(floors, 0, m_floors, 0, m_floors.length);
		}
	}
	
	// Copy of the table items without the trailing empty input row
	private ObservableList<ImportModelViewData> getImportModelViewDataList(){
		ObservableList<ImportModelViewData> datalist = FXCollections.observableArrayList(m_tbModel.getItems());
		if (datalist != null && !datalist.isEmpty()) {
			// The last item is dropped because it is the empty input row; working on a copy means
			// callers cannot change the table through it.
			datalist.remove(datalist.size() - 1);
		}
		return datalist;
	}
}
