/*
 * Game object of a caller-chosen type that stores half its bounds width and height as centerX and
 * centerY.
 */
package jp.cysara.mt.actor;

import jp.cysara.engine.framework.GameObject;

public class CenterPoint extends GameObject {
	
	public float centerX;
	public float centerY;
	
	public CenterPoint(float x, float y, float width, float height,
						int type) {
		super(x,y,width,height);
		this.type = type;
		centerX = bounds.width / 2;
		centerY = bounds.height / 2;
	}
	
}
