package com.garvetec.batclient.util.vo;

/**
 * A remembered login: the mud it belongs to, the character and its password.
 */
public class MudLogin {
	private Integer mudId;
	private String character;
	private String password;

	public MudLogin(Integer mudId, String character, String password) {
		this.mudId = mudId;
		this.character = character;
		this.password = password;
	}

	public Integer getMudId() {
		return mudId;
	}

	public String getCharacter() {
		return character;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		return this.character;
	}

}
