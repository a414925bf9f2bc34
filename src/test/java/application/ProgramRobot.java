package application;

import static org.testfx.matcher.control.LabeledMatchers.hasText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.robot.BaseRobot;
import org.testfx.util.WaitForAsyncUtils;

import com.sun.javafx.event.EventUtil;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.PasswordField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Drives the real program in real windows, as a user does: starts Main, clicks its buttons, types
 * into its fields and picks sample files in the system file chooser. Every test starts with no
 * data/ and no results/ in the working directory.
 */
abstract class ProgramRobot extends FxRobot {
	/**
	 * The main window's title, by which it is found.
	 */
	static final String PROGRAM = "Nástroj pro subjektivní hodnocení kvality restaurace audiosignálů";
	Main main;
	File samples;
	Database seeded;

	@BeforeAll
	static void toolkit() throws Exception {
		FxToolkit.registerPrimaryStage();
		// Keeps the FX platform running when the last window closes between tests.
		Platform.setImplicitExit(false);
	}

	@BeforeEach
	void clean() throws Exception {
		// Data left by an earlier test would change which dialogs startProgram meets.
		Main.deleteDirectory(new File(Database.dataFolder));
		Main.deleteDirectory(new File(Database.resultsFolder));
		samples = Files.createTempDirectory("samples").toFile();
		// A separate database for seed. Its saved file is what the program loads when it starts.
		seeded = new Database();
	}

	@AfterEach
	void closeWindows() throws Exception {
		// A file chooser left open by a failed test would keep the windows from closing.
		robotContext().getBaseRobot().pressKeyboard(KeyCode.ESCAPE);
		robotContext().getBaseRobot().releaseKeyboard(KeyCode.ESCAPE);
		FxToolkit.cleanupStages();
		Main.deleteDirectory(samples);
	}

	/** Starts the program as its launcher does and waits for its main window. */
	void startProgram() {
		// This must be read before start, since the dialog depends on the state the program starts
		// from.
		boolean noData = !new File(Database.dataFile).exists();
		main = new Main();
		// runLater returns at once; the window lookups below do the waiting.
		Platform.runLater(() -> main.start(new Stage()));
		if(noData) {
			node("Chyba!", "Data testů nebyla nalezena!");
			clickIn("Chyba!", "Pokračovat");
		}
		stage(PROGRAM);
	}

	/** Logs the administrator in from a test list window; the first log-in sets the password. */
	void logIn(String list, String password) {
		// A missing password file means the first log-in, which shows an extra "Nové heslo"
		// dialog.
		boolean first = !new File(Database.dataFolder + "password.dat").exists();
		clickIn(list, "Přihlášení správce");
		clickOn((Node) all("Přihlášení správce", PasswordField.class).get(0)).write(password);
		clickIn("Přihlášení správce", "Přihlásit se");
		if(first)
			clickIn("Nové heslo", "Pokračovat");
		clickIn("Přihlášení dokončeno", "Pokračovat");
	}

	/**
	 * Adds a test before the program starts, with the call that the add button makes after its
	 * checks. Each page is a list of sample names, and the pages are titled "Strana 1", "Strana 2"...
	 */
	void seed(String type, String title, boolean hideReference, int sliderTick, String[]... pages) throws Exception {
		Map<Integer, String> names = new TreeMap<>(), extensions = new TreeMap<>(), pageTitles = new TreeMap<>();
		Map<Integer, Integer> pageSamples = new TreeMap<>();
		Map<Integer, File> files = new TreeMap<>();
		int key = 0;
		for(int page = 1; page <= pages.length; page++) {
			pageTitles.put(page, "Strana " + page);
			pageSamples.put(page, pages[page - 1].length);
			for(String name : pages[page - 1]) {
				names.put(++key, name);
				// Files are named from title and key, e.g. Hudba3.wav.
				files.put(key, wav(title + key));
				extensions.put(key, ".wav");
			}
		}
		// The program has not run yet, so nothing has made the data folder.
		new File(Database.dataFolder).mkdirs();
		// addTest shows a dialog, so it runs on the FX thread, and that dialog is dismissed next.
		Platform.runLater(() -> seeded.addTest(title, names, hideReference, type, files, extensions, sliderTick, pageTitles, pageSamples));
		clickIn("Test přidán", "Pokračovat");
	}

