/*
 * Keeps notes in one shared list in insertion order. addNote first removes a note with the same
 * title and then appends the new one, so a replaced note moves to the end. getNotes returns the
 * list itself, so changes made by callers affect it directly.
 */
package com.garvetec.batclient.scripting;

import java.util.ArrayList;
import java.util.List;

public class NoteManager {

	private final List<Note> notes = new ArrayList<Note>();
	
	private static final NoteManager instance = new NoteManager();
	
	private NoteManager() {
		
	}
	
	public List<Note> getNotes() {
		return notes;
	}
	
	public static NoteManager getInstance() {
		return instance;
	}
	
	public void addNote(Note note) {
		final Note old = getNote(note.getTitle());
		if (old != null) {
			notes.remove(old);
			if (!notes.contains(note)) {
				notes.add(note);
			}
		} else if (!notes.contains(note)) {
			notes.add(note);
		}
	}
	
	public void removeNote(Note note) {
		notes.remove(note);
	}
	
	public Note getNote(String title) {
		for (final Note note : notes) {
			if (note.getTitle().equals(title)) {
				return note;
			}
		}
		return null;
	}
}
