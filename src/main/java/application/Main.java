/*
 * Runs a JavaFX desktop tool where an administrator builds MOS, MUSHRA and ABX listening tests
 * from audio files and listeners take them page by page, with the results handed to Database for
 * CSV export. start opens a main window whose three buttons call listOfTests for one test type.
 * That list window leads to adminWindow for password login, addWindow to assemble a new test and
 * testWindow to run a chosen one. addWindow gathers titles, sample names and chosen files in
 * instance maps keyed by a running sample number across pages, passes them to database.addTest and
 * then clears them. testWindow reopens itself for every page, and its shuffle order, scores, ABX
 * hidden sample and ABX answers stay in instance maps until results are exported or the window is
 * closed through its exit prompt.
 */
package application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.Slider;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Single Application subclass: every window is built by one of its methods, and all of them share
 * the instance fields below, so state set in one window (login, sample maps, page counters, saved
 * window positions) is visible to the others.
 */
public class Main extends Application {
	
	// DATABASE OBJECT
	private Database database = new Database();
	
	// GLOBAL VARIABLES
	private String title = "Nástroj pro subjektivní hodnocení kvality restaurace audiosignálů";	// Program title
	/**
	 * Set true only by a successful login in adminWindow and false by logout or a failed attempt;
	 * listOfTests reads it to enable or disable the add and delete buttons, and because it is an
	 * instance field it applies to every list window at once.
	 */
	private boolean adminLoggedIn;	// Administrator log in result
	/**
	 * Zero means the tests list has never been closed; listOfTests restores the position only when
	 * both coordinates are nonzero, so a window last placed at x = 0 or y = 0 opens at the default
	 * position.
	 */
	private double menuX, menuY;	// Tests menu position
	/**
	 * Saved when the add window closes after a test is added or discarded; restored only when both
	 * values are nonzero.
	 */
	private double addWindowX, addWindowY;	// Add test menu position
	/**
	 * Saved whenever a test page window closes, so the next page or the next test opens at the
	 * same place on screen.
	 */
	private double testWindowX, testWindowY;	// Test window position
	
	// Mapy obsahující id testu a název/název strany/počet vzorků/název vzorků/pozice zvolených souborů testu/funkci kroku posuvníku testu/náhodné vzorky a jejich zašumění obsahující stránku testu a vzorky na ní/nastavené hodnoty testu/výběr vzorků obsahující stránku testu a výběr ABX vzoru/přípony vzorků testu
	// Maps containing id of the test and its title/page title/page samples/samples title/file paths/slider step size/page samples shuffling map/random samples map with distorsion level/values map/choice of samples map/samples extension
	String testTitle;
	/**
	 * Sample number to display name, numbered across all pages of the test being built; with three
	 * samples on page 1 those are keys 1 to 3 and page 2 starts at key 4.
	 */
	Map<Integer, String> samplesMap = new TreeMap<>();
	/**
	 * Page number to the title typed for that page; filled when a page is confirmed or the test is
	 * added.
	 */
	Map<Integer, String> pageTitles = new TreeMap<>();
	/**
	 * Page number to how many sample rows that page had; deletePageButton uses it to step
	 * lastSample back to the previous page.
	 */
	Map<Integer, Integer> pageSamples = new TreeMap<>();
	/**
	 * Sample number to the chosen audio file; addWindow treats the test as complete only when this
	 * map has as many entries as samplesMap.
	 */
	Map<Integer, File> filePaths = new TreeMap<>();
	/**
	 * Sample number to the file extension including the dot, taken from the chosen path, e.g.
	 * ".wav" for a file named take1.wav.
	 */
	Map<Integer, String> extensions = new TreeMap<>();
	
	// Page/sample menu variables
	// Strana/okno vzorků
	int page = 1;
	/**
	 * Count of samples on pages before the current one in addWindow, so the current page's rows
	 * use keys lastSample + 1 upward; page and lastSample are reset to 1 and 0 whenever the add
	 * window finishes or is discarded.
	 */
	int lastSample = 0;
	
	// Skrytá reference u testu MOS
	boolean hideReference;
	
	// Krok posuvníku u testu MUSHRA
	int sliderTick;
	
	// Map containing test pages with samples in random order
	Map<Integer, List<Integer>> shuffleMap = new TreeMap<>();
	
	// Map with user values
	Map<Integer, Integer> values = new TreeMap<>();
	
	// Map with random distorted sample for each page
	Map<Integer, Integer> sampleX = new TreeMap<>();
	
	// Map with user choice for ABX test
	Map<Integer, Integer> choice = new TreeMap<>();
	
	/**
	 * Loads the database before any window exists so the MOS, MUSHRA and ABX test maps are
	 * populated when a list window reads them, then builds the fixed-size main window with the
	 * title and one button per test type.
	 */
	@Override
	public void start(Stage primaryStage) {
		
        // DATABASE
		database.loadDatabase();	// Load database
		
		// Primary Stage
		primaryStage.setWidth(550);
		primaryStage.setResizable(false);
        primaryStage.setTitle(title);
        
        // Nodes
        AnchorPane anchorPane = new AnchorPane();
        Label label = new Label(title);
        Label autorLabel = new Label("Jan Novák, Example University, 2018");
        VBox vBox = new VBox();
        HBox hBox = new HBox();
        Separator header = new Separator();
        Button mosButton = new Button("Testování MOS");
        Button mushraButton = new Button("Testování MUSHRA");
        Button abxButton = new Button("Testování ABX");
        
        // Anchor Panel
        AnchorPane.setTopAnchor(vBox, 0.0);
        AnchorPane.setBottomAnchor(vBox, 0.0);
		AnchorPane.setLeftAnchor(vBox, 0.0);
		AnchorPane.setRightAnchor(vBox, 0.0);
		AnchorPane.setBottomAnchor(autorLabel, 5.0);
		AnchorPane.setRightAnchor(autorLabel, 10.0);
		AnchorPane.setLeftAnchor(header, 0.0);
		AnchorPane.setRightAnchor(header, 0.0);
		
        // Title call
        label.setFont(new Font(26));
		label.setTextFill(Color.web("#838383"));
		label.setAlignment(Pos.CENTER);
		label.setTextAlignment(TextAlignment.CENTER);
		label.setWrapText(true);
		// Stretches the title label to the 550-pixel stage width so the wrapped text is centred
		// across the whole window rather than within its own text width.
		label.setPrefWidth(primaryStage.getWidth());
		
		// Main Button settings
		mosButton.setPrefWidth(140);
		mushraButton.setPrefWidth(140);
		abxButton.setPrefWidth(140);
		
		// Button calls
		mosButton.setOnAction(event -> {
			// Every press opens a new, independent list window; nothing stops several being open
			// together, and they share the login flag and saved position.
			mosMenu();
		});
		
		mushraButton.setOnAction(event -> {
			mushraMenu();
		});
		
		abxButton.setOnAction(event -> {
			abxMenu();
		});
		
		// Setup
		vBox.setAlignment(Pos.TOP_CENTER);
        vBox.setPadding(new Insets(10,20,20,20));
        vBox.setSpacing(10);
        hBox.setAlignment(Pos.CENTER);
        hBox.setSpacing(20);
        hBox.setPadding(new Insets(5,0,5,0));
        autorLabel.setAlignment(Pos.BOTTOM_RIGHT);
        
        // Add nodes to panels
        anchorPane.getChildren().addAll(header,vBox,autorLabel);
        vBox.getChildren().addAll(label,new Separator(),hBox);
        hBox.getChildren().addAll(mosButton,mushraButton,abxButton);
        
        // Primary Stage show
        primaryStage.setScene(new Scene(anchorPane));
        
        // Quit dialog
        primaryStage.setOnCloseRequest(event -> {
        	// Consuming the close request keeps the window open by default; without it the window
        	// would close even when the user declines in the dialog below.
        	event.consume();
            
            // Only when Warnings.exitWarning() returns true does Platform.exit end the JavaFX
            // application, closing every open window.
            if (Warnings.exitWarning())
            	Platform.exit();
        });
        
        primaryStage.show();
		
	}

