// Stand-in for the host program (Solibri), which can't be had here: a plain window that loads the
// plug-in's views through ServiceLoader, docks them, lists the components of the open models (a
// choice selects the component and reaches every view), and shows the open models, the selected and
// highlighted components and the camera as text. Its session data (version, issues, presentations
// with slides, rule sets) comes from a JSON file that a tester edits; it is re-read when it changes.
// Usage: HostProgram <session.json>
package standin.host;

import com.solibri.smc.api.Host;
import com.solibri.smc.api.model.Component;
import com.solibri.smc.api.model.Model;
import com.solibri.smc.api.ui.View;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HostProgram {
	private final Path m_sessionFile;
	private FileTime m_sessionTime;
	private final JFrame m_frame = new JFrame("Solibri (host stand-in)");
	private final JTextArea m_state = new JTextArea();
	private final DefaultListModel<Component> m_components = new DefaultListModel<>();
	private final List<View> m_views = new ArrayList<>();

	private HostProgram(Path sessionFile) {
		m_sessionFile = sessionFile;
	}

	public static void main(String[] args) {
		// the dialogs of the plug-in close without ending JavaFX, as in the host
		Platform.setImplicitExit(false);
		HostProgram host = new HostProgram(Paths.get(args[0]));
		SwingUtilities.invokeLater(host::show);
	}

	private void show() {
		ServiceLoader.load(View.class).forEach(m_views::add);
		Host.setApplication(m_frame, m_views, this::refresh);
		readSession();
		// The session file is polled once a second and re-read only when its modified time
		// changes, so an edit that leaves that time as it was is not seen.
		new Timer(1000, e -> readSession()).start();

		JList<Component> list = new JList<>(m_components);
		list.addListSelectionListener(e -> {
			Component chosen = list.getSelectedValue();
			if (!e.getValueIsAdjusting() && chosen != null && !Host.getSelected().equals(List.of(chosen))) {
				Host.select(List.of(chosen));
				m_views.forEach(view -> view.onComponentChosen(chosen));
			}
		});
		m_state.setEditable(false);
		m_state.setLineWrap(true);
		JSplitPane side = new JSplitPane(JSplitPane.VERTICAL_SPLIT, titled("Components", new JScrollPane(list)),
				titled("Host state", new JScrollPane(m_state)));
		side.setResizeWeight(0.5);

		JPanel views = new JPanel(new GridLayout(1, m_views.size()));
		for (View view : m_views) {
			JPanel panel = new JPanel(new BorderLayout());
			view.initializePanel(panel);
			views.add(titled(view.getUniqueId(), panel));
		}
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, side, views);
		main.setDividerLocation(260);
		m_frame.add(main);
		m_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		m_frame.setSize(new Dimension(1600, 1000));
		m_frame.setVisible(true);
		refresh();
	}

	private static JPanel titled(String title, java.awt.Component content) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(title));
		panel.add(content);
		return panel;
	}

	private void refresh() {
		List<Model> models = Host.getModels();
		List<Component> components = models.stream().flatMap(m -> m.getComponents().stream()).collect(Collectors.toList());
		if (!components.equals(Arrays.asList(m_components.toArray()))) {
			m_components.clear();
			m_components.addAll(components);
		}
		Host.Camera camera = Host.getCamera();
		m_state.setText("Version: " + Host.getVersion()
				+ "\nOpen models: " + models.stream().map(m -> m.getName() + " (" + m.getComponents().size() + ")").collect(Collectors.toList())
				+ "\nSelected: " + Host.getSelected()
				+ "\nHighlighted: " + Host.getHighlighted()
				+ "\nCamera: position " + Arrays.toString(camera.position()) + ", direction " + Arrays.toString(camera.direction())
				+ ", up " + Arrays.toString(camera.up())
				+ "\nIssues: " + Host.getIssues().stream().map(Host.Issue::title).collect(Collectors.toList())
				+ "\nPresentations: " + Host.getPresentations().stream().map(Host.Presentation::name).collect(Collectors.toList())
				+ "\nRule sets: " + Host.getRuleSets());
	}

	private void readSession() {
		try {
			FileTime time = Files.getLastModifiedTime(m_sessionFile);
			if (time.equals(m_sessionTime)) {
				return;
			}
			// The time is stored before parsing, so a file that fails to parse is not retried
			// until it is saved again, and Host keeps the last session that did parse.
			m_sessionTime = time;
			JSONObject session = new JSONObject(Files.readString(m_sessionFile));
			List<Host.Issue> issues = new ArrayList<>();
			for (Object entry : session.getJSONArray("issues")) {
				JSONObject issue = (JSONObject) entry;
				issues.add(new Host.Issue(issue.getString("id"), issue.getString("title"),
						OffsetDateTime.parse(issue.getString("created")), OffsetDateTime.parse(issue.getString("modified"))));
			}
			List<Host.Presentation> presentations = new ArrayList<>();
			for (Object entry : session.getJSONArray("presentations")) {
				JSONObject presentation = (JSONObject) entry;
				List<Host.Slide> slides = new ArrayList<>();
				for (Object slideEntry : presentation.getJSONArray("slides")) {
					JSONObject slide = (JSONObject) slideEntry;
					JSONObject camera = slide.getJSONObject("camera");
					slides.add(new Host.Slide(slide.getString("title"), new Host.Camera(vector(camera, "position"),
							vector(camera, "direction"), vector(camera, "up")),
							slide.getJSONArray("components").toList().stream().map(String::valueOf).collect(Collectors.toList())));
				}
				presentations.add(new Host.Presentation(presentation.getString("name"), slides));
			}
			List<String> ruleSets = session.getJSONArray("ruleSets").toList().stream().map(String::valueOf)
					.collect(Collectors.toList());
			Host.setSession(session.getString("version"), issues, presentations, ruleSets);
		} catch (IOException | RuntimeException e) {
			System.err.println("Can not read the session file " + m_sessionFile + ": " + e);
		}
	}

	private static double[] vector(JSONObject camera, String key) {
		JSONArray xyz = camera.getJSONArray(key);
		return new double[] {xyz.getDouble(0), xyz.getDouble(1), xyz.getDouble(2)};
	}
}
