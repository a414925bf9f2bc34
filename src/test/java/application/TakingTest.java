/*
 * Takes seeded tests through the test windows as a listener would, then checks the result CSV. MOS
 * and MUSHRA pages are rated by clicking sliders. main.shuffleMap gives each page's sample order,
 * which maps the ratings, read in row order, back to sample numbers. ABX pages are answered in a
 * choice box, checked against main.sampleX. Each result file must hold a title line, a column line
 * and one row, whose date is cut off.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.testfx.matcher.control.LabeledMatchers.hasText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

class TakingTest extends ProgramRobot {

	/** Selects a test in its list and starts it. */
	void begin(String list, String title) {
		clickOn((Node) from(all(list, javafx.scene.control.TableView.class).get(0)).lookup(hasText(title)).query());
		clickIn(list, "Začít testování");
	}

	/** Rates each row of a test page by clicking at another place along its slider; the ratings in row order. */
	List<String> rate(String window) {
		List<Slider> sliders = all(window, Slider.class);
		for(int i = 0; i < sliders.size(); i++) {
			Node track = sliders.get(i).lookup(".track");
			Bounds bounds = track.localToScreen(track.getBoundsInLocal());
			// Row i is clicked at 5%, 35%, 65% or 95% of its track width, so each row gets a
			// different value and a wrong mapping would show.
			clickOn(bounds.getMinX() + bounds.getWidth() * (0.05 + 0.3 * i), bounds.getCenterY());
		}
		// Ratings are read back from the text fields, so the expected values come from the program
		// itself, not from the click positions.
		return shown(window);
	}

	List<String> shown(String window) {
		return all(window, TextField.class).stream().map(TextField::getText).toList();
	}

	void saveResults(String window) {
		clickIn(window, "Uložit výsledky");
		clickIn("Uložení výsledků", "Ano");
		clickIn("Export dokončen", "Pokračovat");
	}

	/**
	 * Takes a MOS or MUSHRA test of two pages: a page must be fully rated before moving on, and
	 * going back shows the earlier ratings. Returns the ratings by sample number.
	 */
	Map<Integer, String> takeRated(String type, String title, boolean referenceRated) {
		begin(openList(type.toUpperCase()), title);
		String first = "Test " + type.toUpperCase() + " - 1. strana", second = "Test " + type.toUpperCase() + " - 2. strana";
		ToggleButton play = all(first, ToggleButton.class).get(0);
		clickOn(play);
		// Pressing the play toggle changes its text to "Přehrávání".
		assertEquals("Přehrávání", play.getText());
		clickIn(first, "Další strana");
		// Moving on before every sample is rated is refused.
		clickOn((Node) node("Chyba!", "Musíte ohodnotit všechny vzorky!"));
		clickIn("Chyba!", "Pokračovat");
		List<String> ratings = new ArrayList<>(rate(first));
		clickIn(first, "Další strana");
		List<String> secondRatings = rate(second);
		clickIn(second, "Předešlá strana");
		// Going back must show page 1's earlier ratings unchanged, and going forward again must
		// show page 2's.
		assertEquals(ratings, shown(first));
		clickIn(first, "Další strana");
		assertEquals(secondRatings, shown(second));
		ratings.addAll(secondRatings);
		List<Integer> rows = new ArrayList<>();
		// Rows follow the shuffled order of each page. When the reference is not rated, samples 1
		// and 4, the first samples of the two pages, have no row; for example, a page-1 order of
		// 3, 1, 2 adds 3 and then 2.
		for(int page = 1; page <= 2; page++)
			for(int sample : main.shuffleMap.get(page))
				if(referenceRated || (sample != 1 && sample != 4))
					rows.add(sample);
		saveResults(second);
		Map<Integer, String> bySample = new TreeMap<>();
		// ratings and rows line up index by index because both follow row order across the two
		// pages.
		for(int i = 0; i < rows.size(); i++)
			bySample.put(rows.get(i), ratings.get(i));
		return bySample;
	}

	List<String> results(String type, String title) throws Exception {
		List<String> lines = Files.readAllLines(Path.of("results", type, title + ".csv"));
		assertEquals(3, lines.size());
		// Drops the timestamp, which is as long as the pattern string.
		lines.set(2, lines.get(2).substring("yyyy.MM.dd HH:mm:ss".length()));
		return lines;
	}

	@Test
	void takesMosTest() throws Exception {
		seed("mos", "Hudba", false, 0, new String[] {"r1", "a1", "b1"}, new String[] {"r2", "a2", "b2", "c2"});
		startProgram();
		Map<Integer, String> v = takeRated("mos", "Hudba", false);
		// The reference is not rated, so the MOS columns skip r1 and r2 (samples 1 and 4).
		assertEquals(List.of("Test MOS: Hudba", "Datum,1. strana,a1,b1,2. strana,a2,b2,c2",
				",Strana 1," + v.get(2) + "," + v.get(3) + ",Strana 2," + v.get(5) + "," + v.get(6) + "," + v.get(7)), results("mos", "Hudba"));
	}

	@Test
	void takesMushraTest() throws Exception {
		seed("mushra", "Hlas", false, 10, new String[] {"r1", "k1", "b1"}, new String[] {"r2", "k2", "b2", "c2"});
		startProgram();
		Map<Integer, String> v = takeRated("mushra", "Hlas", true);
		// MUSHRA rates every sample, marking the first sample of each page "reference" and the
		// second "kotva".
		assertEquals(List.of("Test MUSHRA: Hlas", "Datum,1. strana,r1 (reference),k1 (kotva),b1,2. strana,r2 (reference),k2 (kotva),b2,c2",
				",Strana 1," + String.join(",", v.get(1), v.get(2), v.get(3)) + ",Strana 2," + String.join(",", v.get(4), v.get(5), v.get(6), v.get(7))),
				results("mushra", "Hlas"));
	}

	@Test
	void takesAbxTest() throws Exception {
		seed("abx", "Rozdil", false, 0, new String[] {"Vzorek A", "Vzorek B"}, new String[] {"Vzorek A", "Vzorek B"});
		startProgram();
		begin(openList("ABX"), "Rozdil");
		String first = "Test ABX - 1. strana", second = "Test ABX - 2. strana";
		clickIn(first, "Další strana");
		clickOn((Node) node("Chyba!", "Musíte vybrat vzorek!"));
		clickIn("Chyba!", "Pokračovat");
		// The right answer on page 1 and the wrong one on page 2.
		select(all(first, ChoiceBox.class).get(0), main.sampleX.get(1) == 1001 ? "Vzorek A" : "Vzorek B");
		clickIn(first, "Další strana");
		// Page 2 reverses page 1's choice rule against its own sampleX entry.
		select(all(second, ChoiceBox.class).get(0), main.sampleX.get(2) == 1003 ? "Vzorek B" : "Vzorek A");
		saveResults(second);
		// The row gives the outcome of each page's choice in page order.
		assertEquals(List.of("Test ABX: Rozdil", "Datum,1. strana,Správný výběr,2. strana,Správný výběr", ",Strana 1,Ano,Strana 2,Ne"),
				results("abx", "Rozdil"));
	}
}
