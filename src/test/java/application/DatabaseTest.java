/*
 * Tests Database without any windows. Tests built in memory are saved, loaded into a fresh
 * Database and compared field by field. exportCSV is checked for its header lines and the layout
 * of its rows. Samples are keyed 1, 2, and so on across pages, so the first sample of each page,
 * which the CSV headers mark as reference, has key 1 plus the sizes of the earlier pages.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class DatabaseTest extends ProgramRobot {

	/** A test whose pages hold the given numbers of samples s1, s2... */
	static application.Test test(int id, String title, boolean hideReference, int... pageSizes) {
		Map<Integer, String> samples = new TreeMap<>(), extensions = new TreeMap<>(), pageTitles = new TreeMap<>();
		Map<Integer, Integer> pageSamples = new TreeMap<>();
		int key = 0;
		for(int page = 1; page <= pageSizes.length; page++) {
			pageTitles.put(page, "Strana " + page);
			pageSamples.put(page, pageSizes[page - 1]);
			for(int i = 0; i < pageSizes[page - 1]; i++) {
				// Keys continue across pages: sizes 3 and 4 put s1 to s3 on page 1 and s4 to s7 on
				// page 2.
				samples.put(++key, "s" + key);
				// Odd keys get .wav and even keys .mp3, which checks that each sample keeps its
				// own extension through the round trip.
				extensions.put(key, key % 2 == 0 ? ".mp3" : ".wav");
			}
		}
		return new application.Test(id, title, hideReference, samples, extensions, pageTitles, pageSamples);
	}

	/** Saves the tests and loads them into a new database, as a restart of the program does. */
	static Database reload(Database database) {
		// The save must report success before the fresh database loads the file.
		assertTrue(database.saveDatabase());
		Database loaded = new Database();
		loaded.loadDatabase();
		return loaded;
	}

	@Test
	void dataFileLoadsBackAllTypes() {
		Database database = new Database();
		database.mos.put(1, test(1, "Hudba", true, 3, 4));
		database.mos.put(2, test(2, "Řeč", false, 5));
		database.mushra.put(1, test(1, "Hlas", false, 3, 3, 2));
		// The slider step is set after construction because the constructor takes none.
		database.mushra.get(1).setSliderTick(25);
		database.abx.put(1, test(1, "Rozdíl", false, 2, 2));
		Database loaded = reload(database);
		List<Map<Integer, application.Test>> saved = List.of(database.mos, database.mushra, database.abx), read = List.of(loaded.mos, loaded.mushra, loaded.abx);
		for(int type = 0; type < 3; type++) {
			assertEquals(saved.get(type).keySet(), read.get(type).keySet());
			for(int id : saved.get(type).keySet()) {
				application.Test a = saved.get(type).get(id), b = read.get(type).get(id);
				// Besides the stored fields and maps, the loaded page and sample counts must equal
				// the sizes of the saved maps.
				assertEquals(List.of(a.getId(), a.getTitle(), a.isReferenceHidden(), a.getSliderTick(), a.pageTitles, a.pageSamples, a.samples, a.extensions, a.pageTitles.size(), a.samples.size()),
						List.of(b.getId(), b.getTitle(), b.isReferenceHidden(), b.getSliderTick(), b.pageTitles, b.pageSamples, b.samples, b.extensions, b.getPagesSize(), b.getSamplesSize()));
			}
		}
	}

	@Test
	void csvColumnsFollowPagesReferenceAndAnchor() throws Exception {
		Database database = new Database();
		database.mos.put(1, test(1, "Skryta", true, 3, 4, 2));
		database.mos.put(2, test(2, "Znama", false, 3, 4, 2));
		database.mushra.put(1, test(1, "Hlas", false, 3, 4, 2));
		Database loaded = reload(database);
		// Page sizes 3, 4 and 2 put samples 1–3, 4–7 and 8–9 on the pages. Sample k is given the
		// value 10k, and unrated leaves out 1, 4 and 8, the first sample of each page.
		Map<Integer, Integer> all = new TreeMap<>(), unrated = new TreeMap<>();
		for(int key = 1; key <= 9; key++) {
			all.put(key, 10 * key);
			if(key != 1 && key != 4 && key != 8)
				unrated.put(key, 10 * key);
		}
		// Each case gives type, title, the expected first and second line, and the expected row
		// after its timestamp. A MOS test with a hidden reference rates and labels the first
		// sample of each page. A MOS test with the reference shown leaves those columns out.
		// MUSHRA labels the first sample "reference" and the second "kotva".
		String[][] cases = {
				{"mos", "Skryta", "Test MOS: Skryta", "Datum,1. strana,s1 (reference),s2,s3,2. strana,s4 (reference),s5,s6,s7,3. strana,s8 (reference),s9",
						",Strana 1,10,20,30,Strana 2,40,50,60,70,Strana 3,80,90"},
				{"mos", "Znama", "Test MOS: Znama", "Datum,1. strana,s2,s3,2. strana,s5,s6,s7,3. strana,s9", ",Strana 1,20,30,Strana 2,50,60,70,Strana 3,90"},
				{"mushra", "Hlas", "Test MUSHRA: Hlas",
						"Datum,1. strana,s1 (reference),s2 (kotva),s3,2. strana,s4 (reference),s5 (kotva),s6,s7,3. strana,s8 (reference),s9 (kotva)",
						",Strana 1,10,20,30,Strana 2,40,50,60,70,Strana 3,80,90"}};
		for(String[] c : cases) {
			application.Test test = c[0].equals("mos") ? loaded.mos.get(c[1].equals("Skryta") ? 1 : 2) : loaded.mushra.get(1);
			// The map passed has a value for every sample column that the row contains.
			Map<Integer, Integer> values = test.isReferenceHidden() || c[0].equals("mushra") ? all : unrated;
			// A second export adds a row under the same header.
			assertTrue(loaded.exportCSV(test, test.samples, values, c[0]));
			assertTrue(loaded.exportCSV(test, test.samples, values, c[0]));
			List<String> lines = Files.readAllLines(Path.of("results", c[0], c[1] + ".csv"));
			// substring(19) drops the timestamp at the start of each row, which is as long as
			// "yyyy.MM.dd HH:mm:ss"; both rows must match.
			assertEquals(List.of(c[2], c[3], c[4], c[4]), List.of(lines.get(0), lines.get(1), lines.get(2).substring(19), lines.get(3).substring(19)));
		}
	}
}
