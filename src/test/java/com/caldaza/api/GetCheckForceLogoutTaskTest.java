/*
 * Tests the force-logout task against a local GameServer, through GameScreen.checkForceLogout. A
 * reachable server's answer reaches onSuccess as isAuth, while an error answer or a stopped server
 * reaches onFailure. Each check points the settings' base URL at the server's port first.
 */
package com.caldaza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldaza.GameScreen;
import com.caldaza.component.GameConfigManager;
import com.caldaza.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class GetCheckForceLogoutTaskTest extends GameScreen {

	@Test
	public void handsTheServersAnswerToOnSuccess() throws Exception {
		for (boolean forcedOut : new boolean[] {false, true}) {
			// Port 0 lets the system pick a free port, which is read back from the server's
			// address.
			HttpServer server = GameServer.start(0, forcedOut);
			try {
				// isAuth is the opposite of forcedOut: a server started with false must yield
				// "success true".
				assertEquals("success " + !forcedOut, check(server.getAddress().getPort(), "/"));
			} finally {
				server.stop(0);
			}
		}
	}

	@Test
	public void reportsErrorAnswersAndUnreachableServersAsFailures() throws Exception {
		HttpServer server = GameServer.start(0, false);
		int port = server.getAddress().getPort();
		try {
			// With a base path the server has no route for, the error answer arrives as a plain
			// java.lang.Exception.
			assertEquals("failure java.lang.Exception", check(port, "/missing/"));
		} finally {
			server.stop(0);
		}
		// After stop, the same port refuses the connection, so the failure is a ConnectException.
		assertTrue(check(port, "/").startsWith("failure java.net.ConnectException"));
	}

	/** Runs the check against the game server on this machine's {@code port}; returns what the listener got. */
	private String check(int port, String path) throws InterruptedException {
		// Changes the shared settings instance in place; the next test's init reloads the asset,
		// so the change does not carry over.
		GameConfigManager.getInstance().getGameConfig().setBaseUrl("http://127.0.0.1:" + port + path);
		return checkForceLogout();
	}
}
