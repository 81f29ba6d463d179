/*
 * Renders the action column's button for an import row and reacts to its clicks. Only rows that
 * pass checkState show the button. A row already added (selection true) shows an x that removes
 * it. Other rows show the given label and, on click, ask the parent pane to accept the row.
 */
package com.fenrevan.extension.ui;

import javafx.scene.control.Button;
import javafx.scene.control.TableCell;

public class ButtonCell<S, T> extends TableCell<S, T> {
	private final Button m_button;
	private final ImportModelPane m_parent;
	private final String m_name;
	public ButtonCell(String name, ImportModelPane parent){
		m_parent = parent;
		m_name = name;
		m_button = new Button(name);
		m_button.setPrefHeight(20);
		setAction();
		setStyle("-fx-alignment: CENTER-LEFT");
	}
	
	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
        if (!empty && item != null) {
        	if(item instanceof Boolean) {
        		S data = getTableRow().getItem();
            	if(data instanceof ImportModelViewData) {
            		ImportModelViewData info = (ImportModelViewData)data;
            		if(info.checkState()) {
            			// Cells are reused across rows, so the delete style is dropped before
            			// deciding whether this row needs it.
            			m_button.getStyleClass().remove("button-delete");
            			if(info.getSelection()) {
                			m_button.setText("x");
                			m_button.getStyleClass().add("button-delete");
                			getTableRow().setPrefHeight(24);
                		}else {
                			m_button.setText(m_name);
                		}
            			setGraphic(m_button);
            		}else {
            			setGraphic(null);
            		}
            	}
        	}
        } else {
            setGraphic(null);
        }
	}
	
	private void setAction() {
		m_button.setOnAction(e -> {
			S data = getTableRow().getItem();
        	if(data instanceof ImportModelViewData) {
        		ImportModelViewData info = (ImportModelViewData)data;
        		if(info.getSelection()) {
        			getTableView().getItems().remove(getIndex());
        			getTableView().refresh();
        		}else {
        			if(info.getState()) {
        				// A row is added only if its state is true and the parent accepts it;
        				// setViewData fills the row's import word and version and appends a fresh
        				// empty row, and then selection marks the row as added.
        				if(m_parent.isInserted(info)) {
        					m_parent.setViewData(info);
        					info.setSelection(true);
        				}
        			}
        		}
        	}
		});
	}
}
