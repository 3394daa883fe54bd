import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The user's player in a friendly: the arrow keys move him, a tap of 5 on the ball passes along
 * the ground, 5 held in range shoots at the goal he attacks; the computer's carrier takes the
 * ball toward the user's goal.
 */
public class PlayerControlTest {

	@Test
	public void userMovesPassesAndShoots() {
		Emulator.boot();
		Emulator.friendly();
		Emulator.openPlay();
		Object me = Emulator.get("Unit.controlled");
		int x = num(me, "worldX");
		Emulator.hold(-4, 600);
		int right = num(me, "worldX") - x;
		Emulator.hold(-3, 600);
		// Measured from where the run to the right ended, x + right.
		int left = num(me, "worldX") - x - right;
		assertTrue("right " + right + ", left " + left, right > 1000 && left < -1000);

		Object home = Emulator.get("GameState.homeTeam");
		int goalX = (Boolean) Emulator.get(home, "attacksRight") ? 135168 : -135168;
		// Half-way toward the attacked goal for the pass; 30000 short of goalX below, for the held
		// shot.
		giveBall(me, goalX / 2, 0);
		Emulator.press(-5);
		Emulator.waitFor("a pass along the ground", 1000, () -> Emulator.num("Player2.ballAction") == 1);
		assertEquals(me, Emulator.get("Unit.lastToucher"));

		me = Emulator.get("Unit.controlled");
		giveBall(me, goalX - Integer.signum(goalX) * 30000, 0);
		Emulator.hold(-5, 300);
		// Both action 2 and action 9 count as a shot.
		Emulator.waitFor("a shot", 1000, () -> Emulator.num("Player2.ballAction") == 2 || Emulator.num("Player2.ballAction") == 9);
		// The ball's x velocity has the goal's sign, so it travels toward that goal.
		assertTrue(num(Emulator.get("Player2.ball"), "velocityX") * Integer.signum(goalX) > 0);

		Object away = Emulator.get("GameState.awayTeam");
		Object carrier = ((Object[]) Emulator.get(away, "players"))[9];
		// The ball is placed again only once play is open (phase 0).
		Emulator.waitFor("open play", 30000, () -> Emulator.num("GameState.phase") == 0);
		giveBall(carrier, 0, 0);
		// Taken back to the centre whenever the user's team wins the ball.
		Emulator.waitFor("the computer's team carrying the ball into the user's half", 30000, () -> {
			Object toucher = Emulator.get("Unit.lastToucher");
			if (Emulator.num("GameState.phase") == 0 && Emulator.get(toucher, "team") == home) {
				giveBall(carrier, 0, 0);
			}
			// Attacking right, a ball at x -50000 gives -50000 < -40000: deep in the user's own
			// half.
			return Emulator.get(toucher, "team") == away && num(Emulator.get("Player2.ball"), "worldX") * Integer.signum(goalX) < -40000;
		});
	}

	/** Puts the player and the ball, at rest, at x, y (with the game's loop held) and waits until he has it. */
	private static void giveBall(Object player, int x, int y) {
		// Frozen, so the loop moves nothing between the separate sets.
		Emulator.freeze(() -> {
			Emulator.set(player, "worldX", x);
			Emulator.set(player, "worldY", y);
			Emulator.set(player, "velocityX", 0);
			Emulator.set(player, "velocityY", 0);
			Emulator.call("Player2.placeBall", x, y);
		});
		Emulator.waitFor("the ball at his feet", 2000, () -> Emulator.get("Unit.activeUnit") == player);
	}

	private static int num(Object o, String field) {
		return (Integer) Emulator.get(o, field);
	}
}