	/** Opens the list of a type ("MOS", "MUSHRA", "ABX") from the main window. */
	String openList(String type) {
		clickIn(PROGRAM, "Testování " + type);
		stage("Seznam testů " + type);
		return "Seznam testů " + type;
	}

	/** Closes a window as its close button does: a close request that its handler may consume. */
	void closeWindow(String title) {
		Window window = stage(title);
		Platform.runLater(() -> {
			// A null result means the handler consumed the request, and then the window stays
			// open, as with its close button.
			if(EventUtil.fireEvent(window, new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST)) != null)
				window.hide();
		});
		WaitForAsyncUtils.waitForFxEvents();
	}

	/** Picks an item of a choice box from its pop-up. */
	void select(ChoiceBox<?> box, String item) {
		clickOn(box);
		// The pop-up is a separate ContextMenu window, so the item is looked for there.
		for(Window w : listWindows())
			if(w instanceof ContextMenu && w.isShowing())
				clickOn((Node) from(w.getScene().getRoot()).lookup(hasText(item)).query());
	}

	/** A short tone written as a WAV file. */
	File wav(String name) throws Exception {
		// 8000 signed 8-bit mono samples at 8000 Hz make one second. An amplitude of 100 stays
		// within a byte.
		byte[] pcm = new byte[8000];
		for(int i = 0; i < pcm.length; i++)
			pcm[i] = (byte) (100 * Math.sin(i / 5.0));
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		File file = new File(samples, name + ".wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** The showing window with this title, waited for. */
	Window stage(String title) {
		try {
			// Waits up to 10 s and fails with the missing title.
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> findWindow(title) != null);
		} catch(Exception e) {
			throw new AssertionError("No window \"" + title + "\"");
		}
		WaitForAsyncUtils.waitForFxEvents();
		return findWindow(title);
	}

	boolean isShowing(String title) {
		WaitForAsyncUtils.waitForFxEvents();
		return findWindow(title) != null;
	}

	private Window findWindow(String title) {
		for(Window w : listWindows())
			if(w.isShowing() && w.getScene().getWidth() > 0 && w instanceof Stage && title.equals(((Stage) w).getTitle()))
				return w;
		return null;
	}

	/** The labelled node (button, label) with this text in the window. */
	<T extends Node> T node(String title, String text) {
		return from(stage(title).getScene().getRoot()).lookup(hasText(text)).query();
	}

	/** All nodes of a type in the window, in the order they are laid out. */
	<T extends Node> List<T> all(String title, Class<T> type) {
		// Copied so that callers can remove items, as fillPage does.
		return new ArrayList<>(from(stage(title).getScene().getRoot()).lookup((Node n) -> type.isInstance(n)).queryAllAs(type));
	}

	void clickIn(String title, String text) {
		clickOn((Node) node(title, text));
	}

	/** Clicks the button and picks the file in the file chooser that it opens: Ctrl+L, the path, Enter. */
	void choose(Node button, File file) throws Exception {
		Window owner = button.getScene().getWindow();
		clickOn(button);
		// The chooser has opened once it has taken the focus.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !owner.isFocused());
		Thread.sleep(500);
		push(KeyCode.CONTROL, KeyCode.L);
		BaseRobot keys = robotContext().getBaseRobot();
		for(char c : file.getAbsolutePath().toCharArray()) {
			// Paths may hold only letters, digits, '/', '.', '-' and '_'. Upper case and '_' need
			// Shift, and any other character has no key here.
			boolean shift = Character.isUpperCase(c) || c == '_';
			KeyCode key = KeyCode.getKeyCode(c == '/' ? "Slash" : c == '.' ? "Period" : c == '-' || c == '_' ? "Minus" : String.valueOf(Character.toUpperCase(c)));
			if(shift)
				keys.pressKeyboard(KeyCode.SHIFT);
			keys.pressKeyboard(key);
			keys.releaseKeyboard(key);
			if(shift)
				keys.releaseKeyboard(KeyCode.SHIFT);
		}
		// The chooser may take the first Enter for its completion of the typed name.
		for(int tries = 0; tries < 5 && !main.filePaths.containsValue(file); tries++) {
			Thread.sleep(500);
			type(KeyCode.ENTER);
			Thread.sleep(500);
		}
		WaitForAsyncUtils.waitForFxEvents();
	}
}
