/*
 * Places an item by index in a 20-column grid with random jitter and picks one of two textures at
 * random. It also rolls its speeds: initialSpeed is below 8 but at least 2, settleSpeed is 80% of
 * that, and the y velocity runs from 7 up to 8.
 */
package jp.cysara.mt.actor;

import java.util.Random;

import jp.cysara.engine.framework.DynamicObject;
import jp.cysara.font.Glyph;
import jp.cysara.game.GameAssets;

public class FallingItem extends DynamicObject {
	
	final float columns = 20.0f;
	final float startRow = 11.25f;
	final float baseSpeed = 7.0f;
	
	Random random;
	float startY;
	public Glyph texture;
	public float initialSpeed;
	public float settleSpeed;

	public FallingItem(float x, float y, float width, float height, 
						int index) {
		super(x, y, width, height);
		random = new Random();
		// Index 45 gives column 5, so x is from 6 to 7, and row 2, so y is from 13.25 to 14.25.
		int col = index % 20;
		position.x = col+1 + random.nextFloat();
		int row = index / 20;
		position.y = row + startRow + random.nextFloat();
		startY = position.y;
		if (random.nextInt(2) == 0) {
			texture = (Glyph) GameAssets.itemTips.get(226);
		} else {
			texture = (Glyph) GameAssets.itemTips.get(227);
		}
		initialSpeed = (baseSpeed+1.0f)*random.nextFloat();
		if (initialSpeed < 2.0f) {
			initialSpeed = 2.0f;
		}
		settleSpeed = initialSpeed*0.8f;
		velocity.y = random.nextFloat() + baseSpeed;
	}

}
