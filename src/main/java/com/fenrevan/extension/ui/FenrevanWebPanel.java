package com.fenrevan.extension.ui;

import com.solibri.smc.api.model.Component;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

/**
 * A java swing panel which are attached to java FX panel and hosts the FENREVAN web browser.
 */
public final class FenrevanWebPanel extends JFXPanel {
	/**
	 * FenrevanPanel uses the same serialVersionUID value.
	 */
	private static final long serialVersionUID = 8471556542618111295L;
	
    private FenrevanBrowser m_browser;
    
    public static FenrevanWebPanel getFenrevanWebPanel() {
    	FenrevanWebPanel panel = new FenrevanWebPanel();
    	// The browser is created later on the JavaFX thread. Until then m_browser is null, and
    	// events that arrive are dropped by the null checks below.
    	Platform.runLater(() -> panel.initialize());
    	return panel;
    }
    
    /**
     * Set selected component from Solibri to FENREVAN web
     * 
     * @param component selected component
     */
    public void updateSelectedComponent(Component component) {
    	if (m_browser != null) {
    		m_browser.updateSelectedComponent(component);
    	}
    }
    
    /**
     * Set model loaded event to FENREVAN web.
     */
    public void onModelLoaded() {
    	if (m_browser != null) {
    		m_browser.onModelLoaded();
    	}
    }

    /**
     * Create the browser and set it as the scene.
     */
    private void initialize() {
    	m_browser = new FenrevanBrowser();
        // The scene takes the panel's size at the moment this task runs, which can be 0 by 0
        // before layout.
        Scene scene = new Scene(m_browser, getWidth(), getHeight() );
        setScene(scene);
    }
}
