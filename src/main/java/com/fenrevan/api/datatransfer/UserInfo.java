/*
 * Loads the current user's record from "user/current" through the inherited readObjectData. The id
 * argument is ignored. Every getter returns null until that call has filled m_jsonObjectData;
 * after that it reads its key directly, so a missing key throws.
 */
package com.fenrevan.api.datatransfer;

import com.fenrevan.util.Utility;

import java.io.IOException;
import java.util.HashSet;

public class UserInfo extends DataTransferObject 
{
	private static final String URLKEY = "user";

	public UserInfo(String authToken)
	{
		m_authToken = authToken;
	}
	
	public String[] getProjectIds()
	{
		if(m_jsonObjectData == null)
		{
			return null;
		}
		
		HashSet<String> projectIds = Utility.getStringListFromJsonObjectByKey(m_jsonObjectData, "projectIds");
		// The ids pass through a set, so duplicates are removed and the array order is not kept.
		return projectIds.toArray(new String[]{});
	}
	
	public String getId()
	{
		if(m_jsonObjectData == null)
		{
			return null;
		}
		
		return m_jsonObjectData.getString("id"); 
	}
	
	public String getUserName()
	{
		if(m_jsonObjectData == null)
		{
			return null;
		}
		
		return m_jsonObjectData.getString("name"); 
	}
	
	public String getUserMail()
	{
		if(m_jsonObjectData == null)
		{
			return null;
		}
		
		return m_jsonObjectData.getString("email"); 
	}

	@Override
	public void prepareAccessInfoForObjectData(String id) throws IOException
	{
		String url = URLKEY + "/current";
		readObjectData(url);
	}

}
