/*
 * Robolectric tests of the code lists loaded at start. Each test lets the lazily created
 * application start and waits for the threads of KeysService's first anonymous class. It then
 * reads the lists through KeysService, and the first test also reads them through a fresh
 * DispositionKeys backed by preferences. One test runs against the local server replacement; the
 * other points the proxy at a port nothing listens on.
 */
package cz.zenneren.android.allegroreality;

import android.content.Context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import cz.zenneren.android.allegroreality.keys.DispositionKeys;
import cz.zenneren.android.allegroreality.keys.base.KeysList;
import cz.zenneren.android.allegroreality.keys.service.KeysService;

/**
 * The start loads the code lists from the server into preferences; without the server the built-in
 * defaults stay.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartKeysTest {

	private KeysService startApp() throws Exception {
		// With LazyApplication on, this call creates the application, so the proxy each test sets
		// beforehand is already in effect when the start runs.
		RuntimeEnvironment.getApplication();
		// $1 is KeysService's first anonymous class. joinThreads waits up to ten seconds for each
		// live thread of it, so the lists are read only after loading ends.
		TestSupport.joinThreads(Class.forName(KeysService.class.getName() + "$1"));
		return AllegroRealityApp.getKeysService();
	}

	@Test
	public void startLoadsCodeListsIntoPreferences() throws Exception {
		TestSupport.server();
		KeysService keys = startApp();

		KeysList dispositions = keys.getDispositionKeys().getKeysList();
		// Nine items come from the server, one more than the eight built-in defaults the other
		// test sees.
		assertEquals(9, dispositions.size());
		assertTrue(dispositions.createMapFromList().containsKey("7-kk"));
		assertEquals("pronajem", keys.getOfferTypeKeys().getKeysList().get(1).uri);
		assertEquals("ideveloper", keys.getClientTypeKeys().getKeysList().get(2).uri);
		// what the search dialogs read
		KeysList stored = new DispositionKeys(RuntimeEnvironment.getApplication()).getKeysList();
		assertEquals(dispositions.size(), stored.size());
		assertTrue(TestSupport.server().getRequests().toString().contains("keys?keys=client"));

		// a list stored before with more items than the server now gives is replaced whole
		RuntimeEnvironment.getApplication().getSharedPreferences(KeysService.DISPOSITION, Context.MODE_PRIVATE).edit()
				.putString("9", "8-kk;8+kk").putString("10", "9-kk;9+kk").commit();
		keys.loadKeys();
		// loadKeys starts another thread of the same class, so it is joined again before the
		// stored list is read.
		TestSupport.joinThreads(Class.forName(KeysService.class.getName() + "$1"));
		assertEquals(9, new DispositionKeys(RuntimeEnvironment.getApplication()).getKeysList().size());
	}

	@Test
	public void startWithoutServerKeepsDefaults() throws Exception {
		// Binding port 0 gets a free port, and closing the socket leaves a port nothing listens
		// on, so requests through the proxy reach no server.
		ServerSocket closed = new ServerSocket(0);
		int deadPort = closed.getLocalPort();
		closed.close();
		TestSupport.proxyTo(deadPort);
		KeysService keys = startApp();

		KeysList dispositions = keys.getDispositionKeys().getKeysList();
		// Eight items is the built-in disposition list, one short of the server's nine.
		assertEquals(8, dispositions.size());
		assertEquals("garsoniera", dispositions.get(0).uri);
		assertEquals("ostatni", dispositions.get(7).uri);
		assertEquals(3, keys.getOfferTypeKeys().getKeysList().size());
	}
}
