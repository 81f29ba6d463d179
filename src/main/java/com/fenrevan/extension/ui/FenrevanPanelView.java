package com.fenrevan.extension.ui;

import com.solibri.smc.api.ui.View;

import javax.swing.JPanel;

/**
 * A view of the extension that hosts the Fenrevan panel (login, project list, project manager).
 */
public class FenrevanPanelView implements View {

	@Override
	public String getUniqueId() {
		return "Fenrevan Panel";
	}

	@Override
	public void initializePanel(JPanel panel) {
		panel.add(FenrevanPanel.getFenrevanPanel());
	}
}
