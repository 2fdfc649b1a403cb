/*
 * Holds at most one realized Player at a time: load replaces it, play, pause and stop drive it,
 * and close releases it. The volume field outlives each player, so a level set before a load is
 * applied to the player that load creates.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 背景音乐播放器: plays one MIDI resource through the MIDP media API. When the media layer refuses
 * (a MediaException, a missing file), it holds no player and every call does nothing, so the game
 * runs on without music.
 */
public class MusicPlayer {
	/** 播放器 */
	Player player = null;
	/** 音量(0..100) */
	int volume = 100;

	/**
	 * 载入音乐
	 * 
	 * @param resource
	 *            资源路径
	 */
	public void load(String resource) {
		// Releases any earlier player first, so reloading never leaves two open.
		close();
		try {
			InputStream inputStream = getClass().getResourceAsStream(resource);
			player = Manager.createPlayer(inputStream, "audio/midi");
			player.realize();
			// Reapplies the stored level to the new player.
			setVolume(volume);
		} catch (Exception ex) {
			player = null;
		}
	}

	/**
	 * 播放
	 * 
	 * @param loops
	 *            次数, -1 为无限循环
	 */
	public void play(int loops) {
		try {
			// MIDP rejects setLoopCount on a started player, so a call while music is playing is
			// skipped rather than restarting it.
			if (player != null && player.getState() != Player.STARTED) {
				player.setLoopCount(loops);
				player.start();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 停止并回到开头
	 */
	public void stop() {
		// Stop is a pause followed by a rewind to time 0.
		pause();
		try {
			if (player != null) {
				player.setMediaTime(0);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 关闭
	 */
	public void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public int getVolume() {
		return volume;
	}

	/**
	 * The level is stored even with no player, and it is stored without clamping.
	 */
	public void setVolume(int volume) {
		this.volume = volume;
		if (player != null) {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		}
	}
}
