/*
 * Checks how the program starts and how its main window behaves. A missing data file and an empty
 * one each bring up an error dialog, and closing the window asks for confirmation. The list
 * windows show seeded tests, with add and remove disabled until someone logs in.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

class MainWindowTest extends ProgramRobot {

	@Test
	void startsWithoutDataAndMakesDataFolder() {
		startProgram();	// answers "Data testů nebyla nalezena!"
		// Starting without data creates the data folder.
		assertTrue(new File(Database.dataFolder).isDirectory());
		List<Button> buttons = all(PROGRAM, Button.class);
		assertEquals(List.of("Testování MOS", "Testování MUSHRA", "Testování ABX"), buttons.stream().map(Button::getText).toList());
	}

	@Test
	void startsWithEmptyDataFileAndSaysLoadingFailed() throws Exception {
		new File(Database.dataFolder).mkdirs();
		Files.writeString(Path.of(Database.dataFile), "");
		// The program is started directly here. startProgram answers a dialog only when the data
		// file is missing, but here the file exists and simply cannot be loaded.
		main = new Main();
		Platform.runLater(() -> main.start(new Stage()));
		node("Chyba!", "Načtení dat testů selhalo!");
		clickIn("Chyba!", "Pokračovat");
		assertTrue(isShowing(PROGRAM));
	}

	@Test
	void quitAsksAndNoKeepsTheWindow() {
		startProgram();
		// closeWindow hides the window only if no handler consumed the close request. The window
		// still showing after "Ne" means the request was consumed.
		closeWindow(PROGRAM);
		node("Ukončení programu", "Opravdu chcete ukončit program?");
		clickIn("Ukončení programu", "Ne");
		assertTrue(isShowing(PROGRAM));
		assertFalse(isShowing("Ukončení programu"));
	}

	@Test
	void listsShowLoadedTestsWithAddAndDeleteDisabled() throws Exception {
		seed("mos", "Hudba", true, 0, new String[] {"r", "a", "b"}, new String[] {"r", "a", "b", "c"});
		seed("mushra", "Řeč", false, 10, new String[] {"r", "k", "a"});
		seed("abx", "Šum", false, 0, new String[] {"Vzorek A", "Vzorek B"}, new String[] {"Vzorek A", "Vzorek B"});
		startProgram();
		// Each row gives type, title, page count and sample count; for example, MOS "Hudba" has
		// pages of 3 and 4 samples, so 2 and 7.
		String[][] rows = {{"MOS", "Hudba", "2", "7"}, {"MUSHRA", "Řeč", "1", "3"}, {"ABX", "Šum", "2", "4"}};
		for(String[] row : rows) {
			String list = openList(row[0]);
			TableView<application.Test> table = all(list, TableView.class).get(0);
			assertEquals(1, table.getItems().size());
			for(int column = 0; column < 4; column++)
				assertEquals(column == 0 ? "1" : row[column], String.valueOf(table.getColumns().get(column).getCellData(0)));
			assertTrue(((Button) node(list, "Přidat test")).isDisabled());
			assertTrue(((Button) node(list, "Odebrat test")).isDisabled());
			// Each list is closed before the next one is opened from the main window.
			closeWindow(list);
		}
	}
}
