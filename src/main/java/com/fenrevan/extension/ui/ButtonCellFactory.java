/*
 * Builds a new ButtonCell for each call the table makes, handing every cell the same label and
 * parent pane so their clicks reach that pane.
 */
package com.fenrevan.extension.ui;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class ButtonCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {
	private final String m_name;
	private final ImportModelPane m_parent;
	
	public ButtonCellFactory(String name, ImportModelPane parent){
		m_name = name;
		m_parent = parent;
	}
	
	@Override
	public TableCell<S, T> call(TableColumn<S, T> param) {
		return new ButtonCell<S, T>(m_name, m_parent);
	}

}
