import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules of one friendly: a substitution, the ball out, fouls and cards, a goal and its replay, half time, extra
 * time and the shoot-out to the result. The test holds the game's loop while it puts the ball or a
 * player somewhere, and puts the clock at a period's end.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchRulesTest {

	/**
	 * Pitch lines in world units, with the centre at 0: x runs along the pitch, y across it.
	 */
	static final int GOAL_X = 135168, TOUCH_Y = 85248, POST_Y = 10240, BOX_X = 88320;
	static Object home, away;
	static int scorerId;

	@BeforeClass
	public static void kickOff() {
		Emulator.boot();
		Emulator.friendly();
		home = Emulator.get("GameState.homeTeam");
		away = Emulator.get("GameState.awayTeam");
		until("the kick-off", () -> n("GameState.phase") == 2);
		until("play", () -> n("GameState.phase") == 0);
	}

	@Test
	public void a_substitutionAndBallOutGiveThrowInCornerAndGoalKick() {
		// s is +1 when home attacks towards positive x, -1 otherwise.
		int s = attack(home), corners = stat(0, 2);
		// A substitution planned in the pause menu's line-up (5 on row 9, 5 on bench row 12) comes on at the stoppage.
		Emulator.pressUntil(-6, "pause", () -> n("GameCanvas.screenState") == 2 && n("GameCanvas.screenId") == 3);
		Emulator.choose(2);
		Emulator.screen(51);
		// Row 9 in the line-up, then bench row 12, plans the swap.
		Emulator.choose(9);
		Emulator.choose(12);
		// The game's own array, so the swap shows in names. The substitute's name is read before
		// the swap takes place.
		String[] names = ((String[][]) Emulator.get("GameCanvas.squadNames"))[0];
		String sub = names[12];
		Emulator.pressUntil(-7, "pause", () -> n("GameCanvas.screenId") == 3);
		Emulator.choose(0);
		until("play", () -> n("GameCanvas.screenState") == 4 && n("GameState.phase") == 0);
		// Over the touch line off an away player: the user's throw-in.
		out(0, TOUCH_Y + 4096, player(away, 5));
		restart(3, 0, 0, TOUCH_Y);
		// The swap happens at the stoppage, so it is checked only after the throw-in is taken.
		assertEquals(sub, names[9]);
		// Three substitutions at the start, one used.
		assertEquals("substitutions left", 2, ((byte[]) Emulator.get("GameCanvas.subsLeft"))[0]);
		// Over the away goal line beside the posts: off an away player the user's corner, off a
		// home player the away keeper's goal kick.
		out(s * (GOAL_X + 4096), POST_Y + 16384, player(away, 3));
		restart(4, 0, s * 134400, TOUCH_Y);
		assertEquals(corners + 1, stat(0, 2));
		out(s * (GOAL_X + 4096), -POST_Y - 16384, player(home, 9));
		// Checked before restart(), which waits for the kick to be taken.
		assertEquals(player(away, 0), Emulator.get("Unit.setPieceTaker"));
		restart(6, 1, s * 119808, -POST_Y);
	}

	@Test
	public void b_foulsGiveFreeKickOrPenaltyAndCards() {
		Object fouler = player(away, 6), victim = player(home, 9);
		// x is 20480 units short of the box line, on the side home attacks.
		int x = attack(home) * (BOX_X - 20480), fouls = (Integer) get(away, "foulCount"), yellows = stat(1, 5), reds = stat(1, 6);
		// An array, so the lambda can count the calls.
		int[] calls = {0};
		// Outside the box: a free kick where the victim lies hurt; fouls until the fouler is sent off.
		Emulator.freeze(() -> {
			do {
				put(victim, x, 8192);
				Emulator.call("GameState.foul", fouler, victim);
				assertEquals(10, get(victim, "action"));
			} while (++calls[0] < 100 && (Integer) get(fouler, "status") == 0);
		});
		assertEquals(fouls + calls[0], get(away, "foulCount"));
		assertEquals(1, get(fouler, "status"));
		// A sent-off player is moved off the pitch, beyond the touch line.
		assertTrue((Integer) get(fouler, "worldY") < -TOUCH_Y);
		assertEquals(reds + 1, stat(1, 6));
		assertEquals(yellows + (Integer) get(fouler, "bookings"), stat(1, 5));
		assertEquals("the card shows first", 2, n("GameState.subState"));
		restart(7, 0, x, 8192);
		// In the box: a penalty, the user's shot from the spot.
		int shots = stat(0, 0);
		Emulator.freeze(() -> {
			// 28672 units further towards goal, inside the box.
			put(victim, x + attack(home) * 28672, 4096);
			Emulator.call("GameState.foul", player(away, 4), victim);
		});
		restart(8, 0, attack(home) * 103936, 0);
		assertEquals(shots + 1, stat(0, 0));
	}

	@Test
	public void c_goalCountsIsLoggedAndReplayed() {
		until("play", () -> n("GameState.phase") == 0);
		int h = goals(home), a = goals(away);
		Object scorer = player(home, 9), passer = player(home, 7);
		// Just past the goal line between the posts is a goal: scorer as the last touch, passer as
		// the one before.
		out(attack(home) * (GOAL_X + 4096), 0, scorer, passer);
		assertEquals(h + 1, goals(home));
		assertEquals(a, goals(away));
		// The goal log of the result screen: for home, by a home player, the minute, an assist.
		byte[] log = (byte[]) Emulator.get("GameCanvas.goalEvents");
		// Six bytes per goal, so the new goal's entry starts at (h + a) * 6; after 1-0 that is
		// byte 6.
		int j = (h + a) * 6;
		assertEquals(h + a + 1, n("GameCanvas.goalCount"));
		assertEquals(0, log[j]);
		assertEquals(0, log[j + 2]);
		assertEquals(n("GameCanvas.minutes"), log[j + 3]);
		assertEquals(passer, Emulator.get("Unit.assistant"));
		assertTrue(log[j + 5] != -1);
		// Used by test e to find the scorer's tally.
		scorerId = log[j + 1];
		// Recording stops at the goal; after the celebration the replay plays from the oldest frame.
		int end = n("GameCanvas.replayEnd");
		Emulator.waitFor("the replay", 30000, () -> n("GameCanvas.screenState") == 2 && n("GameCanvas.screenId") == 50);
		assertEquals(end, n("GameCanvas.replayEnd"));
		assertEquals(n("GameCanvas.replayStart"), n("GameCanvas.replayPos"));
		Emulator.pressUntil(-5, "playback", () -> n("GameCanvas.replayPos") != n("GameCanvas.replayStart"));
		Emulator.pressUntil(-7, "the match", () -> n("GameCanvas.screenState") == 4);
		until("the kick-off", () -> n("GameState.phase") == 2);
		assertEquals("by the side that conceded", 1, get(get(Emulator.get("Unit.setPieceTaker"), "team"), "side"));
	}

	@Test
	public void d_halfTimeSwapsEndsAndALevelScoreGoesToExtraTimeAndPenalties() {
		assertEquals("the friendly's extra time and penalties: Yes", 0, n("GameCanvas.extraTimeOption"));
		for (int period = 1; period <= 4; period++) {
			int p = period;
			level();
			Object attacking = get(home, "attacking");
			int side = n("GameState.activeSide");
			Emulator.freeze(() -> {
				// Just past the period's end minute: with matchMillis 180000 and minute 45,
				// elapsedMillis is 90001.
				Emulator.set("GameCanvas.elapsedMillis", (long) n("GameCanvas.matchMillis") * n("GameCanvas.periodEndMinute") / 90 + 1);
				// A null toucher only moves the ball to the centre; out() skips its wait for the
				// ball out.
				out(0, 0, (Object) null);
			});
			until("the whistle", () -> n("GameState.phase") == 9);
			// p is the loop's period as an effectively final copy for the lambda.
			until("the next period", () -> n("GameCanvas.matchPeriod") != p);
			// After period 4 the match goes to the shoot-out, so the kick-off checks do not apply.
			if (period < 4) {
				assertEquals(period + 1, n("GameCanvas.matchPeriod"));
				assertEquals(!(Boolean) attacking, get(home, "attacking"));
				assertEquals(2, n("GameState.phase"));
				// The other side takes the new period's kick-off.
				assertEquals(1 - side, get(get(Emulator.get("Unit.setPieceTaker"), "team"), "side"));
			}
		}
		assertEquals(99, n("GameCanvas.matchPeriod"));
		assertEquals(8, n("GameState.phase"));
		assertEquals(home, get(Emulator.get("GameState.shootoutTaker"), "team"));
	}

	@Test
	public void e_shootOutFiveKicksEachThenSuddenDeathAndTheResultIsRecorded() {
		// Shoot-out goals are added to the teams' goals, so h0 and a0 are the score before it.
		int h0 = goals(home), a0 = goals(away), h, a;
		for (int k = 1;; k++) {
			int kick = k;
			until("kick " + k, () -> n("GameState.penaltyCount") == kick && n("GameState.subState") == 11);
			// Home (side 0) takes the odd kicks, away the even ones.
			assertEquals((k - 1) % 2, get(get(Emulator.get("GameState.shootoutTaker"), "team"), "side"));
			h = goals(home) - h0;
			a = goals(away) - a0;
			// Over in the first ten kicks when a side cannot catch up with its kicks left, then
			// when a pair of kicks leaves one side ahead.
			boolean over = k <= 10 ? h > a + 5 - k / 2 || a > h + 5 - (k + 1) / 2 : k % 2 == 0 && h != a;
			assertEquals("kick " + k + ", " + h + "-" + a, over, Emulator.get("GameState.shootoutOver"));
			if (over) {
				break;
			}
		}
		until("the result", () -> n("GameCanvas.screenState") == 2 && n("GameCanvas.screenId") == 106);
		h = goals(home);
		a = goals(away);
		// subRating is 7 after a win and 5 after a loss.
		assertEquals(6 + (h > a ? 1 : -1), n("GameCanvas.subRating"));
		// A shoot-out goal is logged with minute -1.
		assertEquals("120' penalty", -1, ((byte[]) Emulator.get("GameCanvas.goalEvents"))[(h + a - 1) * 6 + 3]);
		assertTrue((Integer) get(player(home, scorerId), "goalsScored") >= 1);
	}

	/** Scores for the side behind until the score is level. */
	private static void level() {
		until("play", () -> n("GameState.phase") == 0);
		while (goals(home) != goals(away)) {
			Object team = goals(home) < goals(away) ? home : away;
			int g = goals(team);
			// Player 9 of the side behind scores.
			out(attack(team) * (GOAL_X + 4096), 0, player(team, 9));
			assertEquals(g + 1, goals(team));
			until("play", () -> n("GameState.phase") == 0);
		}
	}

	/** The set piece of this phase for side at x, y, then taken: that side passes or shoots. */
	private static void restart(int phase, int side, int x, int y) {
		assertEquals(phase, n("GameState.phase"));
		assertEquals(side, get(get(Emulator.get("Unit.setPieceTaker"), "team"), "side"));
		assertEquals(x, get(Emulator.get("Player2.ball"), "worldX"));
		assertEquals(y, get(Emulator.get("Player2.ball"), "worldY"));
		// The taken kick must raise one of the two counters: index 0 counts shots, index 10 the
		// other kicks.
		int kicks = stat(side, 0) + stat(side, 10);
		until("the set piece taken", () -> n("GameState.phase") != phase);
		assertTrue(stat(side, 0) + stat(side, 10) > kicks);
	}

	/** The loose ball at x, y, last touched by the touchers (latest first); play sees it at once. */
	private static void out(int x, int y, Object... touchers) {
		Emulator.freeze(() -> {
			// No player may hold the ball, or play would not see it as loose.
			Emulator.set("Unit.activeUnit", null);
			Emulator.set("Unit.pendingUnit", null);
			Emulator.set("Unit.lastToucher", touchers[0]);
			Emulator.set("Unit.previousToucher", touchers.length > 1 ? touchers[1] : null);
			Emulator.call("Player2.placeBall", x, y);
		});
		if (touchers[0] != null) {
			// Play must leave phase 0 within 5 s for the ball to count as out.
			Emulator.waitFor("the ball out", 5000, () -> n("GameState.phase") != 0);
		}
	}

	/**
	 * Plays on as the user until the condition holds: 5 at his set pieces and kick-offs, to skip
	 * the intro, a celebration and the result's loading; the right soft key out of a pause or replay.
	 */
	private static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			int state = n("GameCanvas.screenState"), phase = n("GameState.phase"), sub = n("GameState.subState");
			if (state == 2 && (n("GameCanvas.screenId") == 3 || n("GameCanvas.screenId") == 50)) {
				// Screen 3 is the pause menu and 50 the replay; the right soft key leaves both.
				Emulator.press(-7);
			} else if (state == 11 || state == 5 || state == 4 && (phase >= 15 || phase == 1 && sub == 0 || phase == 2 && sub == 5
					|| phase >= 3 && phase <= 8 && sub >= 5 && sub <= 6 && n("GameState.stateTimer") > 8)) {
				// Fire only in these states. Pressing elsewhere would kick or pass in open play
				// and move the ball the test placed.
				Emulator.press(-5);
			} else {
				Emulator.sleep(40);
			}
		}
	}

	private static int attack(Object team) {
		return (Boolean) get(team, "attacksRight") ? 1 : -1;
	}

	private static int goals(Object team) {
		return (Integer) get(team, "goals");
	}

	private static int stat(int side, int k) {
		return ((short[][]) Emulator.get("GameCanvas.matchStats"))[side][k];
	}

	private static Object player(Object team, int i) {
		return ((Object[]) get(team, "players"))[i];
	}

	private static void put(Object unit, int x, int y) {
		Emulator.set(unit, "worldX", x);
		Emulator.set(unit, "worldY", y);
	}

	private static int n(String f) {
		return Emulator.num(f);
	}

	private static Object get(Object o, String f) {
		return Emulator.get(o, f);
	}
}
