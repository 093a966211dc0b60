package com.caldaza;

import android.view.View;
import android.widget.TextView;

import com.caldaza.component.GameConfigManager;
import com.caldaza.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;

import org.junit.Test;

/**
 * The example: a game (a plain Activity) starts the SDK, opens the dashboard from the float button, closes it and
 * asks the game server, a stand-in started here on the settings' address, whether its player was forced out.
 * Run: mvn -B test -Dtest=Example
 */
public class Example extends GameScreen {

	@Test
	public void play() throws Exception {
		System.out.println("Float button shown: " + (floatButton().getVisibility() == View.VISIBLE));

		tapFloatButton();
		System.out.println("Dashboard open: " + dashboard().getDialog().isShowing()
				+ ", float button shown: " + (floatButton().getVisibility() == View.VISIBLE));
		String[] names = {"new events", "gift code", "report bug", "more"};
		int[] buttons = {R.id.btn_new_event, R.id.btn_giftcode, R.id.btn_bug, R.id.btn_show_more};
		for (int i = 0; i < buttons.length; i++) {
			System.out.println("Menu button " + names[i] + " shown: " + (view(buttons[i]).getVisibility() == View.VISIBLE));
		}
		System.out.println("Tabs: " + tabTitles());
		for (int tab = 0; tab < tabTitles().size(); tab++) {
			String url = loadedUrl(tab);
			System.out.println("Tab " + tab + " page loaded: " + (url == null ? "none yet, it loads when selected" : url));
		}
		System.out.println("Countdown: " + ((TextView) view(R.id.countdown_timer_new)).getText());

		view(R.id.btn_close_dashboard).performClick();
		idle();
		System.out.println("Dashboard open: " + (dashboard() != null)
				+ ", float button shown: " + (floatButton().getVisibility() == View.VISIBLE));

		URI server = URI.create(GameConfigManager.getInstance().getGameConfig().getBaseUrl());
		HttpServer gameServer = GameServer.start(server.getPort(), false);
		System.out.println("Force-logout check at " + server + ": " + checkForceLogout());
		gameServer.stop(0);
	}
}
