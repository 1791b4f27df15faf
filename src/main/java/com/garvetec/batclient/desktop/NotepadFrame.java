/*
 * Edits notes from the NoteManager singleton in a window that starts hidden. A title list sits
 * beside an editor for the chosen note's title and body. Choosing a title loads that note into the
 * editor. Save builds a new Note from the editor, passes it to NoteManager and rebuilds the list
 * with that title selected. Delete removes the selected note and rebuilds with nothing selected.
 * Every rebuild goes through reload, which sets the updating flag so that the selection listener
 * leaves the editor alone. Showing the window rebuilds the list.
 */
package com.garvetec.batclient.desktop;

import com.garvetec.batclient.ClientFrame;
import com.garvetec.batclient.scripting.Note;
import com.garvetec.batclient.scripting.NoteManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits the notes of NoteManager: a list of titles, and the title and body of the chosen note.
 */
public class NotepadFrame extends BatStandardFrame {

	/**
	 * Holds only titles; the selection and delete handlers look notes up by title in NoteManager,
	 * so a title acts as the note's key.
	 */
	DefaultListModel<String> listModel = new DefaultListModel<String>();
	JList<String> list;
	JTextField titleField;
	JTextArea bodyArea;
	/**
	 * Set while the list is rebuilt, so that reselecting does not overwrite the editor.
	 */
	boolean updating = false;

	public NotepadFrame(ClientFrame frame) {
		super("Notepad", "Notepad", new Dimension(400, 300), frame, true, false);

		list = new JList<String>(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setBackground(Color.BLACK);
		list.setForeground(Color.LIGHT_GRAY);
		list.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips events from a list rebuild and the in-between events of a mouse drag, so
				// the editor is loaded once per real choice.
				if (updating || e.getValueIsAdjusting()) {
					return;
				}
				String title = list.getSelectedValue();
				// The title is null when the selection is cleared, for example by New, and the
				// editor then keeps its text.
				Note note = title == null ? null : NoteManager.getInstance().getNote(title);
				if (note != null) {
					titleField.setText(note.getTitle());
					bodyArea.setText(note.getBody());
					// Moves the caret to the start so a long body is shown from its top.
					bodyArea.setCaretPosition(0);
				}
			}
		});
		JScrollPane listScroll = createScrollPane(list);
		listScroll.setPreferredSize(new Dimension(140, 100));

		titleField = new JTextField();
		titleField.setBackground(Color.BLACK);
		titleField.setForeground(Color.LIGHT_GRAY);
		titleField.setCaretColor(Color.WHITE);
		titleField.setBorder(new LineBorder(Color.DARK_GRAY, 1));

		bodyArea = new JTextArea();
		bodyArea.setLineWrap(true);
		bodyArea.setWrapStyleWord(true);
		bodyArea.setBackground(Color.BLACK);
		bodyArea.setForeground(Color.LIGHT_GRAY);
		bodyArea.setCaretColor(Color.WHITE);

		JPanel editPanel = new JPanel(new BorderLayout(0, 4));
		editPanel.setOpaque(false);
		editPanel.add(titleField, BorderLayout.NORTH);
		editPanel.add(createScrollPane(bodyArea), BorderLayout.CENTER);

		BatGraphicButton newButton = new BatGraphicButton("New");
		newButton.setActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing the selection fires the listener with a null title, which changes
				// nothing; the fields are then emptied here.
				list.clearSelection();
				titleField.setText("");
				bodyArea.setText("");
				titleField.requestFocusInWindow();
			}
		});
		BatGraphicButton saveButton = new BatGraphicButton("Save");
		saveButton.setActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		BatGraphicButton deleteButton = new BatGraphicButton("Delete");
		deleteButton.setActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String title = list.getSelectedValue();
				if (title != null) {
					// The note is looked up by title again here and that Note object is what is
					// passed to removeNote.
					NoteManager.getInstance().removeNote(NoteManager.getInstance().getNote(title));
					titleField.setText("");
					bodyArea.setText("");
					// With null, nothing is selected after the delete, so the emptied editor stays
					// empty.
					reload(null);
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.add(newButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(deleteButton);

		JPanel contentPane = new JPanel(new BorderLayout(4, 0));
		contentPane.setOpaque(false);
		contentPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
		contentPane.add(listScroll, BorderLayout.WEST);
		contentPane.add(editPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(contentPane);
		setSize(500, 350);
		setLocation(frame.getWidth() / 2 - getWidth() / 2, frame.getHeight() / 2 - getHeight() / 2);
		setAlphaValue(230);
		// The notes are read after this frame is built, and /notepad and Alt+N show it without
		// calling update, so the list is rebuilt whenever the frame is shown.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				update();
			}
		});
		setVisible(false);
	}

	/**
	 * Rebuilds the title list from NoteManager, keeping the selection and the text being edited.
	 */
	public void update() {
		// Reads the selected title before reload clears the model. The editor is not touched
		// because updating is set during the rebuild.
		reload(list.getSelectedValue());
	}

	private void reload(String selectTitle) {
		updating = true;
		// Clearing drops the selection and fires the listener, which returns early because
		// updating is true.
		listModel.clear();
		for (Note note : NoteManager.getInstance().getNotes()) {
			listModel.addElement(note.getTitle());
		}
		if (selectTitle != null) {
			// If the title is no longer in the model, nothing is selected; true scrolls the list
			// to the match.
			list.setSelectedValue(selectTitle, true);
		}
		updating = false;
	}

	/**
	 * Stores the editor as a note; NoteManager replaces a note with the same title.
	 */
	private void save() {
		String title = titleField.getText().trim();
		// A blank or all-space title saves nothing and gives no message.
		if (title.length() == 0) {
			return;
		}
		Note note = new Note();
		note.setTitle(title);
		note.setBody(bodyArea.getText());
		NoteManager.getInstance().addNote(note);
		// Reselects the saved title without reloading the editor, so the text just typed stays as
		// it is.
		reload(title);
	}

	/**
	 * Shared by the title list and the body: transparent viewport, dark line border and the
	 * client's vertical scrollbar.
	 */
	private JScrollPane createScrollPane(Component view) {
		JScrollPane scroll = new JScrollPane(view);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		scroll.setBorder(new LineBorder(Color.DARK_GRAY, 1));
		scroll.getVerticalScrollBar().setUI(new BatScrollbarVerticalUI(null));
		scroll.getVerticalScrollBar().setOpaque(false);
		return scroll;
	}
}
