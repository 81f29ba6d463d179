/*
 * Returns a new ShapeCell on each call, passing the stored cell type, so every cell in a column
 * gets its own circle.
 */
package com.fenrevan.extension.ui;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Gibt die über Fabrikmethode erzeugten Zellen aus Shape zurück.
 */
public class ShapeCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>>
{
	private final Class<T> m_type;
	public ShapeCellFactory(Class<T> type)
	{
		m_type = type;
	}
	
	@Override
	public TableCell<S, T> call(TableColumn<S, T> param)
	{
		return new ShapeCell<S, T>(m_type);
	}
	
}
