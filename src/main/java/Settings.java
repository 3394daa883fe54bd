/**
 * The six settings of the player open in the line-up dialog (GameCanvas.drawOptions): his skills
 * as steps of 0..3, the fourth 0..7 (see Unit.open).
 */
public class Settings {
	/**
	 * Indexed like Unit's SETTING_BYTES; Unit.open fills it and Unit.refresh writes it back.
	 */
	public static int[] values = new int[6];
}
