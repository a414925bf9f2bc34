/*
 * Adds MOS, MUSHRA and ABX tests through the add window after an administrator log-in, then checks
 * what reaches disk. Each chosen sample is copied to data/<type>/<id>/<n>.wav, with n counted
 * across all pages. The data file holds a count line followed by record lines for MOS, then
 * MUSHRA, then ABX. A record lists id, title, a third field (the hide-reference flag for MOS, the
 * slider step for MUSHRA, 0 for ABX), the page count, each page's number, title and sample count,
 * the sample total, and then each sample's number, name and extension. Deleting a test renumbers
 * the later ones on disk and in the list table.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.testfx.matcher.control.LabeledMatchers.hasText;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

class AddAndDeleteTest extends ProgramRobot {
	static final String ADD = "Přidání testu MOS";

	/**
	 * Opens the add window from the list window and types the title into the first text field of
	 * that window.
	 */
	void addTest(String list, String add, String title) {
		clickIn(list, "Přidat test");
		clickOn(all(add, TextField.class).get(0)).write(title);
	}

	/**
	 * Confirms the add and its success dialog; the add window must have closed afterwards.
	 */
	void save(String add) {
		clickIn(add, "Přidat test");
		clickIn("Test přidán", "Pokračovat");
		assertFalse(isShowing(add));
	}

	/** Names the samples of the current page and picks a file for each. */
	void fillPage(String add, String page, String... names) throws Exception {
		// Fields come in layout order: 0 is the test title, 1 is the page title, and 2 onwards are
		// the sample names of the page shown.
		List<TextField> fields = all(add, TextField.class);
		clickOn(fields.get(1)).write(page);
		List<Button> choosers = all(add, Button.class);
		// Only the file buttons are kept, so choosers.get(i) belongs to the sample in field i + 2.
		choosers.removeIf(b -> !b.getText().equals("Vybrat vzorek"));
		for(int i = 0; i < names.length; i++) {
			// Fields that cannot be edited keep their preset names, as the ABX pages do with
			// "Vzorek A" and "Vzorek B", but the name still goes into the file name.
			if(fields.get(i + 2).isEditable())
				clickOn(fields.get(i + 2)).write(names[i]);
			// The file name joins the page and sample names and keeps only letters and digits, so
			// "Strana A" with "r1" gives StranaAr1.wav, which stays distinct from page B's files.
			choose(choosers.get(i), wav((page + names[i]).replaceAll("[^A-Za-z0-9]", "")));
		}
	}

	@Test
	void addsMosTestOverTwoPages() throws Exception {
		startProgram();
		logIn(openList("MOS"), "heslo");
		addTest("Seznam testů MOS", ADD, "Poslech");
		// Ticking the check box gives the true third field in the expected record.
		clickOn((Node) all(ADD, CheckBox.class).get(0));
		clickIn(ADD, "Přidat vzorek");
		// A new page has three samples, so adding one gives six fields: title, page title and four
		// names. Removing it returns page A to three samples.
		assertEquals(6, all(ADD, TextField.class).size());
		clickIn(ADD, "Odebrat vzorek");
		fillPage(ADD, "Strana A", "r1", "a1", "b1");
		clickIn(ADD, "Přidat stranu");
		clickIn(ADD, "Přidat vzorek");
		// Page B has four samples, numbered 4 to 7 after page A's 1 to 3.
		fillPage(ADD, "Strana B", "r2", "a2", "b2", "c2");
		save(ADD);

		for(int i = 1; i <= 7; i++)
			assertTrue(new File("data/mos/1/" + i + ".wav").isFile());
		// The MOS count is 1 and its record follows; the MUSHRA and ABX counts stay 0.
		assertEquals(List.of("1", "1,Poslech,true,2,1,Strana A,3,2,Strana B,4,7,1,r1,.wav,2,a1,.wav,3,b1,.wav,4,r2,.wav,5,a2,.wav,6,b2,.wav,7,c2,.wav", "0", "0"),
				Files.readAllLines(new File(Database.dataFile).toPath()));
		TableView<application.Test> table = all("Seznam testů MOS", TableView.class).get(0);
		assertEquals("Poslech", table.getItems().get(0).getTitle());
		assertEquals(7, table.getItems().get(0).getSamplesSize());
	}

	@Test
	void addsMushraTestWithSliderStep() throws Exception {
		String add = "Přidání testu MUSHRA";
		startProgram();
		logIn(openList("MUSHRA"), "heslo");
		addTest("Seznam testů MUSHRA", add, "Hlas");
		// The slider step picked here reappears as the third field, 20, of the MUSHRA record.
		select(all(add, ChoiceBox.class).get(0), "20");
		fillPage(add, "Jediná", "ref", "kotva", "x");
		save(add);
		assertTrue(new File("data/mushra/1/3.wav").isFile());
		assertEquals(List.of("0", "1", "1,Hlas,20,1,1,Jediná,3,3,1,ref,.wav,2,kotva,.wav,3,x,.wav", "0"), Files.readAllLines(new File(Database.dataFile).toPath()));
	}

	@Test
	void addsAbxTestWithSamplesAAndB() throws Exception {
		String add = "Přidání testu ABX";
		startProgram();
		logIn(openList("ABX"), "heslo");
		addTest("Seznam testů ABX", add, "Rozdíl");
		// ABX pages have a fixed pair of samples, so the add-sample button is hidden.
		assertFalse(((Button) node(add, "Přidat vzorek")).isVisible());
		fillPage(add, "P1", "Vzorek A", "Vzorek B");
		clickIn(add, "Přidat stranu");
		fillPage(add, "P2", "Vzorek A", "Vzorek B");
		save(add);
		assertTrue(new File("data/abx/1/4.wav").isFile());
		// The ABX count and record come last, after the two zero counts for MOS and MUSHRA.
		assertEquals(List.of("0", "0", "1", "1,Rozdíl,0,2,1,P1,2,2,P2,2,4,1,Vzorek A,.wav,2,Vzorek B,.wav,3,Vzorek A,.wav,4,Vzorek B,.wav"),
				Files.readAllLines(new File(Database.dataFile).toPath()));
		assertEquals(1, all("Seznam testů ABX", TableView.class).get(0).getItems().size());
	}

	@Test
	void deletingUnsavedPageForgetsItsFiles() throws Exception {
		startProgram();
		logIn(openList("MOS"), "heslo");
		addTest("Seznam testů MOS", ADD, "Strany");
		fillPage(ADD, "Prvni", "r", "a", "b");
		clickIn(ADD, "Přidat stranu");
		// The second page gets one file chosen before the page is removed and the removal is
		// confirmed.
		choose((Node) node(ADD, "Vybrat vzorek"), wav("navic"));
		clickIn(ADD, "Odebrat stranu");
		clickIn("Pozor!", "Ano");
		save(ADD);
		// The record holds only the first page and its three samples; nothing from the removed
		// page is stored.
		assertEquals("1,Strany,false,1,1,Prvni,3,3,1,r,.wav,2,a,.wav,3,b,.wav", Files.readAllLines(new File(Database.dataFile).toPath()).get(1));
	}

	@Test
	void refusesMissingTitleNameOrFile() throws Exception {
		startProgram();
		logIn(openList("MOS"), "heslo");
		// The title is left empty, so the first add attempt is refused because of it.
		addTest("Seznam testů MOS", ADD, "");
		List<TextField> fields = all(ADD, TextField.class);
		// Each step gives a field index, the text to type there and the error the add must show
		// while that field is still empty. Because fields are filled in layout order, each attempt
		// fails on the next empty field.
		String[][] steps = {{"0", "Pokus", "Musíte zadat název testu!"}, {"1", "Strana", "Musíte zadat název strany!"},
				{"2", "r", "Musíte pojmenovat všechny vzorky!"}, {"3", "a", "Musíte pojmenovat všechny vzorky!"},
				{"4", "b", "Musíte pojmenovat všechny vzorky!"}};
		for(String[] step : steps) {
			clickIn(ADD, "Přidat test");
			node("Chyba!", step[2]);
			clickIn("Chyba!", "Pokračovat");
			clickOn(fields.get(Integer.parseInt(step[0]))).write(step[1]);
		}
		// With every name given, only the sample files are still missing.
		clickIn(ADD, "Přidat test");
		node("Chyba!", "Musíte vybrat soubory pro všechny vzorky!");
		clickIn("Chyba!", "Pokračovat");
		assertTrue(isShowing(ADD));
		// The refused add writes neither the data file nor a test folder, even though the log-in
		// has already written its password file into the data folder.
		assertFalse(new File(Database.dataFile).exists());
		assertFalse(new File("data/mos").exists());
	}

	void delete(String list, TableView<application.Test> table, String title) {
		// The row is selected by clicking the cell that shows the title before pressing the remove
		// button.
		clickOn((Node) from(table).lookup(hasText(title)).query());
		clickIn(list, "Odebrat test");
		node("Odebrání testu", "Opravdu chcete vymazat test \"" + title + "\" z databáze?");
		clickIn("Odebrání testu", "Ano");
	}

	@Test
	void deleteRenumbersLaterTests() throws Exception {
		// Seeds ids 1, 2 and 3 with three, four and five samples, each on one page titled "Strana
		// 1".
		seed("mos", "Prvni", false, 0, new String[] {"r", "a", "b"});
		seed("mos", "Druhy", false, 0, new String[] {"r", "a", "b", "c"});
		seed("mos", "Treti", false, 0, new String[] {"r", "a", "b", "c", "d"});
		startProgram();
		String list = openList("MOS");
		logIn(list, "heslo");
		TableView<application.Test> table = all(list, TableView.class).get(0);
		delete(list, table, "Druhy");
		// After test 2 is deleted, test 3 has moved into folder 2 with its five files, and folder
		// 3 is gone.
		assertTrue(new File("data/mos/2/5.wav").isFile());
		assertFalse(new File("data/mos/3").exists());
		assertEquals("2,Treti,false,1,1,Strana 1,5,5,1,r,.wav,2,a,.wav,3,b,.wav,4,c,.wav,5,d,.wav", Files.readAllLines(new File(Database.dataFile).toPath()).get(2));
		// The table renumbers the same way: its second row now has id 2.
		assertEquals(2, table.getItems().get(1).getId());
		delete(list, table, "Treti");
		assertEquals(List.of("Prvni"), table.getItems().stream().map(application.Test::getTitle).toList());
		// Deleting the last test leaves one record, and the MOS count drops to 1.
		assertEquals(List.of("1", "1,Prvni,false,1,1,Strana 1,3,3,1,r,.wav,2,a,.wav,3,b,.wav", "0", "0"), Files.readAllLines(new File(Database.dataFile).toPath()));
		assertEquals(List.of("1"), List.of(new File("data/mos").list()));
	}
}