	// Main
	public static void main(String[] args) {
		// Application.launch creates the Main instance and calls start on the JavaFX application
		// thread.
		launch(args);
	}
	
	
	/**
	 * Builds a non-modal window that lists the tests in one of the database maps (keyed by id
	 * 1..n) and offers admin login, add, delete and start; testType ("mos", "mushra" or "abx")
	 * doubles as the folder name under Database.dataFolder and as the switch for which testWindow
	 * title is used.
	 */
	private void listOfTests(String title,String text,Map<Integer, Test> tests,String testType) {
		
		// Stage nastavení
		Stage testMenu = new Stage();
		testMenu.setTitle(title);
		testMenu.setResizable(false);
		testMenu.setWidth(640);
		
		// Poslední pozice okna (nejprve výchozí pozice a pokud je dané okno zavřeno, okno se otevře na poslední zobrazené pozici)
		if((menuX != 0) && (menuY != 0)) {
			// Reopens the list where it was last closed, using the coordinates stored by the close
			// handler at the end of this method.
			testMenu.setX(menuX);
			testMenu.setY(menuY);
		}
		
		// Vytváření panelů
		AnchorPane anchorPane = new AnchorPane();
		ScrollPane scrollPane = new ScrollPane();
		VBox vBox = new VBox();
		HBox hBox = new HBox();
		Label label = new Label(text);
		Label labelTests = new Label("Seznam testů:");
		Separator header = new Separator();
        Button adminButton = new Button();
        Button addButton = new Button("Přidat test");
        Button deleteButton = new Button("Odebrat test");
        Button startButton = new Button("Začít testování");  
        TableView<Test> table = new TableView<Test>();
        // The same list object is handed to the table below, so clearing table.getItems() later
        // empties this list and refilling it refreshes the table.
        ObservableList<Test> testsList = FXCollections.observableArrayList();
        
    	// Tabulka testů
        TableColumn<Test, Integer> idCol = new TableColumn<>("ID");
        // PropertyValueFactory looks up getters by name on Test, so "id", "title", "pagesSize" and
        // "samplesSize" must match getId, getTitle, getPagesSize and getSamplesSize.
        idCol.setCellValueFactory(new PropertyValueFactory<Test,Integer>("id"));
        idCol.setPrefWidth(50);
        
    	TableColumn<Test, String> titleCol = new TableColumn<>("Název testu");
    	titleCol.setCellValueFactory(new PropertyValueFactory<Test,String>("title"));
    	titleCol.setPrefWidth(300);
    	
        TableColumn<Test, Integer> pagesCol = new TableColumn<>("Počet stran");
        pagesCol.setCellValueFactory(new PropertyValueFactory<Test,Integer>("pagesSize"));
        pagesCol.setPrefWidth(100);
    	
        TableColumn<Test, Integer> samplesCol = new TableColumn<>("Počet vzorků");
        samplesCol.setCellValueFactory(new PropertyValueFactory<Test,Integer>("samplesSize"));
        samplesCol.setPrefWidth(100);
    	
        // Přidání testů z databáze do seznamu ve formátu [int ID, String NÁZEV, int POČET STRAN, int POČET VZORKŮ]
        Set<Integer> keySet = tests.keySet();
		// The map is a TreeMap in the database, so keys come out ascending and the rows appear
		// ordered by test id.
		for( int key : keySet ) {
			testsList.add(tests.get(key));
		}
        
		// Obsah tabulky
		table.setPlaceholder(new Label("Nejsou v databázi žádné testy"));	// Placeholder
    	table.setItems(testsList);	// Obash s parametry
    	table.getColumns().add(idCol);
    	table.getColumns().add(titleCol);
    	table.getColumns().add(pagesCol);
    	table.getColumns().add(samplesCol);
		
		// Funkce tabulky (odstranění testu)
		deleteButton.setOnAction(event -> {
			// Any exception in the block, including the NullPointerException thrown when no row is
			// selected and getSelectedItem() returns null, ends in the "select a test" message
			// below.
			try {
				// The deletion runs only when the confirmation dialog returns true.
				if(Warnings.warningWindow("Odebrání testu", "Opravdu chcete vymazat test \"" + table.getSelectionModel().getSelectedItem().getTitle() + "\" z databáze?", "Ano", "Ne")) {
					
					// Each test's files live in a folder named by its id under the test type, e.g.
					// Database.dataFolder + "mos/2".
					File folder = new File(Database.dataFolder + testType + "/" + table.getSelectionModel().getSelectedItem().getId());
					// The renumbering and map changes below happen only if the whole folder tree
					// was deleted; otherwise an error is shown and the maps stay as they were.
					if(deleteDirectory(folder)) {
						
						// Delete test folder from the database and change all others
						for(int i=table.getSelectionModel().getSelectedItem().getId();i<=tests.size();i++) {
							
							// Shifts each later folder down by one so ids stay consecutive:
							// deleting id 2 of 4 renames folder 3 to 2 and 4 to 3; for i = 4 the
							// folder 5 does not exist and renameTo simply returns false.
							folder = new File(Database.dataFolder + testType + "/" + Integer.toString(i+1));
							folder.renameTo(new File(Database.dataFolder + testType + "/" + Integer.toString(i)));
							
						}
						
						// Delete test and change others
						for(int i=table.getSelectionModel().getSelectedItem().getId();i<tests.size();i++) {
							// Moves each later Test into the slot below and rewrites its id: with
							// 4 tests and id 2 removed, slots 2 and 3 receive tests 3 and 4, and
							// the following remove(tests.size()) drops the now duplicate slot 4.
							tests.put(i, tests.get(i+1));
							tests.get(i).setId(i);
						}
						
						// Remove last test
						tests.remove(tests.size());
						
						// Persists the renumbered map so the stored ids match the renamed folders.
						database.saveDatabase();
						
					}
					else
						Warnings.errorMessage("Chyba!", "Vymazání testu z databáze selhalo!", "Pokračovat");
					
					// Reloads from disk whether or not the delete succeeded; the table refresh
					// that follows reads from the tests map passed into this method.
					database.loadDatabase();
					
					// Refresh table
					table.getItems().clear();
					// Refills the shared list in id order after clearing it; setItems then points
					// the table at the same list again.
					Set<Integer> keys = tests.keySet();
					for( int key : keys ) {
						testsList.add(tests.get(key));
					}
					table.setItems(testsList);
							
				}
			}
			catch(Exception ex) {
				// Shown for any exception in the delete path, not only for an empty selection.
				Warnings.errorMessage("Vyberte test", "Prosím vyberte jeden test ze seznamu!", "Pokračovat");
			}
		});
		
		// Funkce správnce
		if(adminLoggedIn)
			adminButton.setText("Odhlášení");
		else {
			// Without a login the window opens with add and delete disabled; the admin button's
			// handler re-enables them after a successful login.
			adminButton.setText("Přihlášení správce");
			addButton.setDisable(true);
			deleteButton.setDisable(true);
		}
		
		// Acts as a toggle: when logged in it logs out and disables the editing buttons, otherwise
		// it opens the modal login window.
		adminButton.setOnAction(event -> {
			
			// Fukce přihlašovacího okna admina
			if(adminLoggedIn) {
				adminLoggedIn = false;
				Warnings.errorMessage("Odhlášení dokončeno", "Byl(a) jste úspěšně odhlášen(a)!", "Pokračovat");
				adminButton.setText("Přihlášení správce");
				addButton.setDisable(true);
				deleteButton.setDisable(true);
			}
			else {
				// adminWindow blocks until the login window is closed and returns the shared login
				// flag, so the buttons are enabled only after a successful login.
				if(adminWindow()) {
					adminButton.setText("Odhlášení");
					addButton.setDisable(false);
					deleteButton.setDisable(false);
				}
			}
			
		});
		
		// Funkce okna pro přidání testů
		addButton.setOnAction(event -> {
			// addWindow shows a modal window with showAndWait, so the refresh below runs only
			// after that window closes and picks up whatever was added to the tests map.
			addWindow(testType);
			
			// Refresh table
			table.getItems().clear();
			Set<Integer> keys = tests.keySet();
			for( int key : keys ) {
				testsList.add(tests.get(key));
			}
			table.setItems(testsList);
		});
		
		// Funkce kliku na test v tabulce
		table.setOnMouseClicked(new EventHandler<MouseEvent>() {
		    // Double-clicking a row starts the selected test at page 1; the isEmpty check skips
		    // clicks on the placeholder or an empty area where nothing is selected.
		    @Override
		    public void handle(MouseEvent click) {
		    	
		    	// Spustění testu po dvojkliku na text v tabulce
		        if (click.getClickCount() == 2) {
		        	if(!table.getSelectionModel().isEmpty()) {
		        		// The three test types differ only in the window title and which database
		        		// map is passed; testType is also forwarded so testWindow knows which
		        		// layout and folder to use.
		        		if(testType.equals("mos"))
		        			testWindow(table.getSelectionModel().getSelectedItem().getId(), "Test MOS", database.mos, testType, 1);
		        		if(testType.equals("mushra"))
		        			testWindow(table.getSelectionModel().getSelectedItem().getId(), "Test MUSHRA", database.mushra, testType, 1);
		        		if(testType.equals("abx"))
		        			testWindow(table.getSelectionModel().getSelectedItem().getId(), "Test ABX", database.abx, testType, 1);
		        	}
		        }
		    }
		});
		
		
		// Funkce tlačítka pro začátek testování
		startButton.setOnAction(event -> {
			// With a selected row the chosen test starts at page 1; without one getSelectedItem()
			// is null, the call throws, and the catch block starts test id 1 instead.
			try {
        		if(testType.equals("mos"))
        			testWindow(table.getSelectionModel().getSelectedItem().getId(), "Test MOS", database.mos, testType, 1);
        		if(testType.equals("mushra"))
        			testWindow(table.getSelectionModel().getSelectedItem().getId(), "Test MUSHRA", database.mushra, testType, 1);
        		if(testType.equals("abx"))
        			testWindow(table.getSelectionModel().getSelectedItem().getId(), "Test ABX", database.abx, testType, 1);
			}
			catch(Exception ex) {
        		if(testType.equals("mos"))
        			testWindow(1, "Test MOS", database.mos, testType, 1);
        		if(testType.equals("mushra"))
        			testWindow(1, "Test MUSHRA", database.mushra, testType, 1);
        		if(testType.equals("abx"))
        			testWindow(1, "Test ABX", database.abx, testType, 1);
			}
		});
		
		
		// Anáha panelu
		AnchorPane.setTopAnchor(scrollPane, 0.0);
		AnchorPane.setBottomAnchor(scrollPane, 0.0);
		AnchorPane.setLeftAnchor(scrollPane, 0.0);
		AnchorPane.setRightAnchor(scrollPane, 0.0);
		AnchorPane.setLeftAnchor(header, 0.0);
		AnchorPane.setRightAnchor(header, 0.0);
		
		// Nastavení prvků
		labelTests.setFont(new Font(18));
		labelTests.setTextFill(Color.web("#797979"));
		labelTests.setTextAlignment(TextAlignment.LEFT);
		labelTests.setPrefWidth(testMenu.getMaxWidth());
		
		label.setFont(new Font(24));
		label.setTextFill(Color.web("#838383"));
		label.setWrapText(true);
		label.setAlignment(Pos.CENTER);
		label.setTextAlignment(TextAlignment.CENTER);
		
		adminButton.setPrefWidth(110);
		addButton.setPrefWidth(110);
		deleteButton.setPrefWidth(110);
		startButton.setPrefWidth(110);
		
		hBox.setSpacing(10);
		hBox.setPrefWidth(testMenu.getMinWidth());
		hBox.setAlignment(Pos.BASELINE_RIGHT);
		
		vBox.setAlignment(Pos.TOP_CENTER);
        vBox.setPadding(new Insets(10,20,15,20));
        vBox.setSpacing(10);
        
        scrollPane.setFitToHeight(true);
        scrollPane.setFitToWidth(true);
        
        // Přidání prvků do panelů
        anchorPane.getChildren().addAll(header, scrollPane);
        scrollPane.setContent(vBox);
        vBox.getChildren().addAll(label,new Separator(),labelTests,table,hBox);
        hBox.getChildren().addAll(adminButton,addButton,deleteButton,startButton);
        
        // Uložení pozice okna po zavření
        testMenu.setOnCloseRequest(event -> {
        		// Remembers where the list was when closed so the next list window, of any type,
        		// opens in the same place.
        		menuX = testMenu.getX();
        		menuY = testMenu.getY();   		
        });
        
        // Zobrazení okna
        testMenu.setScene(new Scene(anchorPane));
        testMenu.show();
        
	}
	
	// Delete nonempty directory
	public static boolean deleteDirectory(File directory)
	{
	    // Deletes depth-first because File.delete fails on a directory that still has entries; a
	    // plain file skips the loop and is deleted directly.
	    if(directory.isDirectory()) {
	        String[] children = directory.list();
	        for (int i = 0; i < children.length; i++) {
	            // Stops at the first child that cannot be deleted and returns false, leaving
	            // whatever was already removed gone and the rest in place.
	            boolean success = deleteDirectory(new File(directory, children[i]));
	            if (!success)
	                return false;
	        }
	    }
	 
	    // For a file or a directory emptied above, the result of File.delete is the overall
	    // result.
	    return directory.delete();
	}
	
	// Otevření nabídek jednotlivých typů testů
	
	private void mosMenu() {
		// Each menu method passes the window title, heading, the matching database map and the
		// lowercase type key used for folders and branching in listOfTests.
		listOfTests("Seznam testů MOS", "Hlavní nabídka testování MOS", database.mos, "mos");	
	}
	
	private void mushraMenu() {
		listOfTests("Seznam testů MUSHRA", "Hlavní nabídka testování MUSHRA", database.mushra, "mushra");
	}
	
	private void abxMenu() {
		listOfTests("Seznam testů ABX", "Hlavní nabídka testování ABX", database.abx, "abx");
	}
	
	// Okno přihlášení správce
	
	private boolean adminWindow() {
		
		// Stage pro přihlášení
		Stage admin = new Stage();
		admin.setTitle("Přihlášení správce");
		// APPLICATION_MODAL together with showAndWait at the end blocks the caller and all other
		// windows until the login window closes, so the returned flag reflects the outcome.
		admin.initModality(Modality.APPLICATION_MODAL);
		admin.setResizable(false);
		
		// Panely a prvky přihlašovacího okna
		AnchorPane anchorPane = new AnchorPane();
		VBox vBox = new VBox();
		HBox passHBox = new HBox();
		HBox buttonHBox = new HBox();
		Label label = new Label("Přihlášení správce");
		Label passLabel = new Label("Zadejte heslo:");
		PasswordField passField = new PasswordField();
		Separator header = new Separator();
		Button passChangeButton = new Button("Změna hesla");
		Button logInButton = new Button("Přihlásit se");
		
		// Anchor panel
		AnchorPane.setTopAnchor(vBox, 0.0);
		AnchorPane.setBottomAnchor(vBox, 0.0);
		AnchorPane.setLeftAnchor(vBox, 0.0);
		AnchorPane.setRightAnchor(vBox, 0.0);
		AnchorPane.setLeftAnchor(header, 0.0);
		AnchorPane.setRightAnchor(header, 0.0);
		
		// Setup prvků
		passField.setPromptText("Heslo");
		passLabel.setFont(new Font(18));
		passLabel.setTextFill(Color.web("#797979"));
		passLabel.setTextAlignment(TextAlignment.LEFT);
		label.setFont(new Font(24));
		label.setTextFill(Color.web("#838383"));
		label.setWrapText(true);
		label.setAlignment(Pos.CENTER);
		label.setTextAlignment(TextAlignment.CENTER);
		passChangeButton.setPrefWidth(100);
		logInButton.setPrefWidth(100);
		buttonHBox.setSpacing(10);
		buttonHBox.setAlignment(Pos.BASELINE_RIGHT);
		buttonHBox.setPadding(new Insets(5,10,0,0));
		passHBox.setSpacing(10);
		
		
		// Fukce tlačítka pro změnu hesla
		passChangeButton.setOnAction(event -> {
			// Opens the modal password-change window on top of the login window; the login window
			// stays open afterwards.
			changePassword();
		});
		
		// Event funkce textového pole hesla správce enter
		passField.setOnAction(event -> {
			// Pressing Enter in the password field runs the same check as the login button.
			if(adminLogIn(passField.getText())) {
				Warnings.errorMessage("Přihlášení dokončeno", "Byl(a) jste úspěšně přihlášen(a)!", "Pokračovat");
				adminLoggedIn = true;
				admin.close();
			}
			else {
				// On a wrong password the user can retry, which clears the field, or give up,
				// which closes the window; either way the flag stays false.
				if(Warnings.warningWindow("Přihlášení nezdařilo", "Zadané heslo je nesprávné!", "Zkusit znovu", "Zavřít okno"))
					passField.setText("");
				else
					admin.close();				
				adminLoggedIn = false;
			}
		});
		
		// Event funkce tlačítka přihlášení
		logInButton.setOnAction(event -> {
			// Same logic as the Enter handler: success shows a message, sets the shared flag and
			// closes the window so showAndWait returns.
			if(adminLogIn(passField.getText())) {
				Warnings.errorMessage("Přihlášení dokončeno", "Byl(a) jste úspěšně přihlášen(a)!", "Pokračovat");
				adminLoggedIn = true;
				admin.close();
			}
			else {
				if(Warnings.warningWindow("Přihlášení nezdařilo", "Zadané heslo je nesprávné!", "Zkusit znovu", "Zavřít okno"))
					passField.setText("");
				else
					admin.close();				
				adminLoggedIn = false;
			}
		});
		
		// Nastavení panelého okna
		vBox.setAlignment(Pos.TOP_CENTER);
        vBox.setPadding(new Insets(10,20,5,20));
        vBox.setSpacing(10);
		
        // Přidání prvků do panelů
        anchorPane.getChildren().addAll(header,vBox);
        vBox.getChildren().addAll(label,new Separator(),passHBox,buttonHBox);
        passHBox.getChildren().addAll(passLabel,passField);
        buttonHBox.getChildren().addAll(passChangeButton,logInButton);
        
        // Zobrazení okna
        admin.setScene(new Scene(anchorPane));
        admin.showAndWait();
        
        // Read after showAndWait returns, so it holds the result of whatever happened in the
        // window; closing the window without trying leaves the previous value, which was false
        // when this window was opened.
        return adminLoggedIn;
        
	}
	
	// Kódování hesla správce hash algoritmem MD5
	
	private String md5Hash(String password) {
		
		try {
			// Hashes the bytes of the password in the platform default charset; the digest is 16
			// bytes long.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(password.getBytes());
			
			// Výsledná 8bitová hodnota
			byte[] bytes = md.digest();
			// The hex text built here is what is written to and compared with the first line of
			// password.dat.
			StringBuilder sb = new StringBuilder();
			
			// Šifrování
			for (int i = 0; i < bytes.length; i++)
				sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
				// Returns once the loop over all digest bytes is finished.
				return sb.toString();
		}
		
		catch (Exception e) {
			// On any failure an error dialog is shown and the method falls through to return null.
			Warnings.errorMessage("Chyba!", "Šifrování hesla selhalo!", "Pokračovat");
		}
		
		return null;
		
	}
	
	// Čtení uloženého hesla a formátu zašifrovaného hesla
	
	private boolean adminLogIn(String enteredPass) {
		
		try {
			// The stored password hash is the first line of password.dat inside
			// Database.dataFolder.
			FileReader fr = new FileReader(Database.dataFolder + "password.dat");
			BufferedReader in = new BufferedReader(fr);
			
			String pass = in.readLine();
			
			// Compares the stored hex line with the hash of the typed text; an empty file makes
			// readLine return null, the call throws, and control goes to the catch block.
			if(pass.equals(md5Hash(enteredPass))) {
				in.close();
				fr.close();
				return true;
			}
			else {
				in.close();
				fr.close();
				return false;
			}
		}
		
		catch(Exception e) {
			// Any exception, including a missing password.dat on first use, stores the hash of the
			// typed password as the new password and returns true if that write succeeds, so the
			// first login attempt sets the admin password.
			if(addPassword(md5Hash(enteredPass)))
				return true;
			else
				return false;
		}
	}
	
