/*
 * Reads a BCF input stream fully into a byte array as a background Task, reporting progress and a
 * percent message after every chunk, and closes the stream when done.
 */
package com.fenrevan.extension.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javafx.concurrent.Task;

public class ExportBcfTask extends Task<byte[]> {
	private InputStream m_bcfFile; 

	public ExportBcfTask(InputStream in) {
		m_bcfFile = in;
	}

	@Override
	protected byte[] call() throws Exception {
		byte[] buffer = new byte[8192]; // Read data in 8KB chunks.
		double length = m_bcfFile.available();
		double copyLength = 0;
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		int read = 0;

		while ((read = m_bcfFile.read(buffer)) != -1) {
			file.write(buffer, 0, read);
			copyLength += read;
			updateProgress(copyLength, length);
			// The total is the stream's available() count, taken before reading; e.g. 8192 bytes
			// read of 20000 shows 40%.
			double progress = 100 * copyLength / length;
			updateMessage(Integer.toString((int) progress) + "%");
		}
		m_bcfFile.close();
		byte[] result = file.toByteArray();
		file.close();
		return result;
	}

}
