package com.fenrevan.extension.ui;

// This enum is for checking the table column kind
public enum ColumnKind {
	/**
	 * Selects which row field a ComboBoxCell reads and writes. FLOOR is not written there.
	 */
	BUILDING, CATEGORY, FLOOR
}
