/*
 * Checks the realm map frame in three steps. Markers loaded from the web exist from the start. A
 * local marker added through the private addMarker is written by autoExport to
 * markers/mymarkers.xml and read back through the private loadMarkers. Finally, a code 60 record
 * puts a player marker on the map and a code 63 record takes it off.
 */
package com.garvetec.batclient.googlemap;

// J11: the realm map (code 60): web markers, local markers saved and read back, player faces.

import static com.garvetec.batclient.ClientHarness.edt;
import static com.garvetec.batclient.ClientHarness.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvetec.batclient.ClientHarness;
import com.garvetec.batclient.Main;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RealmMapTest {
	@BeforeAll
	static void start() throws Exception {
		ClientHarness.start();
		ClientHarness.ensureLoggedIn();
	}

	@Test
	void webMarkersLoadLocalMarkersSaveAndLoadAndPlayersGetAMarker() throws Exception {
		JXMapFrame map = Main.frame.realmFrame;
		assertTrue(map.markers.stream().anyMatch(m -> m.fromWeb), "markers from the web stand-in");

		// The name, html and continent hold quotes, angle brackets and tags. This proves the file
		// escapes them on write and restores them on read.
		Marker mine = new Marker(null, "My \"hut\" <1>", "house", "<b>home</b>", "Laenor <east>", null, 17000, 17100, false);
		Method add = JXMapFrame.class.getDeclaredMethod("addMarker", Marker.class);
		add.setAccessible(true);
		edt(() -> {
			try {
				add.invoke(map, mine);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		edt(() -> map.autoExport());
		File saved = new File(Main.baseDir + "/markers/mymarkers.xml");
		assertTrue(Files.readString(saved.toPath()).contains("name=\"My &quot;hut&quot; &lt;1&gt;\""));
		Method load = JXMapFrame.class.getDeclaredMethod("loadMarkers", String.class, boolean.class);
		load.setAccessible(true);
		@SuppressWarnings("unchecked")
		ArrayList<Marker> back = (ArrayList<Marker>) load.invoke(map, saved.getPath(), false);
		Marker read = back.stream().filter(m -> m.name.equals(mine.name)).findFirst().orElseThrow();
		assertEquals("Laenor <east>", read.continent);
		assertEquals("<b>home</b>", read.html);
		assertEquals(17000, read.x);
		edt(() -> map.markers.remove(mine));

		edt(() -> Main.net.parseBuffer("\u001b<60zed human 2 0 17221 17197\u001b>60"));
		// Polls instead of asserting at once, since the player marker is checked through the
		// frame's list after the parse.
		waitUntil(() -> map.playerMarkers.stream().anyMatch(p -> p.name.equals("zed")), "zed on the map");
		edt(() -> Main.net.parseBuffer("\u001b<63zed\u001b>63"));
		assertTrue(map.playerMarkers.stream().noneMatch(p -> p.name.equals("zed")));
	}
}
