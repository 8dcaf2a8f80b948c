/*
 * Posts edited level data and screenshots to a web server on localhost and shows each outcome
 * through the platform's message display. save sends the level number, the level text and the
 * contents of a local levels file as a URL-encoded form. On a non-2xx status or a failed request
 * it calls retrySave, which asks the user and on confirmation calls save again with the stored
 * level and data. saveScreenshot posts the raw JPEG bytes with the level in the query string and
 * does not retry. One shared instance comes from getInstance.
 */
package com.dravetia.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;
import com.dravetia.app.PixelGame;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LevelSaver {

	private static LevelSaver instance;

	/**
	 * The level and data from the most recent save call, kept so retrySave can send them again.
	 */
	int level;
	String levelData;
	
	public static LevelSaver getInstance() {
		if (instance == null) {
			instance = new LevelSaver();
		}
		return instance;
	}

	public void save(int level, String levelData) {

		this.level = level;
		this.levelData = levelData;
		
		FileHandle levelsFile = Gdx.files.local("levels-local.txt");
		
		// If the local levels file is absent, its backup value is sent as an empty string.
		String levelsData = "";
        if (levelsFile.exists()) {
        	levelsData = levelsFile.readString();
        }				
		Net.HttpRequest request = new HttpRequestBuilder().newRequest().method("POST").url("http://localhost:8080/develweb/jewelriver-savelevel.php").build();

		// URL-encoded form content
        try {
			// Each value is URL-encoded as UTF-8 so that characters such as & or = in the level
			// text cannot split the form fields.
			request.setContent("level="+level+"&level_data="+URLEncoder.encode(levelData, "UTF-8")+ "&levels_backup_data="+URLEncoder.encode(levelsData, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Net.HttpResponseListener listener = new Net.HttpResponseListener() {

			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {

				HttpStatus status = httpResponse.getStatus();
				if (status.getStatusCode() >= 200 && status.getStatusCode() < 300) {
					String result = httpResponse.getResultAsString();
					// Replies shorter than 5 characters get a prefix, so "OK" is shown as "HTTP
					// response: OK".
					if (result.length() < 5)
						result = "HTTP response: " + result;
					PixelGame.getInstance().getPlatform().showMessage(result);
				} else {
					PixelGame.getInstance().getPlatform().showMessage("HTTP response failed with code : " + status.getStatusCode());
					// Nothing is sent again at this point; retrySave only opens a prompt.
					retrySave();
				}
			}

			@Override
			public void failed(Throwable t) {
				PixelGame.getInstance().getPlatform().showMessage("HTTP request failed. Is tunnel ready? tunnel-to-localhost-webserver.bat");
				retrySave();
			}

			@Override
			public void cancelled() {
			}
		};

		Gdx.net.sendHttpRequest(request, listener);
	}
	
	
	public void saveScreenshot(int level, byte[] jpgData) {
		
		// The level travels in the query string because the request body holds the image bytes.
		Net.HttpRequest request = new HttpRequestBuilder().newRequest().method("POST").url("http://localhost:8080/develweb/jewelriver-save-screenshot.php?level="+level).build();

		request.setContent(new ByteArrayInputStream(jpgData), jpgData.length);
		request.setHeader("Content-Type", "application/octet-stream");
		
		Net.HttpResponseListener listener = new Net.HttpResponseListener() {

			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {

				HttpStatus status = httpResponse.getStatus();
				if (status.getStatusCode() >= 200 && status.getStatusCode() < 300) {
					String result = httpResponse.getResultAsString();
					if (result.length() < 5)
						result = "HTTP response: " + result;
					PixelGame.getInstance().getPlatform().showMessage(result);
				} else {
					PixelGame.getInstance().getPlatform().showMessage("HTTP response failed with code : " + status.getStatusCode());
				}
			}

			@Override
			public void failed(Throwable t) {
				System.out.println("HTTP request failed.");
				PixelGame.getInstance().getPlatform().showMessage("HTTP request failed. Is tunnel ready? tunnel-to-localhost-webserver.bat");
			}

			@Override
			public void cancelled() {
			}
		};

		Gdx.net.sendHttpRequest(request, listener);
		
	}
	
	/**
	 * Opens a text input dialog. Confirming it, whatever text was typed, calls save with the
	 * stored level and data, and that can open the prompt again if it fails again. Cancelling only
	 * prints a line.
	 */
	void retrySave() {

		Input.TextInputListener inputDialogListener = new Input.TextInputListener() {
			@Override
			public void input(String aLine) {
				save(level, levelData);
			}

			@Override
			public void canceled() {
				System.out.println("Aborted");
			}
		};
		Gdx.input.getTextInput(inputDialogListener, "SAVING LEVEL " + level + " FAILED. Retry?", "(Press OK retry)", "");
	}
}
