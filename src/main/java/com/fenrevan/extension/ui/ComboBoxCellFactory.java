/*
 * Builds a cell for each call from the table: a multi-select CheckComboBoxCell when check is set,
 * otherwise a single-choice ComboBoxCell tagged with the column kind.
 */
package com.fenrevan.extension.ui;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class ComboBoxCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> 
{
	private final String[] m_contents;
	private final String m_prompt;
	private final ColumnKind m_kind;
	private final boolean m_check;
	
	public ComboBoxCellFactory(String[] contents, String prompt, ColumnKind kind, boolean check) {
		 m_kind = kind;
		 m_prompt = prompt;
		 // The choices are copied, so later changes to the caller's array do not reach new cells;
		 // the kind is not passed to check cells.
		 m_contents = new String[contents.length];
		 System.arraycopy(contents, 0, m_contents, 0, m_contents.length);
		 m_check = check;
	}
	
	@Override
	public TableCell<S, T> call(TableColumn<S, T> param) {
		TableCell<S, T> cell;
		if(m_check) {
			cell = new CheckComboBoxCell<>(m_contents, m_prompt);
		}else {
			cell = new ComboBoxCell<>(m_contents, m_prompt, m_kind);
		}
		return cell;
	}

}
