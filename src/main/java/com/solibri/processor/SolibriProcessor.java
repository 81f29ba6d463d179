package com.solibri.processor;

import com.fenrevan.api.datatransfer.Resource;
import com.solibri.smc.api.Host;
import com.solibri.smc.api.model.Component;
import com.solibri.smc.api.model.Model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plug-in's adapter to the host: models, issues, viewpoints and presentations of the running
 * Solibri, in the org.json shapes the web pages and the use cases exchange.
 */
public class SolibriProcessor {
	private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Opens each stream as an IFC model named after the project; a missing (null) stream is skipped.
	 */
	public void importModels(String projectName, InputStream[] files) throws IOException {
		for (InputStream file : files) {
			if (file != null) {
				importModel(projectName, file);
			}
		}
	}

	public void importModel(String projectName, InputStream file) throws IOException {
		Host.openModel(projectName, file);
	}

	/**
	 * The same from file paths; a missing file throws FileNotFoundException.
	 */
	public void importModels(String projectName, String[] files) throws IOException {
		for (String file : files) {
			try (InputStream in = new FileInputStream(file)) {
				importModel(projectName, in);
			}
		}
	}

	/**
	 * Replaces the content of the open model that the file is a new version of: an IFC file keeps the
	 * GlobalIds of its elements, so it is the model sharing a component GUID with the file.
	 */
	public void updateModel(InputStream file) throws IOException {
		byte[] ifc = file.readAllBytes();
		Set<String> guids = new HashSet<>();
		Host.readComponents(new ByteArrayInputStream(ifc)).forEach(c -> guids.add(c.getGUID()));
		for (Model model : Host.getModels()) {
			if (model.getComponents().stream().anyMatch(c -> guids.contains(c.getGUID()))) {
				Host.replaceContent(model, new ByteArrayInputStream(ifc));
				return;
			}
		}
		throw new IOException("No open model is a version of this file.");
	}

	public void deleteAllModels() {
		Host.closeAllModels();
	}

	public boolean isThereModel() {
		return !Host.getModels().isEmpty();
	}

	/**
	 * The host's BCF export of its issues with userName as author, or null when it fails.
	 */
	public InputStream getBcf(String userName) {
		ByteArrayOutputStream bcf = new ByteArrayOutputStream();
		try {
			Host.exportBcf(userName, bcf);
		} catch (IOException e) {
			LOG.error("BCF export failed.", e);
			return null;
		}
		return new ByteArrayInputStream(bcf.toByteArray());
	}

	/**
	 * Writes the BCF export to a temporary .bcf file and returns its path.
	 */
	public String createBcfFile() throws IOException {
		Path file = Files.createTempFile("fenrevan", ".bcf");
		try (OutputStream out = Files.newOutputStream(file)) {
			Host.exportBcf("", out);
		}
		return file.toString();
	}

	public String[] getIssueNames() {
		return Host.getIssues().stream().map(Host.Issue::title).toArray(String[]::new);
	}

	public HashMap<String, String> getIssueTitles() {
		HashMap<String, String> titles = new HashMap<>();
		for (Host.Issue issue : Host.getIssues()) {
			titles.put(issue.id(), issue.title());
		}
		return titles;
	}

	public HashMap<String, OffsetDateTime> getModifiedDateTime() {
		HashMap<String, OffsetDateTime> times = new HashMap<>();
		for (Host.Issue issue : Host.getIssues()) {
			times.put(issue.id(), issue.modified());
		}
		return times;
	}

	/**
	 * Compares dotted version numbers part by part; a missing part counts as 0, so 9.13 is above
	 * 9.12.0 and 9.9.1 below it.
	 */
	public boolean isLowerVersion(String version) {
		String[] host = Host.getVersion().split("\\.");
		String[] other = version.split("\\.");
		for (int i = 0; i < Math.max(host.length, other.length); i++) {
			int difference = part(host, i) - part(other, i);
			if (difference != 0) {
				return difference < 0;
			}
		}
		return false;
	}

	public void highLightComponents(String[] guids) {
		Host.highlight(List.of(getComponents(guids)));
	}

