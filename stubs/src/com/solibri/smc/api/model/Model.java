// Stand-in for the host's (Solibri's) model type: a named model with the components of its IFC text.
package com.solibri.smc.api.model;

import java.util.List;

public class Model {
	private final String m_name;
	private List<Component> m_components;

	public Model(String name, List<Component> components) {
		m_name = name;
		m_components = components;
	}

	public String getName() {
		return m_name;
	}

	public List<Component> getComponents() {
		return m_components;
	}

	public void setComponents(List<Component> components) {
		m_components = components;
	}
}
