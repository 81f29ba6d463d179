/*
 * Shows a multi-select floor box in a table cell and keeps the row's floors in step with it.
 * Unselected rows get the box, checked from the row's floors, while selected rows get plain text
 * built from those floors. Each change to the checked items runs handleChange, which copies them
 * into the row and recomputes its state.
 */
package com.fenrevan.extension.ui;

import com.fenrevan.util.Utility;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.TableCell;

import org.controlsfx.control.CheckComboBox;

public class CheckComboBoxCell<S, T> extends TableCell<S, T> {
	private final CheckComboBox<String> m_combo;

	public CheckComboBoxCell(String[] contents, String prompt) {
		m_combo = new CheckComboBox<>();
		for (String content : contents) {
			m_combo.getItems().add(content);
		}
		m_combo.setTitle(prompt);
		m_combo.getCheckModel().getCheckedItems().addListener(new ListChangeListener<String>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends String> c) {
				handleChange();
			}
		});
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		if (item != null && !empty) {
			S data = getTableRow().getItem();
			if (data instanceof ImportModelViewData) {
				ImportModelViewData info = (ImportModelViewData) data;
				if (info.getSelection()) {
					setGraphic(null);
					setText(getContent(info));
					Insets insets = new Insets(0, 0, 0, 5);
					setPadding(insets);
					setStyle("-fx-alignment: CENTER-LEFT");
				} else {
					// The box is shared by the rows this cell shows, so it takes this row's floors.
					setText(null);
					ObservableList<String> floors = info.getFloors();
					// Clearing and checking fire the listener too, so handleChange writes the
					// floors back into this row as they are loaded; the row's list is read into
					// floors first.
					m_combo.getCheckModel().clearChecks();
					if (floors != null) {
						floors.forEach(m_combo.getCheckModel()::check);
					}
					setGraphic(m_combo);
				}
			}
		} else {
			setGraphic(null);
			setText(null);
		}
	}

	private void handleChange() {
		// Dropping the title after the first change lets the box show the checked items in place
		// of the prompt.
		if (m_combo.getTitle() != null)
			m_combo.setTitle(null);
		S data = getTableRow().getItem();
		if (data instanceof ImportModelViewData) {
			ImportModelViewData info = (ImportModelViewData) data;
			// A copy, so a row keeps its floors when the box later shows another row.
			info.setFloors(FXCollections.observableArrayList(m_combo.getCheckModel().getCheckedItems()));
			info.setState(info.checkState());
		}
	}

	private String getContent(ImportModelViewData info) {
		ObservableList<String> contents = info.getFloors();
		// The row's floors go to Utility.getUriFromIds as an array to form the shown text.
		return Utility.getUriFromIds(contents.toArray(new String[contents.size()]));
	}

}
