/*
 * Point mover with no size that travels to a target while mode is 1, set up either by an offset in
 * moveBy or by an absolute point in moveTowards. update moves each flagged axis by its velocity
 * times delta and snaps it on reaching the target. It returns mode to 0 once no axis is left, and
 * elapsed advances only while moving.
 */
package jp.cysara.mt.actor;

import jp.cysara.engine.framework.DynamicObject;

public class TweenMover extends DynamicObject {

	boolean movingRight = false;
	boolean movingDown = false;
	boolean movingLeft = false;
	boolean movingUp = false;
	int mode = 0;
	float targetX;
	float targetY;
	float elapsed;
	/**
	 * elapsed at the start of the latest moveBy.
	 */
	float startElapsed;
	
	public TweenMover(float x, float y) {
		super(x, y, 0, 0);
	}
	
	public void update(float delta) {
		if (mode == 1) {
			if (movingRight) {
				if (position.x >= targetX) {
					movingRight = false;
					position.x = targetX;
				} else {
					position.add(velocity.x * delta, 0);
				}
			}
			if (movingLeft) {
				if (position.x <= targetX) {
					movingLeft = false;
					position.x = targetX;
				} else {
					position.add(velocity.x * delta, 0);
				}
			}
			if (movingDown) {
				if (position.y >= targetY) {
					movingDown = false;
					position.y = targetY;
				} else {
					position.add(0, velocity.y * delta);
				}
			}
			if (movingUp) {
				if (position.y <= targetY) {
					movingUp = false;
					position.y = targetY;
				} else {
					position.add(0, velocity.y * delta);
				}
			}
			if (!movingRight && !movingLeft && !movingDown && !movingUp) {
				mode = 0;
			}
			elapsed += delta;
		}
	}
	
	/**
	 * Speeds must have the sign of the offsets, since arrival is found only by passing the target.
	 */
	public void moveBy(float speedX, float speedY, float offsetX, float offsetY) {
		startElapsed = elapsed;
		velocity.x = speedX;
		velocity.y = speedY;	
		// Set target position
		this.targetX = position.x + offsetX;
		this.targetY = position.y + offsetY;
		// Set move direction(s)
		if (position.x < this.targetX) movingRight = true;
		if (position.x > this.targetX) movingLeft = true;
		if (position.y < this.targetY) movingDown = true;
		if (position.y > this.targetY) movingUp = true;
		mode = 1;
	}
	
    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }
    
    /**
     * Splits speed so both axes arrive together: the longer distance gets full speed and the
     * shorter a proportional part. From (0, 0) to (4, 2) at speed 2, x moves at 2 and y at 1, and
     * both arrive after 2 seconds.
     */
    public void moveTowards(float speed, boolean horizontal, boolean vertical,
    		float newX, float newY) {
    	float x;
    	float y;
        targetX = newX;
        targetY = newY;
        // Get positive values for (origin position - target position)
        x = position.x - targetX;
        if (x < 0) x *= -1;
        y = position.y - targetY;
        if (y < 0) y *= -1;
        // Change movement of x and y
        if (x >= y) {
        	float newSpeed;
        	// When only x differs the ratio is 0 and y is given full speed, though no vertical
        	// flag gets set to use it.
        	if (y/x == 0) { 
        		newSpeed = 1.0f;
        	} else {
        		newSpeed = y/x;
        	}
            velocity.x = speed;
            velocity.y = newSpeed * speed;
        } 
        if (y > x) {
        	float newSpeed = x/y;
            velocity.x = newSpeed * speed;
            velocity.y = speed;
        }
        // Speeds are computed as magnitudes and negated for leftward or upward moves; an axis left
        // unflagged stays put.
        if (horizontal) {
            if (position.x < targetX) movingRight = true;
            if (position.x > targetX) {
                movingLeft = true;
                velocity.x *= -1;
            }
        }
        if (vertical) {
            if (position.y < targetY) movingDown = true;
            if (position.y > targetY) {
                movingUp = true;
                velocity.y *= -1;
            }
        }
        mode = 1;
    }    
}
