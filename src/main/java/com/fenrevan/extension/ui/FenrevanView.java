/*
 * Hosts the FENREVAN web panel inside the Solibri view. The constructor creates the panel, whose
 * browser is built later on the JavaFX thread. Component choice and model load events are passed
 * on to the panel on that thread, and a sub-model added counts as a model load.
 */
package com.fenrevan.extension.ui;

import com.solibri.smc.api.model.Component;
import com.solibri.smc.api.model.Model;
import com.solibri.smc.api.ui.View;

import java.awt.Dimension;

import javafx.application.Platform;

import javax.swing.JPanel;

/**
 * A view of the extension that hosts the Fenrevan web panel.
 */
public class FenrevanView implements View {
	private FenrevanWebPanel m_fenrevan;
    private JPanel m_rootPanel;
    
    public FenrevanView() {
    	m_fenrevan = FenrevanWebPanel.getFenrevanWebPanel();
    }
    
	@Override
	public String getUniqueId() {
		return "Fenrevan Plugin";
	}

	@Override
	public void initializePanel(JPanel panel) {
		m_rootPanel = panel;
		
		// Initialize web content
		int width = 0;
		int height = 0;
		// The size is zero because the container panel decides the actual size.
		m_fenrevan.setPreferredSize( new Dimension(width, height) );
		
		// Add the web content to the panel
		m_rootPanel.add(m_fenrevan);
	}
	
	public void onComponentChosen(Component component) {
		// The panel ignores events that arrive before its browser exists.
		Platform.runLater(
			() -> m_fenrevan.updateSelectedComponent(component)
		);
	}
	
	public void onModelLoaded(Model model) {
		Platform.runLater(
			() -> m_fenrevan.onModelLoaded()
		);
	}
	
	public void onSubModelAdded(Model model) {
		Platform.runLater(
			() -> m_fenrevan.onModelLoaded()
		);
	}

}
