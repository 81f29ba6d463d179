/*
 * Holds one row of export data (a name, created and updated dates as text, and a status) in JavaFX
 * properties. Each field has a getter, a setter and an xxxProperty accessor, the naming that
 * PropertyValueFactory and bindings look for. Listeners therefore see every change made through
 * the setters.
 */
package com.fenrevan.extension.ui;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class BcfExportViewData {
	private StringProperty m_name = new SimpleStringProperty();
	private StringProperty m_createdDate = new SimpleStringProperty();
	private StringProperty m_updatedDate = new SimpleStringProperty();
	private ObjectProperty<IssueStatus> m_status = new SimpleObjectProperty<>();

	/**
	 * The constructor goes through the setters, so the values, null included, land in the same
	 * properties that listeners observe.
	 */
	public BcfExportViewData(String name, String createdDate, String updatedDate, IssueStatus status) {
		setName(name);
		setCreatedDate(createdDate);
		setUpdatedDate(updatedDate);
		setStatus(status);
	}

	public StringProperty nameProperty() {
		return m_name;
	}

	public String getName() {
		return m_name.get();
	}

	public void setName(String name) {
		m_name.set(name);
	}

	public StringProperty createdDateProperty() {
		return m_createdDate;
	}

	public String getCreatedDate() {
		return m_createdDate.get();
	}

	public void setCreatedDate(String date) {
		m_createdDate.set(date);
	}

	public StringProperty updatedDateProperty() {
		return m_updatedDate;
	}

	public String getUpdatedDate() {
		return m_updatedDate.get();
	}

	public void setUpdatedDate(String date) {
		m_updatedDate.set(date);
	}

	public ObjectProperty<IssueStatus> statusProperty() {
		return m_status;
	}

	public IssueStatus getStatus() {
		return m_status.get();
	}

	public void setStatus(IssueStatus status) {
		m_status.set(status);
	}

}
