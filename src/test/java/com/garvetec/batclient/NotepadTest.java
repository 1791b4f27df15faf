// J24: notepad.
package com.garvetec.batclient;

import static com.garvetec.batclient.ClientHarness.command;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.desktop.BatGraphicButton;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests the notepad window: a note is created, saved to the notes file and deleted again, with
 * every button reached through the harness search of the frame's children.
 */
class NotepadTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
	}

	/**
	 * Finds the graphic button in c whose text equals text exactly, using the harness component
	 * search with a predicate on the button text.
	 */
	static BatGraphicButton button(Container c, String text) {
		return ClientHarness.find(c, BatGraphicButton.class, b -> text.equals(b.getText()));
	}

	@Test
	void aNoteIsAddedSavedToTheNotesFileAndDeleted() throws Exception {
		var notepad = Main.frame.notepadFrame;
		// /notepad toggles the notepad window: this call shows it and the one in finally hides it
		// again, which the last assertion checks even when a step fails.
		command("/notepad");
		assertTrue(ClientHarness.edt(() -> notepad.isVisible()));
		try {
			JTextField title = ClientHarness.get(notepad, "titleField");
			JTextArea body = ClientHarness.get(notepad, "bodyArea");
			JList<String> list = ClientHarness.get(notepad, "list");
			DefaultListModel<String> model = ClientHarness.get(notepad, "listModel");
			ClientHarness.click(button(notepad, "New"));
			ClientHarness.edt(() -> {
				title.setText("t3 shopping");
				body.setText("t3 buy a sword");
			});
			ClientHarness.click(button(notepad, "Save"));
			assertTrue(model.contains("t3 shopping"));

			// The notes file is read only after /saveConfig, so the test checks what that save
			// command wrote, with title and body as attributes.
			Path notes = ClientHarness.home.resolve("batclient/conf/notes.xml");
			command("/saveConfig");
			String xml = Files.readString(notes);
			assertTrue(xml.contains("title=\"t3 shopping\"") && xml.contains("body=\"t3 buy a sword\""), xml);

			// Delete acts on the list selection, so the saved note is selected first; false keeps
			// the list from scrolling to it.
			ClientHarness.edt(() -> list.setSelectedValue("t3 shopping", false));
			ClientHarness.click(button(notepad, "Delete"));
			assertFalse(model.contains("t3 shopping"));
		} finally {
			command("/notepad");
		}
		assertFalse(ClientHarness.edt(() -> notepad.isVisible()));
	}
}
