package jp.cysara.a.a.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * MapDataLoader.wrapMessage puts the hero's name into messages with this replacement.
 */
public class TextUtilTest {

	@Test
	public void replaceAllReplacesEveryOccurrence() {
		assertEquals("Sato said Sato.", TextUtil.replaceAll("[LASTNAME] said [LASTNAME].", "[LASTNAME]", "Sato"));
		// The target is matched as plain text, so a backslash followed by n becomes a newline.
		assertEquals("a\nb", TextUtil.replaceAll("a\\nb", "\\n", "\n"));
		assertEquals("none", TextUtil.replaceAll("none", "[FIRSTNAME]", "Ken"));
	}
}
