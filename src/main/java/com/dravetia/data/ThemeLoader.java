package com.dravetia.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.dravetia.app.PixelGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class ThemeLoader {
	private static String themeName = "Not loaded";
	private ArrayList<String> themes;

	public ThemeLoader() {
	}
	
	public String getThemeName() {
		return themeName;
	}

	public ArrayList<String> getThemes() {
		return themes;
	}

	public void loadTheme(int num) {
		parseThemeData(readThemeLine(num));
	}	

	// Theme lines are numbered from 1.
	private String readThemeLine(int wantedThemeNum) {	
		FileHandle f = Gdx.files.internal("levels/" + PixelGame.getInstance().getGameData().getSettings().themes_file);
		BufferedReader br = new BufferedReader(f.reader());
		String wantedThemeLine = null;
		int themeNum = 0;
		try {
			do {
				wantedThemeLine = br.readLine();
				themeNum++;					
			} while (themeNum!=wantedThemeNum && wantedThemeLine != null);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read theme " + wantedThemeNum);
		} finally {
			StreamUtils.closeQuietly(br);
		}

		return wantedThemeLine;
	}

	private void parseThemeData(String data) {
		// The list is replaced on each load; a line past the end of the file leaves it empty and
		// keeps the old name.
		this.themes = new ArrayList<String>();

		if (data != null) {
			String[] parts = data.split(";");

			for (int i = 0; i < parts.length; i++) {
				String[] keyValue = parts[i].split(":");
				String key = keyValue[0];
				String value = keyValue[1];

				if (key.equals("I")) {
					themes.add(value);
				}

				if (key.equals("N")) {
					themeName = value;
				}
			}
		}
	}

}
