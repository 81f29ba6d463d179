package com.fenrevan.database.interactor;

import com.fenrevan.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Issue states of one project, keyed by issue id, kept in a JSON file in the Fenrevan folder: the
 * title, the host's modified time, and the dates the issue was created, updated after an export
 * and exported.
 */
public class IssueManager {
	private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final String TITLE = "title", MODIFIED = "modified", CREATED = "created", UPDATED = "updated",
			EXPORTED = "exported";

	private JSONObject m_issues = new JSONObject();
	private String m_projectId;

	/**
	 * Brings the stored issues of the project in line with the host's: new issues get a created
	 * date, exported issues modified since get an updated date and lose the exported one, issues
	 * gone from the host are dropped.
	 */
	public void refreshIssues(HashMap<String, String> titles, HashMap<String, OffsetDateTime> modifiedTimes,
			String projectId) {
		JSONObject stored = read(projectId);
		JSONObject issues = new JSONObject();
		String now = OffsetDateTime.now().toString();
		for (String id : titles.keySet()) {
			OffsetDateTime modified = modifiedTimes.get(id);
			JSONObject issue = stored.optJSONObject(id);
			if (issue == null) {
				issue = new JSONObject().put(CREATED, now);
			} else if (issue.has(EXPORTED) && modified.isAfter(OffsetDateTime.parse(issue.getString(MODIFIED)))) {
				issue.put(UPDATED, now);
				issue.remove(EXPORTED);
			}
			issue.put(TITLE, titles.get(id));
			issue.put(MODIFIED, modified.toString());
			issues.put(id, issue);
		}
		m_projectId = projectId;
		m_issues = issues;
		save();
	}

	/**
	 * The same from a BCF zip: Guid, Title and ModifiedDate (else CreationDate) of each topic.
	 */
	public void refreshIssues(String bcfFile, String projectId) throws Exception {
		HashMap<String, String> titles = new HashMap<>();
		HashMap<String, OffsetDateTime> modifiedTimes = new HashMap<>();
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		try (ZipFile zip = new ZipFile(bcfFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.getName().endsWith("markup.bcf")) {
					continue;
				}
				try (InputStream markup = zip.getInputStream(entry)) {
					Element topic = (Element) builder.parse(markup).getElementsByTagName("Topic").item(0);
					String id = topic.getAttribute("Guid");
					String modified = text(topic, "ModifiedDate");
					titles.put(id, text(topic, "Title"));
					modifiedTimes.put(id, OffsetDateTime.parse(modified.isEmpty() ? text(topic, "CreationDate") : modified));
				}
			}
		}
		refreshIssues(titles, modifiedTimes, projectId);
	}

	public String[] getIssueTitles() {
		return m_issues.keySet().stream().map(id -> m_issues.getJSONObject(id).getString(TITLE)).toArray(String[]::new);
	}

	public HashMap<String, String> getIssueCreateDates() {
		return getDates(CREATED);
	}

	public HashMap<String, String> getIssueUpdatedDates() {
		return getDates(UPDATED);
	}

	public HashMap<String, String> getIssueExportedDates() {
		return getDates(EXPORTED);
	}

	/**
	 * Marks every current issue exported now and saves.
	 */
	public void setIssueStatusToExport() {
		String now = OffsetDateTime.now().toString();
		for (String id : m_issues.keySet()) {
			m_issues.getJSONObject(id).put(EXPORTED, now);
		}
		save();
	}

	/**
	 * Dates of one kind as dd/MM/yyyy keyed by title; issues without that date are absent.
	 */
	private HashMap<String, String> getDates(String kind) {
		HashMap<String, String> dates = new HashMap<>();
		for (String id : m_issues.keySet()) {
			JSONObject issue = m_issues.getJSONObject(id);
			if (issue.has(kind)) {
				dates.put(issue.getString(TITLE), OffsetDateTime.parse(issue.getString(kind)).format(DATE));
			}
		}
		return dates;
	}

	private static String text(Element topic, String tag) {
		var nodes = topic.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private JSONObject read(String projectId) {
		Path file = getFile(projectId);
		try {
			return Files.exists(file) ? new JSONObject(Files.readString(file)) : new JSONObject();
		} catch (IOException e) {
			LOG.error("Can not read the issues of {}.", projectId, e);
			return new JSONObject();
		}
	}

	private void save() {
		if (m_projectId == null) {
			return;
		}
		Path file = getFile(m_projectId);
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, m_issues.toString());
		} catch (IOException e) {
			LOG.error("Can not save the issues of {}.", m_projectId, e);
		}
	}

	private Path getFile(String projectId) {
		return Paths.get(Utility.getFilePath(projectId + "_issues.json"));
	}
}
