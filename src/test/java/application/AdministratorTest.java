/*
 * Checks the administrator log-in. The first password typed is stored as an MD5 hash in
 * data/password.dat, and after that only this password logs in. Log-out disables editing again.
 * The password-change window refuses bad input before it accepts a valid change.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.junit.jupiter.api.Test;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;

class AdministratorTest extends ProgramRobot {
	static final String LOGIN = "Přihlášení správce", CHANGE = "Změna hesla správce";

	boolean canEdit(String list) {
		// Editing counts as allowed only when both the add and the remove button are enabled.
		return !((Button) node(list, "Přidat test")).isDisabled() && !((Button) node(list, "Odebrat test")).isDisabled();
	}

	/** Tries a password in the log-in window; a refused one closes the window. */
	boolean tryPassword(String list, String password) {
		clickIn(list, "Přihlášení správce");
		clickOn((Node) all(LOGIN, PasswordField.class).get(0)).write(password);
		clickIn(LOGIN, "Přihlásit se");
		// The dialog that opens tells a refusal from a success.
		if(isShowing("Přihlášení nezdařilo")) {
			clickIn("Přihlášení nezdařilo", "Zavřít okno");
			return false;
		}
		clickIn("Přihlášení dokončeno", "Pokračovat");
		return true;
	}

	void logOut(String list) {
		clickIn(list, "Odhlášení");
		clickIn("Odhlášení dokončeno", "Pokračovat");
		assertFalse(canEdit(list));
	}

	@Test
	void firstLogInSetsPasswordThenOnlyItLogsIn() throws Exception {
		startProgram();
		String list = openList("MOS");
		logIn(list, "tajne");
		// Signum 1 reads the digest as a positive number, and %032x keeps leading zeros, giving 32
		// lowercase hex digits.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("tajne".getBytes())));
		assertEquals(List.of(md5), Files.readAllLines(new File("data/password.dat").toPath()));
		assertTrue(canEdit(list));
		logOut(list);
		assertFalse(tryPassword(list, "jine"));
		assertFalse(canEdit(list));
		assertTrue(tryPassword(list, "tajne"));
		assertTrue(canEdit(list));
		logOut(list);
	}

	@Test
	void passwordChangeChecksItsFields() {
		startProgram();
		String list = openList("MUSHRA");
		logIn(list, "stare");
		logOut(list);
		clickIn(list, "Přihlášení správce");
		clickIn(LOGIN, "Změna hesla");
		List<PasswordField> fields = all(CHANGE, PasswordField.class);
		// Each row gives the old, new and repeated password, then the expected message; each row
		// breaks exactly one rule.
		String[][] refused = {
				{"", "nove", "nove", "Musíte vyplnit všechny pole!"},
				{"stare", "nove", "jine", "Nová hesla musí být stejná!"},
				{"stare", "stare", "stare", "Nové a staré heslo nemůže být stejné!"},
				{"spatne", "nove", "nove", "Zadané heslo je nesprávné!"}};
		for(String[] texts : refused) {
			for(int i = 0; i < 3; i++) {
				// All three fields are cleared every round so that text from the previous row does
				// not remain.
				interact(fields.get(i)::clear);
				clickOn(fields.get(i)).write(texts[i]);
			}
			clickIn(CHANGE, "Změnit heslo");
			// The wrong-password message appears in "Přihlášení nezdařilo", the mismatch in
			// "Chyba", and the other two in "Chyba!".
			String dialog = texts[3].startsWith("Zadané") ? "Přihlášení nezdařilo" : texts[3].startsWith("Nová") ? "Chyba" : "Chyba!";
			node(dialog, texts[3]);
			clickIn(dialog, "Zkusit znovu");
		}
		// The fields still hold "spatne", "nove", "nove" from the last row, so only the old
		// password needs correcting.
		interact(fields.get(0)::clear);
		clickOn(fields.get(0)).write("stare");
		clickIn(CHANGE, "Změnit heslo");
		clickIn("Nové heslo", "Pokračovat");
		// The successful change closes only its own window; the log-in window stays open with an
		// empty field.
		assertFalse(isShowing(CHANGE));
		clickIn(LOGIN, "Přihlásit se");	// empty password
		clickIn("Přihlášení nezdařilo", "Zavřít okno");
		// Afterwards the old password is refused and the new one accepted.
		assertFalse(tryPassword(list, "stare"));
		assertTrue(tryPassword(list, "nove"));
		assertTrue(canEdit(list));
	}
}
