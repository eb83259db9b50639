package jp.cysara.a.a.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules that place Android views over the 11.25 x 18 design grid (the name entry's inputs).
 * The scales, offsets and density are what init takes from the surface and the display.
 */
public class MapDataLoaderTest {

	@Test
	public void scaleWithOffsetUsesTheXScaleOnlyForDimensionZero() {
		MapDataLoader.scaleX = 48f;
		MapDataLoader.scaleY = 40f;
		MapDataLoader.offsetX = 10;
		MapDataLoader.offsetY = 100;
		// 1.5 * 48 + 10 = 82 on x, and 1.5 * 40 + 100 = 160 for both dimension 1 and dimension 2.
		assertEquals(82, MapDataLoader.scaleWithOffset(1.5f, 0));
		assertEquals(160, MapDataLoader.scaleWithOffset(1.5f, 1));
		assertEquals(160, MapDataLoader.scaleWithOffset(1.5f, 2));
	}

	@Test
	public void dpToPixelsRoundsToTheNearestPixel() {
		MapDataLoader.density = 1.5f;
		// 3 dp * 1.5 = 4.5 rounds up to 5, and 2 dp * 1.5 = 3 exactly.
		assertEquals(5, MapDataLoader.dpToPixels(3));
		assertEquals(3, MapDataLoader.dpToPixels(2));
	}
}
