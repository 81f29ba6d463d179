package com.fenrevan.usecase.interactor;

import com.fenrevan.database.interactor.IssueManager;
import com.fenrevan.database.interactor.ModelManager;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.HashMap;

/**
 * The DatabaseInterface connect all database access for external classes.<br>
 * 
 * This class contains objects of ModelManager and IssueManager.
 * 
 * @see ModelManager
 * @see IssueManager
 * 
 */
public class DatabaseInterface {

	/**
	 * Each instance owns one model manager bound to the user id and one issue manager; nothing
	 * else in this class touches them.
	 */
	private ModelManager m_modelManager;
	private IssueManager m_issueManager;
	
	/**
	 * Default constructor
	 * 
	 * @param userId user Id of Fenrevan site
	 */
	public DatabaseInterface(String userId) {
		this.m_modelManager = new ModelManager(userId);
		this.m_issueManager = new IssueManager();
	}

	/**
	 * Get states of models data that imported to Solibri.
	 * 
	 * 
	 * @param buildingAcr building key for searching imported states
	 * @param disciplineAcr discipline key for searching imported states
	 * @param floorAcr floor key for searching imported states
	 * @param modelVersion version of the model
	 * 
	 * @return imported states <br>
	 *         if the model isn't imported to Solibri return "New"<br>
	 *         otherwise the update state of the model
	 * 
	 * @throws Exception
	 *             if there are some problems to read the update state
	 */
	public String getImportedState(String buildingAcr, String disciplineAcr, String floorAcr, int modelVersion) throws Exception {
		// The "New" check runs first, so the version is only consulted for models that already
		// have an imported state.
		if (m_modelManager.isNew(buildingAcr, disciplineAcr, floorAcr)) {
			return "New";
		} else {
			return m_modelManager.getUpdateState(buildingAcr, disciplineAcr, floorAcr, modelVersion);
		}
	}

	/**
	 * Set data of project to search imported states by building Id, category Id,
	 * and  floor Id.
	 * 
	 * This function calls
	 * {@link ModelManager#readImportedModels(String) readImportedModels(String)}
	 * 
	 * @param projectName key for searching imported states
	 * 
	 */
	public void setProject(String projectName) {
		// This reads the imported states for the project into the model manager; the other model
		// methods here act on whatever this last read.
		m_modelManager.readImportedModels(projectName);
	}

	/**
	 * Update imported state of modelData
	 * 
	 * @param buildingAcr building of the model
	 * @param disciplineAcr discipline of the model
	 * @param floorAcr floor of the model
	 * @param version imported version of the model
	 */
	public void updateImportedState(String buildingAcr, String disciplineAcr, String floorAcr, int version) {
		// Records the version as imported; saveImportedState is the call here that writes the
		// states for a project.
		m_modelManager.updateImportedModels(buildingAcr, disciplineAcr, floorAcr, version);
	}

	/**
	 * Write the imported states of models
	 * 
	 * This function calls
	 * {@link ModelManager#writeImportedModels(String) writeImportedModels(String)}
	 * 
	 * @param projectName key for searching imported states
	 * 
	 * @throws IOException if there are some problems to write imported states
	 * 
	 */
	public void saveImportedState(String projectName) throws IOException {
		m_modelManager.writeImportedModels(projectName);
	}

	/**
	 * Refreshes issues from titles and modification times that the caller supplies, both keyed per
	 * issue.
	 */
	public void refreshIssues(
			HashMap<String, String> titles,
			HashMap<String, OffsetDateTime> modifiedTimes,
			String projectName) {
		m_issueManager.refreshIssues(titles, modifiedTimes, projectName);
	}
	
	/**
	 * Refreshes issues from a BCF file instead; unlike the other overload, this one may throw.
	 */
	public void refreshIssues(String bcfFile, String projectId) throws Exception {
		m_issueManager.refreshIssues(bcfFile, projectId);
	}
	
	public String[] getIssueTitles() {
		return m_issueManager.getIssueTitles();
	}
	
	/**
	 * The delegate method is named getIssueCreateDates; this wrapper adds the "d".
	 */
	public HashMap<String, String> getIssueCreatedDates() {
		return m_issueManager.getIssueCreateDates();
	}
	
	public HashMap<String, String> getIssueUpdatedDates() {
		return m_issueManager.getIssueUpdatedDates();
	}
	
	public HashMap<String, String> getIssueExportedDates() {
		return m_issueManager.getIssueExportedDates();
	}
	
	public void setIssueStatusToExport() {
		m_issueManager.setIssueStatusToExport();
	}
}
