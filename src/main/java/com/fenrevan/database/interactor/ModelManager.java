package com.fenrevan.database.interactor;

import com.fenrevan.util.Utility;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imported-model states of one user and one project: for each building/discipline/floor the
 * imported version and the import time, kept in a JSON file in the Fenrevan folder.
 */
public class ModelManager {
	private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private static final String VERSION = "version";
	private static final String IMPORTED = "imported";

	private final String m_userId;
	private JSONObject m_importedModels = new JSONObject();

	public ModelManager(String userId) {
		m_userId = userId;
	}

	/**
	 * Loads the states of the project; without a file nothing is imported yet.
	 */
	public void readImportedModels(String projectId) {
		m_importedModels = new JSONObject();
		Path file = getFile(projectId);
		if (Files.exists(file)) {
			try {
				m_importedModels = new JSONObject(Files.readString(file));
			} catch (IOException e) {
				LOG.error("Can not read the imported models of {}.", projectId, e);
			}
		}
	}

	public boolean isNew(String buildingAcr, String disciplineAcr, String floorAcr) {
		return !m_importedModels.has(getKey(buildingAcr, disciplineAcr, floorAcr));
	}

	/**
	 * "Update" when the imported version is lower than modelVersion, else the import time as
	 * LocalDateTime text.
	 */
	public String getUpdateState(String buildingAcr, String disciplineAcr, String floorAcr, int modelVersion) {
		JSONObject state = m_importedModels.getJSONObject(getKey(buildingAcr, disciplineAcr, floorAcr));
		if (state.getInt(VERSION) < modelVersion) {
			return "Update";
		}
		return state.getString(IMPORTED);
	}

	public void updateImportedModels(String buildingAcr, String disciplineAcr, String floorAcr, int version) {
		JSONObject state = new JSONObject().put(VERSION, version).put(IMPORTED, LocalDateTime.now().toString());
		m_importedModels.put(getKey(buildingAcr, disciplineAcr, floorAcr), state);
	}

	public void writeImportedModels(String projectId) throws IOException {
		Path file = getFile(projectId);
		Files.createDirectories(file.getParent());
		Files.writeString(file, m_importedModels.toString());
	}

	private Path getFile(String projectId) {
		return Paths.get(Utility.getFilePath(m_userId + "_" + projectId + "_models.json"));
	}

	private String getKey(String buildingAcr, String disciplineAcr, String floorAcr) {
		return buildingAcr + "/" + disciplineAcr + "/" + floorAcr;
	}
}
