/*
 * Tests installing and updating virus definitions against a local HTTP server started through
 * StandInServer, which answers a host and path with fixed bytes or a handler. setUp publishes the
 * context and clears the ThreatChecker singleton so each test builds it afresh. An update reads a
 * JSON manifest with version, libmd5, compatibleVer and updateFiles, then fetches virapk.def. In
 * every rejected case UpdateLib still returns true, but the shipped version and the asset bytes
 * stay in place.
 */
package com.tencent.tav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.common.AppContextHolder;
import com.tencent.common.PathUtils;
import com.tencent.viruskiller.ThreatChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import standin.StandInServer;

/** The virus definitions: shipped in the assets, updated from the definitions server. */
@RunWith(RobolectricTestRunner.class)
public class TavDefManagerTest {
	/**
	 * The version of the definitions in the assets, which every rejected update must leave in
	 * place.
	 */
	private static final String SHIPPED = "20161201000000";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Left null by tests that start no server, which is why tearDown checks it.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppContextHolder.mContext = app;
		// The singleton is cleared by reflection so that getInstance builds a new checker against
		// this test's context.
		ReflectionHelpers.setStaticField(ThreatChecker.class, "instance", null);
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	@Test
	public void shippedDefinitionsAreInstalledWhenTheServerIsDown() throws Exception {
		ThreatChecker checker = ThreatChecker.getInstance(app);
		assertEquals("20150101010101", checker.getVersion(app));
		// init works in the background, so the loop polls up to 300 times 100 ms, which is 30
		// seconds, for the version to change.
		checker.init();
		for (int i = 0; i < 300 && !SHIPPED.equals(checker.getVersion(app)); i++)
			Thread.sleep(100);

		assertEquals(SHIPPED, checker.getVersion(app));
		for (String name : new String[] {"virapk.def", "libheur.so"})
			assertArrayEquals(asset(name), Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
	}

	@Test
	public void newerDefinitionsFromTheServerReplaceTheShippedOnes() throws Exception {
		byte[] def = "0123456789abcdef0123456789abcdef 9 1 Trojan.Test.New\n".getBytes("UTF-8");
		server = StandInServer.start();
		// The manifest names the MD5 of the exact bytes served, with compatibleVer 1 and no extra
		// files, so the download passes its check.
		server.serve("updates.example", "/defs/virapk.json", ("{\"version\":\"20991231000000\",\"libmd5\":\""
				+ PathUtils.getMD5String(def) + "\",\"compatibleVer\":1,\"updateFiles\":[]}").getBytes("UTF-8"));
		// a slow server: the rest of the file comes after seven seconds
		server.handle("updates.example", "/defs/virapk.def", ex -> {
			// The header gives the full length, but only the first 10 bytes arrive before a
			// 7-second pause, and UpdateLib must still end with the whole file.
			ex.sendResponseHeaders(200, def.length);
			ex.getResponseBody().write(def, 0, 10);
			ex.getResponseBody().flush();
			try {
				Thread.sleep(7000);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			ex.getResponseBody().write(def, 10, def.length - 10);
			ex.close();
		});

		assertTrue(new TavDefManager().UpdateLib(app, app.getFilesDir().getPath()));
		assertEquals("20991231000000", new TavDefManager().GetLibVersion(app));
		assertArrayEquals(def, Files.readAllBytes(new File(app.getFilesDir(), "virapk.def").toPath()));
	}

	@Test
	public void definitionsForAnotherEngineVersionAreNotTaken() throws Exception {
		// compatibleVer 2 does not match, so the newer version must not be taken.
		serve("{\"version\":\"20991231000000\",\"libmd5\":\"1111\",\"compatibleVer\":2,\"updateFiles\":[]}",
				"0123456789abcdef0123456789abcdef 9 1 Trojan.Test.New\n".getBytes("UTF-8"));

		assertTrue(new TavDefManager().UpdateLib(app, app.getFilesDir().getPath()));
		assertEquals(SHIPPED, new TavDefManager().GetLibVersion(app));
		assertArrayEquals(asset("virapk.def"), Files.readAllBytes(new File(app.getFilesDir(), "virapk.def").toPath()));
	}

	@Test
	public void definitionsFailingTheirChecksAreNotTaken() throws Exception {
		byte[] def = "0123456789abcdef0123456789abcdef 9 1 Trojan.Test.New\n".getBytes("UTF-8");
		String json = "{\"version\":\"20991231000000\",\"libmd5\":\"%s\",\"compatibleVer\":1,\"updateFiles\":[%s]}";
		// a file that is not the one its MD5 names
		serve(String.format(json, PathUtils.getMD5String("other".getBytes("UTF-8")), ""), def);
		// true here means the run finished, not that the definitions were taken.
		assertTrue(new TavDefManager().UpdateLib(app, app.getFilesDir().getPath()));
		assertEquals(SHIPPED, new TavDefManager().GetLibVersion(app));
		assertArrayEquals(asset("virapk.def"), Files.readAllBytes(new File(app.getFilesDir(), "virapk.def").toPath()));

		// a file name that leads out of the download folder
		serve(String.format(json, PathUtils.getMD5String(def), "{\"fileName\":\"../outside.so\",\"md5\":\""
				+ PathUtils.getMD5String(def) + "\",\"version\":\"1\"}"), def);
		server.serve("updates.example", "/defs/../outside.so", def);
		assertTrue(new TavDefManager().UpdateLib(app, app.getFilesDir().getPath()));
		// A download dir named download sits inside the app's data folder, so this checks that
		// nothing was written one level above it.
		assertFalse(new File(app.getDir("download", 0).getParentFile(), "outside.so").exists());
		assertEquals(SHIPPED, new TavDefManager().GetLibVersion(app));
	}

	/**
	 * Starts a new server on each call and stores it in the field, so tearDown stops the last one.
	 */
	private void serve(String json, byte[] def) throws Exception {
		server = StandInServer.start();
		server.serve("updates.example", "/defs/virapk.json", json.getBytes("UTF-8"));
		server.serve("updates.example", "/defs/virapk.def", def);
	}

	private byte[] asset(String name) throws Exception {
		// try-with-resources closes the asset stream even if reading fails.
		try (InputStream in = app.getAssets().open(name)) {
			return in.readAllBytes();
		}
	}
}
