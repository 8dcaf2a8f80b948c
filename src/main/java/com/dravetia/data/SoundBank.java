/*
 * Loads every sound effect and the three music tracks at construction, then plays, pauses and
 * stops them for the game. Match, jewel-landed and score-bar sounds sit in arrays picked by a
 * number; the rest are single fields. Music cycles through the tracks in order, starting from a
 * random one: once a track is playing, playNextTrack only moves the index, and updateMusicFade has
 * to be called each frame to fade the previous track out and start the new one. setSoundsPaused
 * and stopAllSounds reach the single-sound fields by reflection over this class's declared fields.
 */
package com.dravetia.data;

import com.badlogic.gdx.Gdx;
import com.dravetia.app.PixelGame;

import java.lang.reflect.Field;

public class SoundBank {
	
	/**
	 * Seven entries; playMatchSound maps multiplier 1 to match4.wav and anything above 7 to
	 * match10.wav.
	 */
	public SoundEffect[] matchSounds;
	public SoundEffect[] jewelLandedSounds;
	public SoundEffect[] scoreBarSounds;
	public SoundEffect swapSound;
	public SoundEffect wrongMoveSound;
	public SoundEffect jewelsMixedSound;
	public SoundEffect meteorSound;
	public SoundEffect bombSound;
	public SoundEffect flashSound;
	public SoundEffect starSound;
	public SoundEffect scoreBarOverflowSound;
	public SoundEffect barrierSound;
	public SoundEffect chainSound;
	public SoundEffect iceSound;
	public SoundEffect thermometerShootSound;
	public SoundEffect thermometerPreCloningSound;
	public SoundEffect springSound;
	public SoundEffect arrowsSound;
	public SoundEffect multiplierSound;
	public SoundEffect multiplierDisappearSound;
	public SoundEffect timeBonusSound;
	public SoundEffect timeTickingSound1;
	public SoundEffect timeTickingSound2;
	public SoundEffect timeTickingSound3;
	public SoundEffect timeOutSound;
	public SoundEffect tagSound;
	public SoundEffect tagJumpableSound;
	public SoundEffect stoneSound;
	public SoundEffect stoneCloneableBoingSound;
	public SoundEffect stoneCloneableCloneSound;
	public SoundEffect stoneCloneableExplodeSound;
	public SoundEffect jokerSound;
	public SoundEffect jokerShotSound;
	public SoundEffect paintshopSound;
	public SoundEffect paintshopChargedSound;
	public SoundEffect wallSound1;
	public SoundEffect wallSound2;
	public SoundEffect cageSound;
	public SoundEffect cageWireSound;
	public SoundEffect trainSound;
	public SoundEffect slingshotSound;
	public SoundEffect slingshotLandingSound;
	public SoundEffect chestLandingSound;
	public SoundEffect chestOpenSound;
	public SoundEffect levelIntroSound;
	public SoundEffect victorySound;
	public SoundEffect reshuffleSound;
	public SoundEffect clickSound;
	/**
	 * Last sound started by playMatchSound, stopped before the next one starts so match sounds
	 * never overlap. Being a SoundEffect field itself, it is also reached by the reflective pause
	 * and stop loops.
	 */
	SoundEffect currentSound = null;
	long fadeTimer = 0;

	
	public MusicPlayer[] musicTracks;
	/**
	 * -1 means no track is chosen yet, so playNextTrack picks a random one.
	 */
	int currentTrackIndex = -1;
	/**
	 * Track being faded out by updateMusicFade, or -1 when no fade is running.
	 */
	int previousTrackIndex = -1;
	
