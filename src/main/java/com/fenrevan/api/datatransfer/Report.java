/*
 * Sends a BCF file for a project as an octet-stream POST to "report/<projectId>" named "file.bcf".
 * The response body is closed without being read.
 */
package com.fenrevan.api.datatransfer;

import java.io.IOException;

import okhttp3.Response;

public class Report extends DataTransferObject 
{
	private static final String URLKEY = "report";
		
	public Report(String authToken)
	{
		m_authToken = authToken;
	}
	
	public void uploadBcfFileToFenrevan(String projectId, byte[] content) throws IOException
	{
		String url = URLKEY + "/" + projectId;
		Response response = HttpClientParser.postRequest(url, "application/octet-stream", content, m_authToken, "file.bcf");
		
		response.body().close();
	}
	
	@Override
	public void prepareAccessInfoForObjectData(String id) throws IOException {}

}
