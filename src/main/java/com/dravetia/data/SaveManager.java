/*
 * Keeps one SaveData in memory and mirrors it to gamesave.json in local storage. The constructor
 * loads the file if present. getSaveData returns null until a load succeeds or createSave runs,
 * and deleteSave clears both memory and file.
 */
package com.dravetia.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

public class SaveManager {
	final String saveFileName = "gamesave.json";
	SaveData saveData = null;
	Json json;

	public SaveManager() {
		json = new Json();
		// With prototypes off, every field is written, even ones equal to a new object's defaults;
		// unknown fields in the file are skipped instead of failing the load.
		json.setUsePrototypes(false);
		json.setIgnoreUnknownFields(true);
		json.setOutputType(JsonWriter.OutputType.json);
		load();
	}

	private void load() {
		FileHandle file = Gdx.files.local(saveFileName);

		if (file.exists()) {
			try {
				String text = file.readString();
				JsonValue jsonValue = new JsonReader().parse(text);
				SaveData loadedData = new SaveData();
				
				json.readFields(loadedData, jsonValue);
				saveData = loadedData;
			} catch (Exception e) {
				System.out.println("Loading status storage data failed. File may be corrupted.");
			}

		}

	}

	public void save() {
		FileHandle writer = Gdx.files.local(saveFileName);
		
		String text = json.toJson(saveData);
		writer.writeString(text, false);
	}

	public SaveData getSaveData() {
		return saveData;
	}

	public void deleteSave() {
		saveData = null;
		Gdx.files.local(saveFileName).delete();
	}

	public void createSave() {
		saveData = new SaveData();		
	}
}