	public SoundBank() {		
		
		matchSounds = new SoundEffect[] {
			new SoundEffect("match4.wav"),
			new SoundEffect("match5.wav"),
			new SoundEffect("match6.wav"),
			new SoundEffect("match7.wav"),
			new SoundEffect("match8.wav"),
			new SoundEffect("match9.wav"),
			new SoundEffect("match10.wav")
		};		
		
		jewelLandedSounds = new SoundEffect[] {
			new SoundEffect("jewel_landed1.wav"),
			new SoundEffect("jewel_landed2.wav"),
			new SoundEffect("jewel_landed3.wav")
		};
		
		scoreBarSounds = new SoundEffect[] {
			new SoundEffect("score_bar1.wav"),
			new SoundEffect("score_bar2.wav"),
			new SoundEffect("score_bar3.wav")
		};
		
		swapSound = new SoundEffect("swap.wav");
		wrongMoveSound = new SoundEffect("wrong_move.wav");
		jewelsMixedSound = new SoundEffect("jewels_mixed.wav");
		meteorSound = new SoundEffect("meteor.wav");
		bombSound = new SoundEffect("bomb.wav");
		flashSound = new SoundEffect("flash.wav");
		starSound = new SoundEffect("star.wav");
		scoreBarOverflowSound = new SoundEffect("score_bar_overflow.wav");
		barrierSound = new SoundEffect("barrier1.wav");
		chainSound = new SoundEffect("chain.wav");
		iceSound = new SoundEffect("ice.wav");		
		thermometerShootSound = new SoundEffect("thermometer_shoot.wav");
		thermometerPreCloningSound = new SoundEffect("thermometer_precloning.wav");
		springSound = new SoundEffect("spring.wav");
		arrowsSound = new SoundEffect("arrows.wav");
		multiplierSound = new SoundEffect("multiplier.wav");
		multiplierDisappearSound = new SoundEffect("multiplier_disappear.wav");
		timeBonusSound = new SoundEffect("time_bonus.wav");
		timeTickingSound1 = new SoundEffect("time_ticking1.wav");
		timeTickingSound2 = new SoundEffect("time_ticking2.wav");
		timeTickingSound3 = new SoundEffect("time_ticking3.wav");
		timeOutSound = new SoundEffect("time_out.wav");
		tagSound = new SoundEffect("tag.wav");
		tagJumpableSound = new SoundEffect("tag_jumpable.wav");
		stoneSound = new SoundEffect("stone1.wav");
		stoneCloneableBoingSound = new SoundEffect("stone_cloneable_boing.wav");
		stoneCloneableCloneSound = new SoundEffect("stone_cloneable_clone.wav");
		stoneCloneableExplodeSound = new SoundEffect("stone_cloneable_explode.wav");
		jokerSound = new SoundEffect("joker.wav");
		jokerShotSound = new SoundEffect("joker_shot.wav");
		paintshopSound = new SoundEffect("paintshop.wav");
		paintshopChargedSound = new SoundEffect("paintshop_charged.wav");
		wallSound1 = new SoundEffect("wall1.wav");
		wallSound2 = new SoundEffect("wall2.wav");
		cageSound = new SoundEffect("cage.wav");
		cageWireSound = new SoundEffect("cage_wire.wav");
		trainSound = new SoundEffect("train.wav");
		slingshotSound = new SoundEffect("slingshot.wav");
		slingshotLandingSound = new SoundEffect("slingshot_landing.wav");
		chestLandingSound = new SoundEffect("chest_landing.wav");
		chestOpenSound = new SoundEffect("chest_open.wav");
		levelIntroSound = new SoundEffect("level_intro.wav");
		victorySound = new SoundEffect("victory.wav");
		reshuffleSound = new SoundEffect("reshuffle.wav");
		clickSound = new SoundEffect("click.wav");
		
		musicTracks = new MusicPlayer[]{new MusicPlayer("happy-hour-ukulele.mp3"),
				new MusicPlayer("magic-dreams.mp3"),
				new MusicPlayer("funny-groove.mp3")};
		
		System.out.println("MyLoader: Instantiated Sounds (loaded sounds)");
	}
	
	public void playNextTrack() {
		if (PixelGame.getInstance().getGameData().getSettings().music_enabled) {
			if (currentTrackIndex == -1) {
				// Subtracting 0.001 keeps the product below 3, so floor gives 0 to 2; for example,
				// random 0.9999 gives 2.997 and index 2.
				currentTrackIndex = (int)Math.floor(Math.random() * (musicTracks.length - 0.001f));
				musicTracks[currentTrackIndex].play();
			} else {
				// the previous track is faded out in updateMusicFade(), which then starts the next one
				if (currentTrackIndex >= 0) previousTrackIndex = currentTrackIndex;				
		
				// Wraps around: with three tracks, index 2 advances to 0.
				currentTrackIndex++;
				if (currentTrackIndex >= musicTracks.length) 
					currentTrackIndex = 0;
			}
		}
	}
	
