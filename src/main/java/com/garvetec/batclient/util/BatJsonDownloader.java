/*
 * Downloads the host list as JSON, parses it with Gson and returns the hosts sorted by their
 * natural order.
 */
package com.garvetec.batclient.util;

import com.google.gson.Gson;
import com.garvetec.batclient.util.json.BatmudHost;
import com.garvetec.batclient.util.json.Muds;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.hc.client5.http.fluent.Request;

public class BatJsonDownloader
{
	public static String BATMUD_HOSTS_FILE = "https://www.mudhost.example/batclient/hosts.json";
	/**
	 * An IOException during the download is printed and gives an empty list. A JSON parse error is
	 * not caught here and reaches the caller. The parsed list is sorted in place, so BatmudHost
	 * must be Comparable.
	 */
	public static List<BatmudHost> getBatmuHosts()
	{
		try
		{
			String mudHostsJson = Request.get(BATMUD_HOSTS_FILE).execute().returnContent().asString();
			Gson gson = new Gson();
			Muds muds = gson.fromJson(mudHostsJson, Muds.class);
			List<BatmudHost> mudlist = muds.getMuds();
			Collections.sort(mudlist);
			return mudlist;
		}
		catch (IOException io)
		{
			io.printStackTrace();
			return new LinkedList<BatmudHost>();
		}
	}

}
