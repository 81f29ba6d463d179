/*
 * JavaFX property bean for one row of the model import table: import type, building, category,
 * floor list, selection, version and state. Table cells can bind to the properties, while the
 * plain getters feed ImportModelTask, which turns every row into one download per floor.
 * checkState lets callers validate a row before importing, and isSameKind lets them compare rows.
 */
package com.fenrevan.extension.ui;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

public class ImportModelViewData {
    private StringProperty m_importType = new SimpleStringProperty();
    private StringProperty m_building = new SimpleStringProperty();
    private StringProperty m_category = new SimpleStringProperty();
    /**
     * Created without a backing list, so getFloors returns null until setFloors is called.
     */
    private ListProperty<String> m_floors = new SimpleListProperty<>();
    private BooleanProperty m_selection = new SimpleBooleanProperty();
    private StringProperty m_version = new SimpleStringProperty();
    private BooleanProperty m_state= new SimpleBooleanProperty();
    
    public StringProperty importTypeProperty() {
        return m_importType;
    }
    
    public String getImportType() {
        return m_importType.get();
    }
    
    public void setImportType(String type) {
        m_importType.set(type);
    }
    
    public StringProperty buildingProperty() {
        return m_building;
    }
    
    public String getBuilding() {
        return m_building.get();
    }
    
    public void setBuilding(String building) {
        m_building.set(building);
    }
    
    public StringProperty categoryProperty() {
        return m_category;
    }
    
    public String getCategory() {
        return m_category.get();
    }
    
    public void setCategory(String category) {
        m_category.set(category);
    }
    
    public ListProperty<String> floorsProperty() {
        return m_floors;
    }
    
    public ObservableList<String> getFloors() {
        return m_floors.get();
    }
    
    public void setFloors(ObservableList<String> floors) {
        m_floors.set(floors);
    }
    
    public BooleanProperty selectionProperty() {
        return m_selection;
    }
    
    public boolean getSelection() {
        return m_selection.get();
    }
    
    public void setSelection(boolean selection) {
        m_selection.set(selection);
    }
    
    public String getVersion() {
        return m_version.get();
    }
    
    public void setVersion(String version) {
        m_version.set(version); 
    }
    
    public BooleanProperty stateProperty() {
        return m_state;
    }
    
    public boolean getState() {
        return m_state.get();
    }
    
    public void setState(boolean state) {
        m_state.set(state);
    }

    /**
     * True only when building and category are non-null and not blank and the floor list is
     * non-null and non-empty. For example, a row with a building and category but no floors fails.
     */
    public boolean checkState() {
        boolean status = true;
        status &= getBuilding() != null && !getBuilding().isBlank();
        status &= getCategory() != null && !getCategory().isBlank();
        status &= getFloors() != null && !getFloors().isEmpty();
        return status;
    }
    
    /**
     * The comparison is not symmetric: floors [1F, 2F] against [1F] gives true, and the reverse
     * gives false. This row's building, category and floors, and the argument's floors, must be
     * non-null.
     */
    public boolean isSameKind(ImportModelViewData data) {
        return getBuilding().equals(data.getBuilding()) && 
                getCategory().equals(data.getCategory()) && 
                getFloors().containsAll(data.getFloors());
    }
}
