/**
 * An extra sound player built from a clip's bytes.
 * Declared with the members that GameCanvas uses; behaviour still to be written.
 */
public class EffectSystem {
	public boolean frameReady;
	public boolean isPlaying;

	public EffectSystem(byte[] data) {
	}

	public void play() {
	}

	public void setVolume(int a) {
	}

	public void stop() {
	}

	public void update() {
	}
}
