/*
 * Game object that pairs a text label and a caller-chosen type with its position and size.
 */
package jp.cysara.mt.actor;

import jp.cysara.engine.framework.GameObject;

public class LabeledSprite extends GameObject {
	
	public String label;
	
	public LabeledSprite(float x, float y, float width, float height,
						String label, int type) {
		super(x,y,width,height);
		this.label = label;
		this.type = type;
	}

}
