/*
 * Owns the single GameSettings object. At construction it loads the newest numbered JSON file from
 * local storage and fills in device details from the platform. Each save writes a new numbered
 * file and keeps only the newest few. syncWithServer posts the settings with array fields
 * flattened to strings; an OK reply is merged into the same object and saved. onSyncFinished runs
 * after every outcome to clear the in-progress flag and, the first time only, set up banner ads.
 * The remaining methods grow per-level and per-day statistics, decide stars, rating prompts,
 * interstitials and level locks from the settings, and collect logged errors.
 */
package com.dravetia.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;
import com.dravetia.app.PixelGame;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsManager {
	/**
	 * Set up in the constructor to skip prototypes, ignore unknown fields and write strict JSON,
	 * so every field is written even when it equals its default. The same instance reads files and
	 * server replies and writes saves.
	 */
	Json json;
	GameSettings settings;
	final String settingsFileName = "settings-utf8.json";
	/**
	 * Becomes true after the first finished sync, so the ad setup in onSyncFinished runs once.
	 */
	boolean initialized = false;
	boolean syncInProgress = false;
	/**
	 * How much of settings.errors getPendingData has already returned. It is not saved, so after a
	 * restart all stored error text counts as pending again.
	 */
	int handedErrorsLength = 0;
	/**
	 * pruneOldSettingsFiles keeps this many of the newest non-empty numbered files.
	 */
	final int maxBackupFiles = 3;
	
	/**
	 * The file is loaded first, so the generated secret and the installation date only fill values
	 * the file did not supply. The device fields are then overwritten with live values.
	 * updateAdsEnabled runs last because it needs both the device fields and the loaded lists.
	 */
	public SettingsManager(){
		json = new Json(); json.setUsePrototypes(false);
		json.setIgnoreUnknownFields(true);
		json.setOutputType(JsonWriter.OutputType.json);

		settings = new GameSettings();
		loadLocalSettings();
		
		if(settings.secret_string == null){
			settings.secret_string = randomAlphanumeric(32);
		}
		
		settings.build_number = PixelGame.getInstance().getPlatform().getBuildNumber();
		settings.device_name = PixelGame.getInstance().getPlatform().getDeviceName();
		settings.device_info = PixelGame.getInstance().getPlatform().getDeviceInfo();
		settings.os_version = PixelGame.getInstance().getPlatform().getOsVersion();
		settings.country = PixelGame.getInstance().getPlatform().getCountry();
		settings.language = PixelGame.getInstance().getPlatform().getLanguage();
		settings.install_referrer = PixelGame.getInstance().getPlatform().getInstallReferrer();
		
		// Stored in seconds, hence the division of the millisecond time by 1000.
		if(settings.installation_date == 0) settings.installation_date = (new Date()).getTime() / 1000;

		updateAdsEnabled();
	}
	
	public String getAdId(){
		if(settings.appstore.equals("amazon"))
			return settings.ad_id_amazon;
		else 
			return settings.ad_id;
	}
	
	public String getInterstitialId(){
		if(settings.appstore.equals("amazon"))
			return settings.interstitial_id_amazon;
		else 
			return settings.interstitial_id;
	}
		
	/**
	 * Overwrites only the fields present in the reply and leaves the rest as they are; text that
	 * fails to parse throws SerializationException from the parse.
	 */
	private void applyServerSettings(String jsonString){
		JsonReader jsonReader = new JsonReader();
		JsonValue jsonValue = jsonReader.parse(jsonString);
		String origLevelMappingFile = settings.levelmapping_file;
		json.readFields(settings, jsonValue);
		if(!origLevelMappingFile.equals(settings.levelmapping_file)){
			PixelGame.getInstance().getLevelLoader().setLevelMappingChanged(true);
		}
	}
	
	/**
	 * Tries numbered files from newest to oldest, then the unnumbered files once, and stops at the
	 * first that parses. diagnosticString gains a letter for each step reached, so the report sent
	 * when every try failed shows where each try stopped.
	 */
	private void loadLocalSettings(){
		FileHandle[] settingsFiles = Gdx.files.local("").list();
		boolean loadCompleted = false;
		boolean fallbackTried = false;
		String diagnosticString = "loadDataLocal: ";
		int tries = 0;
		while(!loadCompleted){
			// First, we try to load the latest numbered file from settings.n.json
			FileHandle file = pickLatestSettingsFile(settingsFiles, false);
			String charset = "UTF-8";
			if(file == null){
				// The non-numbered file is only tried once
				if(fallbackTried) break;
				fallbackTried = true;
				// If no such file exists, we try a non-backup file (settings-utf8.json and settings.json):
				file = Gdx.files.local(settingsFileName);
				if(!file.exists()){
					file = Gdx.files.local("settings.json");
					charset = null;
				}
				if(file.exists()){
					// Everything went fine.
				} else {
					file = null;
				}	
			}	
			// Reached when neither unnumbered file exists, so the loop ends without counting a
			// try.
			if(file == null) break;
			tries++;
			try {
				diagnosticString += "A";
				if (file.exists()) {
					diagnosticString += "B";
					
					String fileContentString = file.readString(charset);
					diagnosticString += "C"; 
					diagnosticString += fileContentString.length();
					diagnosticString += "-age" + ((new Date()).getTime() - file.lastModified());
					diagnosticString += "D"; 
					JsonReader jsonReader = new JsonReader();
					JsonValue jsonValue = jsonReader.parse(fileContentString);
					diagnosticString += "E";
					if(jsonValue == null) { diagnosticString += "n"; }
					diagnosticString += "F";
					GameSettings newSettings = new GameSettings();
					diagnosticString += "G";
					json.readFields(newSettings, jsonValue);
					diagnosticString += "H";
					// If config version does not match, we better use the config from our original settings class, so we copy whatever has "Exported" annotation 
					if (newSettings.config_version != settings.config_version) {
						diagnosticString += "I"; 
						// Copies each Exported value by reflection from the current settings into
						// the loaded object. At this point the current settings still hold the
						// class defaults. Unmarked fields, such as statistics and the secret, keep
						// the file's values.
						Field[] declaredFields = GameSettings.class.getDeclaredFields();
						diagnosticString += "J"; 
						for (Field field : declaredFields) {
							diagnosticString += "K"; 
							if (field.getAnnotation(Exported.class) != null) {
								diagnosticString += "L"; 
								try {
									diagnosticString += "M"; 
									field.set(newSettings, field.get(settings));
									diagnosticString += "N"; 
								} catch (IllegalAccessException e) {
									diagnosticString += "O"; 
									throw new RuntimeException("Illegal access exception");
								}
							}
						}
					}
					diagnosticString += "P"; 
					// Replaced only after a full read, so a failure partway through leaves the
					// defaults in place.
					settings = newSettings;
					loadCompleted = true;
					diagnosticString += "Q"; 
				}
			} catch (NullPointerException e) {
				diagnosticString += " NullPointerException "; 
			} catch (SerializationException e) {
				diagnosticString += " SerializationException " + e.getMessage() + " ";
			} catch (RuntimeException e){
				diagnosticString += " RuntimeException " + e.getMessage() + " ";
			}
		}
		// Nothing is reported when no candidate file existed at all, since tries stays 0.
		if(!loadCompleted && tries > 0){
			PixelGame.getInstance().reportException(diagnosticString + " tries:" + tries + " ", "");
		}
	}
	
	/**
	 * Every save goes to a new file named from the raised sequence number, and older numbered
	 * files stay as fallbacks for the loader. A written length of zero, or shorter than the
	 * string, is reported, with a dialog when showError is true. Example: sequence 7 becomes 8 and
	 * writes settings.8.json; pruning then keeps 8, 7 and 6 if they are non-empty.
	 */
	public void saveSettings(boolean showError){
		settings.settings_seq_number++;
		FileHandle file = Gdx.files.local("settings." + settings.settings_seq_number + ".json");
		String jsonString = json.toJson(settings);
		file.writeString(jsonString, false, "UTF-8");
		if(file.length() < jsonString.length() || file.length() == 0){
			PixelGame.getInstance().reportError("saveDataLocal wrote file of size " + file.length() + ". jsonString length: " + (jsonString == null ? "null" : jsonString.length()) + ". data was " + (settings == null ? "null" : "not null"));
			if(showError){
				PixelGame.getInstance().getPlatform().showDialog("Can't save your progress", "Failed to save your game progress!\nCheck, that you have some free space!", "OK");
			}
		}		
		
		pruneOldSettingsFiles(); 		
	}
	
	/**
	 * Scans names of the form settings.N.json and nulls every other entry, as well as entries
	 * whose N is not an integer. It returns the one with the largest N above 0 and nulls that too,
	 * so repeated calls walk down the numbers. With deleteRest true, zero-length files are passed
	 * over but stay in the array. Example: [settings.3.json, settings.10.json, notes.txt] returns
	 * settings.10.json and leaves only settings.3.json.
	 */
	private FileHandle pickLatestSettingsFile(FileHandle[] files, boolean deleteRest){
		int filenameNumberPart, maxFilenameNumberPart = 0, maxFileIndex = -1;
		FileHandle associatedFile = null;
		String[] filenameParts;
		for(int i = 0; i < files.length; i++){
			if(files[i] != null){
				filenameParts = files[i].name().split("\\.");
				if(filenameParts.length == 3 && filenameParts[0].equals("settings") && filenameParts[2].equals("json")){
					try {
						filenameNumberPart = Integer.parseInt(filenameParts[1]);
					} catch (NumberFormatException e1){
						files[i] = null;
						continue;
					}
					if(!deleteRest || files[i].length() != 0 ){
						if(filenameNumberPart > maxFilenameNumberPart){
							associatedFile = files[i];
							maxFilenameNumberPart = filenameNumberPart;
							maxFileIndex = i;
						}									
					}
				} else {
					files[i] = null;
				}
			}
		}
		// Removing the winner lets the next call find the next one, and lets pruning delete
		// whatever is still left.
		if(maxFileIndex >= 0) files[maxFileIndex] = null;
		return associatedFile;
	}
	
	private void pruneOldSettingsFiles(){
		// After the picks, only numbered files remain in the array: older ones, empty ones, and
		// those with N of 0 or below. Unnumbered files such as settings-utf8.json are nulled by
		// the first pick and never deleted.
		FileHandle files[] = Gdx.files.local("").list();
		for(int i = 0; i < maxBackupFiles; i++){
			FileHandle file = pickLatestSettingsFile(files, true);
			if(file == null){
				// Pushing i past the bound stops taking files once no candidate remains.
				i = maxBackupFiles; // End loop
				continue;
			}
		}
		for (FileHandle fileHandle : files) {
			if(fileHandle != null){
				fileHandle.delete();
			}
		}
	}
	
	// Transforms [1,2,3] into "1,2,3", etc.
	private String flattenArrayFields(String input){
		// Only keys starting with array_ are changed, and quotes inside the brackets are dropped.
		// For example, ["0:CLICK=1","3:CLICK=2"] becomes "0:CLICK=1,3:CLICK=2". The lazy match
		// ends at the first closing bracket.
		Matcher m = Pattern.compile("\"array_(.*?)\":\\[(.*?)\\]").matcher(input);
		StringBuffer sb = new StringBuffer(input.length());
		while (m.find()) {
		   String type = m.group(1);
		   String replacement = m.group(2).replace("\"", ""); // drop quotes
		   m.appendReplacement(
		      sb, 
		      "\"array_" + 
		      Matcher.quoteReplacement(type) + "\":\"" + 
		      Matcher.quoteReplacement(replacement) + "\""
		   );
		}
		m.appendTail(sb);
		return sb.toString();		
	}
	
	/**
	 * Returns at once while an earlier request is still open; only onSyncFinished clears the flag.
	 * The whole settings object is sent URL-encoded as the form field data, with a 15-second
	 * timeout, and the reply is handled in the listener below.
	 */
	public void syncWithServer() {
		if(syncInProgress) return;
		syncInProgress = true;
		String charset = "UTF-8";
		
		// Strict JSON keeps keys in quotes, which the pattern in flattenArrayFields needs.
		json.setOutputType(JsonWriter.OutputType.json);
		String uncodedFieldsContent = flattenArrayFields(json.toJson(settings));
				
		System.out.println("Syncing with server");
		
		String requestParam;
		try {
			requestParam = URLEncoder.encode(uncodedFieldsContent, charset);
		} catch (UnsupportedEncodingException e1) {
			System.out.println("Unsupported URL encoding");
			e1.printStackTrace();
			// The request still goes out, with this text in place of the data.
			requestParam = "encoding_failed";						
		}		
		
		Net.HttpRequest request = new HttpRequestBuilder()
		.newRequest()
		.method("POST")
		.url("http://www.sync-server.example/jewelriver-app/php/sync_settings.php")
		.content("data=" + requestParam)
		.build();

		request.setTimeOut(15000);
		
		Gdx.net.sendHttpRequest(request,	new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				// Only status 200 merges and saves the reply. Saving with false means a failed
				// write shows no dialog. Other codes are only logged, and the sync still finishes.
				if(httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK){
					String remoteSettingsString = httpResponse.getResultAsString();
					System.out.println("HTTP sync response string: " + remoteSettingsString);
					applyServerSettings(remoteSettingsString);
					saveSettings(false);
				} else {
					System.out.println("HTTP sync response code is bad: " + httpResponse.getStatus().getStatusCode());
				}
				onSyncFinished();
			}
			@Override
			public void failed(Throwable t) {
				onSyncFinished();
			} 
			@Override
			public void cancelled() {
				onSyncFinished();
			}
		});
	}
	
	/**
	 * Runs after every sync outcome. The first call turns on ad display only if the platform has
	 * some ad support and no menu is open. It loads a banner only if the device check left ads
	 * enabled, then refreshes ads. Later calls only rerun the device check and clear
	 * syncInProgress.
	 */
	private void onSyncFinished(){
		updateAdsEnabled();
		if(!initialized){
			if(!PixelGame.getInstance().isAdsShowing() && !PixelGame.getInstance().isMenuOpen() && PixelGame.getInstance().getPlatform().getAdSupportLevel() > 0){
				PixelGame.getInstance().setAdsShowing(true);
			}
			if(PixelGame.getInstance().isAdsShowing() && settings.ads_enabled){
				PixelGame.getInstance().getPlatform().loadBannerAd(getAdId());
			}
			PixelGame.getInstance().refreshAds();
			initialized = true;
		}
		syncInProgress = false;
	}

	/**
	 * Matches substrings, not equality: an entry ABC matches a value xABCy. An empty list splits
	 * into one empty entry, which every value contains.
	 */
	private boolean containsAnyOf(String list, String value){
		String[] list_entries = list.split(";");
		for(int i=0; i<list_entries.length; i++){
			if(value.indexOf(list_entries[i]) >= 0) return true;
		}
		return false;
	}
	
	/**
	 * Recomputed from the lists each time, so a device in neither list gets true again even after
	 * being set false. The platform is told to turn ads off only on a change from true to false.
	 */
	private void updateAdsEnabled(){
		// Do not enable ads, if device is blacklisted:
		boolean ads_enabled = !containsAnyOf(settings.ads_disabled_device_names, settings.device_name);
		if(containsAnyOf(settings.ads_disabled_device_infos, settings.device_info)) ads_enabled = false;
		// disable ads in java code, if necessary
		if(settings.ads_enabled && !ads_enabled) PixelGame.getInstance().getPlatform().setAdsEnabled(false);
		settings.ads_enabled = ads_enabled;
		System.out.println("sync: Setting ads_enabled to " + settings.ads_enabled);	
	}
	
	/**
	 * Returns the live object, so changes made through it are what saveSettings writes.
	 */
	public GameSettings getSettings() {
		return settings;
	}

	/**
	 * levelNumber starts at 1 and must be at least 1. A short array grows with zeros to exactly
	 * levelNumber entries. Example: length 3 and level 5 grow the array to 5 entries and write
	 * index 4.
	 */
	public void updateBestScore(int levelNumber, int score){
		if(settings.array_best_scores.length < levelNumber){
			settings.array_best_scores = java.util.Arrays.copyOf(settings.array_best_scores, levelNumber);					
		}
		if(score > settings.array_best_scores[levelNumber-1]) settings.array_best_scores[levelNumber-1] = score;
	}
	
	/**
	 * Levels past the end read 0, the same as never scored. levelNumber must be at least 1.
	 */
	public int getBestScore(int levelNumber){
		if(levelNumber - 1 < settings.array_best_scores.length){
			return settings.array_best_scores[levelNumber-1];
		} else {
			return 0;
		}
	}

	public void incrementLostLives(int levelNumber){
		if(settings.array_lost_lives.length < levelNumber){
			settings.array_lost_lives = java.util.Arrays.copyOf(settings.array_lost_lives, levelNumber);					
		}
		settings.array_lost_lives[levelNumber-1]++;
	}

	public void incrementRestartCount(int levelNumber){
		if(settings.array_restart_count.length < levelNumber){
			settings.array_restart_count = java.util.Arrays.copyOf(settings.array_restart_count, levelNumber);					
		}
		settings.array_restart_count[levelNumber-1]++;
	}
	
	/**
	 * Overwrites the stored time instead of adding to it.
	 */
	public void setLevelPlayTime(int levelNumber, int time){
		if(settings.array_level_play_time.length < levelNumber){
			settings.array_level_play_time = java.util.Arrays.copyOf(settings.array_level_play_time, levelNumber);					
		}
		settings.array_level_play_time[levelNumber - 1] = time;
	}
		
	public void addDailyPlayTime(int time){
		// Daily play time is counted per day since installation, rounded downwards
		int days_since_install = (int) Math.floor(((new Date()).getTime() / 1000.0 - settings.installation_date) / (60.0f * 60.0f * 24.0f));
		if(days_since_install < 0 || days_since_install > 999){
			days_since_install = 999;
		}		
		if(settings.array_daily_play_time.length < days_since_install + 1){
			settings.array_daily_play_time = java.util.Arrays.copyOf(settings.array_daily_play_time, days_since_install + 1);					
		}
		settings.array_daily_play_time[days_since_install] += time;
	}

	public int getStarsForScore(int score){
		// Checked from the top down, so if thresholds are equal the higher count wins.
		if(score >= settings.score_stars_3) return 3;
		if(score >= settings.score_stars_2) return 2;
		if(score >= settings.score_stars_1) return 1;
		return 0;
	}
	
	public int getStarsForLevel(int levelNumber){
		if(settings.array_best_scores.length < levelNumber) return 0;
		return getStarsForScore(settings.array_best_scores[levelNumber - 1]);
	}
	
	/**
	 * Returns one letter for the first check, in this fixed order, that blocks a rating prompt, or
	 * R to show it. The one-day wait (O) only applies while fewer than
	 * min_rating_period_games_extreme games have passed. Example with defaults, once the earlier
	 * checks pass: 12 games since a request two hours ago gives O, and 30 games gives R when
	 * online.
	 */
	public char getRatingCode(boolean newBestScore){
		if(PixelGame.getInstance().isAutoPlay()){
			System.out.println("Rating: Autoplay enabled");
			return 'A';
		}
		if(!settings.rating_enabled){
			System.out.println("Rating: rating_enabled == false");			
			return 'D';
		}
		if(PixelGame.getInstance().getLevelLoader().getLevelNumber() < settings.thresh_level_for_rating){
			System.out.println("Rating: Thresh level not reached");			
			return 'T';
		}
		if(!newBestScore){
			System.out.println("Rating: Best score not reached");			
			return 'S';
		}
		if(settings.games_played_since_rating_request < settings.min_rating_period_games){
			System.out.println("Rating: Too few games played since last request");			
			return 'F';
		}
		if( (new Date()).getTime() < settings.last_rating_request_date + settings.min_rating_period_miliseconds &&
				settings.games_played_since_rating_request < settings.min_rating_period_games_extreme
		){
			System.out.println("Rating: Rated short while ago");			
			return 'O';
		}
		if(!PixelGame.getInstance().getPlatform().isNetworkConnected()){
			System.out.println("Rating: Not connected to network");			
			return 'N';
		}
		System.out.println("Rating: Show rate screen");			
		return 'R';
	}
	
	/**
	 * ads_min_level_for_interstitials serves twice: as the lowest current level and as the lowest
	 * games_played. Example with defaults: at level 20, 14 games gives false, while 15 games with
	 * 3 started without ads gives true.
	 */
	public boolean shouldShowInterstitial(){
		if(PixelGame.getInstance().isAutoPlay()){
			System.out.println("Interstitials: Autoplay enabled");
			return false; 
		}
		int level = PixelGame.getInstance().getLevelLoader().getLevelNumber();
		if(level < settings.ads_min_level_for_interstitials){
			System.out.println("Interstitials: Level too low. (" + level + ")");
			return false;
		}
		if(settings.games_played < settings.ads_min_level_for_interstitials){
			System.out.println("Interstitials: Not enough games played. (" + settings.games_played + ")");
			return false;
		}
		if(settings.games_started_without_ads < settings.ads_interstitial_every_x_games){
			System.out.println("Interstitials: Not enough games started without ads. (" + settings.games_started_without_ads + ")");
			return false;
		}
		System.out.println("Interstitials: Should show.");
		return true;
	}
	
	/**
	 * World n covers levels (n-1)*100+1 to n*100, so world 2 is levels 101 to 200. A level counts
	 * as beaten when its best score is above 0.
	 */
	private int countBeatenLevelsInWorld(int worldNumber){
		int beatenLevelsCount = 0;
		for(int i = (worldNumber - 1) * 100 + 1; i < (worldNumber - 1) * 100 + 100 + 1; i++){
			if(getBestScore(i) > 0) beatenLevelsCount++;
		}					
		return beatenLevelsCount;
	}
	
	/**
	 * A beaten previous level opens any level in either mode. In world mode, the k-th level of an
	 * unlocked world is open while k is at most the world's beaten count plus count_open_levels.
	 * Example: with 3 open and 5 beaten in world 1, level 8 is open and level 9 is locked. With
	 * count_open_levels of 1 or less, only the modulo rule opens levels.
	 */
	public boolean isLevelLocked(int level){
		if(PixelGame.getInstance().isDebugOverlay()) return false;
		// A level whose previous level has a score is not locked:
		if(level > 1 && getBestScore(level - 1) > 0) return false;
		if(settings.count_open_levels > 1){
			int worldNumber = (level-1)/100 + 1;
			if(isWorldLocked(worldNumber)) return true;
			return level - ((worldNumber - 1) * 100 + 1) + 1 > countBeatenLevelsInWorld(worldNumber) + settings.count_open_levels;
		} else {
			// Levels below unlock_level_lower_than whose remainder modulo unlock_level_modulo_divisor
			// equals unlock_level_modulo_remainder are not locked.
			if(level % settings.unlock_level_modulo_divisor == settings.unlock_level_modulo_remainder && level < settings.unlock_level_lower_than) return false;
		}	
		return true;		
	}
	
	/**
	 * World n opens once world n-1 has more than 100 minus count_open_levels levels beaten. With
	 * the default of 1, that means all 100.
	 */
	public boolean isWorldLocked(int worldNumber){
		if(PixelGame.getInstance().isDebugOverlay()) return false;
		if(worldNumber == 1) return false;
		return countBeatenLevelsInWorld(worldNumber - 1) <= 100 - settings.count_open_levels;
	}
	
	/**
	 * Each character is drawn from the 62 letters and digits with SecureRandom. A count of 0 or
	 * less gives an empty string.
	 */
	public String randomAlphanumeric(int count) {
		SecureRandom random = new SecureRandom();
	   String alphab = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	   StringBuilder builder = new StringBuilder(count);
	   while (count-- > 0) {
	      int character = random.nextInt(alphab.length());
	      builder.append(alphab.charAt(character));
	   }
	   return builder.toString();
	}

	
	/**
	 * Finds the row whose leading number equals the days since install, with negative counts or
	 * counts above 9999 set to 9999. It raises the field's count in that row, or appends a new row
	 * day:FIELD=1. Example: on day 3 with row 3:CLICK=2, CLICK gives 3:CLICK=3 and X gives
	 * 3:CLICK=2;X=1.
	 */
	public void recordAdStat(String field){
		int days_since_install = (int) Math.floor(((new Date()).getTime() / 1000.0 - settings.installation_date) / (60.0f * 60.0f * 24.0f));
		if(days_since_install < 0 || days_since_install > 9999){
			days_since_install = 9999;
		}
		int statIndex = -1;
		for(int i=0; i<settings.array_ad_stats.length; i++){
			if(parseLeadingInt(settings.array_ad_stats[i]) == days_since_install){
				statIndex = i;
				break;
			}
		}
		if(statIndex == -1){
			settings.array_ad_stats = java.util.Arrays.copyOf(settings.array_ad_stats, settings.array_ad_stats.length + 1);					
			settings.array_ad_stats[settings.array_ad_stats.length - 1] = days_since_install + ":" + field + "=1";
		} else {			
			settings.array_ad_stats[statIndex] = incrementAdStat(settings.array_ad_stats[statIndex], field);
		}
	}
	
	/** A click on a banner or an interstitial, counted in today's ad stats. */
	public void trackAdClick(){
		recordAdStat("CLICK");
	}

	/** Turns the ads of this install on or off, as the device check in updateAdsEnabled does. */
	public void setAdsEnabled(boolean enabled){
		// The next updateAdsEnabled, run at start and after each sync, replaces this value with
		// the result of the device lists.
		settings.ads_enabled = enabled;
	}

	/**
	 * field is used as a regular expression and matched anywhere in the row, so CLICK also matches
	 * the end of a longer name such as XCLICK=4. A row without the field gets ;FIELD=1 appended.
	 */
	private String incrementAdStat(String row, String field){
		int inputCount;
		Matcher fieldMatcher = Pattern.compile(field + "=([0-9]*)").matcher(row);
		StringBuffer sb = new StringBuffer(row.length());
		if(fieldMatcher.find()){
			inputCount = Integer.parseInt(fieldMatcher.group(1));
			// appendReplacement swaps only the matched text, and appendTail copies the rest of the
			// row unchanged.
			fieldMatcher.appendReplacement(sb, field + "=" + Matcher.quoteReplacement(Integer.toString(inputCount+1)));
			fieldMatcher.appendTail(sb);
			return sb.toString();     
		}
		return row+";"+field+"=1";
	}
	
	/**
	 * Reads digits from the start up to the first non-digit. 12:CLICK=1 gives 12, and a row
	 * starting with a non-digit gives 0, the same as day 0.
	 */
	private int parseLeadingInt(String input){
		int ret = 0;
		for(int i=0; i<input.length(); i++){
			char c = input.charAt(i);
			if(!Character.isDigit(c)) break;
			ret = ret*10 + Character.getNumericValue(c);
		}
		return ret;
	}

	/**
	 * Builds a prefix such as (L:12,Lded,): the level number when a level loader exists, and Lded
	 * when the current grid reports isRestored. With no game instance it is ().
	 */
	public String getErrorContext(){
		String ret = "(";
		if(PixelGame.getInstance() != null){
			if(PixelGame.getInstance().getLevelLoader() != null){
				ret = "(L:" + PixelGame.getInstance().getLevelLoader().getLevelNumber() + ",";
			}
			if(PixelGame.getInstance().getCurrentScreen() != null && PixelGame.getInstance().getCurrentScreen().getGrid() != null
					&& PixelGame.getInstance().getCurrentScreen().getGrid().isRestored()){
				ret += "Lded,";
			}
		}
		return ret + ")";	
	}

	/** True when errors were logged since getPendingData last handed them on. */
	public boolean hasPendingData(){
		return settings.errors.length() > handedErrorsLength;
	}

	/** The errors logged since the last call, for the platform to pass on. */
	public String getPendingData(){
		// If errors has become shorter than what was already handed on, Math.min makes the result
		// empty instead of throwing.
		String data = settings.errors.substring(Math.min(handedErrorsLength, settings.errors.length()));
		handedErrorsLength = settings.errors.length();
		return data;
	}

	public void logError(String detail){
		String context = getErrorContext();
		// Entries are appended without a separator. Past 1000 characters only the first 1000 are
		// kept, so errors logged after the cap are lost from the stored text.
		settings.errors += context + detail;
		if(settings.errors.length() > 1000) settings.errors = settings.errors.substring(0,1000); 
		System.out.println("logError: " + context + detail);
	}

}
