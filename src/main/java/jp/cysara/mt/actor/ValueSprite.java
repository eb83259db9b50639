/*
 * Game object that pairs an integer value and a caller-chosen type with its position and size.
 */
package jp.cysara.mt.actor;

import jp.cysara.engine.framework.GameObject;

public class ValueSprite extends GameObject {

	public int value;
	
	public ValueSprite(float x, float y, float width, float height,
						int value, int type) {
		super(x,y,width,height);
		this.value = value;
		this.type = type;
	}
}
