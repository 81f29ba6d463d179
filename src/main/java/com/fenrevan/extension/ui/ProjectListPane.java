/*
 * FXML controller for the project table. The owner appends rows through addProjectViewData, and
 * the user chooses a project either with the start button or by double-clicking a row. Both paths
 * pass the chosen row's project name and updated date to the shared panel's selectProject.
 */
package com.fenrevan.extension.ui;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseButton;

public final class ProjectListPane extends ControlPane implements Initializable {

    @FXML
    private TableView<ProjectViewData> m_tbProject;
    @FXML
    private TableColumn<?, ?> m_colUpdatedDate;
    @FXML
    private TableColumn<?, ?> m_colCreatedDate;
    @FXML
    private TableColumn<?, ?> m_colProject;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        initializeTable();
    }
    
    public void addProjectViewData(ProjectViewData data) {
        m_tbProject.getItems().add(data);
    }
    
    @FXML
    private void onClickStartButton(ActionEvent event) {
        ProjectViewData projectInfo = m_tbProject.getSelectionModel().getSelectedItem();
        // Nothing is selected until the user clicks a row, so pressing start with no selection
        // does nothing.
        if (projectInfo != null) {
            m_fenrevan.selectProject(projectInfo.getProjectName(),
                    projectInfo.getUpdatedDate());
        }
    }
    
    private void initializeTable() {
        m_tbProject.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // PropertyValueFactory looks up the named property on ProjectViewData by reflection, so
        // these strings must match its accessor names. A mismatch leaves the column empty rather
        // than failing.
        m_colProject.setCellValueFactory(new PropertyValueFactory<>("projectName"));
        m_colCreatedDate.setCellValueFactory(new PropertyValueFactory<>("creationData"));
        m_colUpdatedDate.setCellValueFactory(new PropertyValueFactory<>("updatedDate"));
        setMouseDoubleClickEvent();
    }
    
    private void setMouseDoubleClickEvent() {
        m_tbProject.setRowFactory(tv -> {
            TableRow<ProjectViewData> row = new TableRow<>();
            // Only a primary-button double click selects a project. Empty filler rows below the
            // data have no item and are ignored.
            row.setOnMouseClicked(event -> {
                if (event.getButton() == MouseButton.PRIMARY
                        && event.getClickCount() == 2) {
                    ProjectViewData projectInfo = row.getItem();
                    if (projectInfo != null) {
                        m_fenrevan.selectProject(projectInfo.getProjectName(), 
                                projectInfo.getUpdatedDate());
                    }
                }
            });
            return row ;
        });
    }
}
