/*
 * Plays one music track and one atmospheric track at a time on two separate streams, each drawn
 * from four preloaded tracks keyed by their MusicProp. A track's stream volume is its MusicProp
 * volume times a shared volume scale. Starting different music resets that scale to 1.
 */
package valvarel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ArrayMap;

import galmetia.resources.SoundtrackStream;
import galmetia.resources.StreamedAudio;

public final class SoundtrackManager {
	public static final MusicProp MENU_MUSIC = new MusicProp("data/music/MenuMusic.mp3", 0.5f);
	public static final MusicProp GAME_MUSIC_1 = new MusicProp("data/music/GameMusic1.mp3", 1f);
	public static final MusicProp GAME_MUSIC_2 = new MusicProp("data/music/GameMusic2.mp3", 1f);
	public static final MusicProp RAIN = new MusicProp("data/music/Rain.mp3", 1f);

	/** Current music prop. */
	private MusicProp currentMusicProp;
	/** Atmospheric music prop. */
	private MusicProp soundtrack;
	private float volumeScale = 1f;

	/**
	 * Keys are compared by equals, which MusicProp does not override, so only the four static
	 * props find an audio; any other prop yields null.
	 */
	private final ArrayMap<MusicProp, StreamedAudio> map = new ArrayMap<>();

	private SoundtrackStream musicStream;
	private SoundtrackStream soundtrackStream;

	public SoundtrackManager(SoundtrackStream musicStream, SoundtrackStream soundtrackStream) {
		this.musicStream = musicStream;
		this.soundtrackStream = soundtrackStream;

		StreamedAudio menuMusic = new StreamedAudio(Gdx.files.internal(MENU_MUSIC.getLocation()));
		StreamedAudio gameMusic1 = new StreamedAudio(Gdx.files.internal(GAME_MUSIC_1.getLocation()));
		StreamedAudio gameMusic2 = new StreamedAudio(Gdx.files.internal(GAME_MUSIC_2.getLocation()));
		StreamedAudio rain = new StreamedAudio(Gdx.files.internal(RAIN.getLocation()), 0.5f);

		map.put(MENU_MUSIC, menuMusic);
		map.put(GAME_MUSIC_1, gameMusic1);
		map.put(GAME_MUSIC_2, gameMusic2);
		map.put(RAIN, rain);
	}

	/** Plays specified music. */
	public void play(MusicProp music) {
		// Asking for the current music again changes nothing; a different prop, or null, stops the
		// old one first.
		if (currentMusicProp != music) {
			if (currentMusicProp != null)
				musicStream.stop();
			// Resets the scale for both streams, so an atmospheric track that was scaled down also
			// returns to its base volume.
			setVolumeScale(1);
			currentMusicProp = music;
			if (music != null) {
				musicStream.setVolume(music.getVolume() * volumeScale);
				musicStream.play(map.get(music));
			}
		}
	}

	public void playAtmospheric(MusicProp soundtrack) {
		if (this.soundtrack != soundtrack) {
			if (this.soundtrack != null)
				soundtrackStream.stop();
			this.soundtrack = soundtrack;
			if (soundtrack != null) {
				soundtrackStream.setVolume(soundtrack.getVolume() * volumeScale);
				soundtrackStream.play(map.get(soundtrack));
			}
		}
	}

	public void setVolumeScale(float volumeScale) {
		// For example, menu music at 0.5 with scale 0.6 plays at 0.3.
		this.volumeScale = volumeScale;
		if (soundtrack != null)
			soundtrackStream.setVolume(soundtrack.getVolume() * volumeScale);
		if (currentMusicProp != null)
			musicStream.setVolume(currentMusicProp.getVolume() * volumeScale);
	}

	public float getVolumeScale() {
		return volumeScale;
	}

	public void dispose() {
		// Disposes every preloaded audio; the streams themselves are not touched here.
		for (int i = 0, n = map.size; i < n; i++)
			map.getValueAt(i).dispose();
	}

	public static final class MusicProp {
		private final String location;
		private final float volume;

		public MusicProp(String location, float volume) {
			this.location = location;
			this.volume = volume;
		}

		public String getLocation() {
			return location;
		}

		public float getVolume() {
			return volume;
		}
	}
}
