/*
 * Holds a list of BatmudHost entries, returning the same list reference it was given.
 */
package com.garvetec.batclient.util.json;

import java.util.List;

public class Muds {
	List<BatmudHost> muds;

	public List<BatmudHost> getMuds() {
		return muds;
	}

	public void setMuds(List<BatmudHost> muds) {
		this.muds = muds;
	}

}
