package com.fenrevan.api.datatransfer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class Resource extends DataTransferObject 
{
	private static final String URLKEY = "resource";

	public Resource(String authToken)
	{
		m_authToken = authToken;
	}

	/**
	 * Buffers the whole file in memory as a string. The returned stream holds that string
	 * re-encoded with the platform default charset.
	 */
	public InputStream getIfcFile(String fileId) throws IOException 
	{
		InputStream fileStream = null;
		String url = URLKEY + "/" + fileId;
		
		Response response = HttpClientParser.getRequest(url, "application/x-step", m_authToken);
		String ifcData = response.body().string();
		
		fileStream = new ByteArrayInputStream(ifcData.getBytes());
		response.body().close();
		
		return fileStream;
	}
	
	public String getIfcFilePath(String fileId) throws IOException
	{
		return HttpClientParser.importIfcFileAsync(fileId, m_authToken);
	}
	
	/**
	 * Returns the open body. The caller owns it and must close it to release the connection.
	 */
	public ResponseBody getBodyForIfcFile(String fileId) throws IOException
	{
		String url = URLKEY + "/" + fileId;
		Response response = HttpClientParser.getRequest(url, "application/x-step", m_authToken);
		
		return response.body();
	}
	
	/**
	 * Uploads the given content as a resource file (sent as "snapshot.png").
	 * 
	 * @param projectId	the id of the project; not used in the request
	 * @param content 	file content as byte array to send in the body
	 * @return the response body as string
	 * @throws IOException
	 */
	public String postResourceFile(String projectId, byte[] content) throws IOException
	{		
		// Posts to the bare "resource" path. The file name is fixed whatever the content is.
		Response response = HttpClientParser.postRequest(URLKEY, "application/octet-stream", content, m_authToken, "snapshot.png");
		String responseString = response.body().string();
		
        response.close();
        
		return responseString; 
	}
	
	@Override
	public void prepareAccessInfoForObjectData(String id) throws IOException {}

}