	// Přidání hesla do databáze
	
	private boolean addPassword(String enteredPass) {
		
		try {
			// FileWriter without the append flag replaces the file, so the new hash becomes the
			// only line.
			FileWriter fw = new FileWriter(Database.dataFolder + "password.dat");
			BufferedWriter out = new BufferedWriter(fw);
			
			out.write(enteredPass);
			// The message is shown before the writer is closed; the text reaches the file when
			// close flushes the buffer.
			Warnings.errorMessage("Nové heslo", "Nové heslo správce bylo přidané do databáze!", "Pokračovat");

			out.close();
			fw.close();
			
			// Returns true only when writing and closing raised no exception.
			return true;
		}		
		catch (Exception e) {
			
			Warnings.errorMessage("Chyba!", "Uložení nového hesla správce selhalo!", "Pokračovat");
			
			return false;
		}
		
	}
	
	// Fukce okna pro změnu hesla správce
	
	private void changePassword() {
		
		// Stage oka
		Stage change = new Stage();
		change.setTitle("Změna hesla správce");
		// Modal so the login window beneath cannot be used until this one closes; showAndWait at
		// the end blocks the login button handler meanwhile.
		change.initModality(Modality.APPLICATION_MODAL);
		change.setResizable(false);
		
		// Vytváření panelů
		AnchorPane anchorPane = new AnchorPane();
		VBox vBox = new VBox();
		HBox oldPassHBox = new HBox();
		HBox newPassHBox = new HBox();
		HBox confirmPassHBox = new HBox();
		HBox buttonHBox = new HBox();
		Label label = new Label("Změna hesla správce");
		Label oldPassLabel = new Label("Zadejte staré heslo:");
		Label newPassLabel = new Label("Zadejte nové heslo:");
		Label confirmPassLabel = new Label("Potvrzení nového hesla:");
		PasswordField oldPassField = new PasswordField();
		PasswordField newPassField = new PasswordField();
		PasswordField confirmPassField = new PasswordField();
		Separator header = new Separator();
		Button changeButton = new Button("Změnit heslo");
		
		// Anchor Panel
		AnchorPane.setTopAnchor(vBox, 0.0);
		AnchorPane.setBottomAnchor(vBox, 0.0);
		AnchorPane.setLeftAnchor(vBox, 0.0);
		AnchorPane.setRightAnchor(vBox, 0.0);
		AnchorPane.setLeftAnchor(header, 0.0);
		AnchorPane.setRightAnchor(header, 0.0);
		
		// Nastavení prvků
		oldPassField.setPromptText("Staré heslo");
		newPassField.setPromptText("Nové heslo");
		confirmPassField.setPromptText("Nové heslo");
		// label = Label
		label.setFont(new Font(24));
		label.setTextFill(Color.web("#838383"));
		label.setWrapText(true);
		label.setAlignment(Pos.CENTER);
		label.setTextAlignment(TextAlignment.CENTER);
		// oldPassLabel = Label
		oldPassLabel.setFont(new Font(18));
		oldPassLabel.setTextFill(Color.web("#797979"));
		oldPassLabel.setTextAlignment(TextAlignment.LEFT);
		oldPassLabel.setPrefWidth(200);
		// newPassLabel = Label
		newPassLabel.setFont(new Font(18));
		newPassLabel.setTextFill(Color.web("#797979"));
		newPassLabel.setTextAlignment(TextAlignment.LEFT);
		newPassLabel.setPrefWidth(200);
		// confirmPassLabel = Label
		confirmPassLabel.setFont(new Font(18));
		confirmPassLabel.setTextFill(Color.web("#797979"));
		confirmPassLabel.setTextAlignment(TextAlignment.LEFT);
		confirmPassLabel.setPrefWidth(200);
		// changeButton
		changeButton.setAlignment(Pos.BASELINE_RIGHT);
		
		// Funkce textového pole pro staré heslo
		oldPassField.setOnAction(event -> {
			
			// Enter in any of the three fields and the change button all run the same sequence:
			// all fields filled, new password typed twice the same, new differs from old, then
			// adminLogIn verifies the old password before the new one is written.
			if((!oldPassField.getText().equals("")) && (!newPassField.getText().equals("")) && (!confirmPassField.getText().equals(""))) {
			
				if(!newPassField.getText().equals(confirmPassField.getText()))
					Warnings.errorMessage("Chyba", "Nová hesla musí být stejná!", "Zkusit znovu");
				else {
					if(newPassField.getText().equals(oldPassField.getText())) {
						Warnings.errorMessage("Chyba!", "Nové a staré heslo nemůže být stejné!", "Zkusit znovu");
					}
					else {
						
						// adminLogIn checks the old password against password.dat; if that file is
						// missing it stores the old password and returns true, after which the new
						// one overwrites it.
						if(adminLogIn(oldPassField.getText())) {
							// md5Hash is applied here because addPassword writes its argument
							// unchanged.
							addPassword(md5Hash(newPassField.getText()));
							// The window closes only after a successful change; every failure
							// leaves it open with the typed values.
							change.close();
						}
						else
							Warnings.errorMessage("Přihlášení nezdařilo", "Zadané heslo je nesprávné!", "Zkusit znovu");						
						
					}	
				}
			}
			else
				Warnings.errorMessage("Chyba!", "Musíte vyplnit všechny pole!", "Zkusit znovu");
			
		});
		
		// Funkce textového pole nového hesla
		newPassField.setOnAction(event -> {
			
			// Same checks and order as the old-password field handler, triggered by Enter in the
			// new-password field.
			if((!oldPassField.getText().equals("")) && (!newPassField.getText().equals("")) && (!confirmPassField.getText().equals(""))) {
			
				if(!newPassField.getText().equals(confirmPassField.getText()))
					Warnings.errorMessage("Chyba", "Nová hesla musí být stejná!", "Zkusit znovu");
				else {
					if(newPassField.getText().equals(oldPassField.getText())) {
						Warnings.errorMessage("Chyba!", "Nové a staré heslo nemůže být stejné!", "Zkusit znovu");
					}
					else {
						
						if(adminLogIn(oldPassField.getText())) {
							addPassword(md5Hash(newPassField.getText()));
							change.close();
						}
						else
							Warnings.errorMessage("Přihlášení nezdařilo", "Zadané heslo je nesprávné!", "Zkusit znovu");						
						
					}	
				}
			}
			else
				Warnings.errorMessage("Chyba!", "Musíte vyplnit všechny pole!", "Zkusit znovu");
			
		});
		
		// Funkce nového textového pole hesla
		confirmPassField.setOnAction(event -> {
			
			// Same checks and order again, triggered by Enter in the confirmation field.
			if((!oldPassField.getText().equals("")) && (!newPassField.getText().equals("")) && (!confirmPassField.getText().equals(""))) {
			
				if(!newPassField.getText().equals(confirmPassField.getText()))
					Warnings.errorMessage("Chyba", "Nová hesla musí být stejná!", "Zkusit znovu");
				else {
					if(newPassField.getText().equals(oldPassField.getText())) {
						Warnings.errorMessage("Chyba!", "Nové a staré heslo nemůže být stejné!", "Zkusit znovu");
					}
					else {
						
						if(adminLogIn(oldPassField.getText())) {
							addPassword(md5Hash(newPassField.getText()));
							change.close();
						}
						else
							Warnings.errorMessage("Přihlášení nezdařilo", "Zadané heslo je nesprávné!", "Zkusit znovu");						
						
					}	
				}
			}
			else
				Warnings.errorMessage("Chyba!", "Musíte vyplnit všechny pole!", "Zkusit znovu");
			
		});
		
		// Fukce tlačítka pro potvrzení změny hesla
		changeButton.setOnAction(event -> {
			// Button version of the same checks, so a click and Enter behave identically.
			if((!oldPassField.getText().equals("")) && (!newPassField.getText().equals("")) && (!confirmPassField.getText().equals(""))) {
			
				if(!newPassField.getText().equals(confirmPassField.getText()))
					Warnings.errorMessage("Chyba", "Nová hesla musí být stejná!", "Zkusit znovu");
				else {
					if(newPassField.getText().equals(oldPassField.getText())) {
						Warnings.errorMessage("Chyba!", "Nové a staré heslo nemůže být stejné!", "Zkusit znovu");
					}
					else {
						
						if(adminLogIn(oldPassField.getText())) {
							addPassword(md5Hash(newPassField.getText()));
							change.close();
						}
						else
							Warnings.errorMessage("Přihlášení nezdařilo", "Zadané heslo je nesprávné!", "Zkusit znovu");						
						
					}	
				}
			}
			else
				Warnings.errorMessage("Chyba!", "Musíte vyplnit všechny pole!", "Zkusit znovu");
			
        });
		
		// Nastavení pozic
        newPassHBox.setSpacing(10);
        oldPassHBox.setSpacing(10);
        confirmPassHBox.setSpacing(10);
        buttonHBox.setPadding(new Insets(0,10,0,0));
        buttonHBox.setAlignment(Pos.BASELINE_RIGHT);
        vBox.setAlignment(Pos.TOP_CENTER);
        vBox.setPadding(new Insets(10,20,5,20));
        vBox.setSpacing(10);
        
        // Přidání prvků do panelů
        anchorPane.getChildren().addAll(header,vBox);
        vBox.getChildren().addAll(label,new Separator(),oldPassHBox,newPassHBox,confirmPassHBox,buttonHBox);
        newPassHBox.getChildren().addAll(newPassLabel,newPassField);
        oldPassHBox.getChildren().addAll(oldPassLabel,oldPassField);
        confirmPassHBox.getChildren().addAll(confirmPassLabel,confirmPassField);
        buttonHBox.getChildren().addAll(changeButton);
        
        // Zobrazení okna
        change.setScene(new Scene(anchorPane));
        // Blocks until the window closes, so control returns to the login window only afterwards.
        change.showAndWait();
	}
	
	// Fukce okna pro přidání testů MOS, MUSHRA a ABX
	
