/*
 * Exercises Actor directly, with no screen: its scripted commands, arrow walking and stopping,
 * chasing with moveTo, and the icon bubble. setUp builds a Host activity without running its
 * lifecycle and gives it a GL10 proxy. It then cuts four 32 x 64 glyphs across the 128-wide
 * texture as the poses. GameAssets.charaTips and GameStorage.soundVolume are static, so both are
 * reset before each test. Time moves only through update calls, mostly in finish's 0.05 s frames.
 */
package jp.cysara.character;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.cysara.a.a.geometry.Vec2;
import jp.cysara.a.a.ui.GameActivity;
import jp.cysara.engine.framework.Assets;
import jp.cysara.engine.framework.ui.Screen;
import jp.cysara.font.FrameSource;
import jp.cysara.font.Glyph;
import jp.cysara.font.Texture;
import jp.cysara.game.GameAssets;
import jp.cysara.game.GameStorage;

/**
 * Robolectric hosts the texture the actor's frames are cut from; every frame is 1 wide and 2 high.
 */
@RunWith(RobolectricTestRunner.class)
public class ActorTest {

	static final String HERO = "hero";
	// Infected keys, built from the escapes Actor tests for; each name gives its own chase speed.
	static final String INFECTED = "\u611f\u67d3";
	/**
	 * The speeds these keys give, checked in theInfectedKeyGivesTypeAndChaseSpeed, are 5, 4 and
	 * 4.2; the bare INFECTED key gives 0.
	 */
	static final String INFECTED_5 = "\u611f\u67d3\u4e00\u6811";
	static final String INFECTED_4 = "\u611f\u67d3\u72d7";
	static final String INFECTED_42 = "\u611f\u67d3\u5065\u592a";

	/** Serves a blank 128 x 64 PNG for any asset. */
	public static class Host extends GameActivity {
		final Assets art = new Assets(this) {
			@Override
			public InputStream open(String path) throws IOException {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(128, 64, BufferedImage.TYPE_INT_ARGB), "png", png);
				return new ByteArrayInputStream(png.toByteArray());
			}
		};

		@Override
		public Screen getStartScreen() {
			throw new UnsupportedOperationException("no screens in this test");
		}

