/*
 * Holds one test's data: id, title, reference flag, slider tick, and four TreeMaps keyed by index
 * for page titles, samples per page, sample names and file extensions. pagesSize and samplesSize
 * are plain counters set through setters and never derived from the maps, so they read zero until
 * something sets them.
 */
package application;

import java.util.Map;
import java.util.TreeMap;

public class Test {
	//Obecné
	private int id;
	private int sliderTick;
	private int pagesSize;
	private int samplesSize;
	private String title;
	private boolean hideReference;
	/**
	 * The initializers give the shorter constructors empty maps to fill; the seven-argument
	 * constructor replaces them.
	 */
	public Map<Integer, String> pageTitles = new TreeMap<Integer, String>();
	public Map<Integer, Integer> pageSamples = new TreeMap<Integer, Integer>();
	public Map<Integer, String> samples = new TreeMap<Integer, String>();
	public Map<Integer, String> extensions = new TreeMap<Integer, String>();
	
	//Konstruktory
	public Test(int id, String title, boolean hideReference, Map<Integer, String> samples, Map<Integer, String> extensions, Map<Integer, String> pageTitles, Map<Integer, Integer> pageSamples)
	{
		this.id = id;
		this.title = title;
		this.hideReference = hideReference;
		this.samples = samples;
		this.extensions = extensions;
		this.pageTitles = pageTitles;
		this.pageSamples = pageSamples;
	}
	public Test(int id, String title, boolean hideReference)
	{
		this.id = id;
		this.title = title;
		this.hideReference = hideReference;
	}
	public Test(int id, String title)
	{
		this.id = id;
		this.title = title;
		this.hideReference = false;
	}
	
	//Návratové hodnoty
	public int getId() {
		return this.id;
	}
	public String getTitle() {
		return this.title;
	}
	public boolean isReferenceHidden() {
		return this.hideReference;
	}
	public int getSliderTick() {
		return this.sliderTick;
	}
	public int getPagesSize() {
		return this.pagesSize;
	}
	public int getSamplesSize() {
		return this.samplesSize;
	}
	
	//Nastavení hodnot
	public void setId(int id) {
		this.id = id;
	}
	public void setPagesSize(int pagesSize) {
		this.pagesSize = pagesSize;
	}
	public void setSamplesSize(int samplesSize) {
		this.samplesSize = samplesSize;
	}
	public void setSliderTick(int sliderTick) {
		this.sliderTick = sliderTick;
	}
}
