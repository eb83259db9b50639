/*
 * Holds a position, a scale pair and a rotation that animate toward targets set by moveBy,
 * rotateTo and scaleTo. Each is stepped in update until it arrives and clears its own flag, and
 * the three can run together. Movement scales with delta; rotation and scale change by a fixed
 * step per update call.
 */
package jp.cysara.mt.actor;

import jp.cysara.engine.framework.DynamicObject;

public class InterpolatedMover extends DynamicObject {
	
	// Mover control
	public float elapsed;
	public int id;
	public float scaleX;
	public float scaleY;
	public float rotation;
	boolean moving;
	float targetX;
	float targetY;
	boolean moveRight;
	boolean moveDown;
	boolean moveLeft;
	boolean moveUp;
	boolean rotating;
	float targetRotation;
	float rotationSpeed;
	boolean rotatingUp;
	boolean rotatingDown;
	boolean scaling;
	float scaleTargetX;
	float scaleTargetY;
	float stepX;
	float stepY;
	int phase;
	boolean reverseX;
	boolean reverseY;

	public InterpolatedMover(int id, float x, float y, float scaleX, float scaleY, float rotation) {
		super(x, y, 0, 0);
		this.id = id;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rotation;
		this.phase = 0;
	}

	public void update(float delta) {
		if (moving) {
			// An axis keeps moving until a check finds it at or past the target, so it can
			// overshoot for one update before it snaps back.
			if (moveRight) {
				if (position.x >= targetX) {
					moveRight = false;
					position.x = targetX;
				} else {
					position.add(velocity.x * delta, 0);
				}
			}
			if (moveLeft) {
				if (position.x <= targetX) {
					moveLeft = false;
					position.x = targetX;
				} else {
					position.add(velocity.x * delta, 0);
				}
			}
			if (moveDown) {
				if (position.y >= targetY) {
					moveDown = false;
					position.y = targetY;
				} else {
					position.add(0, velocity.y * delta);
				}
			}
			if (moveUp) {
				if (position.y <= targetY) {
					moveUp = false;
					position.y = targetY;
				} else {
					position.add(0, velocity.y * delta);
				}
			}
			if (!moveRight && !moveLeft && !moveDown && !moveUp) {
				moving = false;
			}	
		}
		if (rotating) {
			rotation += rotationSpeed;
			if (rotatingUp) {
				if (rotation >= targetRotation) {
					rotation = targetRotation;
					rotatingUp = false;
					rotating = false;
				}
			} else {
				if (rotation <= targetRotation) {
					rotation = targetRotation;
					rotatingDown = false;
					rotating = false;
				}
			}
		}
		if (scaling) {
			// Each axis steps until equal, and the growing or shrinking check below then clamps
			// any overshoot to the target.
			if (scaleX != scaleTargetX) scaleX += stepX;
			if (scaleY != scaleTargetY) scaleY += stepY;
			if (reverseX) {
				if (scaleX >= scaleTargetX) scaleX = scaleTargetX;
				if (scaleY >= scaleTargetY) scaleY = scaleTargetY;
			} else {
				if (scaleX <= scaleTargetX) scaleX = scaleTargetX;
				if (scaleY <= scaleTargetY) scaleY = scaleTargetY;
			}
			// Exact equality holds here because the clamps above assign the targets themselves.
			if (scaleX == scaleTargetX && scaleY == scaleTargetY) {
				reverseX = false;
				reverseY = false;
				scaling = false;
			}
		}
		elapsed += delta;
	}
	
	/**
	 * Speeds must carry the sign of the translation, since arrival is found only by passing the
	 * target.
	 */
	public void moveBy(float speedX, float speedY, float translateX, float translateY) {
		velocity.x = speedX;
		velocity.y = speedY;	
		targetX = this.position.x + translateX;
		targetY = this.position.y + translateY;
		if (this.position.x < targetX) moveRight = true;
		if (this.position.x > targetX) moveLeft = true;
		if (this.position.y < targetY) moveDown = true;
		if (this.position.y > targetY) moveUp = true;
		moving = true;
	}
	
	public void rotateTo(float target, float speed) {
		targetRotation = target;
		rotatingUp = false;
		rotatingDown = false;
		// speed is taken as a magnitude and signed here. A target equal to rotation counts as
		// rotating up and lands on the first update.
		if (target < rotation) {
			rotationSpeed = speed * -1;
			rotatingDown = true;
		} else {
			rotationSpeed = speed;
			rotatingUp = true;
		}
		rotating = true;
	}

	public void scaleTo(float newScale, float animationSpeed) {
		scaleTargetX = scaleX * newScale;
		scaleTargetY = scaleY * newScale;
		stepX = animationSpeed;
		// stepY is stepX times scaleY / scaleX, so both axes reach their targets in the same
		// number of steps. For example, doubling scale 2 by 1 at speed 0.1 steps by 0.1 and 0.05
		// toward 4 and 2, taking 20 updates.
		stepY = stepX / (scaleX/scaleY); 
		reverseX = false;
		reverseY = false;
		// Steps are added as given, so a shrink needs a negative animationSpeed to reach its
		// target.
		if (scaleTargetX > scaleX) {
			reverseX = true;
		} else {
			reverseY = true;
		}
		scaling = true;
	}	
}
