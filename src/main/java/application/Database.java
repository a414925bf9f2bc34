/*
 * Keeps every listening test in three id-ordered maps, one per test type (mos, mushra, abx), and
 * stores them as one comma-separated text file under data/. saveDatabase writes the maps in the
 * fixed order MOS, MUSHRA, ABX, and loadDatabase reads them back in that same order, so the two
 * must change together. addTest copies a new test's sample files into data/<type>/<id>/, adds the
 * Test, saves, and then reloads the file. exportCSV appends one listener's results to
 * results/<type>/<title>.csv, and getTestTitles lists the stored tests of one type.
 */
package application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Database {
	//Konstanty
	private int maxSamples = 10;
	private int minSamples = 3;
	//Databáze testů
	public Map<Integer, Test> mos = new TreeMap<Integer, Test>();
	public Map<Integer, Test> mushra = new TreeMap<Integer, Test>();
	public Map<Integer, Test> abx = new TreeMap<Integer, Test>();
	//Cesty
	public final static String separator = ",";
	public final static String dataFile = "data/database.dat";
	public final static String dataFolder = "data/";
	public final static String resultsFolder = "results/";
	//Návratové hodnoty
	public int getMinSamples() {
		return this.minSamples;
	}
	public int getMaxSamples() {
		return this.maxSamples;
	}
	
	//Vytvoří složku
	private static boolean createFolder(String path) {
		File folder = new File(path);
		try {
			if(folder.exists() == false)
			{
				return folder.mkdir();
			}
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	//Uloží celou databázi do souboru
	public boolean saveDatabase()
	{
		// Layout per type: a line with the test count, then one line per test with id, title, a
		// type-specific field (MOS hidden-reference flag, MUSHRA slider tick, ABX a constant 0),
		// page count P, P triples of page key, page title and page sample count, sample count S,
		// and S triples of sample key, name and extension. Example:
		// 1,Voice,true,1,1,Intro,2,2,1,a,.wav,2,b,.wav.
		try {
			createFolder(Database.dataFolder);
			// FileWriter without append truncates, so each save rewrites the whole database from
			// the maps.
			FileWriter fw = new FileWriter(Database.dataFile);
	        BufferedWriter out = new BufferedWriter(fw);
	        //MOS
			out.write(Integer.toString(mos.size()));
			out.newLine();
			Set<Integer> testIds = mos.keySet();
			for(int id : testIds)
			{
				out.write(id+separator+mos.get(id).getTitle()+separator+mos.get(id).isReferenceHidden()+separator+mos.get(id).pageTitles.size());
				Set<Integer> keySet = mos.get(id).pageTitles.keySet();
				for(int key : keySet)
				{
					out.write(separator+key+separator+mos.get(id).pageTitles.get(key)+separator+mos.get(id).pageSamples.get(key));
				}
				out.write(separator+mos.get(id).samples.size());
				keySet = mos.get(id).samples.keySet();
				for(int key : keySet)
				{
					out.write(separator+key+separator+mos.get(id).samples.get(key)+separator+mos.get(id).extensions.get(key));
				}
				out.newLine();
			}
			//MUSHRA
			out.write(Integer.toString(mushra.size()));
			out.newLine();
			testIds = mushra.keySet();
			for(int id : testIds)
			{
				out.write(id+separator+mushra.get(id).getTitle()+separator+mushra.get(id).getSliderTick()+separator+mushra.get(id).pageTitles.size());
				Set<Integer> keySet = mushra.get(id).pageTitles.keySet();
				for(int key : keySet)
				{
					out.write(separator+key+separator+mushra.get(id).pageTitles.get(key)+separator+mushra.get(id).pageSamples.get(key));
				}
				out.write(separator+mushra.get(id).samples.size());
				keySet = mushra.get(id).samples.keySet();
				for(int key : keySet)
				{
					out.write(separator+key+separator+mushra.get(id).samples.get(key)+separator+mushra.get(id).extensions.get(key));
				}
				out.newLine();
			}
			//ABX
			out.write(Integer.toString(abx.size()));
			out.newLine();
			testIds = abx.keySet();
			for(int id : testIds)
			{
				// The 0 pads ABX records so one parser layout fits all three sections.
				out.write(id+separator+abx.get(id).getTitle()+separator+0+separator+abx.get(id).pageTitles.size());
				Set<Integer> keySet = abx.get(id).pageTitles.keySet();
				for(int key : keySet)
				{
					out.write(separator+key+separator+abx.get(id).pageTitles.get(key)+separator+abx.get(id).pageSamples.get(key));
				}
				out.write(separator+abx.get(id).samples.size());
				keySet = abx.get(id).samples.keySet();
				for(int key : keySet)
				{
					out.write(separator+key+separator+abx.get(id).samples.get(key)+separator+abx.get(id).extensions.get(key));
				}
				out.newLine();
			}
			//Uzavřít
			out.close();
	        fw.close();
	        return true;
	    }
	    catch (IOException e){
	    	return false;
	    }
	}
	
	//Načte z databáze
	public void loadDatabase() {
	      // Entries are put by id into the existing maps, which are not cleared first, so a reload
	      // replaces tests with the same id and keeps any id absent from the file.
	      try (FileReader fr = new FileReader(Database.dataFile); BufferedReader in = new BufferedReader(fr)) {
			// An empty or cut file gives a null line or too few fields; the unchecked exceptions
			// that follow are handled below as a failed load.
			String line = in.readLine();
			int quantity = Integer.parseInt(line);
			
			//MOS
			for(int i=0;i<quantity;i++)
			{
				line = in.readLine();
				String[] lineParts = line.split(separator);
				// Only the exact text "true" hides the reference; any other value gives false.
				if(lineParts[2].equals("true"))
				{
					mos.put(Integer.parseInt(lineParts[0]), new Test(Integer.parseInt(lineParts[0]),lineParts[1],true));
				}
				else
				{
					mos.put(Integer.parseInt(lineParts[0]), new Test(Integer.parseInt(lineParts[0]),lineParts[1],false));
				}
				// k walks through the record: pages start at index 4 and take three fields each.
				// With the example 1,Voice,true,1,1,Intro,2,2,1,a,.wav,2,b,.wav, P=1 reads fields
				// 4 to 6 and leaves k at 7, where S=2 is read; k becomes 8 and the sample triples
				// sit at 8 to 10 and 11 to 13.
				int pagesQuantity = Integer.parseInt(lineParts[3]);
				int k=4;
				for(int j=1;j<=pagesQuantity;j++)
				{
					mos.get(Integer.parseInt(lineParts[0])).pageTitles.put(Integer.parseInt(lineParts[k]), lineParts[k+1]);
					mos.get(Integer.parseInt(lineParts[0])).pageSamples.put(Integer.parseInt(lineParts[k]), Integer.parseInt(lineParts[k+2]));
					k+=3;
				}
				int samplesQuantity = Integer.parseInt(lineParts[k]);
				k++;
				for(int j=1;j<=samplesQuantity;j++)
				{
					mos.get(Integer.parseInt(lineParts[0])).samples.put(Integer.parseInt(lineParts[k]), lineParts[k+1]);
					mos.get(Integer.parseInt(lineParts[0])).extensions.put(Integer.parseInt(lineParts[k]), lineParts[k+2]);
					k+=3;
				}
				// The Test does not count its own maps, so these counts must be set here;
				// exportCSV loops over getPagesSize.
				mos.get(Integer.parseInt(lineParts[0])).setPagesSize(pagesQuantity);
				mos.get(Integer.parseInt(lineParts[0])).setSamplesSize(samplesQuantity);
			}
			
			//MUSHRA
			line = in.readLine();
			quantity = Integer.parseInt(line);
			for(int i=0;i<quantity;i++)
			{
				line = in.readLine();
				String[] lineParts = line.split(separator);
				// MUSHRA tests use the two-argument constructor, so their reference flag is false;
				// field 2 holds the slider tick.
				mushra.put(Integer.parseInt(lineParts[0]), new Test(Integer.parseInt(lineParts[0]),lineParts[1]));
				mushra.get(Integer.parseInt(lineParts[0])).setSliderTick(Integer.parseInt(lineParts[2]));			
				int pagesQuantity = Integer.parseInt(lineParts[3]);
				int k=4;
				for(int j=1;j<=pagesQuantity;j++)
				{
					mushra.get(Integer.parseInt(lineParts[0])).pageTitles.put(Integer.parseInt(lineParts[k]), lineParts[k+1]);
					mushra.get(Integer.parseInt(lineParts[0])).pageSamples.put(Integer.parseInt(lineParts[k]), Integer.parseInt(lineParts[k+2]));
					k+=3;
				}
				int samplesQuantity = Integer.parseInt(lineParts[k]);
				k++;
				for(int j=1;j<=samplesQuantity;j++)
				{
					mushra.get(Integer.parseInt(lineParts[0])).samples.put(Integer.parseInt(lineParts[k]), lineParts[k+1]);
					mushra.get(Integer.parseInt(lineParts[0])).extensions.put(Integer.parseInt(lineParts[k]), lineParts[k+2]);
					k+=3;
				}
				mushra.get(Integer.parseInt(lineParts[0])).setPagesSize(pagesQuantity);
				mushra.get(Integer.parseInt(lineParts[0])).setSamplesSize(samplesQuantity);
			}
			
			//ABX
			line = in.readLine();
			quantity = Integer.parseInt(line);
			for(int i=0;i<quantity;i++)
			{
				line = in.readLine();
				String[] lineParts = line.split(separator);
				abx.put(Integer.parseInt(lineParts[0]), new Test(Integer.parseInt(lineParts[0]),lineParts[1]));	
				int pagesQuantity = Integer.parseInt(lineParts[3]);
				int k=4;
				for(int j=1;j<=pagesQuantity;j++)
				{
					abx.get(Integer.parseInt(lineParts[0])).pageTitles.put(Integer.parseInt(lineParts[k]), lineParts[k+1]);
					abx.get(Integer.parseInt(lineParts[0])).pageSamples.put(Integer.parseInt(lineParts[k]), Integer.parseInt(lineParts[k+2]));
					k+=3;
				}
				int samplesQuantity = Integer.parseInt(lineParts[k]);
				k++;
				for(int j=1;j<=samplesQuantity;j++)
				{
					abx.get(Integer.parseInt(lineParts[0])).samples.put(Integer.parseInt(lineParts[k]), lineParts[k+1]);
					abx.get(Integer.parseInt(lineParts[0])).extensions.put(Integer.parseInt(lineParts[k]), lineParts[k+2]);
					k+=3;
				}
				abx.get(Integer.parseInt(lineParts[0])).setPagesSize(pagesQuantity);
				abx.get(Integer.parseInt(lineParts[0])).setSamplesSize(samplesQuantity);
			}
		}
	    catch (FileNotFoundException e){
	    	Warnings.errorMessage("Chyba!", "Data testů nebyla nalezena!", "Pokračovat");
	    	createFolder(Database.dataFolder);
	    }
	    catch (IOException | RuntimeException e){
	    	Warnings.errorMessage("Chyba!", "Načtení dat testů selhalo!", "Pokračovat");
	    }
	}
	
	//Přidat test
	public void addTest(String title, Map<Integer, String> samples, boolean hideReference, String testType, Map<Integer, File> filePaths, Map<Integer, String> extensions, 
			int sliderTick, Map<Integer, String> pageTitles, Map<Integer, Integer> pageSamples)
	{
		// The type folder must exist before the per-id folder, since createFolder makes one level
		// at a time; a testType other than "mos", "mushra" or "abx" creates a folder but adds
		// nothing.
		if(createFolder(Database.dataFolder+testType))
		{
			try {
				
				//MOS
				if(testType.equals("mos"))
				{
					// The new id is size+1, so ids are expected to run 1..n without gaps; with a
					// gap this id could already be taken and the put below would replace that
					// test. With three MOS tests the new one gets id 4 and folder data/mos/4.
					int size = mos.size();
					// Runs before copying because Files.copy without a replace option throws when
					// the target file already exists.
					Main.deleteDirectory(new File(Database.dataFolder+"/"+testType+"/"+Integer.toString(size+1)));
					createFolder(Database.dataFolder+testType+"/"+Integer.toString(size+1));
					// filePaths must be keyed 1..n; file i is copied as i followed by its
					// extension, so key 2 with ".wav" becomes 2.wav.
					for(int i=1;i<=filePaths.size();i++)
					{
						File newFile = new File(Database.dataFolder+"/"+testType+"/"+Integer.toString(size+1)+"/"+i+extensions.get(i));
						Files.copy(filePaths.get(i).toPath(), newFile.toPath());
					}
					mos.put(size+1, new Test(size+1, title, hideReference, samples, extensions, pageTitles, pageSamples));
					// On a failed save the test is taken out of the map and its folder removed, so
					// memory matches the file on disk.
					if(!saveDatabase())
					{
						Warnings.errorMessage("Chyba!", "Uložení databáze selhalo!", "Pokračovat");
						mos.remove(size+1);
						Main.deleteDirectory(new File(Database.dataFolder+"/"+testType+"/"+Integer.toString(size+1)));
					}
					else
					{
						Warnings.errorMessage("Test přidán", "Test byl přidán do seznamu", "Pokračovat");
					}
				}
				
				//MUSHRA
				if(testType.equals("mushra"))
				{
					int size = mushra.size();
					Main.deleteDirectory(new File(Database.dataFolder+"/"+testType+"/"+Integer.toString(size+1)));
					createFolder(Database.dataFolder+testType+"/"+Integer.toString(size+1));
					for(int i=1;i<=filePaths.size();i++)
					{
						File newFile = new File(Database.dataFolder+"/"+testType+"/"+Integer.toString(size+1)+"/"+i+extensions.get(i));
						Files.copy(filePaths.get(i).toPath(), newFile.toPath());
					}
					mushra.put(size+1, new Test(size+1, title, hideReference, samples, extensions, pageTitles, pageSamples));
					mushra.get(size+1).setSliderTick(sliderTick);
					if(!saveDatabase())
					{
						Warnings.errorMessage("Chyba!", "Uložení databáze selhalo!", "Pokračovat");
						mushra.remove(size+1);
						Main.deleteDirectory(new File(Database.dataFolder+"/"+testType+"/"+Integer.toString(size+1)));
					}
					else
					{
						Warnings.errorMessage("Test přidán", "Test byl přidán do seznamu", "Pokračovat");
					}
				}
				
				//ABX
				if(testType.equals("abx"))
				{
					int size = abx.size();
					Main.deleteDirectory(new File(Database.dataFolder+"/"+testType+"/"+Integer.toString(size+1)));
					createFolder(Database.dataFolder+testType+"/"+Integer.toString(size+1));
					for(int i=1;i<=filePaths.size();i++)
					{
						File newFile = new File(Database.dataFolder+"/"+testType+"/"+Integer.toString(size+1)+"/"+i+extensions.get(i));
						Files.copy(filePaths.get(i).toPath(), newFile.toPath());
					}
					abx.put(size+1, new Test(size+1, title, hideReference, samples, extensions, pageTitles, pageSamples));
					if(!saveDatabase())
					{
						Warnings.errorMessage("Chyba!", "Uložení databáze selhalo!", "Pokračovat");
						abx.remove(size+1);
						Main.deleteDirectory(new File(Database.dataFolder+"/"+testType+"/"+Integer.toString(size+1)));
					}
					else
					{
						Warnings.errorMessage("Test přidán", "Test byl přidán do seznamu", "Pokračovat");
					}
				}
		    }
		    catch (Exception e){
		    	Warnings.errorMessage("Chyba!", "Uložení databáze selhalo!", "Pokračovat");
		    }
		}
		else
		{
			Warnings.errorMessage("Chyba!", "Uložení databáze selhalo!", "Pokračovat");
		}
		// Reloading replaces the added test with one parsed from disk, whose page and sample
		// counts loadDatabase sets; the seven-argument constructor leaves both at zero.
		this.loadDatabase();
	}
	
	//Export výsledků do CSV
	public boolean exportCSV(Test test, Map<Integer, String> samples, Map<Integer, Integer> values, String testType)
	{
		try {
			createFolder(Database.resultsFolder);
			createFolder(Database.resultsFolder+testType);
			
			//Získat čas
			String timeStamp = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(Calendar.getInstance().getTime());
			
			//Zjistit, zda existuje soubor
			File f = new File(Database.resultsFolder+testType+"/"+test.getTitle()+".csv");
			// Checked before the FileWriter below creates the file, so the header is written only
			// on the first export of this title.
			boolean fileExists = f.exists();
			
			//Otevřít soubor
			FileWriter fw = new FileWriter(Database.resultsFolder+testType+"/"+test.getTitle()+".csv", true);
	        BufferedWriter out = new BufferedWriter(fw);
			
	        //MOS
	        if(testType.equals("mos"))
			{
	        	//Pokud soubor neexistuje
	        	if(fileExists == false)
	        	{
	        		//Nadpis
					out.write("Test MOS: "+test.getTitle());
					out.newLine();
					
					//Sloupce
					out.write("Datum");
					for(int page=1;page <= test.getPagesSize();page++)
					{
						out.write(","+page+". strana");
						int first = 0;
						// A page's first index is one past the sample counts of all earlier pages.
						// With page sample counts 3 and 4, page 1 covers 1..3 and page 2 sums 3
						// and starts at 4, covering 4..7. The offset is added only when samples
						// has the key page-1.
						if(samples.containsKey(page-1))
						{
							for(int i=2;i<=page;i++)
							{
								first += test.pageSamples.get(i-1);
							}
						}
						first++;
						for(int i = first; i <= first + test.pageSamples.get(page)-1; i++)
						{
							// Only samples that received a value get a column, so the header lines
							// up with the values in the results rows.
							if(values.containsKey(i))
							{	
								if(i == first)
								{
									out.write(","+samples.get(i)+" (reference)");
								}
								else
								{
									out.write(","+samples.get(i));
								}
							}
						}
					}
	        	}
	        	
	        	//Výsledky
				out.newLine();
				out.write(timeStamp);
				for(int page = 1; page <= test.getPagesSize(); page++)
				{
					out.write(","+test.pageTitles.get(page));
					int first = 0;
					if(samples.containsKey(page-1))
					{
						for(int i=2;i<=page;i++)
						{
							first += test.pageSamples.get(i-1);
						}
					}
					first++;
					for(int i = first; i <= first + test.pageSamples.get(page)-1; i++)
					{
						if(values.containsKey(i))
						{
							out.write(","+Integer.toString(values.get(i)));
						}
					}
				}
			}
			
			//MUSHRA
			if(testType.equals("mushra"))
			{
					//Pokud soubor neexistuje
	        	if(fileExists == false)
	        	{
	        		//Nadpis
					out.write("Test MUSHRA: "+test.getTitle());
					out.newLine();
					
					//Sloupce
					out.write("Datum");
					for(int page=1;page <= test.getPagesSize();page++)
					{
						out.write(","+page+". strana");
						int first = 0;
						if(samples.containsKey(page-1))
						{
							for(int i=2;i<=page;i++)
							{
								first += test.pageSamples.get(i-1);
							}
						}
						first++;
						for(int i = first; i <= first + test.pageSamples.get(page)-1; i++)
						{
							if(values.containsKey(i))
							{
								if(i == first)
								{
									out.write(","+samples.get(i)+" (reference)");
								}
								else if(i == first + 1)
								{
									out.write(","+samples.get(i)+" (kotva)");
								}
								else
								{
									out.write(","+samples.get(i));
								}
							}
						}
					}
	        	}
				
	        	//Výsledky
				out.newLine();
				out.write(timeStamp);
				for(int page = 1; page <= test.getPagesSize(); page++)
				{
					out.write(","+test.pageTitles.get(page));
					int first = 0;
					if(samples.containsKey(page-1))
					{
						for(int i=2;i<=page;i++)
						{
							first += test.pageSamples.get(i-1);
						}
					}
					first++;
					for(int i = first; i <= first + test.pageSamples.get(page)-1; i++)
					{
						if(values.containsKey(i))
						{
							out.write(","+Integer.toString(values.get(i)));
						}
					}
				}
			}
			
			//ABX
			if(testType.equals("abx"))
			{
					//Pokud soubor neexistuje
	        	if(fileExists == false)
	        	{
	        		//Nadpis
					out.write("Test ABX: "+test.getTitle());
					out.newLine();
				
			        //Sloupce
					out.write("Datum");
					for(int page=1;page <= test.getPagesSize();page++)
					{
						out.write(","+page+". strana"+","+"Správný výběr");
					}
	        	}
	        	
	        	//Výsledky
				out.newLine();
				out.write(timeStamp);
				for(int page=1;page <= test.getPagesSize();page++)
				{
					out.write(","+test.pageTitles.get(page));
					// A page missing from values makes this unboxing throw, which the catch
					// reports as a failed export; a value other than 0 or 1 writes no column.
					if(values.get(page) == 1)
					{
						out.write(","+"Ano");
					}
					if(values.get(page) == 0)
					{
						out.write(","+"Ne");
					}
				}
			}
			
			//Uzavřít
			out.close();
	        fw.close();
	        return true;
		}
		catch (Exception e){
			Warnings.errorMessage("Chyba!", "Export výsledků selhalo!", "Pokračovat");
			return false;
		}
	}
	
	//Zjištění názvů testů
	public Map<Integer, String> getTestTitles(String testType)
	{
		// A new map is returned, so callers can change it without touching the stored tests; an
		// unknown type gives an empty map.
		Map<Integer, String> testTitles = new TreeMap<Integer, String>();
		if(testType.equals("mos"))
		{
			Set<Integer> keySet = mos.keySet();
			for(int key : keySet)
			{
				testTitles.put(key, mos.get(key).getTitle());
			}
		}
		if(testType.equals("mushra"))
		{
			Set<Integer> keySet = mushra.keySet();
			for(int key : keySet)
			{
				testTitles.put(key, mushra.get(key).getTitle());
			}
		}
		if(testType.equals("abx"))
		{
			Set<Integer> keySet = abx.keySet();
			for(int key : keySet)
			{
				testTitles.put(key, abx.get(key).getTitle());
			}
			return testTitles;
		}
		return testTitles;
	}
}
