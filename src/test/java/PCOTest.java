/*
 * Starts the PCO sketch once in a real Processing window, sends it OSC commands on UDP port 8800
 * and collects what it sends back on port 8801. Every message the game sends goes into one shared
 * list. Each test notes the list's size before acting, and its helpers search only from that
 * index, so older messages cannot satisfy a newer check. The tests share one running game, so each
 * starts with resetCourt. The first test is ordered first because it checks the state right after
 * start-up.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.DoublePredicate;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.illposed.osc.OSCBadDataEvent;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPacketEvent;
import com.illposed.osc.OSCPacketListener;
import com.illposed.osc.transport.OSCPortIn;
import com.illposed.osc.transport.OSCPortOut;

import processing.core.PApplet;

/*
 * starts the game once in a real window and acts as its controller: OSC to port 8800, and what
 * the game sends is read on port 8801
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PCOTest {

	/**
	 * 20 seconds in nanoseconds, the bound for every wait in until; past it the test fails instead
	 * of hanging.
	 */
	static final long DEADLINE_NANOS = 20_000_000_000L;

	/**
	 * Set once in startTheGame and shared by all tests, so state one test leaves behind is seen by
	 * the next.
	 */
	static PCO sketch;
	static PCO.PaddleGame game;
	static OSCPortOut toGame;

	// every message the game has sent, in the order they arrived
	static final List<OSCMessage> received = new CopyOnWriteArrayList<>();

	/**
	 * The listener is started before the sketch runs, so the messages the game sends while it sets
	 * up are already collected.
	 */
	@BeforeAll
	static void startTheGame() throws Exception {
		OSCPortIn fromGame = new OSCPortIn(8801);
		fromGame.addPacketListener(new OSCPacketListener() {
			public void handlePacket(OSCPacketEvent event) {
				// Only single messages are kept. The list is copy-on-write because the listener
				// thread appends to it while test threads read it.
				if (event.getPacket() instanceof OSCMessage) {received.add((OSCMessage) event.getPacket());}
			}

			public void handleBadData(OSCBadDataEvent event) {
			}
		});
		fromGame.startListening();
		toGame = new OSCPortOut(new InetSocketAddress("localhost", 8800));

		sketch = new PCO();
		// runSketch runs the sketch on its own thread, and paddleGame is set later, hence the wait
		// before reading it.
		PApplet.runSketch(new String[] {"PCO"}, sketch);
		until(() -> sketch.paddleGame != null, "the game to be set up");
		game = sketch.paddleGame;
	}

	static void send(String address, float value) throws Exception {
		// Every command carries exactly one float argument, boxed to a Float by List.of.
		toGame.send(new OSCMessage(address, List.of(value)));
	}

	// indexes of the messages to the address, from the given index of the received ones on, whose
	// value passes the check
	static IntStream matching(String address, int from, DoublePredicate check) {
		// The size is read at call time, so each call also sees messages that arrived since the
		// last call; indexes come out in arrival order.
		return IntStream.range(from, received.size())
			.filter(i -> received.get(i).getAddress().equals(address) && check.test(valueAt(i)));
	}

	// waits for the first such message and returns its index
	static int awaitIndex(String address, int from, DoublePredicate check) {
		// The list only grows and its entries never change, so the second search finds the same
		// first index the polling found.
		until(() -> matching(address, from, check).findFirst().isPresent(), address + " from the game");
		return matching(address, from, check).findFirst().getAsInt();
	}

	static float await(String address, int from) {
		return valueAt(awaitIndex(address, from, v -> true));
	}

	static float valueAt(int index) {
		// Reads the first argument as a Float; a message without one, or with another type,
		// throws.
		return (Float) received.get(index).getArguments().get(0);
	}

	static long count(String address, int from) {
		return count(address, from, v -> true);
	}

	static long count(String address, int from, DoublePredicate check) {
		return matching(address, from, check).count();
	}

	/**
	 * Polls every 2 ms. The condition is checked before the deadline, so a condition that is
	 * already true returns at once.
	 */
	static void until(BooleanSupplier condition, String what) {
		long deadline = System.nanoTime() + DEADLINE_NANOS;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline) {fail("timed out waiting for " + what);}
			LockSupport.parkNanos(2_000_000);
		}
	}

	static void frames(int n) {
		// Counts from the current frame: at frameCount 100 and n 3 it waits until frame 103 or
		// later.
		int last = sketch.frameCount + n;
		until(() -> sketch.frameCount >= last, n + " frames");
	}

	// KillAllBalls, waiting for the frame that applies it. Every message sent before it has then
	// been handled too.
	static void killAllBalls() throws Exception {
		// The comparison is by reference, so it relies on the game replacing the list object when
		// it applies the kill.
		Object before = game.ballsOnScreen;
		send("/PCO/KillAllBalls", 1);
		until(() -> game.ballsOnScreen != before, "KillAllBalls to be applied");
	}

	// an empty, frozen court with both paddles in the middle, reported, and new balls as at start
	static void resetCourt() throws Exception {
		// Each setting goes back to a fixed value, so values an earlier test changed do not carry
		// over.
		send("/PCO/SetBallSpeed", 0);
		send("/PCO/SetMaxNumberOfBalls", 1);
		send("/PCO/ForkBallSpawnAngle", 0);
		send("/PCO/ToggleBallColor", 1);
		send("/PCO/SetLeftPaddleY", 0.5f);
		send("/PCO/SetRightPaddleY", 0.5f);
		killAllBalls();
		// Paddles report only after a move. Once neither has an unreported move, their reports of
		// 0.5 are already collected before a test takes its starting index.
		until(() -> !game.player1.hasMovedVertically() && !game.player2.hasMovedVertically(), "paddle reports");
	}

	static PCO.PaddleGame.Ball addBall() throws Exception {
		// Taken before sending, so the BallAdded awaited is the one for this ball.
		int from = received.size();
		send("/PCO/AddANewBall", 1);
		assertEquals(1f, await("/PCO/BallAdded", from));
		return game.newestBall;
	}

	@Test
	@Order(1)
	void startOpensTheCourtWithTwoPaddlesAndAMovingBall() {
		// Searches from index 0 because the listener was running before the sketch started.
		assertEquals(1f, await("/PCO/GameInitialized", 0));
		assertEquals(640, sketch.width);
		assertEquals(480, sketch.height);
		assertNotNull(game.player1);
		assertNotNull(game.player2);
		assertEquals(1, game.ballsOnScreen.size());
		await("/PCO/NewestBallX", 0);
	}

	@Test
	void playBouncesBallsOffThePaddlesAndRemovesMissedOnes() throws Exception {
		resetCourt();
		send("/PCO/SetBallSpawnY", 0.5f);
		send("/PCO/SetBallSpawnAngle", 0.5f); // straight to the left
		int from = received.size();
		addBall();
		send("/PCO/SetBallSpeed", 1);
		// All awaits use the same starting index, so the bounce off the left paddle, then off the
		// right, is found in any later stretch of messages.
		await("/PCO/LeftPaddleCollidedWithABall", from);
		await("/PCO/RightPaddleCollidedWithABall", from);
		send("/PCO/SetLeftPaddleY", 1); // out of the way
		await("/PCO/LeftPaddleMissedABall", from);
		until(() -> game.ballsOnScreen.isEmpty(), "the ball missed on the left to be removed");

		send("/PCO/SetBallSpawnAngle", 0); // straight to the right
		send("/PCO/SetRightPaddleY", 1);
		addBall();
		await("/PCO/RightPaddleMissedABall", from);
		until(() -> game.ballsOnScreen.isEmpty(), "the ball missed on the right to be removed");
	}

	@Test
	void ballReportsGiveTheNewestAndOldestBallWithin0To1() throws Exception {
		resetCourt();
		send("/PCO/SetBallSpawnAngle", 0.4f); // to the left and down, so both X and Y change
		send("/PCO/SetBallSpawnY", 0.2f);
		addBall();
		send("/PCO/SetBallSpawnY", 0.8f);
		addBall();
		int from = received.size();
		send("/PCO/SetBallSpeed", 0.25f);
		// The balls were frozen until the speed was set, so these are their first reports once
		// moving.
		float[] reports = {
			await("/PCO/NewestBallX", from), await("/PCO/NewestBallY", from),
			await("/PCO/OldestBallX", from), await("/PCO/OldestBallY", from)};
		for (float report : reports) {assertTrue(report >= 0 && report <= 1, report + " is not within 0..1");}
		// The newest ball spawned at 0.8 and the oldest at 0.2; at speed 0.25 they have moved less
		// than 0.01 by their first report.
		assertEquals(0.8f, reports[1], 0.01f);
		assertEquals(0.2f, reports[3], 0.01f);
	}

	@Test
	void paddlesMoveAndReportTheirPlaceOncePerChange() throws Exception {
		resetCourt();
		int from = received.size();
		send("/PCO/SetLeftPaddleY", 1);
		send("/PCO/SetRightPaddleY", 0);
		// Setting 1 reports 0 and setting 0 reports 1. The filter skips any further report of the
		// middle place.
		assertEquals(0f, valueAt(awaitIndex("/PCO/LeftPaddleY", from, v -> v != 0.5)));
		assertEquals(1f, valueAt(awaitIndex("/PCO/RightPaddleY", from, v -> v != 0.5)));
		assertEquals(0, game.player1.y);
		frames(3);
		// Three more frames pass without a second report of 0, so the place is reported once per
		// change, not once per frame.
		assertEquals(1, count("/PCO/LeftPaddleY", from, v -> v == 0));
	}

	@Test
	void addANewBallAddsOneOnlyFor1() throws Exception {
		resetCourt();
		int from = received.size();
		// Messages are handled in order, so 0.5 is handled before addBall's 1 and its ball; only
		// the 1 adds a ball.
		send("/PCO/AddANewBall", 0.5f);
		addBall();
		assertEquals(1, game.ballsOnScreen.size());
		assertEquals(1, count("/PCO/BallAdded", from));
	}

	@Test
	void speed0FreezesTheBallsAndALaterSpeedMovesThemAgain() throws Exception {
		resetCourt();
		send("/PCO/SetBallSpawnAngle", 0); // to the right
		PCO.PaddleGame.Ball ball = addBall();
		float x = ball.x;
		int from = received.size();
		frames(5);
		assertEquals(x, ball.x);
		// While frozen, the ball sends no position reports at all.
		assertEquals(0, count("/PCO/NewestBallX", from));

		send("/PCO/SetBallSpeed", 0.5f);
		int first = awaitIndex("/PCO/NewestBallX", from, v -> true);
		// Searching from just after the first report gives the next one. Speed 1 maps to 12 (see
		// the clamp test), so 0.5 gives 6.
		int second = awaitIndex("/PCO/NewestBallX", first + 1, v -> true);
		// 6 pixels a frame over the 630 that X is mapped from
		assertEquals(6f / 630, valueAt(second) - valueAt(first), 1e-4f);
	}

	@Test
	void spawnSettingsPlaceAndAimTheNextBall() throws Exception {
		resetCourt();
		send("/PCO/SetBallSpawnY", 0.25f);
		send("/PCO/SetBallSpawnAngle", 0.25f); // straight down
		PCO.PaddleGame.Ball ball = addBall();
		assertEquals(117, ball.y); // a quarter of 470, truncated
		// An angle of 0.25 gives a direction of (0, 1).
		assertEquals(0, ball.xDirection, 1e-6);
		assertEquals(1, ball.yDirection, 1e-6);

		// balls spawned on the top edge heading down and on the bottom edge heading up leave the edge
		killAllBalls();
		send("/PCO/SetBallSpawnY", 0);
		addBall();
		send("/PCO/SetBallSpawnY", 1);
		send("/PCO/SetBallSpawnAngle", 0.75f); // straight up
		addBall();
		int from = received.size();
		send("/PCO/SetBallSpeed", 0.25f);
		// The ball on the top edge must pass 0.1 going down, and the one on the bottom edge must
		// drop below 0.9 going up.
		awaitIndex("/PCO/OldestBallY", from, v -> v > 0.1);
		awaitIndex("/PCO/NewestBallY", from, v -> v < 0.9);
	}

	@Test
	void colourSettingsColourTheNextBallAndToggle0DrawsThemWhite() throws Exception {
		resetCourt();
		send("/PCO/SetBallColorR", 1);
		send("/PCO/SetBallColorG", 0.5f);
		send("/PCO/SetBallColorB", 0);
		// G of 0.5 becomes 127: 0.5 × 255 = 127.5, truncated.
		assertEquals(sketch.color(255, 127, 0), addBall().ballColor);
		send("/PCO/ToggleBallColor", 0);
		killAllBalls();
		// killAllBalls is used only to wait until the toggle has been handled.
		assertFalse(game.ballColorEnabled);
	}

	@Test
	void populationDropsTheOldestBallsAtTheMaximumAndKillAllBallsEmptiesTheCourt() throws Exception {
		resetCourt();
		send("/PCO/SetMaxNumberOfBalls", 2.5f / 19999); // a maximum of 3
		for (int i = 0; i < 5; i++) {addBall();}
		frames(2);
		// After five adds, the oldest balls have been dropped and the newest is last, so the list
		// runs oldest first.
		assertEquals(2, game.ballsOnScreen.size());
		assertSame(game.newestBall, game.ballsOnScreen.get(1));

		send("/PCO/SetBallSpeed", 0.25f);
		killAllBalls();
		assertTrue(game.ballsOnScreen.isEmpty());
		// One frame lets any report sent before the kill arrive before the starting index is
		// taken.
		frames(1);
		int from = received.size();
		frames(3);
		// the removed balls are not reported any more
		assertEquals(0, count("/PCO/NewestBallX", from) + count("/PCO/OldestBallX", from));
	}

	@Test
	void onlyMessagesForThisGamesNameAndMethodsReachIt() throws Exception {
		resetCourt();
		int from = received.size();
		// A different game name and an unknown method are both ignored; the following addBall
		// confirms they were handled, since messages are handled in order.
		send("/Other/AddANewBall", 1);
		send("/PCO/NoSuchMethod", 1);
		addBall();
		assertEquals(1, game.ballsOnScreen.size());
		assertEquals(1, count("/PCO/BallAdded", from));
	}

	@Test
	void edgeContactCountsAsACollision() {
		// An inner class, so it needs the sketch as its enclosing instance. Sharing an edge counts
		// as contact; a half-pixel gap does not.
		PCO.Collider collider = sketch.new Collider(10, 10, 10, 10);
		assertTrue(collider.isColliding(sketch.new Collider(20, 10, 10, 10)));
		assertTrue(collider.isColliding(sketch.new Collider(10, 0, 10, 10)));
		assertFalse(collider.isColliding(sketch.new Collider(20.5f, 10, 10, 10)));
	}

	@Test
	void aBallStillTouchingThePaddleItHitDoesNotTurnAgain() throws Exception {
		resetCourt(); // at speed 0 the ball stays on the paddle
		// Built directly on the left paddle's place and not added to the game. Its direction flips
		// on the first move and stays flipped on the second while it still overlaps.
		PCO.PaddleGame.Ball ball = game.new Ball((int) game.player1.x, (int) game.player1.y, 10, 10);
		float xDirection = ball.xDirection;
		ball.move();
		assertEquals(-xDirection, ball.xDirection);
		ball.move();
		assertEquals(-xDirection, ball.xDirection);
	}

	@Test
	void valuesOutside0To1AreConstrained() throws Exception {
		resetCourt();
		send("/PCO/SetBallSpeed", 3);
		send("/PCO/SetBallSpawnY", -2);
		send("/PCO/SetBallColorB", 9);
		send("/PCO/SetMaxNumberOfBalls", -1);
		killAllBalls();
		// 3 is held to 1, which gives the top speed of 12. -2 is held to 0 for the spawn Y. 9 is
		// held to 1, giving 255. -1 is held to 0, giving a maximum of 1 ball.
		assertEquals(12f, game.universalBallSpeed);
		assertEquals(0, game.initialBallY);
		assertEquals(255, game.b);
		assertEquals(1, game.maximumNumberOfBallsOnscreen);
	}

	@Test
	void forkAndToggleChangeOnlyOnExactly0Or1() throws Exception {
		resetCourt();
		send("/PCO/ForkBallSpawnAngle", 1);
		send("/PCO/ToggleBallColor", 0);
		send("/PCO/ForkBallSpawnAngle", 0.5f);
		send("/PCO/ToggleBallColor", 0.5f);
		killAllBalls();
		// The fork was set by exactly 1 and the toggle cleared by exactly 0; the later 0.5 values
		// changed neither.
		assertTrue(game.randomizeInitialBallPolarities);
		assertFalse(game.ballColorEnabled);
	}
}
