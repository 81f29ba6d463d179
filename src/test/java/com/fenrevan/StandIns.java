package com.fenrevan;

import com.fenrevan.api.datatransfer.Account;
import com.solibri.smc.api.Host;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import standin.server.FenrevanServer;

/**
 * Starts the server stand-in once, on the address of fenrevan.api.url, over a copy of its data in
 * target/server that a test may change; helpers for the host session and the JavaFX thread.
 */
public final class StandIns {
	public static final String MAIL = "anna@fenrevan.test", PASSWORD = "harbour-2026";
	public static final Path DATA = Paths.get("../../target/server/data.json").toAbsolutePath().normalize();
	private static boolean s_started;

	public static synchronized void startServer() throws Exception {
		if (s_started) {
			return;
		}
		Path source = Paths.get("../server").toAbsolutePath().normalize();
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = DATA.getParent().resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		FenrevanServer.start(URI.create(System.getProperty("fenrevan.api.url")).getPort(), DATA);
		Platform.setImplicitExit(false);
		s_started = true;
	}

	/** A fresh token of the first user, logged in straight at the server. */
	public static String token() throws Exception {
		Account account = new Account();
		account.loginFenrevan(MAIL, PASSWORD);
		return account.getAuthToken();
	}

	/** A host session of that version with two issues and one presentation of two slides. */
	public static void hostSession(String version) {
		Host.Camera camera = new Host.Camera(new double[] {1, 2, 3}, new double[] {0, 1, 0}, new double[] {0, 0, 1});
		Host.setSession(version,
				List.of(new Host.Issue("i1", "Door clash", OffsetDateTime.parse("2026-12-01T09:00:00+01:00"),
						OffsetDateTime.parse("2026-12-01T09:00:00+01:00")),
						new Host.Issue("i2", "Slab opening", OffsetDateTime.parse("2026-12-02T09:00:00+01:00"),
								OffsetDateTime.parse("2026-12-03T09:00:00+01:00"))),
				List.of(new Host.Presentation("Clash report", List.of(
						new Host.Slide("Door", camera, List.of("1Fx2Tq0Wz7QeR3k9AbCd02")),
						new Host.Slide("Slab", camera, List.of("1Fx2Tq0Wz7QeR3k9AbCd03"))))),
				List.of("Architectural rules"));
	}

	/** Runs the call on the JavaFX thread (starting JavaFX if needed) and waits for its result. */
	public static <T> T fx(Callable<T> call) throws Exception {
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException started) {
			// already running
		}
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get();
	}

	public static void fxRun(Runnable action) throws Exception {
		fx(() -> {
			action.run();
			return null;
		});
	}

	/** Waits up to ten seconds for the condition. */
	public static boolean eventually(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (condition.call()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** Waits for a dialog or alert of the plug-in, answers its first button and returns its text. */
	public static String closeDialog() throws Exception {
		AtomicReference<DialogPane> dialog = new AtomicReference<>();
		eventually(() -> fx(() -> {
			Window.getWindows().stream().map(w -> w.getScene().getRoot().lookup(".dialog-pane")).filter(p -> p != null)
					.findFirst().ifPresent(p -> dialog.set((DialogPane) p));
			return dialog.get() != null;
		}));
		return fx(() -> {
			((Button) dialog.get().lookupButton(dialog.get().getButtonTypes().get(0))).fire();
			return dialog.get().getContentText();
		});
	}

	private StandIns() {
	}
}
