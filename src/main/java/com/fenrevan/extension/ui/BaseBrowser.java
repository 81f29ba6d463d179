/*
 * Hosts a WebView inside a StackPane and gives subclasses file URLs for a local page and
 * stylesheet under the working directory's lib/fenrevan folder, plus a language check read from a
 * resource bundle. The constructor creates the view and points its engine at a per-process data
 * directory before any subclass code runs. The constructor does not call initialize; subclasses
 * supply it.
 */
package com.fenrevan.extension.ui;

import com.sun.glass.ui.Application;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public abstract class BaseBrowser extends StackPane
{

	private static final String FENREVAN_USER_DATA_DIRECTORY = "fenrevan";

	protected final WebView m_browser;
	protected final WebEngine m_engine;

	public BaseBrowser() {
		m_browser = new WebView();
		m_engine = m_browser.getEngine();
		// initUserDataDirectory runs during construction, before subclass fields are assigned, so
		// an override must not rely on them.
		m_engine.setUserDataDirectory(initUserDataDirectory());
	}

	protected abstract void initialize();

	protected String getHomepagePath() {
		final String dir = System.getProperty("user.dir");
		String path = Path.of(dir, "lib", FENREVAN_USER_DATA_DIRECTORY, "index.html").toString();
		return String.format("file:///%s", path.replace("\\", "/"));
	}

	protected String getCssPath() {
		final String dir = System.getProperty("user.dir");
		String path = Path.of(dir, "lib", FENREVAN_USER_DATA_DIRECTORY, "static", "css").toString();
		File subDir = new File(path);
		File[] fileList = subDir.listFiles();
		// An unreadable or missing folder lists null and is treated as empty.
		for (File file : fileList == null ? new File[0] : fileList) {
			// The first regular file whose name ends in .css wins, and listFiles gives no set
			// order, so with several stylesheets the choice is not fixed.
			if (file.isFile()) {
				String fileName = file.toString();
				if (isCssFile(fileName))
					return String.format("file:///%s", fileName.replace("\\", "/"));
			}
		}
		return "";
	}

	protected boolean isGerman() {
		// The bundle is looked up as the runtime class's package plus .FenrevanBrowser, so a
		// subclass in another package finds a different bundle.
		final String baseName = this.getClass().getPackageName() + '.' + "FenrevanBrowser";
		ResourceBundle currentResource = ResourceBundle.getBundle(baseName);
		String lang = currentResource.getString("LANG");
		return lang.equals("de");
	}

	protected File initUserDataDirectory() {
		// Naming the folder by process ID keeps two running instances from sharing one data
		// directory.
		File userDataDirectory = Paths.get(
				Application.GetApplication().getDataDirectory(),
				FENREVAN_USER_DATA_DIRECTORY,
				String.valueOf(ProcessHandle.current().pid())
		).toFile();
		userDataDirectory.deleteOnExit();
		return userDataDirectory;
	}

	private boolean isCssFile(String fileName) {
		int index = fileName.lastIndexOf('.');
		// index > 0 skips a dot at the very start; the match is on the full path's text after the
		// last dot and is case-sensitive, so a.CSS fails.
		if (index > 0) {
			String extension = fileName.substring(index + 1);
			return extension.equals("css");
		}
		return false;
	}

}