	private void addWindow(String testType) {
		
		// Titles stay empty if testType is none of the three known keys.
		String title = "";
		String text = "";
		
		// Stage nastavení
		if(testType.equals("mos")) {
			title = "Přidání testu MOS";
			text = "Přidání nového testu MOS";
		}
			
		if(testType.equals("mushra")) {
			title = "Přidání testu MUSHRA";
			text = "Přidání nového testu MUSHRA";
		}
		
		if(testType.equals("abx")) {
			title = "Přidání testu ABX";
			text = "Přidání nového testu ABX";
		}
		
		// Stage nastavení
		Stage addTest = new Stage();
		addTest.setTitle(title);
		addTest.setResizable(false);
		addTest.setWidth(640);
		addTest.setMaxWidth(640);
		addTest.setMinWidth(640);
		// APPLICATION_MODAL with showAndWait at the end makes listOfTests wait for this window
		// before refreshing its table.
		addTest.initModality(Modality.APPLICATION_MODAL);
		
		// Poslední pozice okna (nejprve výchozí a pokud je okno zavřeno, okno se otevře na poslední zobrazené pozici)
		if((addWindowX != 0) && (addWindowY != 0)) {
			// Reopens where the add window was last closed after adding or discarding a test.
			addTest.setX(addWindowX);
			addTest.setY(addWindowY);
		}
			
		// Vytvoření panelů a uzlů okna
		AnchorPane anchorPane = new AnchorPane();
		ScrollPane scrollPane = new ScrollPane();
		VBox vBox = new VBox();
		HBox hBox = new HBox();
		HBox titleHBox = new HBox();
		HBox pageHBox = new HBox();
		Label label = new Label(text);
		Label titleLabel = new Label("Název testu:");
		// Reads the shared page counter, which is 1 here because finishing or discarding the
		// previous add window reset it.
		Label pageLabel = new Label("Název " + page + ". strany:");
		TextField titleTextField = new TextField();
		TextField pageTextField = new TextField();
		Separator header = new Separator();
        Button plusButton = new Button("Přidat vzorek");
        Button minusButton = new Button("Odebrat vzorek");
        Button addButton = new Button("Přidat test");
        Button addPageButton = new Button("Přidat stranu");
        Button deletePageButton = new Button("Odebrat stranu");
        CheckBox referenceCheckBox = new CheckBox();
        ChoiceBox<Integer> sliderChoiceBox = new ChoiceBox<Integer>();
        
        // Mapy obsahující svoje id/prvky přidaných políček pro vzorky
        Map<Integer,Label> labels = new TreeMap<>();
        Map<Integer,TextField> textFields = new TreeMap<>();
        Map<Integer,Button> buttons = new TreeMap<>();
        Map<Integer, HBox> hBoxes = new TreeMap<>();
        Map<Integer, FileChooser> fileChoosers = new TreeMap<>();
		
		// Anchor Panel
		AnchorPane.setTopAnchor(scrollPane, 0.0);
		AnchorPane.setBottomAnchor(scrollPane, 0.0);
		AnchorPane.setLeftAnchor(scrollPane, 0.0);
		AnchorPane.setRightAnchor(scrollPane, 0.0);
		AnchorPane.setLeftAnchor(header, 0.0);
		AnchorPane.setRightAnchor(header, 0.0);
		
		// Obecné nastavení prvků
		// hBox = HBox
		hBox.setSpacing(10);
		hBox.setPrefWidth(addTest.getMinWidth());
		hBox.setPadding(new Insets(5,0,0,0));
		hBox.setAlignment(Pos.BASELINE_RIGHT);
		// vBox = VBox
		vBox.setAlignment(Pos.TOP_CENTER);
		vBox.setPadding(new Insets(10,20,10,20));
		vBox.setSpacing(10);
		// label = Label
		label.setFont(new Font(24));
		label.setTextFill(Color.web("#838383"));
		label.setWrapText(true);
		label.setAlignment(Pos.CENTER);
		label.setTextAlignment(TextAlignment.CENTER);
		// plusButton = Button
		plusButton.setPrefWidth(100);
		// minusButton = Button
		minusButton.setPrefWidth(100);
		// addButton = Button
		addButton.setPrefWidth(100);
		// addPageButton = Button
		addPageButton.setPrefWidth(100);
		// deletePageButton = Button
		deletePageButton.setPrefWidth(100);
		// titleLabel = Label
		titleLabel.setFont(new Font(18));
		titleLabel.setTextFill(Color.web("#797979"));
		titleLabel.setTextAlignment(TextAlignment.LEFT);
		// pageLabel = Label
		pageLabel.setFont(new Font(18));
		pageLabel.setTextFill(Color.web("#797979"));
		pageLabel.setTextAlignment(TextAlignment.LEFT);
		pageLabel.setPrefWidth(139);
		// titleTextField = TextField
		titleTextField.setPrefWidth(375);
		pageTextField.setPrefWidth(335);
		// titleHBox = HBox
		titleHBox.setSpacing(10);
		// pageHBox = HBox
		pageHBox.setSpacing(10);
		// scrollPane = ScrollPane
		scrollPane.setFitToHeight(true);
		scrollPane.setFitToWidth(true);
		
		// Přidání prvků do panelů
        anchorPane.getChildren().addAll(header,scrollPane);
        scrollPane.setContent(vBox);
        vBox.getChildren().addAll(label,new Separator(),titleHBox,pageHBox,hBox);
        titleHBox.getChildren().addAll(titleLabel,titleTextField);
        pageHBox.getChildren().addAll(pageLabel,pageTextField);
        hBox.getChildren().addAll(plusButton,minusButton,addPageButton,deletePageButton,addButton);
        
        // Cyklus přidání počtu nastavených vzorků typu Label, TextField, FileChoser a Button a jejich nastavení
        for(int i=lastSample + 1;i<=lastSample + 3;i++) {

        	// Vytvoření prvků
			labels.put(i, new Label((i - lastSample) + ". vzorek "));	// Labels
			// Each page starts with three sample rows; the label counts within the page (i -
			// lastSample), while the map keys keep counting across pages.
			textFields.put(i, new TextField());	// TextFields
			buttons.put(i, new Button("Vybrat vzorek"));	// Buttons
			hBoxes.put(i, new HBox());	// HBoxes
			fileChoosers.put(i, new FileChooser());	// FileChoosers
			
			// Setup
			hBoxes.get(i).setSpacing(10);	// hBox.get(i)
			// Uses the VBox width at build time; the window is not shown yet, so this is whatever
			// width the VBox reports before layout.
			hBoxes.get(i).setPrefWidth(vBox.getWidth());	// hBox.get(i)
	        labels.get(i).setFont(new Font(18));	// label.get(i)
	        labels.get(i).setTextFill(Color.web("#797979"));	// label.get(i)
	        labels.get(i).setTextAlignment(TextAlignment.LEFT);	// label.get(i)
			labels.get(i).setPrefWidth(90);	// label.get(i)
			textFields.get(i).setPrefWidth(385);	// textfield.get(i)
			fileChoosers.get(i).setTitle("Vyberte " + (i - lastSample) + ". vzorek");	// fc.get(i)
			// Every chooser gets the same filters, so any row can pick WAVE, MP3 or AIFF files.
			fileChoosers.get(i).getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Supported formats", "*.wav*", "*.wave*", "*.mp3*", "*.aiff*"),
															 new FileChooser.ExtensionFilter("WAVE", "*.wav*", "*.wave*"),
															 new FileChooser.ExtensionFilter("MP3", "*.mp3"),
															 new FileChooser.ExtensionFilter("AIFF", "*.aiff"));	// fc.get(i)
			buttons.get(i).setPrefWidth(100);	// button.get(i)
			
			// Button call
			int j = i;
			// j is an effectively final copy of the loop index for the lambda, so each button
			// stores its file under its own sample number.
			buttons.get(i).setOnAction(event -> {
				
				try {
					
					// Načtení zvolených souborů do map a aktualizace cesty okna souboru
					filePaths.put(j, (fileChoosers.get(j).showOpenDialog(new Stage()).getAbsoluteFile()));
					// Takes the text from the last dot, e.g. ".wav"; a path with no dot gives
					// lastIndexOf -1, substring throws and the catch shows the same message after
					// the file itself was already stored.
					extensions.put(j, filePaths.get(j).getAbsolutePath().substring(filePaths.get(j).getAbsolutePath().lastIndexOf('.')));
					// Points every chooser on the current page at the folder of the file just
					// picked, so the next dialog opens beside it.
					for(int k=lastSample + 1;k<=lastSample + fileChoosers.size();k++)
						fileChoosers.get(k).setInitialDirectory(filePaths.get(j).getParentFile());
					
				} catch (Exception ex) {
					Warnings.errorMessage("Pozor!", "Nebyl vybrán žádný soubor!", "Pokračovat");
				}
				
			});
			
			// Přidání prvků do okna
			hBoxes.get(i).getChildren().addAll(labels.get(i), textFields.get(i), buttons.get(i));
			// Inserting at the index of the button row keeps every sample row above the buttons.
			vBox.getChildren().add(vBox.getChildren().indexOf(hBox),hBoxes.get(i));
			    		
        }
        
        // Skrytá reference u testu MOS
    	if(testType.equals("mos")) {
	        Label referenceLabel = new Label("Skrytá reference?");	// Label
	        referenceLabel.setFont(new Font(18));
	        referenceLabel.setTextFill(Color.web("#797979"));
	        referenceLabel.setTextAlignment(TextAlignment.LEFT);      
	        HBox referenceHBox = new HBox();	// HBox
	        referenceHBox.setSpacing(10);
	        referenceHBox.getChildren().addAll(referenceLabel,referenceCheckBox);	// přidání do okna
	        // Placed above the page title row so the option appears right under the test title.
	        vBox.getChildren().add(vBox.getChildren().indexOf(pageHBox),referenceHBox);  
	        // For MOS the first row of each page is marked as the reference; testWindow treats the
	        // page's first sample that way.
	        textFields.get(lastSample + 1).setPromptText("Reference");
    	}
    	
    	// Výběr funkce kroku posuvníku u testu MUSHRA
    	if(testType.equals("mushra")) {
    		
    		// For MUSHRA the first row is the reference and the second the anchor; testWindow
    		// plays the first sample of each page in a separate reference row.
    		textFields.get(lastSample + 1).setPromptText("Reference");
    		textFields.get(lastSample + 2).setPromptText("Kotva");
    		
    		Label sliderLabel = new Label("Krok posuvníku:");
    		sliderLabel.setFont(new Font(18));
    		sliderLabel.setTextFill(Color.web("#797979"));
    		sliderLabel.setTextAlignment(TextAlignment.LEFT);
    		// Offered slider steps; index 0 (step 1) is preselected so getValue never returns null
    		// when the test is added.
    		sliderChoiceBox.getItems().addAll(1,5,10,20,25);
    		sliderChoiceBox.getSelectionModel().select(0);
    		HBox sliderHBox = new HBox();
    		sliderHBox.setSpacing(10);
    		sliderHBox.getChildren().addAll(sliderLabel,sliderChoiceBox);
    		vBox.getChildren().add(vBox.getChildren().indexOf(pageHBox),sliderHBox);
    		
    	}
    	
