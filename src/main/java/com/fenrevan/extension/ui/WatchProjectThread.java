/*
 * Checks the open project for a newer version once a minute, on a thread of its own that starts in
 * the constructor. Each check is queued to the JavaFX thread. When a newer version is found, it
 * updates the pane's model contents and shows a new model notification. A shared flag keeps that
 * notification on until setImportedVersion clears it.
 */
package com.fenrevan.extension.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

public class WatchProjectThread implements Runnable {
    private ProjectManagerPane m_projectPane;
    private int m_importedVersion;
    private volatile boolean m_running;
    private Thread m_thread;
    private boolean m_register;
    
    /**
	 * Constructor.
	 * Set all flags and start the thread.
	 * 
	 * @param pane project manager pane to be updated.
	 */
    public WatchProjectThread(ProjectManagerPane pane) {
    	m_projectPane = pane;
    	// -1 means nothing is imported yet, so checks skip the refresh and only clear the
    	// notification.
    	m_importedVersion = -1;
    	m_running = true;
    	m_register = false;
    	m_thread = new Thread(this);
    	m_thread.start();
    }
    
    public synchronized void setImportedVersion(int version) {
    	m_importedVersion = version;
    	m_register = false;
    }
    
    public void stop() {
    	// The loop ends only after the current one minute sleep. An interrupt is logged and the
    	// loop goes on.
    	m_running = false;
    }
    
    @Override
    public void run() {
        while (m_running) {
            try {
                // Refresh project information and notify when a new version exists.
                Platform.runLater(
                    () -> {
                        // For example, with imported version 3 and project version 4 the contents
                        // update. refreshProject runs only after a version is set.
                        if ( m_importedVersion > -1 && m_projectPane.refreshProject() && m_projectPane.getProjectVersion() != m_importedVersion) {
                            m_projectPane.updateModelContents();
                            
                            m_projectPane.updateImportedModelVersion();
                            
                            m_projectPane.setNewModelNotification(true);
                            m_register = true;
                        }
                        else if (m_register == false) {   // New files aren't registered
                            m_projectPane.setNewModelNotification(false);
                        }
                    }
                );
                
                // Sleep for 60 * 1000 ms = 1 min
                Thread.sleep(60000);
            } catch (InterruptedException ex) {
                Logger.getLogger(WatchProjectThread.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
