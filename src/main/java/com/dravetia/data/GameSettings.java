/*
 * Holds every value one install keeps between runs, as public fields: tuning numbers for scores,
 * bonuses, level times, ads, rating prompts and unlocking, device details, and statistics per
 * level and per day. SettingsManager writes the whole object to numbered JSON files and reads it
 * back. When a loaded file has a different config_version, only the fields marked Exported are
 * refilled from a fresh instance, so their initializers here are the current defaults. Server
 * replies are read into the same object field by field.
 */
package com.dravetia.data;

public class GameSettings {
	
	// General config
	@Exported public int config_version = 25;
	/**
	 * Raised by one before each save and used as N in settings.N.json. The loader starts from the
	 * file with the largest N.
	 */
	public int settings_seq_number = 0;
	
	// Score parameters
	@Exported public int score_stars_1 = 15000;
	@Exported public int score_stars_2 = 30000;
	@Exported public int score_stars_3 = 45000;
	@Exported public int score_bar_max = 60000;
	@Exported public int score_per_jewel = 30;
	@Exported public int score_combo_bonus = 100;
	@Exported public int combo_time_ms = 2000;
	@Exported public int time_bonus_per_second = 100;

	// Ad IDs and probabilities
	@Exported public String ad_id = "ADMOB_BANNER_AD_UNIT_ID";
	@Exported public String interstitial_id = "ADMOB_INTERSTITIAL_AD_UNIT_ID";
	@Exported public String ad_id_amazon = "ADMOB_AMAZON_BANNER_AD_UNIT_ID";
	@Exported public String interstitial_id_amazon = "ADMOB_AMAZON_INTERSTITIAL_AD_UNIT_ID";

	@Exported public float bonus_flash_horiz_prob_on_screen = 0.002f;
	@Exported public float bonus_flash_horiz_prob_falling = 0.002f;
	@Exported public float bonus_flash_vert_prob_on_screen = 0.002f;
	@Exported public float bonus_flash_vert_prob_falling = 0.002f;
	@Exported public float bonus_joker_prob_on_screen = 0.002f;
	@Exported public float bonus_joker_prob_falling = 0.002f;
	@Exported public float bonus_time_prob_on_screen = 0.005f;
	@Exported public float bonus_time_prob_falling = 0.005f;
	@Exported public float bonus_mul2_prob_on_screen = 0.0f;
	@Exported public float bonus_mul2_prob_falling = 0.0f;
	@Exported public float bonus_mul3_prob_on_screen = 0.0f;
	@Exported public float bonus_mul3_prob_falling = 0.0f;

	@Exported public int bonus_random_from_level = 0;
	@Exported public int allow_bonuses_if_time_is_above = 5;
	
	@Exported public boolean purge_immediate_matches = true;		  
	
	@Exported public float[] level_times_base = {300.0f, 290.0f, 280.0f, 280.0f, 280.0f};
	@Exported public float[] level_times_sub = {0.6f, 0.6f, 0.6f, 0.6f, 0.6f};
	
	@Exported public int experiment_id = 0;
	@Exported public int pebble_style = 0;
	
	@Exported public int time_before_show_moves = 15;
	@Exported public int thresh_level_for_rating = 10;
	
	@Exported public int sync_with_server_period = 1;
	@Exported public long last_sync_with_server_date = 0;
	
	// Interstitials:
	@Exported public int interstitial_display_moment = -1;
	
	// System info of the device
	public String secret_string = null;
	/**
	 * The manager overwrites os_version and the device, country, language and referrer fields from
	 * the platform at every start.
	 */
	public String os = "android";
	public String appstore = "google";
	public String os_version = "";
	public String device_name = null;
	public String device_info = null;
	public String install_referrer = "";
	public String country = null;
	public String language = null;

	public int build_number;
	
	// Local statistics
	public int[] array_best_scores = {  };
	public int[] array_lost_lives = {  };
	public int[] array_restart_count = {  };
	public int[] array_level_play_time = {  };
	public int[] array_daily_play_time = {  };
	/**
	 * One string per day that has ad activity, shaped like 3:CLICK=2;X=1, where the leading number
	 * counts days since installation_date.
	 */
	public String[] array_ad_stats = { };
	public int total_play_time = 0;
	/**
	 * Set by the manager only while still 0. It is the base for the day indexes of daily play time
	 * and ad stats.
	 */
	public long installation_date = 0; // (in seconds since 1970) 
	public int last_edited_level = 1;
	public int great_labels = 1;
	public boolean music_enabled = true;
	public boolean sounds_enabled = true;
	/**
	 * Recomputed from the device lists at every start and after every sync.
	 */
	public boolean ads_enabled = true;
	
	/**
	 * Semicolon-separated fragments. A device whose name contains any fragment, or whose info
	 * contains any fragment from the next list, gets ads turned off.
	 */
	@Exported public String ads_disabled_device_names = "WebPad1004;VLE5;Nokia 1;Nokia 3.1;Nokia C5;Nokia 5.1;TF103C";
	@Exported public String ads_disabled_device_infos = "HWDRA-MG;pettyl;tiare;SC4009DL;X104F;TAQ70;falcon_umtsds;W-V730;X13_Octa";
	public String show_rating_codes = "";
	public boolean rating_enabled = true;
	public long last_rating_request_date = 0;
	/**
	 * 1000*60*60*24 = 86,400,000 ms, one day after last_rating_request_date.
	 */
	@Exported public long min_rating_period_miliseconds = 1000 * 60 * 60 * 24;
	public int games_played_since_rating_request = 0;  
	/**
	 * A rating prompt needs at least this many games since the last request. Reaching the extreme
	 * count lifts the one-day wait.
	 */
	@Exported public int min_rating_period_games = 10; 
	@Exported public int min_rating_period_games_extreme = 30;
	
	/**
	 * Also used as the minimum total of games_played before an interstitial.
	 */
	@Exported public int ads_min_level_for_interstitials = 15;
	public int games_played = 0;
	public int games_started_without_ads = 0;
	@Exported public int ads_interstitial_every_x_games = 3;
	@Exported public int ads_refresh_seconds = 90; 

	/**
	 * With count_open_levels at 1, levels below 201 whose number mod 20 is 1 (1, 21, 41 … 181) are
	 * open without beating the level before.
	 */
	@Exported public int unlock_level_modulo_divisor = 20;
	@Exported public int unlock_level_modulo_remainder = 1;
	@Exported public int unlock_level_lower_than = 201;
	
	/**
	 * Above 1, unlocking switches to 100-level worlds, and this many levels beyond the beaten
	 * count are open in each world.
	 */
	@Exported public int count_open_levels = 1;
	@Exported public boolean lockable_worlds = false;
	@Exported public boolean new_levels_caption = true;
	@Exported public boolean new_level_info_bubble = false;

	/**
	 * A server reply that changes this name makes the manager flag the level loader.
	 */
	public String levelmapping_file = "levelmapping-dense10.json";
	public String themes_file = "themes-dense10.txt";
	public String worlds_file = "worlds-dense10.txt";
		
	/**
	 * Appended by logError, capped at 1000 characters, and handed on through getPendingData.
	 */
	public String errors = "";
}
