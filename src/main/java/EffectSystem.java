import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * An extra sound player built from a clip's bytes (a MIDI file), played through
 * javax.microedition.media. GameCanvas polls update() each frame while clipActive is set.
 */
public class EffectSystem {

	/** True while the clip plays. */
	public boolean isPlaying;

	/** True while there is a playing clip whose state update() should follow. */
	public boolean clipActive;

	private Player player;

	/** A clip that cannot be read leaves a player that plays nothing. */
	public EffectSystem(byte[] data) {
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			player.realize();
			player.prefetch();
		} catch (Exception e) {
			player = null;
		}
	}

	/** Sets the volume, 0 to 100. */
	public void setVolume(int level) {
		if (player != null) {
			VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(level);
			}
		}
	}

	public void play() {
		if (player != null) {
			try {
				// Rewinding first makes every play() start the clip from its beginning, even after
				// it ended or was stopped partway.
				player.setMediaTime(0);
				player.start();
				isPlaying = true;
				clipActive = true;
			} catch (Exception e) {
				isPlaying = false;
			}
		}
	}

	/** Follows the player: a clip that has ended is no longer playing. */
	public void update() {
		// STARTED is read afresh on each poll, so a clip that ends by itself clears both flags at
		// the next update().
		isPlaying = player != null && player.getState() == Player.STARTED;
		clipActive = isPlaying;
	}

	public void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
		}
		isPlaying = false;
		clipActive = false;
	}
}
