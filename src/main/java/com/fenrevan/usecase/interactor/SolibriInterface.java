/*
 * Forwards model import and update, BCF export, issue queries, component highlighting, viewpoints
 * and rule-set data to one SolibriProcessor created in the constructor. Every method works on that
 * same processor, so the model and issue state that one call builds is what later calls see. Most
 * methods return the processor's result unchanged; getBcf is the only one that turns a null result
 * into an IOException.
 */
package com.fenrevan.usecase.interactor;

import com.solibri.processor.SolibriProcessor;
import com.solibri.smc.api.model.Component;

import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.util.HashMap;

import javax.swing.JFrame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolibriInterface {

	private SolibriProcessor m_solibriProcessor;
	
	public SolibriInterface() {
		m_solibriProcessor = new SolibriProcessor();
	}
	
	/**
	 * The two importModels overloads take the files either as open streams or as a string array,
	 * and pass the project name through unchanged.
	 */
	public void importModels(String projectName, InputStream[] files) throws IOException {
		m_solibriProcessor.importModels(projectName, files);
	}
	
	public InputStream getBcf(String userName) throws Exception {
		InputStream bcf = m_solibriProcessor.getBcf(userName);
		if (bcf == null) {
			// A null BCF stream is reported as an IOException whose message appends the
			// processor's toString text, so callers never receive null.
			throw new IOException("Export BCF failed"+m_solibriProcessor.toString());
		}
		return bcf;
	}
	
	public void importModel(String projectName, InputStream file) throws IOException {
		m_solibriProcessor.importModel(projectName, file);
	}
	
	/**
	 * Takes a single stream and no project name, unlike importModel.
	 */
	public void updateModel(InputStream file) throws IOException {
		m_solibriProcessor.updateModel(file);
	}
	
	public void deleteModels() {
		m_solibriProcessor.deleteAllModels();
	}
	
	public String[] getIssueNames() {
		return m_solibriProcessor.getIssueNames();
	}
	
	/**
	 * getIssueNames returns an array, while this returns the processor's map of strings to titles.
	 */
	public HashMap<String, String> getIssueTitles() {
		return m_solibriProcessor.getIssueTitles();
	}
	
	/**
	 * Taken from the processor's getModifiedDateTime.
	 */
	public HashMap<String, OffsetDateTime> getModifiedTimes() {
		return m_solibriProcessor.getModifiedDateTime();
	}
	
	/**
	 * The threshold is fixed at "9.12.0".
	 */
	public boolean isLowerVersion() {
		return m_solibriProcessor.isLowerVersion("9.12.0");
	}
	
	public String createBcfFile() throws IOException {
		return m_solibriProcessor.createBcfFile();
	}
	
	public boolean existModels() {
		return m_solibriProcessor.isThereModel();
	}

	public void highLightComponents(String[] guids) {
		m_solibriProcessor.highLightComponents(guids);
	}

	public Component[] getComponents(String[] ifcGuids) {
		return m_solibriProcessor.getComponents(ifcGuids);
	}

	public void selectViewpoint(String viewpoint) throws JSONException {
		m_solibriProcessor.selectViewpoint(viewpoint);
	}
	
	public String getCurrentViewpoint(String projectId, String token) {
		return m_solibriProcessor.getCurrentViewpoint(projectId, token);
	}

	public JFrame getApplicationFrame() {
		return m_solibriProcessor.getApplicationFrame();
	}
	
	public JSONArray getDetectedResult() {
		return m_solibriProcessor.getDetectedResult();
	}

	public JSONArray getViewpoints(JSONObject presentation, String projectId, String token, boolean isOnlyOne) {
		return m_solibriProcessor.getViewpoints(presentation, projectId, token, isOnlyOne);
	}
	
	public void importModels(String projectName, String[] files) throws IOException {
		m_solibriProcessor.importModels(projectName, files);
	}
	
	public JSONArray getRuleSetData() {
		return m_solibriProcessor.getRuleSetData();
	}
}