	/**
	 * Components of the open models by GUID; unknown GUIDs are skipped.
	 */
	public Component[] getComponents(String[] guids) {
		List<Component> found = new ArrayList<>();
		for (String guid : guids) {
			for (Model model : Host.getModels()) {
				model.getComponents().stream().filter(c -> c.getGUID().equals(guid)).findFirst().ifPresent(found::add);
			}
		}
		return found.toArray(new Component[0]);
	}

	/**
	 * Sets the host camera from "camera" and selects the GUIDs in "components".
	 */
	public void selectViewpoint(String viewpoint) throws JSONException {
		JSONObject json = new JSONObject(viewpoint);
		JSONObject camera = json.getJSONObject("camera");
		Host.setCamera(new Host.Camera(vector(camera, "position"), vector(camera, "direction"), vector(camera, "up")));
		JSONArray components = json.optJSONArray("components", new JSONArray());
		Host.select(List.of(getComponents(components.toList().toArray(new String[0]))));
	}

	/**
	 * The host's camera and selection, with a snapshot uploaded to the project; null when the upload
	 * fails.
	 */
	public String getCurrentViewpoint(String projectId, String token) {
		JSONArray components = new JSONArray();
		Host.getSelected().forEach(c -> components.put(c.getGUID()));
		try {
			return viewpoint(Host.getCamera(), components, projectId, token).toString();
		} catch (IOException e) {
			LOG.error("Can not upload the snapshot.", e);
			return null;
		}
	}

	public JFrame getApplicationFrame() {
		return Host.getApplicationFrame();
	}

	/**
	 * The host presentations: [{"name", "slides": [titles]}].
	 */
	public JSONArray getDetectedResult() {
		JSONArray presentations = new JSONArray();
		for (Host.Presentation presentation : Host.getPresentations()) {
			JSONArray slides = new JSONArray();
			presentation.slides().forEach(s -> slides.put(s.title()));
			presentations.put(new JSONObject().put("name", presentation.name()).put("slides", slides));
		}
		return presentations;
	}

	/**
	 * One viewpoint per slide of the presentation named presentation.name, only the first when
	 * isOnlyOne; empty when there is none or a snapshot upload fails.
	 */
	public JSONArray getViewpoints(JSONObject presentation, String projectId, String token, boolean isOnlyOne) {
		JSONArray viewpoints = new JSONArray();
		String name = presentation.optString("name");
		try {
			for (Host.Presentation candidate : Host.getPresentations()) {
				if (!candidate.name().equals(name)) {
					continue;
				}
				for (Host.Slide slide : candidate.slides()) {
					viewpoints.put(viewpoint(slide.camera(), new JSONArray(slide.components()), projectId, token)
							.put("title", slide.title()));
					if (isOnlyOne) {
						return viewpoints;
					}
				}
			}
		} catch (IOException e) {
			LOG.error("Can not upload the snapshot.", e);
			return new JSONArray();
		}
		return viewpoints;
	}

	public JSONArray getRuleSetData() {
		JSONArray ruleSets = new JSONArray();
		Host.getRuleSets().forEach(name -> ruleSets.put(new JSONObject().put("name", name)));
		return ruleSets;
	}

	private JSONObject viewpoint(Host.Camera camera, JSONArray components, String projectId, String token)
			throws IOException {
		String response = new Resource(token).postResourceFile(projectId, Host.snapshot());
		JSONObject json = new JSONObject();
		json.put("camera", new JSONObject()
				.put("position", vector(camera.position()))
				.put("direction", vector(camera.direction()))
				.put("up", vector(camera.up())));
		json.put("components", components);
		json.put("snapshot", new JSONObject(response).getString("id"));
		return json;
	}

	private static JSONObject vector(double[] xyz) {
		return new JSONObject().put("x", xyz[0]).put("y", xyz[1]).put("z", xyz[2]);
	}

	private static double[] vector(JSONObject camera, String key) {
		JSONObject xyz = camera.getJSONObject(key);
		return new double[] {xyz.getDouble("x"), xyz.getDouble("y"), xyz.getDouble("z")};
	}

	private static int part(String[] parts, int index) {
		return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
	}
}
