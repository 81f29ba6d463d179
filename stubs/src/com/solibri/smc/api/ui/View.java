// Stand-in for the host's (Solibri's) view interface: what the host program calls on a plug-in view.
package com.solibri.smc.api.ui;

import com.solibri.smc.api.model.Component;
import com.solibri.smc.api.model.Model;

import javax.swing.JPanel;

public interface View {

	String getUniqueId();

	/** The host hands each view a panel with a BorderLayout to fill. */
	void initializePanel(JPanel panel);

	default void onComponentChosen(Component component) {
	}

	default void onModelLoaded(Model model) {
	}

	default void onSubModelAdded(Model model) {
	}
}
