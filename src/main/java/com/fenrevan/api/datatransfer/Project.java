/*
 * Loads project data through the inherited readArrayData and turns each element of the loaded
 * array into a ProjectInfo.
 */
package com.fenrevan.api.datatransfer;

import java.io.IOException;

import org.json.JSONObject;

public class Project extends DataTransferObject 
{
	private static final String URLKEY = "project";
	
	public Project(String authToken)
	{
		m_authToken = authToken;
	}

	/**
	 * Returns null until prepareAccessInfoForObjectData has filled m_jsonArrayData, or when the
	 * array is empty.
	 */
	public ProjectInfo[] getProjectInfos()
	{
		if(m_jsonArrayData == null || m_jsonArrayData.isEmpty())
		{
			return null;
		}
		
		int length = m_jsonArrayData.length();
		ProjectInfo[] projectInfos = new ProjectInfo[length];
		
		for(int i = 0; i < length; ++i)
		{
			JSONObject jsonObject = m_jsonArrayData.getJSONObject(i);
			projectInfos[i] = new ProjectInfo(jsonObject);
		}
		
		return projectInfos;
	}

	@Override
	public void prepareAccessInfoForObjectData(String id) throws IOException 
	{
		// For id "p1" this builds "project/p1".
		String url = URLKEY + "/" + id;
		readArrayData(url);
	}
}
