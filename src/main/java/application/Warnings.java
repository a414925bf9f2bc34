package application;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class Warnings {
	/**
	 * Holds the answer of the last warningWindow dialog. It is shared by all dialogs and only
	 * meaningful right after showAndWait returns.
	 */
	private static boolean choice;
	
	/**
	 * Metoda pro vytvoření zprávy s error message
	 * 
	 * @param title		Titulek
	 * @param text		Text zprávy
	 * @param button	Text na tlačítku
	 */
	static final void errorMessage(String title, String text, String button) {
		Stage error = new Stage();
		// Application modal blocks input to all other windows until the message is closed.
		error.initModality(Modality.APPLICATION_MODAL);
		error.setResizable(false);
		error.setTitle(title);
		AnchorPane anchorPane = new AnchorPane();
		VBox vBox = new VBox();
		Label label = new Label(text);
		Button closeButton = new Button(button);
		Separator header = new Separator();
		
		// Anchoring all four sides makes the box fill the pane, so the centred label and button
		// stay centred in the window.
		AnchorPane.setTopAnchor(vBox, 0d);
		AnchorPane.setBottomAnchor(vBox, 0d);
		AnchorPane.setLeftAnchor(vBox, 0d);
		AnchorPane.setRightAnchor(vBox, 0d);
		AnchorPane.setLeftAnchor(header, 0d);
		AnchorPane.setRightAnchor(header, 0d);
		
		closeButton.setOnAction(e -> error.close());
		
		label.setFont(new Font(18));
		label.setTextFill(Color.web("#797979"));
		label.setAlignment(Pos.CENTER);
		vBox.setAlignment(Pos.CENTER);
		vBox.setPadding(new Insets(5d, 20d, 10d, 20d));
		vBox.setSpacing(10d);
		
		anchorPane.getChildren().addAll(header, vBox);
		vBox.getChildren().addAll(label, closeButton);
		error.setScene(new Scene(anchorPane));
		// Blocks the caller until the user closes the message.
		error.showAndWait();
	}

	/**
	 * Obecná metoda pro okno s varováním
	 * 
	 * @param title		Titulek
	 * @param text		Text zprávy
	 * @param button1	Text na prvním tlačítku
	 * @param button2	Text na druhém tlačítku
	 * @return			Volba uživatele (true/false podle daného tlačítka)
	 */
	static final boolean warningWindow(String title, String text, String button1, String button2) {
		Stage warning = new Stage();
		warning.initModality(Modality.APPLICATION_MODAL);
		warning.setResizable(false);
		warning.setTitle(title);
		AnchorPane anchorPane = new AnchorPane();
		VBox vBox = new VBox();
		HBox hBox = new HBox();
		Label label = new Label(text);
		Button trueButton = new Button(button1);
		Button falseButton = new Button(button2);
		Separator header = new Separator();
		
		AnchorPane.setTopAnchor(vBox, 0d);
		AnchorPane.setBottomAnchor(vBox, 0d);
		AnchorPane.setLeftAnchor(vBox, 0d);
		AnchorPane.setRightAnchor(vBox, 0d);
		AnchorPane.setLeftAnchor(header, 0d);
		AnchorPane.setRightAnchor(header, 0d);
		
		// The same preferred width keeps both buttons equal however long their texts are.
		trueButton.setPrefWidth(100);
		falseButton.setPrefWidth(100);
		
		// The first button always means true and the second always means false, whatever text the
		// caller puts on them.
		trueButton.setOnAction(e -> {
			choice = true;
			warning.close();
		});
		
		falseButton.setOnAction(e -> {
			choice = false;
			warning.close();
		});
		
		label.setFont(new Font(18));
		label.setTextFill(Color.web("#797979"));
		label.setAlignment(Pos.CENTER);
		vBox.setAlignment(Pos.CENTER);
		vBox.setPadding(new Insets(10d, 20d, 15d, 20d));
		vBox.setSpacing(10d);
		hBox.setSpacing(25d);
		hBox.setAlignment(Pos.CENTER);
		
		anchorPane.getChildren().addAll(header, vBox);
		vBox.getChildren().addAll(label, hBox);
		hBox.getChildren().addAll(trueButton, falseButton);
		
		// Closing through the window frame never triggers either button, so this resets choice to
		// false; without it the value left by an earlier dialog would be returned.
		warning.setOnCloseRequest(e -> choice = false);
		
		warning.setScene(new Scene(anchorPane));
		// showAndWait blocks until the stage closes, so choice is read only after one of the
		// handlers has set it.
		warning.showAndWait();
		
		return choice;
	}
	
	/**
	 * Metoda pro dotaz při ukončování programu
	 * 
	 * @return Volba
	 */
	static final boolean exitWarning() {
		// Returns true only when the user picks "Ano"; closing the window counts as "Ne".
		return warningWindow("Ukončení programu", "Opravdu chcete ukončit program?", "Ano", "Ne");
	}
	
	/**
	 * Metoda pro dotaz při ukončení testu
	 * 
	 * @return Volba
	 */
	static final boolean exitTest() {
		return warningWindow("Ukončení testu", "Opravdu chcete ukončit test?", "Ano", "Ne");
	}

	/**
	 * Metoda pro dotaz při ukončení přídávání testu
	 * 
	 * @return Volba
	 */
	static final boolean exitAddMenu() {
		return warningWindow("Ukončení přidávání", "Opravdu chcete ukončit přidávání testu bez uložení?", "Ano", "Ne");
	}
}