		@Override
		public Assets getStorage() {
			return art;
		}
	}

	Glyph[] poses = new Glyph[4];

	@Before
	public void setUp() {
		// The proxy answers every GL10 call with 0 for int results, false for boolean results and
		// null otherwise, which void calls ignore.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == int.class ? Integer.valueOf(0)
								: method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		// get() returns the instance without driving onCreate; onSurfaceChanged is then called by
		// hand with a 540 x 864 surface.
		Host host = Robolectric.buildActivity(Host.class).get();
		host.onSurfaceChanged(gl, 540, 864);
		Texture texture = new Texture(host, "img/chara.png", false);
		ArrayList frames = new ArrayList();
		for (int i = 0; i < 4; i++) {
			// x runs 0, 32, 64, 96, so the four glyphs tile the 128-wide image, each the full 64
			// high.
			poses[i] = new Glyph(texture, 32 * i, 0, 32, 64);
			frames.add(new FrameSource(0.2f, true, poses[i]));
		}
		GameAssets.charaTips = new HashMap();
		for (String key : new String[] { HERO, INFECTED, INFECTED_5, INFECTED_4, INFECTED_42 })
			GameAssets.charaTips.put(key, frames);
		// With the volume at 0 the step and ladder sounds are not looked up.
		GameStorage.soundVolume = 0;
	}

	static Actor actor(String key, float x, float y, int direction) {
		return new Actor(x, y, 1, 1, key, direction);
	}

	// Fields 0 and 1 (the command and the actor's name) are not read by Actor.
	static ArrayList command(String... fields) {
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
		// addAll on it would throw.
		ArrayList row = new ArrayList(Arrays.asList("CHARA", HERO));
		row.addAll(Arrays.asList(fields));
		return row;
	}

	// Runs frames of 0.05 s until the actor's move, stop, chase step or swing has ended.
	static void finish(Actor a) {
		// The 400-frame cap, 20 s of game time, turns a movement that never ends into a failed
		// assertion instead of a hung test.
		for (int i = 0; i < 400 && (a.scripted || a.stopping || a.clamping || a.swinging); i++)
			a.update(0.05f);
	}

	static void assertAt(float x, float y, Vec2 v) {
		assertEquals(x, v.x, 1e-4f);
		assertEquals(y, v.y, 1e-4f);
	}

	// --- commands (applyCommand) ---

	@Test
	public void moveWalksByTheOffsetsAndEndsFacingTheFinalDirection() {
		Actor a = actor(HERO, 2, 3, 1);
		// From (2, 3), the offsets 1 and -0.5 land on (3, 2.5). The last field, 4, is the facing
		// once the walk ends, and the velocity is zeroed.
		a.applyCommand(command("move", "2", "-1", "1", "-0.5", "4"));
		finish(a);
		assertAt(3, 2.5f, a.position);
		assertEquals(4, a.direction);
		assertAt(0, 0, a.velocity);
	}

	@Test
	public void moveWithAnExtraFieldWalksFacingBackwards() {
		Actor a = actor(HERO, 2, 3, 1);
		a.applyCommand(command("move", "2", "0", "1", "0", "4", "back"));
		// One frame in, the walk toward +x shows pose 7 rather than 8; it then settles on 4 and
		// clears reversed.
		a.update(0.05f);
		assertEquals(7, a.direction);
		finish(a);
		assertEquals(4, a.direction);
		assertFalse(a.reversed);
	}

	@Test
	public void backmoveStepsAwayFromTheFacingAndKeepsIt() {
		Actor left = actor(HERO, 2, 3, 3);
		// Facing 3, the step goes +x from 2 to 3; facing 1, it goes -y from 3 to 2, and either way
		// the facing is kept.
		left.applyCommand(command("backmove", "2", "1"));
		left.update(0.05f);
		assertEquals(7, left.direction);
		finish(left);
		assertAt(3, 3, left.position);
		assertEquals(3, left.direction);

		Actor up = actor(HERO, 2, 3, 1);
		up.applyCommand(command("backmove", "2", "1"));
		finish(up);
		assertAt(2, 2, up.position);
		assertEquals(1, up.direction);
	}

	@Test
	public void forwardmoveStepsTheWayItFaces() {
		Actor right = actor(HERO, 2, 3, 4);
		// Facing 4 moves +x by 1.5 to 3.5; facing 2 moves -y by 1.5 to 1.5.
		right.applyCommand(command("forwardmove", "2", "1.5"));
		finish(right);
		assertAt(3.5f, 3, right.position);
		assertEquals(4, right.direction);

		Actor down = actor(HERO, 2, 3, 2);
		down.applyCommand(command("forwardmove", "2", "1.5"));
		finish(down);
		assertAt(2, 1.5f, down.position);
		assertEquals(2, down.direction);
	}

	@Test
	public void setpositionPlacesTheActor() {
		Actor a = actor(HERO, 2, 3, 1);
		a.applyCommand(command("setposition", "5", "6.5"));
		assertAt(5, 6.5f, a.position);
	}

	@Test
	public void dirTurnsTheActorAndMovesTheTileItFaces() {
		Actor a = actor(HERO, 2, 3, 1);
		// Around an actor at (2, 3), the facing box sits at (1.75, 2.35) for 2, (2.25, 2.5) for 4,
		// (1.35, 2.5) for 3 and (1.75, 3) for 1.
		a.applyCommand(command("dir", "2"));
		assertEquals(2, a.direction);
		assertAt(1.75f, 2.35f, a.facing.position);
		a.applyCommand(command("dir", "4"));
		assertAt(2.25f, 2.5f, a.facing.position);
		a.applyCommand(command("dir", "3"));
		assertAt(1.35f, 2.5f, a.facing.position);
		a.applyCommand(command("dir", "1"));
		assertAt(1.75f, 3, a.facing.position);
	}

	@Test
	public void maindirTurnsTheActorAndItsFrame() {
		Actor a = actor(HERO, 2, 3, 1);
		assertSame(poses[3], a.frame);
		a.applyCommand(command("maindir", "3"));
		assertEquals(3, a.direction);
		assertSame(poses[1], a.frame);
	}

	@Test
	public void stepClimbsToOneTilePastTheGivenY() {
		Actor up = actor(HERO, 2, 3, 1);
		up.applyCommand(command("step", "2", "4", "step"));
		assertTrue(up.stepping);
		finish(up);
		assertAt(2, 5, up.position);
		assertEquals(1, up.direction);
		assertFalse(up.stepping);

		Actor down = actor(HERO, 2, 3, 2);
		down.applyCommand(command("step", "2", "2", "step"));
		finish(down);
		assertAt(2, 1, down.position);
		assertEquals(2, down.direction);
	}

	@Test
	public void ladderDownKeepsFacingTheLadder() {
		Actor a = actor(HERO, 2, 5, 2);
		// Facing 2, the climb goes from y 5 to 4, showing pose 5 on the way. Facing 1, it goes to
		// 6. Both end facing 1.
		a.applyCommand(command("ladder", "2", "5", "1", "ladder"));
		a.update(0.05f);
		assertEquals(5, a.direction);
		finish(a);
		assertAt(2, 4, a.position);
		assertEquals(1, a.direction);
		assertFalse(a.reversed);

		Actor up = actor(HERO, 2, 5, 1);
		up.applyCommand(command("ladder", "2", "5", "1", "ladder"));
		finish(up);
		assertAt(2, 6, up.position);
		assertEquals(1, up.direction);
	}

	@Test
	public void angleSwingsToItsLimitWhileDroppingAThirdOfTheFrame() {
		Actor a = actor(HERO, 2, 3, 1);
		a.applyCommand(command("angle", "0", "3", "90"));
		finish(a);
		assertEquals(90f, a.swingAngle, 0f);
		// The frame is 2 high: a third of it over the 30 steps.
		assertEquals(3 - 2f / 3, a.position.y, 1e-3f);
	}

	@Test
	public void stateRestartsTheClockInTheGivenPose() {
		Actor a = actor(HERO, 2, 3, 1);
		a.update(0.3f);
		a.applyCommand(command("state", "3"));
		assertEquals(0f, a.elapsed, 0f);
		assertEquals(3, a.direction);
	}

	@Test
	public void everyCommandClearsTheWaitingFlags() {
		Actor a = actor(HERO, 2, 3, 1);
		a.pending = a.blocked = a.requested = a.waiting = true;
		a.applyCommand(command("setposition", "1", "1"));
		assertFalse(a.pending || a.blocked || a.requested || a.waiting);
	}

	// --- walking ---

	@Test
	public void eachArrowWalksItsOwnWay() {
		Actor down = actor(HERO, 2, 3, 1);
		down.moveDown();
		Actor up = actor(HERO, 2, 3, 1);
		up.moveUp();
		Actor left = actor(HERO, 2, 3, 1);
		left.moveLeft();
		Actor right = actor(HERO, 2, 3, 1);
		right.moveRight();
		// Half a second at the walking speed of 2 is one tile: down +y with pose 5, up -y with 6,
		// left -x with 7, right +x with 8.
		for (Actor a : new Actor[] { down, up, left, right })
			a.update(0.5f);
		assertEquals(5, down.direction);
		assertAt(2, 4, down.position);
		assertEquals(6, up.direction);
		assertAt(2, 2, up.position);
		assertEquals(7, left.direction);
		assertAt(1, 3, left.position);
		assertEquals(8, right.direction);
		assertAt(3, 3, right.position);
	}

	@Test
	public void runningWalksAtRunSpeed() {
		Actor a = actor(HERO, 2, 3, 1);
		// Setting running before the arrow gives speed 4 at once. startRunning and stopRunning
		// switch a walk already under way between 4 and 2.
		a.running = true;
		a.moveRight();
		assertEquals(4f, a.velocity.x, 0f);

		Actor b = actor(HERO, 2, 3, 1);
		b.moveLeft();
		b.startRunning();
		assertEquals(-4f, b.velocity.x, 0f);
		b.stopRunning();
		assertEquals(-2f, b.velocity.x, 0f);
	}

	@Test
	public void aCrossingArrowStopsTheWalkOnAHalfTileInsteadOfTurning() {
		// Starting at y 3.2, pressing left while walking down keeps pose 5 and starts a stop that
		// rests on 3.5, facing 1.
		Actor a = actor(HERO, 2, 3.2f, 1);
		a.moveDown();
		a.moveLeft();
		assertEquals(5, a.direction);
		assertTrue(a.stopping);
		finish(a);
		assertAt(2, 3.5f, a.position);
		assertEquals(1, a.direction);
	}

	@Test
	public void resetEndsAStopSoTheArrowsWalkAgain() {
		Actor a = actor(HERO, 2, 3.2f, 1);
		a.moveDown();
		a.moveLeft();
		a.reset();
		a.moveDown();
		assertEquals(5, a.direction);
	}

	@Test
	public void stopRestsOnTheNextHalfTileAhead() {
		// {direction walked, start, where it rests}: 5 +y, 6 -y, 7 -x, 8 +x; from a half tile
		// exactly, +y and +x go on to the next whole tile, -y and -x to the whole tile below.
		float[][] cases = { { 5, 3.7f, 4 }, { 5, 3.2f, 3.5f }, { 5, 3.5f, 4 }, { 6, 3.7f, 3.5f }, { 6, 3.2f, 3 },
				{ 6, 3.5f, 3 }, { 7, 3.7f, 3.5f }, { 7, 3.2f, 3 }, { 7, 3.5f, 3 }, { 8, 3.2f, 3.5f }, { 8, 3.7f, 4 },
				{ 8, 3.5f, 4 } };
		for (float[] c : cases) {
			// x and y both take the start value, so one number covers whichever axis the walk
			// uses.
			Actor a = actor(HERO, c[1], c[1], 1);
			if (c[0] == 5) a.moveDown();
			if (c[0] == 6) a.moveUp();
			if (c[0] == 7) a.moveLeft();
			if (c[0] == 8) a.moveRight();
			a.applyCommand(command("stop"));
			finish(a);
			float along = c[0] <= 6 ? a.position.y : a.position.x;
			assertEquals("direction " + c[0] + " from " + c[1], c[2], along, 1e-4f);
			// The walking pose minus 4 gives the facing at rest: 5 becomes 1, through to 8
			// becoming 4.
			assertEquals((int) c[0] - 4, a.direction);
		}
	}

	@Test
	public void aScriptedMoveBlocksTheArrows() {
		Actor a = actor(HERO, 2, 3, 1);
		a.applyCommand(command("move", "2", "0", "1", "0", "1"));
		a.moveLeft();
		assertEquals(1, a.direction);
		assertEquals(2f, a.velocity.x, 0f);
	}

	@Test
	public void theVelocityChoosesThePoseVerticalFirstAndReversedSwaps() {
		Actor a = actor(HERO, 2, 3, 1);
		// Equal x and y speeds pick the vertical pose 5; with reversed set, +x shows 7 instead of
		// 8.
		a.velocity.set(2, 2);
		a.update(0.01f);
		assertEquals(5, a.direction);

		Actor b = actor(HERO, 2, 3, 1);
		b.reversed = true;
		b.velocity.set(2, 0);
		b.update(0.01f);
		assertEquals(7, b.direction);
	}

	@Test
	public void boundsShadowAndFacingFollowTheWalk() {
		// At (3, 3) after walking right, bounds sit 0.5 back in x and 0.4 less in y. The shadow
		// sits 0.25 and 0.5 less, and the facing box 0.25 ahead and 0.5 less in y. Walking up to
		// (2, 2) puts the facing box 0.25 less in x and 0.65 less in y.
		Actor a = actor(HERO, 2, 3, 1);
		a.moveRight();
		a.update(0.5f);
		assertAt(2.5f, 2.6f, a.bounds.position);
		assertAt(2.75f, 2.5f, a.shadow.position);
		assertAt(3.25f, 2.5f, a.facing.position);

		Actor b = actor(HERO, 2, 3, 1);
		b.moveUp();
		b.update(0.5f);
		assertAt(1.75f, 1.35f, b.facing.position);
	}

	// --- chasing (moveTo) ---

	@Test
	public void moveToTakesTheXAxisFirstAndStopsOnIt() {
		Actor a = actor(INFECTED_5, 2, 3, 1);
		// At speed 5 from (2, 3) toward (4, 5), x is closed first with velocity (5, 0). The first
		// call stops at (4, 3), and a second call covers y.
		a.moveTo(4, 5);
		assertAt(5, 0, a.velocity);
		finish(a);
		assertAt(4, 3, a.position);
		a.moveTo(4, 5);
		finish(a);
		assertAt(4, 5, a.position);
	}

	@Test
	public void theInfectedKeyGivesTypeAndChaseSpeed() {
		String[] keys = { INFECTED_5, INFECTED_4, INFECTED_42, INFECTED, HERO };
		// Each INFECTED key gives type 2 and its own speed; HERO gives type 0 and no chase speed.
		float[] speeds = { 5, 4, 4.2f, 0, 0 };
		int[] types = { 2, 2, 2, 2, 0 };
		for (int i = 0; i < keys.length; i++) {
			Actor a = actor(keys[i], 2, 3, 1);
			a.moveTo(3, 3);
			assertEquals(speeds[i], a.velocity.x, 0f);
			assertEquals(types[i], a.type);
		}
	}

	@Test
	public void moveToIsIgnoredUntilTheLastOneArrives() {
		Actor a = actor(INFECTED_4, 2, 3, 1);
		a.moveTo(3, 3);
		// The second target is dropped because the first has not arrived, so the actor ends at (3,
		// 3).
		a.moveTo(0, 3);
		finish(a);
		assertAt(3, 3, a.position);
	}

	// --- bubble ---

	@Test
	public void theIconShowsByTheFacingSideForHalfASecond() {
		Actor a = actor(HERO, 2, 3, 2);
		// Facing 2 at (2, 3), the bubble sits at (1.75, 2.05). It is still up after 0.3 s, then
		// gone after 0.6 s and parked at (-10000, -10000).
		a.showIcon();
		assertAt(1.75f, 2.05f, a.bubble.position);
		a.update(0.3f);
		assertTrue(a.hasIcon);
		a.update(0.3f);
		assertFalse(a.hasIcon);
		assertAt(-10000, -10000, a.bubble.position);
	}
}
