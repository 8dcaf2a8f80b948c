/*
 * Posts crash reports over HTTP, one at a time. sendError collects settings and level numbers from
 * the game singleton and form-encodes them with the message and stack trace. It then sends a POST
 * through libGDX's network layer. The sending flag shuts out further reports until the listener
 * reports success, failure or cancellation.
 */
package com.dravetia.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;
import com.dravetia.app.PixelGame;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ErrorReporter {

	/**
	 * Stays true from the start of a send until one of the three listener callbacks runs; reports
	 * that arrive in the meantime are dropped, not queued.
	 */
	boolean sending = false;

	public void sendError(String message, String stacktrace) {
		if ( !sending ) {
			sending = true;
			// These stay empty, and the level numbers below stay 0, when the game, its data or its
			// settings are not yet available, so a report can still go out during startup.
			String secret_string = "", build_number = "", browser = "";
			if ( PixelGame.getInstance()!= null && PixelGame.getInstance().getGameData()!=null && PixelGame.getInstance().getGameData().getSettings()!=null ) {
				secret_string = PixelGame.getInstance().getGameData().getSettings().secret_string;
				build_number = ""+PixelGame.getInstance().getGameData().getSettings().build_number;
				browser = PixelGame.getInstance().getGameData().getSettings().os_version + "|" + PixelGame.getInstance().getGameData().getSettings().device_name;
			}
			int level = 0, physical_level = 0;
			PixelGame game = PixelGame.getInstance();
			if ( game !=null && PixelGame.getInstance().getLevelLoader()!=null ) {
				level = PixelGame.getInstance().getLevelLoader().getLevelNumber();
				physical_level = PixelGame.getInstance().getLevelLoader().getMappedLevel();
			}
			String body = "";
			System.out.println("Sending error to server: " + message + stacktrace);	
			try {
				// Each string field is URL-encoded as UTF-8; the two level numbers are plain
				// integers and need no encoding.
				body = "message=" + URLEncoder.encode(message, "UTF-8");
				body += "&stacktrace=" + URLEncoder.encode(stacktrace, "UTF-8");
				body += "&secret_string=" + URLEncoder.encode(secret_string, "UTF-8");
				body += "&build_number=" + URLEncoder.encode(build_number, "UTF-8");
				body += "&level=" + level;
				body += "&physical_level=" + physical_level;
				body += "&browser=" + URLEncoder.encode(browser, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				System.out.println("Unsupported URL encoding");
				e1.printStackTrace();
			}
			final Net.HttpRequest request = new HttpRequestBuilder().newRequest().method("POST")
					.url("http://analytics.example/game-app/php/analytics.php")
					.content(body).build();
			Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					// Only status 200 counts as success; the flag is cleared on either branch.
					if ( httpResponse.getStatus().getStatusCode()==HttpStatus.SC_OK ) {
						System.out.println("HTTP analytics response OK.");	
					} else {
						System.out.println("HTTP analytics response code is bad: " + httpResponse.getStatus().getStatusCode());	
					}
					onSendFinished();
				}

				public void failed(Throwable t) {
					onSendFinished();
				}

				public void cancelled() {
					onSendFinished();
				}

			});
		}
	}

	private void onSendFinished() {
		sending = false;
	}
}
