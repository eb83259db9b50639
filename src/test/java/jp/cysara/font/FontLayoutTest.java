package jp.cysara.font;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;

import jp.cysara.a.a.geometry.Vec2;
import jp.cysara.a.a.ui.GameActivity;
import jp.cysara.engine.framework.Assets;
import jp.cysara.engine.framework.ui.Screen;

@RunWith(RobolectricTestRunner.class)
public class FontLayoutTest {

	// Every letter advances 42 (one cell); at size 42 the scale is 1, so an advance is 42 units.
	static final String FONT = "65,0,0,42,42,0,0,42,\n66,42,0,42,42,0,0,42,\n67,84,0,42,42,0,0,42,\n"
			+ "68,126,0,42,42,0,0,42,\n69,168,0,42,42,0,0,42,\n70,210,0,42,42,0,0,42,\n"
			+ "71,252,0,42,42,0,0,42,\n72,294,0,42,42,0,0,42,\n73,336,0,42,42,0,0,42,\n"
			+ "74,378,0,42,42,0,0,42,\n75,420,0,42,42,0,0,42,\n76,462,0,42,42,0,0,42,\n";

	/** Serves the font and a plain PNG in place of the packaged assets. */
	static class FontAssets extends Assets {
		FontAssets(Context context) {
			super(context);
		}

		@Override
		public InputStream open(String path) throws IOException {
			if (path.equals("font/font.fnt")) {
				return new ByteArrayInputStream(FONT.getBytes(StandardCharsets.US_ASCII));
			}
			if (path.equals("font/font.png")) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// The font's cells end at x 462 + 42 = 504 and y 42, so a 512 x 64 image holds
				// them all; the pixels stay blank.
				ImageIO.write(new BufferedImage(512, 64, BufferedImage.TYPE_INT_ARGB), "png", png);
				return new ByteArrayInputStream(png.toByteArray());
			}
			// Any other path fails loudly, so a read of an asset this test does not serve shows up
			// as FileNotFoundException.
			throw new FileNotFoundException(path);
		}
	}

	public static class HostActivity extends GameActivity {
		final Assets fontAssets = new FontAssets(this);

		@Override
		public Screen getStartScreen() {
			throw new UnsupportedOperationException("no screens in this test");
		}

		@Override
		public Assets getStorage() {
			return fontAssets;
		}
	}

	HostActivity activity;

	@Before
	public void setUp() {
		// A GL10 that does nothing: int calls give 0, boolean calls false, and everything else
		// null. A call returning any other primitive would unbox that null and throw
		// NullPointerException.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == int.class ? Integer.valueOf(0)
								: method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		// get() constructs the activity without driving its lifecycle, so the surface size is
		// passed in by hand below.
		activity = Robolectric.buildActivity(HostActivity.class).get();
		// 540 x 864 pixels for the 11.25 x 18 design: 48 pixels a unit.
		activity.onSurfaceChanged(gl, 540, 864);
	}

	/**
	 * Each call builds a new renderer and texture, so no test sees another's state.
	 */
	FontRenderer font() {
		return new FontRenderer(activity, new Texture(activity, "font/font.png", false), "font/font.fnt");
	}

	@Test
	public void touchToWorldMapsSurfacePixelsToDesignUnits() {
		// At 48 pixels a unit, (96, 144) from the top left is x 96 / 48 = 2 and y 18 - 144 / 48 =
		// 15, because y points up.
		Camera camera = new Camera(activity.getGlProvider(), 11.25f, 18f);
		Vec2 topLeft = new Vec2(0, 0);
		Vec2 point = new Vec2(96, 144);
		camera.touchToWorld(topLeft);
		camera.touchToWorld(point);
		assertEquals(0f, topLeft.x, 1e-4f);
		assertEquals(18f, topLeft.y, 1e-4f);
		assertEquals(2f, point.x, 1e-4f);
		assertEquals(15f, point.y, 1e-4f);

		// A camera moved 10 units up maps the same touch 10 units higher.
		camera.position.y += 10f;
		Vec2 moved = new Vec2(96, 144);
		camera.touchToWorld(moved);
		assertEquals(25f, moved.y, 1e-4f);
	}

	@Test
	public void wrapLinesBreaksAfterTheLetterThatCrossesTheRightEdge() {
		// The cursor starts at 21 and the edge is 200 + 11: the fifth letter reaches 231 and
		// ends its line.
		assertEquals(Arrays.asList("ABCDE", "FGHIJ", "KL"), font().wrapLines("ABCDEFGHIJKL", 0f, 200f, 42f, 1));
		// Two lines to a chunk.
		assertEquals(Arrays.asList("ABCDEFGHIJ", "KL"), font().wrapLines("ABCDEFGHIJKL", 0f, 200f, 42f, 2));
		// A short text comes back whole.
		assertEquals(Arrays.asList("ABC"), font().wrapLines("ABC", 0f, 200f, 42f, 1));
	}

	@Test
	public void wrapLinesBreaksAtNewlines() {
		// A newline ends a line; the rest after the last cut keeps its newline in front, which
		// drawWrapped does not move down for.
		assertEquals(Arrays.asList("AB", "CD", "\nEF"), font().wrapLines("AB\nCD\nEF", 0f, 200f, 42f, 1));
		assertEquals(Arrays.asList("AB\nCD", "\nEF"), font().wrapLines("AB\nCD\nEF", 0f, 200f, 42f, 2));
	}
}
