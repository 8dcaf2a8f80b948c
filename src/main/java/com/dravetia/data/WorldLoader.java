/*
 * Reads one line of the worlds file named in settings and takes an icon name (I) and a world name
 * (N) from its ';'-separated key:value parts. getIcon turns the icon name into a world icon sprite
 * from the game's backgrounds. worldName is static, so all instances share the last loaded name,
 * while iconName belongs to each instance.
 */
package com.dravetia.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.StreamUtils;
import com.dravetia.app.PixelGame;

import java.io.BufferedReader;
import java.io.IOException;

public class WorldLoader {
	private static String worldName = "Not loaded";
	private String iconName;

	public WorldLoader() {
	}
	
	public String getWorldName() {
		return worldName;
	}

	public TextureRegion getIcon() {
		// Needs loadWorld to have set iconName first. Generic names 1 to 4 give the same sprites
		// as the plain ones, and generic 5 and 6 have their own. Any other name falls back to icon
		// 1.
		if (iconName.equals("icon_world1")) return PixelGame.getInstance().getBackgrounds().worldIcon1.getSprite();
		if (iconName.equals("icon_world2")) return PixelGame.getInstance().getBackgrounds().worldIcon2.getSprite();
		if (iconName.equals("icon_world3")) return PixelGame.getInstance().getBackgrounds().worldIcon3.getSprite();
		if (iconName.equals("icon_world4")) return PixelGame.getInstance().getBackgrounds().worldIcon4.getSprite();
		
		if (iconName.equals("icon_world1_generic")) return PixelGame.getInstance().getBackgrounds().worldIcon1.getSprite();
		if (iconName.equals("icon_world2_generic")) return PixelGame.getInstance().getBackgrounds().worldIcon2.getSprite();
		if (iconName.equals("icon_world3_generic")) return PixelGame.getInstance().getBackgrounds().worldIcon3.getSprite();
		if (iconName.equals("icon_world4_generic")) return PixelGame.getInstance().getBackgrounds().worldIcon4.getSprite();
		if (iconName.equals("icon_world5_generic")) return PixelGame.getInstance().getBackgrounds().worldIcon5.getSprite();
		if (iconName.equals("icon_world6_generic")) return PixelGame.getInstance().getBackgrounds().worldIcon6.getSprite();
		
		return PixelGame.getInstance().getBackgrounds().worldIcon1.getSprite();
	}
	
	public void loadWorld(int num) {
		parseWorldData(readWorldLine(num));
	}	

	// World lines are numbered from 1.
	private String readWorldLine(int wantedWorldNum) {	
		FileHandle f = Gdx.files.internal("levels/" + PixelGame.getInstance().getGameData().getSettings().worlds_file);
		BufferedReader br = new BufferedReader(f.reader());
		String wantedWorldLine = null;
		int worldNum = 0;
		try {
			do {
				wantedWorldLine = br.readLine();
				worldNum++;					
			} while (worldNum!=wantedWorldNum && wantedWorldLine != null);
		} catch (IOException e) {
			throw new RuntimeException("Cannot read world " + wantedWorldNum);
		} finally {
			StreamUtils.closeQuietly(br);
		}

		return wantedWorldLine;
	}

	private void parseWorldData(String data) {
		if (data != null) {
			String[] parts = data.split(";");

			for (int i = 0; i < parts.length; i++) {
				String[] keyValue = parts[i].split(":");
				String key = keyValue[0];
				String value = keyValue[1];

				if (key.equals("I")) iconName = value;
				if (key.equals("N")) worldName = value;
			}
		}
	}

}
