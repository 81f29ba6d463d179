package com.fenrevan.extension.ui;

import javafx.scene.layout.AnchorPane;

/**
 * Base for panes that need a reference back to FenrevanPanel. setFenrevan must run before
 * m_fenrevan is used.
 */
public abstract class ControlPane extends AnchorPane {
	protected FenrevanPanel m_fenrevan;

	public void setFenrevan(FenrevanPanel panel) {
		m_fenrevan = panel;
	}
}
