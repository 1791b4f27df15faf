package com.garvetec.batclient.scripting;

/**
 * A note of the notepad: a title, unique among the notes, and a body.
 */
public class Note {

	private String title;
	private String body;

	public Note() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public boolean equals(Object o) {
		if( !(o instanceof Note) ) {
			return false;
		}
		String other = ((Note) o).title;
		return title == null ? other == null : title.equals(other);
	}

	@Override
	public int hashCode() {
		return title == null ? 0 : title.hashCode();
	}
}
