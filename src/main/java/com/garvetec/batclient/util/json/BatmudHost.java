/*
 * Holds one host entry as bean properties, orders entries by sortorder, and splits the combined
 * address string into hostname and port.
 */
package com.garvetec.batclient.util.json;

import java.beans.Transient;

public class BatmudHost implements Comparable<BatmudHost> {
	public Integer id;
	public String name;
	// Address in "hostname:port" form
	public String port;
	public Boolean encryption;
	public Integer sortorder;
	public Integer basemud;

	@Override
	public int compareTo(BatmudHost o) {
		// Both sortorder values are unboxed, so neither may be null; for example 2 against 5 gives
		// -1.
		if (sortorder < o.sortorder)
			return -1;
		else if (sortorder > o.sortorder)
			return 1;
		else
			return 0;
	}

	@Transient
	public String getAddressHostname() {
		// Returns the text before the first colon, so "a.b:23" gives "a.b".
		return port.split(":")[0];
	}

	@Transient
	public int getAddressPort() {
		// Parses the text after the first colon, so "a.b:23" gives 23; a missing port part throws
		// ArrayIndexOutOfBoundsException.
		return Integer.parseInt(port.split(":")[1]);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public Boolean getEncryption() {
		return encryption;
	}

	public void setEncryption(Boolean encryption) {
		this.encryption = encryption;
	}

	public Integer getSortorder() {
		return sortorder;
	}

	public void setSortorder(Integer sortorder) {
		this.sortorder = sortorder;
	}

	public Integer getBasemud() {
		return basemud;
	}

	public void setBasemud(Integer basemud) {
		this.basemud = basemud;
	}

	@Override
	public String toString() {
		return this.name;
	}

}
