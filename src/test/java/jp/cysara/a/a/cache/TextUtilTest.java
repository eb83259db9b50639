package jp.cysara.a.a.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * MapDataLoader.wrapMessage puts the hero's name into messages with this replacement.
 */
public class TextUtilTest {

	@Test
	public void appendAfterEachReplacesEveryOccurrence() {
		assertEquals("Sato said Sato.", TextUtil.appendAfterEach("[LASTNAME] said [LASTNAME].", "[LASTNAME]", "Sato"));
		assertEquals("a\nb", TextUtil.appendAfterEach("a\\nb", "\\n", "\n"));
		assertEquals("none", TextUtil.appendAfterEach("none", "[FIRSTNAME]", "Ken"));
	}
}
