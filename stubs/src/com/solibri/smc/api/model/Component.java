// Stand-in for the host's (Solibri's) component type: just the members the plug-in calls.
package com.solibri.smc.api.model;

/**
 * One element of an open model, read from an IFC entity with a GUID.
 */
public class Component {
	private final String m_guid;
	private final String m_name;

	public Component(String guid, String name) {
		m_guid = guid;
		m_name = name;
	}

	public String getGUID() {
		return m_guid;
	}

	public String getName() {
		return m_name;
	}

	@Override
	public String toString() {
		return m_name + " (" + m_guid + ")";
	}
}