    	// Deaktivace přidávání/odebírání vzorků a nastavení pro test ABX
    	if(testType.equals("abx")) {
    		// ABX pages always hold exactly two samples, A and B, so adding and removing rows is
    		// hidden and disabled.
    		plusButton.setDisable(true);
    		plusButton.setVisible(false);
    		minusButton.setDisable(true);
    		minusButton.setVisible(false);
    		textFields.get(lastSample + 1).setText("Vzorek A");
    		textFields.get(lastSample + 2).setText("Vzorek B");
    		textFields.get(lastSample + 1).setEditable(false);
    		textFields.get(lastSample + 2).setEditable(false);
    		// Remove unused samples
			vBox.getChildren().remove(hBoxes.get(lastSample + 3));
			// Removing the third row from the maps as well as the layout makes textFields.size()
			// equal 2, which is what gets saved as the page's sample count.
			labels.remove(lastSample + 3);
        	textFields.remove(lastSample + 3);
        	fileChoosers.remove(lastSample + 3);
        	buttons.remove(lastSample + 3);
        	hBoxes.remove(lastSample + 3);
    	}
    	
        
        // Event funkce tlačítka přidání vzorků
        plusButton.setOnAction(event -> {
        	
        	// Přidávání vzorků do posledního, tedy přidaného posledního labelu i s parametry
	        int i = lastSample + labels.size() + 1;
	        
			// The new number continues after the current page's rows: with lastSample 3 and three
			// rows it is 7, labelled "4. vzorek".
			labels.put(i, new Label((i - lastSample) + ". vzorek "));
			textFields.put(i, new TextField());
			buttons.put(i, new Button("Vybrat vzorek"));
			hBoxes.put(i, new HBox());
			fileChoosers.put(i, new FileChooser());
			
			hBoxes.get(i).setSpacing(10);
			hBoxes.get(i).setPrefWidth(vBox.getWidth());
	        labels.get(i).setFont(new Font(18));
	        labels.get(i).setTextFill(Color.web("#797979"));
	        labels.get(i).setTextAlignment(TextAlignment.LEFT);
			labels.get(i).setPrefWidth(90);
			textFields.get(i).setPrefWidth(385);
			fileChoosers.get(i).setTitle("Vyberte " + (i - lastSample) + ". vzorek");
			fileChoosers.get(i).getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Supported formats", "*.wav*", "*.wave*", "*.mp3*", "*.aiff*"),
														     new FileChooser.ExtensionFilter("WAVE", "*.wav*", "*.wave*"),
														     new FileChooser.ExtensionFilter("MP3", "*.mp3"),
														     new FileChooser.ExtensionFilter("AIFF", "*.aiff"));
			buttons.get(i).setPrefWidth(100);
			
			// Button call
			int j = i;
			buttons.get(j).setOnAction(innerEvent -> {
				
				try {
					
					// Same file selection as the initial rows, stored under this row's sample
					// number.
					filePaths.put(j, (fileChoosers.get(j).showOpenDialog(new Stage()).getAbsoluteFile()));
					extensions.put(j, filePaths.get(j).getAbsolutePath().substring(filePaths.get(j).getAbsolutePath().lastIndexOf('.')));
					for(int k=lastSample + 1;k<=lastSample + fileChoosers.size();k++)
						fileChoosers.get(k).setInitialDirectory(filePaths.get(j).getParentFile());
					
				} catch (Exception ex) {
					Warnings.errorMessage("Pozor!", "Nebyl vybrán žádný soubor!", "Pokračovat");
				}
				
			});
			
			hBoxes.get(i).getChildren().addAll(labels.get(i), textFields.get(i), buttons.get(i));
			vBox.getChildren().add(vBox.getChildren().indexOf(hBox),hBoxes.get(i));
			// Grows the window by 37 pixels per added row so the new row is visible without
			// scrolling.
			addTest.setHeight(addTest.getHeight() + 37);
			
        	// After adding, the page holds i - lastSample rows; reaching database.getMaxSamples()
        	// disables further adds, and equalling database.getMinSamples() keeps removal
        	// disabled.
        	if(i-lastSample == database.getMaxSamples())
        		plusButton.setDisable(true);
        	else
        		plusButton.setDisable(false);
			
        	if(i-lastSample == database.getMinSamples())
        		minusButton.setDisable(true);
        	else
        		minusButton.setDisable(false);
			
        });
        
        
        // Event funkce tlačítka odebrání vzorků
        minusButton.setDisable(true);
        // Removal starts disabled because a fresh page has only its three starting rows.
        minusButton.setOnAction(event -> {
        	
        	// Odebírání labelu a vzorků (labels,textfields,hboxes,filechoosers,buttons,...) podle počtu přidaných vzorků
        	int i = lastSample + labels.size();
        	// Always removes the last row of the page, including its name, file and extension, so
        	// the file-count check no longer counts it.
        	samplesMap.remove(i);
        	filePaths.remove(i);
        	extensions.remove(i);
			vBox.getChildren().remove(hBoxes.get(i));
        	labels.remove(i);
        	textFields.remove(i);
        	fileChoosers.remove(i);
        	buttons.remove(i);
        	hBoxes.remove(i);
        	// Shrinks the window by the same 37 pixels that adding a row added.
        	addTest.setHeight(addTest.getHeight() - 37);
        	
        	// After removal the page has i - lastSample - 1 rows; e.g. lastSample 0 and four rows
        	// gives i = 4 and a new count of 3.
        	if(i-lastSample-1 == database.getMaxSamples())
        		plusButton.setDisable(true);
        	else
        		plusButton.setDisable(false);
			
        	if(i-lastSample-1 == database.getMinSamples())
        		minusButton.setDisable(true);
        	else
        		minusButton.setDisable(false);
			
        });
        
        // Deaktivace tlačítka pro odebrání stránky
        deletePageButton.setDisable(true);
        // Funkce tlačítka odebrání stránky
        deletePageButton.setOnAction(event -> {
        	
        	// Deletes the page on screen and steps back to the previous page, only after the user
        	// confirms.
        	if(Warnings.warningWindow("Pozor!", "Určitě chete vymazat " + page + ". stranu testu?", "Ano", "Ne")) {
        		
            	// Remove previous values from map, also of a page that was not added yet
            	for(int i = lastSample + 1;i<=lastSample + textFields.size();i++) {
            		// Clears names and files for every row of the current page, including rows
            		// never confirmed with addPageButton.
            		samplesMap.remove(i);
            		filePaths.remove(i);
            		extensions.remove(i);
            	}
            	// The current page has a stored title and count only if it was saved earlier;
            	// those entries are dropped so the page number can be reused.
            	if(pageTitles.containsKey(page)) {
            		// Remove previous values from maps
        			pageSamples.remove(page);
        			pageTitles.remove(page);
        		}
            	
            	// Removes the height of all current rows; the height of the restored page's rows
            	// is added back at the end.
            	addTest.setHeight(addTest.getHeight() - textFields.size()*37);
            	
            	// Odebírání labelu a vzorků (labels,textfields,hboxes,filechoosers,buttons,...) podle počtu přidaných vzorků
				for(int i = lastSample;i <= lastSample + textFields.size();i++) {
					// Takes each current row out of the layout before the row maps are cleared.
					vBox.getChildren().remove(hBoxes.get(i));
				}
            	labels.clear();
            	textFields.clear();
            	buttons.clear();
            	fileChoosers.clear();
            	hBoxes.clear();
            	
            	page -= 1;
            	// Steps lastSample back by the previous page's count: on page 2 with lastSample 4
            	// and pageSamples(1) = 4, the page becomes 1 and lastSample 0.
            	lastSample -= pageSamples.get(page);
            	
            	// Restores the previous page's title from pageTitles so it can be edited again.
            	pageTextField.setText(pageTitles.get(page));
            	pageLabel.setText("Název " + page + ". strany:");
            	
    			// Cyklus přidání počtu požadovaných vzorků typu Label, TextField, FileChoser a Buttonu
    	        for(int i = lastSample + 1;i<=lastSample + pageSamples.get(page);i++) {

    	        	// Vytvoření prvků
    				labels.put(i, new Label((i - lastSample) + ". vzorek "));
    				textFields.put(i, new TextField());
    				// Refills each rebuilt row with the name stored for that sample; its file
    				// stays in filePaths, so it need not be chosen again.
    				textFields.get(i).setText(samplesMap.get(i));
    				buttons.put(i, new Button("Vybrat vzorek"));
    				hBoxes.put(i, new HBox());
    				fileChoosers.put(i, new FileChooser());
    				
    				// Setup
    				hBoxes.get(i).setSpacing(10);
    				hBoxes.get(i).setPrefWidth(vBox.getWidth());
    		        labels.get(i).setFont(new Font(18));
    		        labels.get(i).setTextFill(Color.web("#797979"));
    		        labels.get(i).setTextAlignment(TextAlignment.LEFT);
    				labels.get(i).setPrefWidth(90);
    				textFields.get(i).setPrefWidth(385);
    				fileChoosers.get(i).setTitle("Vyberte " + (i - lastSample) + ". vzorek");
    				fileChoosers.get(i).getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Supported formats", "*.wav*", "*.wave*", "*.mp3*", "*.aiff*"),
    																 new FileChooser.ExtensionFilter("WAVE", "*.wav*", "*.wave*"),
    					     											 new FileChooser.ExtensionFilter("MP3", "*.mp3"),
    					     											 new FileChooser.ExtensionFilter("AIFF", "*.aiff"));
    				buttons.get(i).setPrefWidth(100);
    				
    				// Button call
    				int j = i;
    				buttons.get(i).setOnAction(innerEvent -> {
    					
    					try {
    						
    						// Načtení zvolených souborů do map a aktualizace cesty okna souboru
    						filePaths.put(j, (fileChoosers.get(j).showOpenDialog(new Stage()).getAbsoluteFile()));
    						extensions.put(j, filePaths.get(j).getAbsolutePath().substring(filePaths.get(j).getAbsolutePath().lastIndexOf('.')));
    						for(int k=lastSample + 1;k<=lastSample + fileChoosers.size();k++)
    							fileChoosers.get(k).setInitialDirectory(filePaths.get(j).getParentFile());
    						
    					} catch (Exception ex) {
    						Warnings.errorMessage("Pozor!", "Nebyl vybrán žádný soubor!", "Pokračovat");
    					}
    					
    				});
    				
    				// Přidání prvků do okna
    				hBoxes.get(i).getChildren().addAll(labels.get(i), textFields.get(i), buttons.get(i));
    				vBox.getChildren().add(vBox.getChildren().indexOf(hBox),hBoxes.get(i));
        		}
    	        
			    // Reapplies the type-specific placeholders or fixed ABX names, because the rows
			    // were rebuilt from scratch.
			    if(testType.equals("mos"))
			    	textFields.get(lastSample + 1).setPromptText("Reference");
			    if(testType.equals("mushra")) {
					textFields.get(lastSample + 1).setPromptText("Reference");
					textFields.get(lastSample + 2).setPromptText("Kotva");
			    }
			    if(testType.equals("abx")) {
					textFields.get(lastSample + 1).setText("Vzorek A");
					textFields.get(lastSample + 2).setText("Vzorek B");
					textFields.get(lastSample + 1).setEditable(false);
					textFields.get(lastSample + 2).setEditable(false);
			    }
			    
				// Only page 1 cannot be deleted.
				if(page == 1)
					deletePageButton.setDisable(true);
				// Enables removal if the restored page has more rows than
				// database.getMinSamples().
				if(textFields.size() != database.getMinSamples())
					minusButton.setDisable(false);
				
				// Grows the window back by 37 pixels per restored row.
				addTest.setHeight(addTest.getHeight() + pageSamples.get(page)*37);
        	}
        	
        });
        
        
        // Event funkce tlačítka přidání strany
        addPageButton.setOnAction(event -> {
        	
        	// Save page and samples name to map and check if user didn't forget something
        	pageTitles.put(page, pageTextField.getText());
        	// Stores the page's title, row count and names before validating, so the checks below
        	// run over every page entered so far and an error leaves these entries in place for
        	// the next attempt.
        	pageSamples.put(page, textFields.size());
        	// Sample names are saved under their global numbers, e.g. page 2 rows 4 to 6 when page
        	// 1 had three.
        	for(int i = lastSample + 1;i <= lastSample + textFields.size();i++) {
           	 	samplesMap.put(i, textFields.get(i).getText());
            }
            // Checks run in order and stop at the first failure: empty page title, comma in the
            // page title, any empty sample name on any page, a comma in any name, then a missing
            // file for any named sample.
            if (pageTitles.get(page).equals(""))
            	Warnings.errorMessage("Chyba!", "Musíte zadat název strany!", "Pokračovat");
            else if (pageTitles.get(page).contains(","))
            	Warnings.errorMessage("Chyba!", "V názvu strany nesmí být čárka!", "Pokračovat");
            else if (samplesMap.containsValue(""))
	        	Warnings.errorMessage("Chyba!", "Musíte pojmenovat všechny vzorky!", "Pokračovat");
	        else if ((testComma(samplesMap)))
	        	Warnings.errorMessage("Chyba!", "V názvech vzorků nesmí být čárka!", "Pokračovat");
            else if (filePaths.size() != samplesMap.size())
	        	Warnings.errorMessage("Chyba!", "Musíte vybrat soubory pro všechny vzorky!", "Pokračovat");
            else {
            	
            	// Odebírání textových polí a podbouzených
            	for(int i = lastSample;i <= samplesMap.size();i++) {
    				// Removes the rows of the finished page from the layout before the row maps
    				// are cleared for the next page.
    				vBox.getChildren().remove(hBoxes.get(i));
    			}
    			labels.clear();
            	textFields.clear();
            	fileChoosers.clear();
            	buttons.clear();
            	hBoxes.clear();
            	
            	// The next page continues numbering after every saved name, e.g. pages with 4 and
            	// 3 samples give lastSample 7.
            	lastSample = samplesMap.size();
            	page += 1;
            	
            	// Aktivace tlačítka pro odebrání stránky
            	if (page != 0)
            		deletePageButton.setDisable(false);
            	else
            		deletePageButton.setDisable(false);
            	
            	pageTextField.setText("");
    			pageLabel.setText("Název " + page + ". strany:");
    			
	            // A new page starts with three rows again, numbered after lastSample.
	            for(int i = lastSample + 1;i<=lastSample + 3;i++) {

	        		// Vytvoření prvků
	    			labels.put(i, new Label((i - lastSample) + ". vzorek "));
	    			textFields.put(i, new TextField());
	    			buttons.put(i, new Button("Vybrat vzorek"));
	    			hBoxes.put(i, new HBox());
	    			fileChoosers.put(i, new FileChooser());
	    			
	    			// Setup
	    			hBoxes.get(i).setSpacing(10);
	    			hBoxes.get(i).setPrefWidth(vBox.getWidth());
	    	        labels.get(i).setFont(new Font(18));
	    	        labels.get(i).setTextFill(Color.web("#797979"));
	    	        labels.get(i).setTextAlignment(TextAlignment.LEFT);
	    			labels.get(i).setPrefWidth(90);
	    			textFields.get(i).setPrefWidth(385);
	    			fileChoosers.get(i).setTitle("Vyberte " + (i - lastSample) + ". vzorek");
	    			fileChoosers.get(i).getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Supported formats", "*.wav*", "*.wave*", "*.mp3*", "*.aiff*"),
	    					     											 new FileChooser.ExtensionFilter("WAVE", "*.wav*", "*.wave*"),
	    					     											 new FileChooser.ExtensionFilter("MP3", "*.mp3"),
	    					     											 new FileChooser.ExtensionFilter("AIFF", "*.aiff"));
	    			buttons.get(i).setPrefWidth(100);
	    			
	    			// Button call
	    			int j = i;
	    			buttons.get(i).setOnAction(innerEvent -> {
	    				
	    				try {
	    					
	    					// Načtení zvolených souborů do map a aktualizace cesty okna souboru
	    					filePaths.put(j, (fileChoosers.get(j).showOpenDialog(new Stage()).getAbsoluteFile()));
	    					extensions.put(j, filePaths.get(j).getAbsolutePath().substring(filePaths.get(j).getAbsolutePath().lastIndexOf('.')));
	    					for(int k=lastSample + 1;k<=lastSample + fileChoosers.size();k++)
	    						fileChoosers.get(k).setInitialDirectory(filePaths.get(j).getParentFile());
	    					
	    				} catch (Exception ex) {
	    					Warnings.errorMessage("Pozor!", "Nebyl vybrán žádný soubor!", "Pokračovat");
	    				}
	    				
	    			});
	    			
	    			hBoxes.get(i).getChildren().addAll(labels.get(i), textFields.get(i), buttons.get(i));
	    			vBox.getChildren().add(vBox.getChildren().indexOf(hBox),hBoxes.get(i));
	        	}
	            
	        	if(testType.equals("mos")) {
					textFields.get(lastSample + 1).setPromptText("Reference");
					// Shrinks the window by the rows the previous page had beyond three, e.g. 5
					// rows gives 2 x 37 = 74 pixels less; ABX pages are always two rows, so no
					// change is made there.
					addTest.setHeight(addTest.getHeight() - 37*(pageSamples.get(page - 1) - 3));
				}
				if(testType.equals("mushra")) {
					textFields.get(lastSample + 1).setPromptText("Reference");
					textFields.get(lastSample + 2).setPromptText("Kotva");
					addTest.setHeight(addTest.getHeight() - 37*(pageSamples.get(page - 1) - 3));
				}
				if(testType.equals("abx")) {
					textFields.get(lastSample + 1).setText("Vzorek A");
					textFields.get(lastSample + 2).setText("Vzorek B");
					textFields.get(lastSample + 1).setEditable(false);
					textFields.get(lastSample + 2).setEditable(false);
					// Remove unused samples
					vBox.getChildren().remove(hBoxes.get(lastSample + 3));
					labels.remove(lastSample + 3);
		        	textFields.remove(lastSample + 3);
		        	fileChoosers.remove(lastSample + 3);
		        	buttons.remove(lastSample + 3);
		        	hBoxes.remove(lastSample + 3);
				}
				// Removal stays disabled on a fresh page, which has only its starting rows.
				minusButton.setDisable(true);
				
            }
            
        });
        
        // Fce tlačítka "Přidat test"
        addButton.setOnAction(event -> {
        	
        	// The last page is not confirmed through addPageButton, so its title, count and names
        	// are captured here.
        	testTitle = titleTextField.getText();
        	pageTitles.put(page, pageTextField.getText());
        	pageSamples.put(page, textFields.size());
        	// Read for every type, though only the MOS window shows the checkbox; for the others
        	// it stays unchecked.
        	hideReference = referenceCheckBox.isSelected();
        	
        	// sliderTick is set only for MUSHRA; for other types the field keeps its previous
        	// value and is still passed to database.addTest.
        	if(testType.equals("mushra"))
        		sliderTick = sliderChoiceBox.getValue();
        	
        	// Saves the names of the last page's rows under their global numbers, completing
        	// samplesMap.
        	for(int i = lastSample + 1;i <= lastSample + textFields.size();i++) {
        	 	samplesMap.put(i, textFields.get(i).getText()); 	
            }

            // Validation order: empty test title, comma in the title, a title already used by this
            // test type, then the same page, name and file checks as adding a page.
            if (testTitle.equals(""))
            	Warnings.errorMessage("Chyba!", "Musíte zadat název testu!", "Pokračovat");
            else if (testTitle.contains(","))
            	Warnings.errorMessage("Chyba!", "V názvu testu nesmí být čárka!", "Pokračovat");
            else if (database.getTestTitles(testType).containsValue(testTitle))
            	Warnings.errorMessage("Chyba!", "Test s názvem \"" + testTitle + "\" již existuje!", "Pokračovat");
            else if (pageTitles.get(page).equals(""))
            	Warnings.errorMessage("Chyba!", "Musíte zadat název strany!", "Pokračovat");
            else if (pageTitles.get(page).contains(","))
            	Warnings.errorMessage("Chyba!", "V názvu strany nesmí být čárka!", "Pokračovat");
            else if (samplesMap.containsValue(""))
	        	Warnings.errorMessage("Chyba!", "Musíte pojmenovat všechny vzorky!", "Pokračovat");
	        else if (testComma(samplesMap))
	        	Warnings.errorMessage("Chyba!", "V názvech vzorků nesmí být čárka!", "Pokračovat");
            else if (filePaths.size() != samplesMap.size())
            	Warnings.errorMessage("Chyba!", "Musíte vybrat soubory pro všechny vzorky!", "Pokračovat");
            else {	
            	// Hands every collected map to the database; the maps must agree on sample
            	// numbers, with page p's samples following the counts of earlier pages.
            	database.addTest(testTitle, samplesMap, hideReference, testType, filePaths, extensions, sliderTick, pageTitles, pageSamples);
            	// The position is remembered before closing so the next add window opens here.
            	addWindowX = addTest.getX();
    			addWindowY = addTest.getY();
	        	addTest.close();
	        	// Clearing the shared maps and counters makes the next add window start from an
	        	// empty test at page 1.
	        	samplesMap.clear();	    
	        	pageTitles.clear();
	        	pageSamples.clear();
	        	extensions.clear();
	        	filePaths.clear();
	        	page = 1;
	        	lastSample = 0;
	        } 
        });
        
        // Fce okenní otázky při ukončení přidávání testu
        addTest.setOnCloseRequest(event -> {
        	// Consumed so the window closes only if Warnings.exitAddMenu() returns true; then all
        	// entered data is discarded and the counters are reset.
        	event.consume();
            if (Warnings.exitAddMenu()) {
            	addWindowX = addTest.getX();
    			addWindowY = addTest.getY();
            	addTest.close();
            	samplesMap.clear();
            	pageTitles.clear();
            	pageSamples.clear();
	        	extensions.clear();
	        	filePaths.clear();
            	page = 1;
	        	lastSample = 0;
            }
        });

        // Zobrazení okna
        addTest.setScene(new Scene(anchorPane));
        addTest.showAndWait();
        
	}
	
	// Metoda pro zjištění, zda-li mapa obsahuje napsaný čárky označující separování dat CSV souboru
	
	private boolean testComma(Map<Integer, String> map) {
		
		// Returns true as soon as one value contains a comma and false when none does; an empty
		// map skips the loop and returns the initial true. Example: {1: "a", 2: "b,c"} sets false
		// for key 1, then true for key 2 and stops.
		boolean contains = true;
		
		Set<Integer> keySet = map.keySet();
	    for( int key : keySet) {
	    	if (map.get(key).contains(",")) {
	    		contains = true;
	    		break;
            }
	    	else
	    		contains = false;
	    }
	    
	    // Keeps the result of the last value checked, or true at the first comma found.
	    return contains;
		
	}
	
	// Testovací okno používající všechny typy testů, MOS, MUSHRA a ABX
	
	private void testWindow(int id, String title, Map<Integer, Test> tests, String testType, int page) {
		
		// Stage nastavení
		Stage test = new Stage();
		// Builds one page of one test; moving between pages closes this window and calls
		// testWindow again with page ± 1, while the scores and random choices persist in the
		// shared instance maps.
		test.setTitle(title + " - " + page + ". strana");
		test.setResizable(false);
		test.setWidth(640);
		test.setMaxWidth(640);
		test.setMinWidth(640);
		// Modal, but opened with show rather than showAndWait, so this method returns at once and
		// callers do not wait for the page.
		test.initModality(Modality.APPLICATION_MODAL);
		
		// Poslední pozice okna (nejprve výchozí pozice a pokud je dané okno zavřeno, okno se otevře na poslední zobrazené pozici)
		if((testWindowX != 0) && (testWindowY != 0)) {
			test.setX(testWindowX);
			test.setY(testWindowY);
		}
		
		// Vytvoření panelů a uzlů okna
		AnchorPane anchorPane = new AnchorPane();
		ScrollPane scrollPane = new ScrollPane();
		VBox vBox = new VBox();
		HBox hBox = new HBox();
		// The heading combines the test title with the stored title of this page.
		Label label = new Label(tests.get(id).getTitle() + " - " + tests.get(id).pageTitles.get(page));
		Separator header = new Separator();
        Button prevButton = new Button("Předešlá strana");
        Button nextButton = new Button("Další strana");
        Button saveButton = new Button("Uložit výsledky");
        ToggleGroup toggleGroup = new ToggleGroup();

        // Row maps are keyed by sample number; MUSHRA uses key 0 for its reference row and ABX
        // uses 1000 plus the sample number for the hidden sample X.
        Map<Integer,Label> labels = new TreeMap<>();
        Map<Integer,ToggleButton> buttons = new TreeMap<>();
        Map<Integer, HBox> hBoxes = new TreeMap<>();
        Map<Integer, Slider> sliders = new TreeMap<>();
        Map<Integer, TextField> textFields = new TreeMap<>();
        Map<Integer, MediaPlayer> players = new TreeMap<>();
        ChoiceBox<String> choiceBox = new ChoiceBox<>();
		
		// Anchor Panel
		AnchorPane.setTopAnchor(scrollPane, 0.0);
		AnchorPane.setBottomAnchor(scrollPane, 0.0);
		AnchorPane.setLeftAnchor(scrollPane, 0.0);
		AnchorPane.setRightAnchor(scrollPane, 0.0);
		AnchorPane.setLeftAnchor(header, 0.0);
		AnchorPane.setRightAnchor(header, 0.0);
				
		// Setup panelů a prvků
		hBox.setSpacing(10);
		hBox.setPrefWidth(test.getMinWidth());
		hBox.setPadding(new Insets(5,0,0,0));
		hBox.setAlignment(Pos.BASELINE_RIGHT);
		vBox.setAlignment(Pos.TOP_CENTER);
		vBox.setPadding(new Insets(10,20,10,20));
		vBox.setSpacing(10);
		label.setFont(new Font(24));
		label.setTextFill(Color.web("#838383"));
		label.setWrapText(true);
		label.setAlignment(Pos.CENTER);
		label.setTextAlignment(TextAlignment.CENTER);
		prevButton.setPrefWidth(100);
		// There is no page before page 1.
		if(page == 1)
			prevButton.setDisable(true);
		nextButton.setPrefWidth(100);
		saveButton.setPrefWidth(100);
		scrollPane.setFitToHeight(true);
		scrollPane.setFitToWidth(true);
		
		// Přidání prvků do okna
        anchorPane.getChildren().addAll(header,scrollPane);
        scrollPane.setContent(vBox);
        // The last page (getPagesSize) shows the save button in place of the next-page button.
        vBox.getChildren().addAll(label,new Separator(),hBox);
        
        // Zvolené tlačítko se mění podle strany testu
        if(page != tests.get(id).getPagesSize())
        	hBox.getChildren().addAll(prevButton,nextButton);
        else
            hBox.getChildren().addAll(prevButton,saveButton);
        
        // ABX page p holds samples 2p - 1 (A) and 2p (B); X is chosen once per page as one of them
        // plus 1000 (nextInt's upper bound is exclusive), e.g. page 2 gives 1003 or 1004, and is
        // kept in sampleX so revisiting the page plays the same X.
        if(testType.equals("abx")) {
        	
        	// Vygenerování náhodného čísla pro každou stranu zvlášť
        	if (!sampleX.containsKey(page))
				sampleX.put(page, ThreadLocalRandom.current().nextInt(1 + 2*(page-1), (2 + 2*(page-1)) + 1) + 1000);
        	
        	// Set containing sample A, sample B and sample X (its number is 1000 greater than the chosen sample)
            Set<Integer> keySet = new TreeSet<>();
            // A TreeSet orders the keys ascending, so A, B and then X (at 1000 or more) are built
            // and shown in that order.
            keySet.add(1 + 2*(page-1));
            keySet.add(2 + 2*(page-1));
            keySet.add(sampleX.get(page));
        	
        	HBox samplesHBox = new HBox();
        	
        	for( int i : keySet) {
        	
				// Each of A, B and X gets its own label, play button and player; the ABX sliders
				// are created but never added to the layout.
				labels.put(i, new Label());	// Labels
				buttons.put(i, new ToggleButton("Přehrát vzorek"));	// Buttons
				sliders.put(i, new Slider());	// Sliders

				// Buttons nastavení
				buttons.get(i).setPrefWidth(100);	// Buttons
				buttons.get(i).setToggleGroup(toggleGroup);	// Buttons
				
				// Výběr zvuku z databáze
				Media media;
				// X plays the file of its underlying sample, found by subtracting the 1000 offset,
				// e.g. key 1004 loads sample 4's file.
				if(i == sampleX.get(page)) {
					
					// Files are stored as the sample number plus extension inside the test's
					// folder, e.g. Database.dataFolder + "abx/3/4.wav".
					String path = new File(Database.dataFolder + "abx/" + id + "/" + (sampleX.get(page) - 1000) + tests.get(id).extensions.get(sampleX.get(page) - 1000)).getAbsolutePath();
					media = new Media(new File(path).toURI().toString());
					
				}
				else {
					
					String path = new File(Database.dataFolder + "abx/" + id + "/" + i + tests.get(id).extensions.get(i)).getAbsolutePath();
					media = new Media(new File(path).toURI().toString());
					
				}
	        
				// One MediaPlayer per row; they are stopped and disposed whenever this page window
				// is left.
				players.put(i, new MediaPlayer(media));	// MediaPlayers
				
				// Buttons call
				buttons.get(i).setOnAction(event -> {
		        		
					// The toggle state decides play or stop; the enhanced-for variable i is
					// effectively final, so each lambda keeps its own key.
					if(buttons.get(i).isSelected()) {
						buttons.get(i).setText("Přehrávání");
						players.get(i).play();
					}
					else {
						buttons.get(i).setText("Přehrát vzorek");
						players.get(i).stop();
					}
					
					// The toggle group already deselects the other buttons, but their text and
					// players are reset here so only one sample plays at a time.
					Set<Integer> keys = buttons.keySet();
					for( int key : keys) {
						if (key != i) {
							buttons.get(key).setText("Přehrát vzorek");
							players.get(key).stop();
						}
					}
					
				});
				
				// Labels nastavení
            	labels.get(i).setFont(new Font(18));	// Labels
            	labels.get(i).setTextFill(Color.web("#797979"));	// Labels
            	labels.get(i).setTextAlignment(TextAlignment.LEFT);	// Labels
            	// The three rows share one horizontal box so A, B and X appear side by side.
            	samplesHBox.setPrefWidth(vBox.getWidth());	// HBoxes
            	samplesHBox.setSpacing(10);	// HBoxes

            	// Přidání prvků do okna
            	samplesHBox.getChildren().addAll(labels.get(i), buttons.get(i));
            	
            }
            
            // Name sample labels (samples in test won't be randomly displayed)
            labels.get(1 + 2*(page-1)).setText("Vzorek A");
            // Labels are fixed to the positions A, B and X, so X is always shown last whatever
            // sample it uses.
            labels.get(2 + 2*(page-1)).setText("|  Vzorek B");
            labels.get(sampleX.get(page)).setText("|  Vzorek X");
            
            HBox choiceHBox = new HBox();
            Label choiceLabel = new Label("Který vzorek byl použit jako \"Vzorek X\"? ");
            choiceLabel.setFont(new Font(18));
            choiceLabel.setTextFill(Color.web("#797979"));
            choiceLabel.setTextAlignment(TextAlignment.LEFT);
            choiceHBox.setPrefWidth(vBox.getWidth());
            choiceHBox.setSpacing(10);
            // Choice index 0 means A and 1 means B; an earlier answer for this page is restored
            // from the choice map.
            choiceBox.getItems().addAll("Vzorek A","Vzorek B");
            if(choice.containsKey(page))
            	choiceBox.getSelectionModel().select(choice.get(page));
            choiceBox.setPrefWidth(100);
            choiceHBox.getChildren().addAll(choiceLabel,choiceBox);
            
            
            // The sample row and the question row are placed above the navigation buttons.
            vBox.getChildren().add(vBox.getChildren().indexOf(hBox),samplesHBox);
            vBox.getChildren().add(vBox.getChildren().indexOf(hBox),choiceHBox);
            
        }
        
        // MOS pages show the page's samples in a random order drawn once per page and kept in
        // shuffleMap, so going back and forth keeps the same order.
        if(testType.equals("mos")) {
        	
        	// Přiřazení náhodného pořadí vzorků testu pouze první stránce a stranám předešlých, předtím bude ponecháno jejich pořadí
            if (!shuffleMap.containsKey(page)) {
        		// A page's sample numbers follow the counts of all earlier pages: with pageSamples
        		// {1: 4, 2: 3}, page 2 starts after 4 and lists 5, 6, 7 before shuffling.
        		shuffleMap.put(page, new ArrayList<>());
        		int samples = 0;
        		if(page != 1) {
        			for(int i = 2;i<=page;i++) {
        				samples += tests.get(id).pageSamples.get(i-1);
        			}
        		}
            	for(int j = samples + 1;j<=samples + tests.get(id).pageSamples.get(page);j++)
            		shuffleMap.get(page).add(j);
            	Collections.shuffle(shuffleMap.get(page));
            }
        	
            int ref;	// ID vzorku reference
            
        	// Určení čísla vzorku reference, který se bude v posledních stranách testu nacházet právě jednou na první pozici v seznamu
            if(page != 1) {
            	// The reference is the first sample of the page, one past the earlier pages'
            	// total: 5 for page 2 in the example above.
            	int k = 1;
        		for(int i = 2;i<=page;i++) {
        			k += tests.get(id).pageSamples.get(i-1);
        		}
        		ref = k;
        	}
        	else
        		ref = 1;
            
            // Zobrazení reference podle kritéria testu MOS
            if(!tests.get(id).isReferenceHidden()) {
            	
	            // When the reference is not hidden it gets its own row at the top with a play
	            // button but no slider, so it is not rated.
	            labels.put(ref, new Label("Reference"));
				labels.get(ref).setFont(new Font(18));
				labels.get(ref).setTextFill(Color.web("#797979"));
				labels.get(ref).setTextAlignment(TextAlignment.LEFT);
				labels.get(ref).setPrefWidth(485);
				
				buttons.put(ref, new ToggleButton("Přehrát vzorek"));
				buttons.get(ref).setPrefWidth(100);
				buttons.get(ref).setToggleGroup(toggleGroup);
				
				// The reference file is loaded by its sample number from this test's MOS folder.
				String path = new File(Database.dataFolder + "mos/" + id + "/" + ref + tests.get(id).extensions.get(ref)).getAbsolutePath();
				Media media = new Media(new File(path).toURI().toString());
				players.put(ref, new MediaPlayer(media));
				
				buttons.get(ref).setOnAction(event -> {
		        		
					if(buttons.get(ref).isSelected()) {
						buttons.get(ref).setText("Přehrávání");
						players.get(ref).play();
					}
					else {
						buttons.get(ref).setText("Přehrát vzorek");
						players.get(ref).stop();
					}
					
					Set<Integer> keys = buttons.keySet();
					for( int key : keys) {
						if (key != ref) {
							buttons.get(key).setText("Přehrát vzorek");
							players.get(key).stop();
						}
					}
					
				});
				
				hBoxes.put(ref, new HBox());
				hBoxes.get(ref).setSpacing(10);
				hBoxes.get(ref).setPrefWidth(vBox.getWidth());
				hBoxes.get(ref).setPadding(new Insets(0,0,10,0));
				hBoxes.get(ref).getChildren().addAll(labels.get(ref), buttons.get(ref));
				vBox.getChildren().add(vBox.getChildren().indexOf(hBox),hBoxes.get(ref));
	            
            }
    		
    		// Display numbers count shown rows only, so they run 1, 2, 3 whatever the sample
    		// numbers behind them are.
    		int j = 1;
    		
			for(int i = 0;i<shuffleMap.get(page).size();i++) {
			
				// A visible reference is skipped here because it already has its own row; a hidden
				// reference is shuffled in with the others and rated like them.
				if((shuffleMap.get(page).get(i) != ref) || (tests.get(id).isReferenceHidden())) {
			
					// The label shows the display position, not the sample number, so listeners
					// cannot tell which sample is which.
					labels.put(shuffleMap.get(page).get(i), new Label(j++ + ". vzorek "));
					labels.get(shuffleMap.get(page).get(i)).setFont(new Font(18));
					labels.get(shuffleMap.get(page).get(i)).setTextFill(Color.web("#797979"));
					labels.get(shuffleMap.get(page).get(i)).setTextAlignment(TextAlignment.LEFT);
					labels.get(shuffleMap.get(page).get(i)).setPrefWidth(90);
					
					buttons.put(shuffleMap.get(page).get(i), new ToggleButton("Přehrát vzorek"));	// ToggleButton nastavení
					buttons.get(shuffleMap.get(page).get(i)).setPrefWidth(100);
					buttons.get(shuffleMap.get(page).get(i)).setToggleGroup(toggleGroup);
					
					String path = new File(Database.dataFolder + "mos/" + id + "/" + shuffleMap.get(page).get(i) + tests.get(id).extensions.get(shuffleMap.get(page).get(i))).getAbsolutePath();
					Media media = new Media(new File(path).toURI().toString());
					players.put(shuffleMap.get(page).get(i), new MediaPlayer(media));
					
					int k = i;
					buttons.get(shuffleMap.get(page).get(i)).setOnAction(event -> {
			        		
						if(buttons.get(shuffleMap.get(page).get(k)).isSelected()) {
							buttons.get(shuffleMap.get(page).get(k)).setText("Přehrávání");
							players.get(shuffleMap.get(page).get(k)).play();
						}
						else {
							buttons.get(shuffleMap.get(page).get(k)).setText("Přehrát vzorek");
							players.get(shuffleMap.get(page).get(k)).stop();
						}
						
						Set<Integer> keys = buttons.keySet();
						for( int key : keys) {
							if(key != shuffleMap.get(page).get(k)) {
								buttons.get(key).setText("Přehrát vzorek");
								players.get(key).stop();
							}
						}
						
					});

					// Nastavení posuvníků
					sliders.put(shuffleMap.get(page).get(i), new Slider());	// Slider nastevení
					// MOS scores run from 1 to 5.
					sliders.get(shuffleMap.get(page).get(i)).setMin(1);
					// A saved score is restored only when values holds key ref + 1, the page's
					// second sample, which is used as the sign that this page was completed
					// before; otherwise the slider starts at 3.
					sliders.get(shuffleMap.get(page).get(i)).setMax(5);
					
					// Pokud předtím byly zadány hodnoty, posuvník se nastaví na tuto hodotu
					if (values.containsKey(ref+1))
						sliders.get(shuffleMap.get(page).get(i)).setValue(values.get(shuffleMap.get(page).get(i)));
					else
						sliders.get(shuffleMap.get(page).get(i)).setValue(3);
					
					// Major ticks of 1 with no minor ticks and snapping keep the slider on whole
					// scores.
					sliders.get(shuffleMap.get(page).get(i)).setShowTickLabels(true);
					sliders.get(shuffleMap.get(page).get(i)).setShowTickMarks(true);
					sliders.get(shuffleMap.get(page).get(i)).setMajorTickUnit(1);
					sliders.get(shuffleMap.get(page).get(i)).setMinorTickCount(0);
					sliders.get(shuffleMap.get(page).get(i)).setSnapToTicks(true);
					sliders.get(shuffleMap.get(page).get(i)).setPrefWidth(335);
				
					// Vnitřní volání textového pole
					textFields.put(shuffleMap.get(page).get(i), new TextField());
					// On an unvisited page the score field stays empty until the slider is
					// pressed, dragged or released, and navigation refuses to continue while any
					// field is empty, so every slider must be touched even to keep 3.
					if (values.containsKey(ref+1))
						textFields.get(shuffleMap.get(page).get(i)).setText(values.get(shuffleMap.get(page).get(i)).toString());
					textFields.get(shuffleMap.get(page).get(i)).setPrefWidth(40);
					// Not editable, so the field only ever holds the rounded slider value, which
					// the navigation handlers parse as an integer.
					textFields.get(shuffleMap.get(page).get(i)).setEditable(false);
					
					// Vnitřní funkce posuvníku
					int l = i;
					sliders.get(shuffleMap.get(page).get(i)).setOnMouseDragged(event -> {
						// Rounds during the drag, before snapping settles, so the field always
						// shows a whole number.
						long value = Math.round(sliders.get(shuffleMap.get(page).get(l)).getValue());
			            textFields.get(shuffleMap.get(page).get(l)).setText(Long.toString(value));
					});
					sliders.get(shuffleMap.get(page).get(i)).setOnMousePressed(event -> {	
						long value = Math.round(sliders.get(shuffleMap.get(page).get(l)).getValue());
			            textFields.get(shuffleMap.get(page).get(l)).setText(Long.toString(value));
					});
					sliders.get(shuffleMap.get(page).get(i)).setOnMouseReleased(event -> {
						long value = Math.round(sliders.get(shuffleMap.get(page).get(l)).getValue());
			            textFields.get(shuffleMap.get(page).get(l)).setText(Long.toString(value));
					});
					
					hBoxes.put(shuffleMap.get(page).get(i), new HBox());
					hBoxes.get(shuffleMap.get(page).get(i)).setSpacing(10);
					hBoxes.get(shuffleMap.get(page).get(i)).setPrefWidth(vBox.getWidth());
					// Each row shows the label, slider, score field and play button in that order.
					hBoxes.get(shuffleMap.get(page).get(i)).getChildren().addAll(labels.get(shuffleMap.get(page).get(i)), sliders.get(shuffleMap.get(page).get(i)), textFields.get(shuffleMap.get(page).get(i)), buttons.get(shuffleMap.get(page).get(i)));
					vBox.getChildren().add(vBox.getChildren().indexOf(hBox),hBoxes.get(shuffleMap.get(page).get(i)));
					
				}

				
			}
        	
        }
        
        // MUSHRA uses the same per-page shuffle and reference numbering as MOS.
        if(testType.equals("mushra")) {
        			
        	// Přiřazení náhodného pořadí vzorků testu pouze první stránce a stranám předešlých, předtím bude ponecháno jejich pořadí
            if (!shuffleMap.containsKey(page)) {
        		shuffleMap.put(page, new ArrayList<>());
        		int samples = 0;
        		if(page != 1) {
        			for(int i = 2;i<=page;i++) {
        				samples += tests.get(id).pageSamples.get(i-1);
        			}
        		}
            	for(int j = samples + 1;j<=samples + tests.get(id).pageSamples.get(page);j++)
            		shuffleMap.get(page).add(j);
            	Collections.shuffle(shuffleMap.get(page));
            }
        	
            int ref;	// ID vzorku reference
            
        	// Určení čísla vzorku reference, který se bude v posledních stranách testu nacházet právě jednou na první pozici v seznamu
            if(page != 1) {
            	int k = 1;
        		for(int i = 2;i<=page;i++) {
        			k += tests.get(id).pageSamples.get(i-1);
        		}
        		ref = k;
        	}
        	else
        		ref = 1;
            
			// The reference row uses key 0, separate from the sample keys, so the page's first
			// sample appears both as the reference on top and among the shuffled, rated rows.
			labels.put(0, new Label("Reference"));
			labels.get(0).setFont(new Font(18));
			labels.get(0).setTextFill(Color.web("#797979"));
			labels.get(0).setTextAlignment(TextAlignment.LEFT);
			labels.get(0).setPrefWidth(485);
			
			buttons.put(0, new ToggleButton("Přehrát vzorek"));
			buttons.get(0).setPrefWidth(100);
			buttons.get(0).setToggleGroup(toggleGroup);
			
			// The reference plays the file of the page's first sample.
			String path = new File(Database.dataFolder + "mushra/" + id + "/" + ref + tests.get(id).extensions.get(ref)).getAbsolutePath();
			Media mediaReference = new Media(new File(path).toURI().toString());
			players.put(0, new MediaPlayer(mediaReference));
			
			// Same one-at-a-time playback rule as the sample rows, using key 0.
			buttons.get(0).setOnAction(event -> {
	        		
				if(buttons.get(0).isSelected()) {
					buttons.get(0).setText("Přehrávání");
					players.get(0).play();
				}
				else {
					buttons.get(0).setText("Přehrát vzorek");
					players.get(0).stop();
				}
				
				Set<Integer> keys = buttons.keySet();
				for( int key : keys) {
					if (key != 0) {
						buttons.get(key).setText("Přehrát vzorek");
						players.get(key).stop();
					}
				}
				
			});
			
			hBoxes.put(0, new HBox());
			hBoxes.get(0).setSpacing(10);
			hBoxes.get(0).setPrefWidth(vBox.getWidth());
			hBoxes.get(0).setPadding(new Insets(0,0,10,0));
			hBoxes.get(0).getChildren().addAll(labels.get(0), buttons.get(0));
			vBox.getChildren().add(vBox.getChildren().indexOf(hBox),hBoxes.get(0));
	        
			// Display counter for the shuffled rows, starting at 1 on every page.
			int j = 1;
			
			for(int i = 0;i<shuffleMap.get(page).size();i++) {
				
				labels.put(shuffleMap.get(page).get(i), new Label(j++ + ". vzorek "));
				labels.get(shuffleMap.get(page).get(i)).setFont(new Font(18));
				labels.get(shuffleMap.get(page).get(i)).setTextFill(Color.web("#797979"));
				labels.get(shuffleMap.get(page).get(i)).setTextAlignment(TextAlignment.LEFT);
				labels.get(shuffleMap.get(page).get(i)).setPrefWidth(90);
				
				buttons.put(shuffleMap.get(page).get(i), new ToggleButton("Přehrát vzorek"));	// ToggleButton nastavení
				buttons.get(shuffleMap.get(page).get(i)).setPrefWidth(100);
				buttons.get(shuffleMap.get(page).get(i)).setToggleGroup(toggleGroup);
				
				path = new File(Database.dataFolder + "mushra/" + id + "/" + shuffleMap.get(page).get(i) + tests.get(id).extensions.get(shuffleMap.get(page).get(i))).getAbsolutePath();
				Media media = new Media(new File(path).toURI().toString());
				players.put(shuffleMap.get(page).get(i), new MediaPlayer(media));
				
				int k = i;
				buttons.get(shuffleMap.get(page).get(i)).setOnAction(event -> {
		        		
					if(buttons.get(shuffleMap.get(page).get(k)).isSelected()) {
						buttons.get(shuffleMap.get(page).get(k)).setText("Přehrávání");
						players.get(shuffleMap.get(page).get(k)).play();
					}
					else {
						buttons.get(shuffleMap.get(page).get(k)).setText("Přehrát vzorek");
						players.get(shuffleMap.get(page).get(k)).stop();
					}
					
					Set<Integer> keys = buttons.keySet();
					for( int key : keys) {
						if(key != shuffleMap.get(page).get(k)) {
							buttons.get(key).setText("Přehrát vzorek");
							players.get(key).stop();
						}
					}
					
				});

				// Nastavení posuvníků
				sliders.put(shuffleMap.get(page).get(i), new Slider());	// Slider nastevení
				// MUSHRA scores run from 0 to 100.
				sliders.get(shuffleMap.get(page).get(i)).setMin(0);
				sliders.get(shuffleMap.get(page).get(i)).setMax(100);
				
				// A saved score is restored when values holds the page's first sample, which is
				// rated here and so is present once the page has been completed; otherwise the
				// slider starts at 50.
				if (values.containsKey(ref))
					sliders.get(shuffleMap.get(page).get(i)).setValue(values.get(shuffleMap.get(page).get(i)));
				else
					sliders.get(shuffleMap.get(page).get(i)).setValue(50);
				
				sliders.get(shuffleMap.get(page).get(i)).setShowTickLabels(true);
				sliders.get(shuffleMap.get(page).get(i)).setShowTickMarks(true);
				
				// Chooses the tick layout so snapping lands on multiples of the chosen step: 5
				// gives major 10 with one minor tick (every 5), 10, 20 and 25 give major ticks of
				// that size, and anything else, including 1, gives major 10 with nine minor ticks
				// (every 1).
				if(tests.get(id).getSliderTick() == 5) {
					sliders.get(shuffleMap.get(page).get(i)).setMajorTickUnit(10);
					sliders.get(shuffleMap.get(page).get(i)).setMinorTickCount(1);
				}
				else if(tests.get(id).getSliderTick() == 10) {
					sliders.get(shuffleMap.get(page).get(i)).setMajorTickUnit(10);
					sliders.get(shuffleMap.get(page).get(i)).setMinorTickCount(0);
				}
				else if(tests.get(id).getSliderTick() == 20) {
					sliders.get(shuffleMap.get(page).get(i)).setMajorTickUnit(20);
					sliders.get(shuffleMap.get(page).get(i)).setMinorTickCount(0);
				}
				else if(tests.get(id).getSliderTick() == 25) {
					sliders.get(shuffleMap.get(page).get(i)).setMajorTickUnit(25);
					sliders.get(shuffleMap.get(page).get(i)).setMinorTickCount(0);
				}
				else {
					sliders.get(shuffleMap.get(page).get(i)).setMajorTickUnit(10);
					sliders.get(shuffleMap.get(page).get(i)).setMinorTickCount(9);
				}
				
				sliders.get(shuffleMap.get(page).get(i)).setSnapToTicks(true);
				sliders.get(shuffleMap.get(page).get(i)).setPrefWidth(335);
			
				// As for MOS, the field stays empty until the slider is touched, which blocks
				// navigation.
				textFields.put(shuffleMap.get(page).get(i), new TextField());
				if (values.containsKey(ref))
					textFields.get(shuffleMap.get(page).get(i)).setText(values.get(shuffleMap.get(page).get(i)).toString());
				textFields.get(shuffleMap.get(page).get(i)).setPrefWidth(40);
				textFields.get(shuffleMap.get(page).get(i)).setEditable(false);
				
				// Vnitřní funkce posuvníku
				int l = i;
				sliders.get(shuffleMap.get(page).get(i)).setOnMouseDragged(event -> {
					long value = Math.round(sliders.get(shuffleMap.get(page).get(l)).getValue());
		            textFields.get(shuffleMap.get(page).get(l)).setText(Long.toString(value));
				});
				sliders.get(shuffleMap.get(page).get(i)).setOnMousePressed(event -> {	
					long value = Math.round(sliders.get(shuffleMap.get(page).get(l)).getValue());
		            textFields.get(shuffleMap.get(page).get(l)).setText(Long.toString(value));
				});
				sliders.get(shuffleMap.get(page).get(i)).setOnMouseReleased(event -> {
					long value = Math.round(sliders.get(shuffleMap.get(page).get(l)).getValue());
		            textFields.get(shuffleMap.get(page).get(l)).setText(Long.toString(value));
				});		
				
				hBoxes.put(shuffleMap.get(page).get(i), new HBox());
				hBoxes.get(shuffleMap.get(page).get(i)).setSpacing(10);
				hBoxes.get(shuffleMap.get(page).get(i)).setPrefWidth(vBox.getWidth());
				hBoxes.get(shuffleMap.get(page).get(i)).getChildren().addAll(labels.get(shuffleMap.get(page).get(i)), sliders.get(shuffleMap.get(page).get(i)), textFields.get(shuffleMap.get(page).get(i)), buttons.get(shuffleMap.get(page).get(i)));
				vBox.getChildren().add(vBox.getChildren().indexOf(hBox),hBoxes.get(shuffleMap.get(page).get(i)));
				
				
			}        	
        	
        }
        
        
        // Předešlá strana
        prevButton.setOnAction(event -> {
	        	
	    	// Leaving a page backwards still requires the current page to be completely rated or
	    	// answered; completed then triggers the page change.
	    	boolean completed = false;
		
        	if(testType.equals("mos")) {	// MOS
        		
        		Set<Integer> keySet = textFields.keySet();
    			Map<Integer, String> check = new TreeMap<>();
    			
    	        for( int key : keySet) {
    	        	check.put(key, textFields.get(key).getText());
    	        }
    	        
    	        // Any score field left empty blocks navigation with a message.
    	        if(check.containsValue("")) {
    	        	Warnings.errorMessage("Chyba!", "Musíte ohodnotit všechny vzorky!", "Pokračovat");
    	        }
    			else {
    				
    		        for( int key : keySet) {
    		        	String value = textFields.get(key).getText();
    		        	// Scores are stored under their sample numbers in the shared values map,
    		        	// overwriting earlier scores for the same samples.
    		        	values.put(key, Integer.parseInt(value));
    		        }
    		
    		        completed = true;
    		        
    			}
        	}
        		
        	if(testType.equals("mushra")) {	// MUSHRA
        		
        		Set<Integer> keySet = textFields.keySet();
    			Map<Integer, String> check = new TreeMap<>();
    			
    	        for( int key : keySet) {
    	        	check.put(key, textFields.get(key).getText());
    	        }
    	        
    	        if(check.containsValue("")) {
    	        	Warnings.errorMessage("Chyba!", "Musíte ohodnotit všechny vzorky!", "Pokračovat");
    	        }
        		else {
    				
        			for( int key : keySet) {
    		        	String value = textFields.get(key).getText();
    		        	values.put(key, Integer.parseInt(value));
    		        }
    		        
    		        completed = true;
    		        
    			}
        	}
        	
    		// ABX needs a choice; its index (0 for A, 1 for B) is stored per page.
    		if(testType.equals("abx")) {	// ABX
    			if(choiceBox.getSelectionModel().getSelectedIndex() == -1)
    				Warnings.errorMessage("Chyba!", "Musíte vybrat vzorek!", "Pokračovat");
    			else {
    				choice.put(page, choiceBox.getSelectionModel().getSelectedIndex()); 
    				completed = true;
    			}
        	}
        	
        	// Pokud mohou být výsledky uloženy, vrátí se test o stranu zpět
        	if(completed) {	
	        	// The page window is replaced by a new one; its players are stopped and disposed
	        	// first so no audio keeps playing.
	        	test.close();
				Set<Integer> keys = buttons.keySet();
				for( int key : keys ) {
					players.get(key).stop();
					players.get(key).dispose();
				}
	        	// The position is saved so the next page opens on the same spot.
	        	testWindowX = test.getX();
	        	testWindowY = test.getY();
	        	test.close();
	        	// Opens the previous page; shuffle order, scores and ABX data come back from the
	        	// shared maps.
	        	testWindow(id, title, tests, testType, page-1);
	        }
        	
        });
        
        
        // Další strana
        nextButton.setOnAction(event -> {
        	
        	// Same validation as the previous-page button, but moves forward.
        	boolean completed = false;
        	
        	if(testType.equals("mos")) {	// MOS
        		
        		Set<Integer> keySet = textFields.keySet();
    			Map<Integer, String> check = new TreeMap<>();
    			
    	        for( int key : keySet) {
    	        	check.put(key, textFields.get(key).getText());
    	        }
    	        
    	        if(check.containsValue("")) {
    	        	Warnings.errorMessage("Chyba!", "Musíte ohodnotit všechny vzorky!", "Pokračovat");
    	        }
    			else {
    				
    		        for( int key : keySet) {
    		        	
    		        	String value = textFields.get(key).getText();
    		        	values.put(key, Integer.parseInt(value));
    		        }
    		
    		        completed = true;
    		        
    			}
        	}
        		
        	if(testType.equals("mushra")) {	// MUSHRA
        		
        		Set<Integer> keySet = textFields.keySet();
    			Map<Integer, String> check = new TreeMap<>();
    			
    	        for( int key : keySet) {
    	        	check.put(key, textFields.get(key).getText());
    	        }
    	        
    	        if(check.containsValue("")) {
    	        	Warnings.errorMessage("Chyba!", "Musíte ohodnotit všechny vzorky!", "Pokračovat");
    	        }
        		else {
    				
        			for( int key : keySet) {
    		        	String value = textFields.get(key).getText();
    		        	values.put(key, Integer.parseInt(value));
    		        }
    		        
    		        completed = true;
    		        
    			}
        	}
			
    		if(testType.equals("abx")) {	// ABX
    			if(choiceBox.getSelectionModel().getSelectedIndex() == -1)
    				Warnings.errorMessage("Chyba!", "Musíte vybrat vzorek!", "Pokračovat");
    			else {
    				choice.put(page, choiceBox.getSelectionModel().getSelectedIndex()); 
    				completed = true;
    			}
        	}
        	
        	// Pokud mohou být výsledky uloženy, přejde test na další stranu
        	if(completed) {	
	        	test.close();
				Set<Integer> keys = buttons.keySet();
				for( int key : keys ) {
					players.get(key).stop();
					players.get(key).dispose();
				}
	        	testWindowX = test.getX();
	        	testWindowY = test.getY();
	        	test.close();
	        	// Opens the next page of the same test.
	        	testWindow(id , title, tests, testType, page+1);
	        }
        		         	
        });

        // Uložení výsledků
        saveButton.setOnAction(event -> {
        	
	        // On the last page the scores are validated the same way, then exported after
	        // confirmation.
	        boolean completed = false;
        	
        	if(testType.equals("mos")) {	// MOS
        		
        		Set<Integer> keySet = textFields.keySet();
    			Map<Integer, String> check = new TreeMap<>();
    			
    	        for( int key : keySet) {
    	        	check.put(key, textFields.get(key).getText());
    	        }
    	        
    	        if(check.containsValue("")) {
    	        	Warnings.errorMessage("Chyba!", "Musíte ohodnotit všechny vzorky!", "Pokračovat");
    	        }
    			else {
    				
    		        for( int key : keySet) {
    		        	String value = textFields.get(key).getText();
    		        	values.put(key, Integer.parseInt(value));
    		        }
    		
    		        completed = true;
    		        
    			}
        	}
        		
        	if(testType.equals("mushra")) {	// MUSHRA
        		Set<Integer> keySet = textFields.keySet();
    			Map<Integer, String> check = new TreeMap<>();
    			
    	        for( int key : keySet) {
    	        	check.put(key, textFields.get(key).getText());
    	        }
    	        
    	        if(check.containsValue("")) {
    	        	Warnings.errorMessage("Chyba!", "Musíte ohodnotit všechny vzorky!", "Pokračovat");
    	        }
        		else {
    				
        			for( int key : keySet) {
    		        	String value = textFields.get(key).getText();
    		        	values.put(key, Integer.parseInt(value));
    		        }
    		        
    		        completed = true;
    		        
    			}
        	}
			
    		if(testType.equals("abx")) {	// ABX
            	if(choiceBox.getSelectionModel().getSelectedIndex() == -1)
    				Warnings.errorMessage("Chyba!", "Musíte vybrat vzorek!", "Pokračovat");
    			else {
    				choice.put(page, choiceBox.getSelectionModel().getSelectedIndex());
    				// Scores every ABX page: the answer is right when index + (2i - 1) + 1000
    				// equals sampleX(i), e.g. page 2 with X = 1004 and B chosen gives 1 + 3 + 1000
    				// = 1004, stored as 1, otherwise 0; for ABX, values is keyed by page.
    				for (int i = 1;i<=page;i++) {
    					if((choice.get(i) + 1 + 2*(i-1) + 1000) == sampleX.get(i) )
    						values.put(i, 1);
    					else
    						values.put(i, 0); 
    				}
    				completed = true;
    			}	   
        	}
        	
        	// Pokud mohou být výsledky uloženy, zobrazí se okno s výzvou
        	if(completed) {
			    	
	        	// Export happens only after the user confirms; declining keeps the window and its
	        	// data.
	        	if (Warnings.warningWindow("Uložení výsledků", "Přejete si ukončit test a uložit výsledky?", "Ano", "Ne")) {
	        		
	        		// Writes the test's scores through the database; only when it returns true are
	        		// the players released and the shared state cleared, so a failed export leaves
	        		// the page as it was.
	        		if (database.exportCSV(tests.get(id), tests.get(id).samples, values, testType)) {
	        			
						Set<Integer> keys = buttons.keySet();
						for( int key : keys ) {
							players.get(key).stop();
							players.get(key).dispose();
						}
	        			
						// Okno po exportu výsledků na další test nebo zavření
	        			if (!tests.containsKey(id+1)) {
    	        			// With no test after this id, a final message is shown and the window
    	        			// closes with all shared state cleared.
    	        			Warnings.errorMessage("Export dokončen", "Výsledky testu \"" + tests.get(id).getTitle() + "\" byly uloženy!", "Pokračovat");
    			    		testWindowX = test.getX();
    			        	testWindowY = test.getY();
    		        		test.close();
    		        		shuffleMap.clear();
    		        		values.clear();
    		        		sampleX.clear();
    		        		choice.clear();
    						return;
	        			}
	        			else if(Warnings.warningWindow("Export dokončen", "Výsledky testu \"" + tests.get(id).getTitle() + "\" byly uloženy!", "Seznam testů","Další test")) {
    			    		// When the dialog returns true the user goes back to the list; state
    			    		// is cleared the same way.
    			    		testWindowX = test.getX();
    			        	testWindowY = test.getY();
    		        		test.close();
    		        		shuffleMap.clear();
    		        		values.clear();
    		        		sampleX.clear();
    		        		choice.clear();
    						return;
    	        		}
	        			
	    		    	testWindowX = test.getX();
	    		        testWindowY = test.getY();
	    		        test.close();
	    		        shuffleMap.clear();
	            		values.clear();
	            		sampleX.clear();
	            		choice.clear();
	    		        
			        	// Otherwise the next test by id opens at page 1 with fresh shuffle, scores
			        	// and ABX data.
			        	testWindow(id + 1, title, tests, testType, 1);
	        		}
			    }
		    }
		    
        });
        
        // Fce okenní otázky
        test.setOnCloseRequest(event -> {
        	// Consumed so the window closes only if Warnings.exitTest() returns true; then the
        	// players are released and the shared state is cleared, so a later test starts fresh
        	// and the unsaved scores are discarded.
        	event.consume();
            if (Warnings.exitTest()) {
				Set<Integer> keys = buttons.keySet();
				for( int key : keys ) {
					players.get(key).stop();
					players.get(key).dispose();
				}
            	testWindowX = test.getX();
	        	testWindowY = test.getY();
		        test.close();
		        shuffleMap.clear();
        		values.clear();
        		sampleX.clear();
        		choice.clear();
            }		    
        });
        
        // Zobrazení okna
        test.setScene(new Scene(anchorPane));
        // Non-blocking show; the buttons' handlers drive the rest of the test.
        test.show();
        
	}

}
