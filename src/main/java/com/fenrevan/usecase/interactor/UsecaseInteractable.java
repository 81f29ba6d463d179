/*
 * Declares what a user interface can call on the use-case layer: signing in and out, choosing a
 * project, importing, updating or deleting models, exchanging issues and BCF data, driving the
 * Solibri view, and sending raw HTTP requests. A model is named throughout by three strings for
 * building, discipline and floor. Many actions return a boolean, and queries return arrays, maps
 * or JSON arrays. No method declares a checked exception, so implementations must handle such
 * exceptions themselves.
 */
package com.fenrevan.usecase.interactor;

import com.solibri.smc.api.model.Component;

import java.io.InputStream;
import java.time.OffsetDateTime;
import java.util.HashMap;

import javax.swing.JFrame;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public interface UsecaseInteractable {

	public boolean loginFenrevan(String mail, String password);
	
	public String[] getProjectNames();
	
	public boolean openProject(String projectName);	
	
	public String[] getBuildingNames();
		
	public String[] getDisciplineNames();
		
	public String[] getFloorNames();
	
	/**
	 * The three importModels overloads take either the three abbreviations, ready-made streams, or
	 * a project name with a string array.
	 */
	public boolean importModels(String buildingAc, String disciplineAc, String floorAc);

	public boolean importModels(InputStream[] ifcFiles);
		
	public boolean loginByToken();

	public void registerToken();
	
	public boolean logoutFenrevan();

	public String getCreatorName(String projectName);

	public String getCreationDate(String projectName);

	public String getUpdatedDate(String projectName);

	/**
	 * importModel and updateModel each name a single model by the same three abbreviations.
	 */
	public boolean importModel(String buildingAc, String disciplineAc, String floorAc);
	
	public boolean updateModel(String buildingAc, String disciplineAc, String floorAc);
	
	public boolean deleteModels();
	
	public ResponseBody getBodyForIfcFile(String buildingAc, String disciplineAc, String floorAc);

	public boolean updateModels(InputStream[] files);

	public String[] getIssueNames();
		
	public InputStream getBcfFileStream();
	
	public boolean exportBcfFile(byte[] file);
	
	/**
	 * Uses the same three-string key as the import methods, as do updateModelState, getUploadTime
	 * and getModelVersion.
	 */
	public String getImportedState(String buildingAc, String disciplineAc, String floorAc);

	public void updateModelState(String buildingAc, String disciplineAc, String floorAc);

	public void saveModelState();

	public String[] getIssueTitles();

	public HashMap<String, String> getIssueCreatedDates();
	
	public HashMap<String, String> getIssueUpdatedDates();
	
	public HashMap<String, String> getIssueExportedDates();

	public boolean refreshIssues();

	public OffsetDateTime getUploadTime(String buildingAc, String disciplineAc, String floorAc);

	public void setIssueStatusToExport() ;
	
	public boolean refreshProject();

	public int getProjectVersion();

	public int getModelVersion(String buildingAc, String disciplineAc, String floorAc);

	public boolean existModelsInSolibri();

	public void highLightComponents(String[] guids);

	public Component[] getComponents(String[] ifcGuids);

	public void selectViewpoint(String viewpoint);

	public String getCurrentViewpoint(String projectId, String token);

	/**
	 * Returns the downloaded content as a byte array, and the token is passed in explicitly.
	 */
	public byte[] downloadDocumentVersion(String id, String fileName, String token);

	public JFrame getParentFrame();

	public boolean importModels(String projectName, String[] files);

	public JSONArray getDetectedResult();

	public JSONArray getViewpoints(JSONObject presentation, String projectId, String token, boolean isOnlyOne);

	public String[] getImportedModels(String[] ids, String token);

	public JSONArray getRuleSetData();

	/**
	 * The endpoint, request body and token are all passed in raw, and the boolean reports whether
	 * the request succeeded.
	 */
	public boolean deleteRequest(String endpoint, String body, String token);

	/**
	 * Takes the same raw endpoint, body and token as deleteRequest and reports success the same
	 * way.
	 */
	public boolean patchRequest(String endpoint, String body, String token);
}
