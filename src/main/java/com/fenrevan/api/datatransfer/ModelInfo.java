/*
 * Holds one model version parsed from JSON: its id, project, set of file ids, version, creation
 * date and the changed file. All keys are read with org.json getters, so a missing one throws.
 */
package com.fenrevan.api.datatransfer;

import com.fenrevan.util.Utility;

import java.util.HashSet;

import org.json.JSONObject;

public class ModelInfo extends DataInfo 
{
	private String m_projectId;
	private HashSet<String> m_fileIds;
	private int m_version;
	private ModelFileInfo m_changedModelFile;
	private String m_creationDate;

	public ModelInfo(JSONObject jsonObject) 
	{
		generateDataInfo(jsonObject);
	}

	public String getProjectId()
	{
		return m_projectId;
	}

	public HashSet<String> getFileIds()
	{
		HashSet<String> fileIds = new HashSet<>();
		fileIds.addAll(m_fileIds);
		
		return fileIds;
	}

	public int getVersion()
	{
		return m_version;
	}

	public ModelFileInfo getChangedModelFile()
	{
		return m_changedModelFile;
	}

	public String getCreationDate()
	{
		return m_creationDate;
	}

	@Override
	protected void generateDataInfo(JSONObject jsonObject) 
	{
		m_id = jsonObject.getString("id");
		m_projectId = jsonObject.getString("projectId");
		m_fileIds = Utility.getStringListFromJsonObjectByKey(jsonObject, "fileIds");
		m_version = jsonObject.getInt("version");
		// The nested object is parsed by ModelFileInfo, so that class's required keys must also be
		// present inside "changedFile".
		m_changedModelFile = new ModelFileInfo(jsonObject.getJSONObject("changedFile"));
		m_creationDate = jsonObject.getString("creationDate");
	}
}
