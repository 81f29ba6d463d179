// Stand-in for the host's (Solibri's) API: the state of the running host program (open models,
// selection, highlight, camera, issues, presentations, rule sets) and the host work the plug-in asks
// for (open IFC text, BCF export, snapshot). The host program (standin.host.HostProgram) fills the
// session data and shows the state.
package com.solibri.smc.api;

import com.solibri.smc.api.model.Component;
import com.solibri.smc.api.model.Model;
import com.solibri.smc.api.ui.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class Host {

	public record Camera(double[] position, double[] direction, double[] up) {
	}

	public record Issue(String id, String title, OffsetDateTime created, OffsetDateTime modified) {
	}

	public record Slide(String title, Camera camera, List<String> components) {
	}

	public record Presentation(String name, List<Slide> slides) {
	}

	/** #12=IFCWALL('2O2Fr$t4X7Zf8NOew3FLOH',#5,'Wall 1',... */
	private static final Pattern IFC_ENTITY = Pattern.compile("#\\d+\\s*=\\s*IFC\\w+\\s*\\(\\s*'([^']*)'\\s*,\\s*[^,]*,\\s*'([^']*)'");

	private static JFrame s_frame;
	private static final List<View> s_views = new ArrayList<>();
	private static Runnable s_onChange = () -> {};
	private static final List<Model> s_models = new ArrayList<>();
	private static List<Component> s_selected = List.of();
	private static List<Component> s_highlighted = List.of();
	private static Camera s_camera = new Camera(new double[] {0, 0, 10}, new double[] {0, 0, -1}, new double[] {0, 1, 0});
	/**
	 * Until setSession runs, getVersion gives this fixed version, not that of the running Solibri.
	 */
	private static String s_version = "9.12.0";
	private static List<Issue> s_issues = List.of();
	private static List<Presentation> s_presentations = List.of();
	private static List<String> s_ruleSets = List.of();

	private Host() {
	}

	// ---- set up by the host program ----

	public static synchronized void setApplication(JFrame frame, List<View> views, Runnable onChange) {
		s_frame = frame;
		s_views.clear();
		s_views.addAll(views);
		s_onChange = onChange;
	}

	public static synchronized void setSession(String version, List<Issue> issues, List<Presentation> presentations,
			List<String> ruleSets) {
		s_version = version;
		s_issues = List.copyOf(issues);
		s_presentations = List.copyOf(presentations);
		s_ruleSets = List.copyOf(ruleSets);
		changed();
	}

	// ---- what the plug-in calls ----

	public static JFrame getApplicationFrame() {
		return s_frame;
	}

	public static synchronized String getVersion() {
		return s_version;
	}

	public static synchronized List<Model> getModels() {
		return List.copyOf(s_models);
	}

	/** Reads the IFC text into a new model; the views hear of the first model and of each further one. */
	public static Model openModel(String name, InputStream ifc) throws IOException {
		Model model = new Model(name, readComponents(ifc));
		boolean first;
		synchronized (Host.class) {
			first = s_models.isEmpty();
			s_models.add(model);
		}
		for (View view : views()) {
			SwingUtilities.invokeLater(() -> {
				if (first) {
					view.onModelLoaded(model);
				} else {
					view.onSubModelAdded(model);
				}
			});
		}
		changed();
		return model;
	}

	public static void replaceContent(Model model, InputStream ifc) throws IOException {
		model.setComponents(readComponents(ifc));
		changed();
	}

	public static synchronized void closeAllModels() {
		s_models.clear();
		s_selected = List.of();
		s_highlighted = List.of();
		changed();
	}

	public static synchronized List<Component> getSelected() {
		return s_selected;
	}

	public static synchronized void select(Collection<Component> components) {
		s_selected = List.copyOf(components);
		changed();
	}

	public static synchronized List<Component> getHighlighted() {
		return s_highlighted;
	}

	public static synchronized void highlight(Collection<Component> components) {
		s_highlighted = List.copyOf(components);
		changed();
	}

	public static synchronized Camera getCamera() {
		return s_camera;
	}

	public static synchronized void setCamera(Camera camera) {
		s_camera = camera;
		changed();
	}

	public static synchronized List<Issue> getIssues() {
		return s_issues;
	}

	public static synchronized List<Presentation> getPresentations() {
		return s_presentations;
	}

	public static synchronized List<String> getRuleSets() {
		return s_ruleSets;
	}

	/** Writes the host's issues as a BCF zip: bcf.version and one markup.bcf per topic. */
	public static void exportBcf(String author, OutputStream out) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("bcf.version"));
		// Each topic gets only a markup.bcf with title, dates and author; no viewpoint or snapshot
		// files are written, whereas a BCF export from Solibri carries the topics' viewpoints.
		zip.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Version VersionId=\"2.1\"/>".getBytes(StandardCharsets.UTF_8));
		for (Issue issue : getIssues()) {
			zip.putNextEntry(new ZipEntry(issue.id() + "/markup.bcf"));
			String markup = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Markup><Topic Guid=\"" + xml(issue.id()) + "\">"
					+ "<Title>" + xml(issue.title()) + "</Title>"
					+ "<CreationDate>" + issue.created() + "</CreationDate>"
					+ "<ModifiedDate>" + issue.modified() + "</ModifiedDate>"
					+ "<CreationAuthor>" + xml(author) + "</CreationAuthor></Topic></Markup>";
			zip.write(markup.getBytes(StandardCharsets.UTF_8));
		}
		zip.finish();
	}

	/** A PNG of the view area: a blank placeholder image. */
	public static byte[] snapshot() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/** The components of an IFC text, without opening it as a model. */
	public static List<Component> readComponents(InputStream ifc) throws IOException {
		List<Component> components = new ArrayList<>();
		// Only entities whose first argument is a quoted GUID and third a quoted name become
		// components, holding just those two strings; an entity with an unset ($) name is skipped,
		// and no geometry, type or property is kept, far less than Solibri reads from an IFC file.
		Matcher entity = IFC_ENTITY.matcher(new String(ifc.readAllBytes(), StandardCharsets.UTF_8));
		while (entity.find()) {
			components.add(new Component(entity.group(1), entity.group(2)));
		}
		return components;
	}

	private static String xml(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static synchronized List<View> views() {
		return List.copyOf(s_views);
	}

	private static void changed() {
		Runnable onChange;
		synchronized (Host.class) {
			onChange = s_onChange;
		}
		SwingUtilities.invokeLater(onChange);
	}
}