	public void registerTrackListeners() {
		for (int i = 0; i < musicTracks.length; i++) {
			// Each track calls playNextTrack when it finishes, so music keeps cycling without
			// polling.
			musicTracks[i].setOnCompletion(new com.badlogic.gdx.audio.Music.OnCompletionListener() {
	        	@Override
	            public void onCompletion(com.badlogic.gdx.audio.Music music) {		            
		            SoundBank.this.playNextTrack();
	            }
			});
		}
	}
	
	public void playMatchSound(int scoreMul) {
		SoundEffect soundFx;
		
		// scoreMul must be at least 1, because 0 or less indexes before the array and throws.
		// Example: scoreMul 3 plays match6.wav and scoreMul 12 plays match10.wav.
		if (scoreMul <= matchSounds.length) {
			soundFx = matchSounds[scoreMul - 1];
		} else {
			soundFx = matchSounds[matchSounds.length - 1];
		}
		
		if (currentSound != null) {
			currentSound.stop();
		}
		
		soundFx.play();
		currentSound = soundFx;
	}
	
	public void playJewelLandedSound(int index) {
		// index is 1-based and valid from 1 to 3.
		jewelLandedSounds[index-1].play();
	}
	
	public void playScoreBarSound(int score) {
		// Up to 100000 plays score_bar1, up to 200000 plays score_bar2, and anything above plays
		// score_bar3; for example, 150000 picks score_bar2.
		if (score <= 100000) {
			scoreBarSounds[0].play();
		} else if (score <= 200000) {
			scoreBarSounds[1].play();
		} else {
			scoreBarSounds[2].play();
		}
	}
	
	public void stopScoreBarSounds() {
		for (SoundEffect sound : scoreBarSounds) {
			sound.stop();
		}
	}
	
	public void updateMusicFade() {
		if (previousTrackIndex >= 0) {
			// Volume drops by one unit per second of frame time, so a track at volume 1 fades out
			// in about a second, roughly 60 frames at 60 fps.
			float volume = musicTracks[previousTrackIndex].getVolume();
			
			volume -= Gdx.graphics.getDeltaTime() * 1f;
			if (volume >= 0) {
				musicTracks[previousTrackIndex].setVolume(volume);
			} else {
				// When the volume would go below zero, the old track is paused, and the new one
				// starts at full volume.
				musicTracks[previousTrackIndex].pause();
				previousTrackIndex = -1;
				musicTracks[currentTrackIndex].setVolume(1);
				musicTracks[currentTrackIndex].play();
			}
		}
	}
	
	public void setSoundsPaused(boolean paused) {
		// getDeclaredFields covers only fields declared in this class. The SoundEffect[] arrays
		// fail the instanceof test, so only single-sound fields and currentSound are affected.
		Field[] fields = getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				Object value = field.get(this);
				// clickSound is left out, so clicks still play while the other sounds are paused.
				if (value instanceof SoundEffect && value != clickSound) {
					if (paused) {
						((SoundEffect)value).pause();
					} else {
						((SoundEffect)value).resume();
					}
				}
			} catch (IllegalAccessException e) {
				System.out.println("Illegal access to a sound.");				
			}
		}
	}
	
	public void stopAllSounds() {
		Field[] fields = getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				Object value = field.get(this);
				// Same field scan as setSoundsPaused, so the array sounds keep playing and
				// clickSound is not touched.
				if (value instanceof SoundEffect && value != clickSound)
					((SoundEffect)value).stop();
			} catch (IllegalAccessException e) {
				System.out.println("Illegal access to a sound.");				
			}
		}
	}
	
	public void stopMusic(boolean playNext) {
		// Volume is reset to 1 because a track paused mid-fade would otherwise keep its lowered
		// volume.
		for (MusicPlayer track : musicTracks) {
			track.pause();
			track.setVolume(1);
		}
		
		// Clearing both indices ends any running fade and makes the next playNextTrack choose a
		// random track.
		currentTrackIndex = -1;
		previousTrackIndex = -1;
		
		if (playNext) playNextTrack();
	}
}
