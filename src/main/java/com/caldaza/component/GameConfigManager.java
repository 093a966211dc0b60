/*
 * Holds the SDK settings as one process-wide instance. load parses the asset's JSON straight into
 * a new GameConfigManager, whose game and mobMenu fields are filled from keys of those names, and
 * then replaces the instance. Before load, getInstance returns an empty instance whose getters
 * return null.
 */
package com.caldaza.component;

import android.content.Context;

import com.caldaza.model.Game;
import com.caldaza.model.MobMenu;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** The SDK settings, read from the asset {@value #SETTINGS_FILE}. */
public class GameConfigManager {

	public static final String SETTINGS_FILE = "caldaza_settings.json";

	private static GameConfigManager instance = new GameConfigManager();

	private Game game;
	private MobMenu mobMenu;

	public static GameConfigManager getInstance() {
		return instance;
	}

	public static void load(Context context) throws IOException {
		try (Reader reader = new InputStreamReader(context.getAssets().open(SETTINGS_FILE), StandardCharsets.UTF_8)) {
			instance = new Gson().fromJson(reader, GameConfigManager.class);
		}
	}

	public Game getGameConfig() {
		return game;
	}

	public MobMenu getMobMenu() {
		return mobMenu;
	}
}
