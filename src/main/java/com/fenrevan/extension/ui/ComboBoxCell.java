/*
 * Shows a single-choice combo box for a building or category column and writes the chosen value
 * into the row. Selected rows show the value as plain text, and other rows show the box set to the
 * row's current value. Each change of the box value goes through commitEdit, which stores the
 * value by column kind and recomputes the row's state.
 */
package com.fenrevan.extension.ui;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;

public class ComboBoxCell<S, T> extends TableCell<S, T> {
	
	private final ComboBox<String> m_combo;
	private final ColumnKind m_kind;
	
	public ComboBoxCell(String[] contents, String prompt, ColumnKind kind) {
		m_combo = new ComboBox<>();
		m_combo.getItems().addAll(contents);
		m_combo.setPromptText(prompt);
		m_combo.setEditable(false);
		m_combo.valueProperty().addListener((ov, o, n) -> commitEdit((T)n));
		m_kind = kind;
		setStyle("-fx-alignment: CENTER-LEFT;");
	}
	
  	@Override
    protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        if(!empty && item != null) {
        	S data = getTableRow().getItem();
        	if(data instanceof ImportModelViewData) {
        		ImportModelViewData info = (ImportModelViewData)data;
        		if(info.getSelection()) {
        			setGraphic(null);
        			setText(getContent(info));
        			Insets insets = new Insets(0, 0, 0, 5);
        			setPadding(insets);
        		}else {
        			setText(null);
        			// Setting a different value fires the listener, so the value shown is
        			// committed back into this same row.
        			m_combo.setValue(getContent(info));
        			setGraphic(m_combo);
        		}
        	}
        }else {
        	setGraphic(null);
            setText(null);
        }
    }
	
    @Override
    public void commitEdit(T newValue) {
        super.commitEdit(newValue);
        S data = getTableRow().getItem();
        if(data instanceof ImportModelViewData && newValue instanceof String) {
        	ImportModelViewData info = (ImportModelViewData)data;
        	switch(m_kind) {
        	case BUILDING:
        		info.setBuilding((String)newValue); break;
        	case CATEGORY:
        		info.setCategory((String)newValue); break;
			// FLOOR stores nothing here, though the state below is still recomputed.
			default: break;
        	}
        	info.setState(info.checkState());
        }
    }
    
    private String getContent(ImportModelViewData info) {
    	// Kinds other than BUILDING and CATEGORY give null.
    	String content = null;
		switch(m_kind) {
    	case BUILDING:
    		content = info.getBuilding(); break;
    	case CATEGORY:
    		content = info.getCategory(); break;
		default: break;
    	}
    	return content;
    }
}
