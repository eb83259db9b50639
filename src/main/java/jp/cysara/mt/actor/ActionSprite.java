/*
 * Sprite driven by scripted actions given as string lists: a move by an offset, a turn toward an
 * angle limit that also lowers it, and a delayed removal. configure starts one action and resets
 * the elapsed clock. update advances each active action and re-centres the bounds on position.
 * Moves scale with delta, while turning steps a fixed amount per update call once its delay has
 * passed.
 */
package jp.cysara.mt.actor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.cysara.engine.framework.DynamicObject;
import jp.cysara.font.FrameSource;
import jp.cysara.font.Glyph;
import jp.cysara.game.GameAssets;

public class ActionSprite extends DynamicObject {

	public float elapsed;
	float lastTime;
	public int state;
	// Movement
	boolean moving;
	float targetX;
	float targetY;
	boolean movingRight;
	boolean movingDown;
	boolean movingLeft;
	boolean movingUp;
	// Angle
	boolean rotating;
	/**
	 * Shared by angle and delayremove, so configuring either replaces the other's delay.
	 */
	float startDelay;
	float angleSpeed;
	float angleLimit;
	boolean angleReverse;
	/**
	 * Amount y drops per turning step, sized so a full turn lowers the sprite by a third of its
	 * height.
	 */
	float angleStep;
	// Remove
	boolean removeAfterDelay;
	public int kind;
	public float angle;
	public ArrayList<ArrayList> steps;
	// Image
	public Glyph texture;
	public FrameSource animation;
	public float width;
	public float height;
	float halfWidth;
	float halfHeight;
	// Info
	public final static List excludedIds = Arrays.asList(3);

	public ActionSprite(float x, float y, float width, float height,
			int assetId) {
		super(x, y, width, height);
		type = -5;
		kind = assetId;
		angle = 0;
		steps = null;
		texture = null;
		animation = null;
		// Kinds 1 to 3 choose the texture; kind 3 also adds 0.75 to x.
		switch (kind) {
		case 1:
			texture = (Glyph) GameAssets.itemTips.get(328);
			break;
		case 2:
			texture = (Glyph) GameAssets.itemTips.get(329);
			break;
		case 3:
			texture = (Glyph) GameAssets.itemTips.get(370);
			position.x += 0.75f;
			break;
		}
		this.width = texture.width;
		this.height = texture.height;
		// Reduces y by half the texture height less 0.5, e.g. by 0.5 for a texture 2 units tall.
		position.y -= texture.height / 2.0f - 0.5f;
		bounds.width = texture.width;
		bounds.height = texture.height;
		// Stored negative so that adding them to position gives a bounds origin half a size away
		// from the centre.
		halfWidth = -bounds.width / 2;
		halfHeight = -bounds.height / 2;
		bounds.position.set(position).add(halfWidth, halfHeight);
	}

	public void update(float delta) {
		// Check if movement has been completed
		if (moving) {
			if (movingRight) {
				if (position.x >= targetX) {
					movingRight = false;
					position.x = targetX;
					velocity.x = 0;
				}
			}
			if (movingLeft) {
				if (position.x <= targetX) {
					movingLeft = false;
					position.x = targetX;
					velocity.x = 0;
				}
			}
			if (movingDown) {
				if (position.y >= targetY) {
					movingDown = false;
					position.y = targetY;
					velocity.y = 0;
				}
			}
			if (movingUp) {
				if (position.y <= targetY) {
					movingUp = false;
					position.y = targetY;
					velocity.y = 0;
				}
			}
			if (!movingRight && !movingLeft && !movingDown && !movingUp) {
				moving = false;
			}
			// Runs after the arrival checks, so an axis that has just arrived has zero velocity
			// and stays snapped.
			position.add(velocity.x * delta, velocity.y * delta);
		}
		// Angle control
		if (rotating) {
			if (elapsed >= startDelay) {
				// Not scaled by delta: the angle and y change once per update call.
				angle += angleSpeed;
				position.y -= angleStep;
				if (angleReverse) {
					if (angle <= angleLimit) {
						angle = angleLimit;
						rotating = false;
					}
				} else {
					if (angle >= angleLimit) {
						angle = angleLimit;
						rotating = false;
					}
				}
			}
		}
		// Remove control
		if (removeAfterDelay) {
			// elapsed grows after these checks, so the flag is set on the first update whose
			// starting elapsed has reached the delay.
			if (elapsed >= startDelay) {
				state = 1;
			}
		}
		bounds.position.set(position).add(halfWidth, halfHeight);
		elapsed += delta;
	}

	/**
	 * Index 2 names the action and later indices hold its numbers as strings. For move, the speeds
	 * must carry the sign of the offsets, since arrival is found only by passing the target.
	 */
	public void configure(ArrayList e) {
		elapsed = 0;
		lastTime = elapsed;
		String action = (String) e.get(2);
		if (action.equals("move")) {
			// Set speed
			velocity.x = Float.parseFloat((String) e.get(3));
			velocity.y = Float.parseFloat((String) e.get(4));
			// Set target position
			targetX = this.position.x + Float.parseFloat((String) e.get(5));
			targetY = this.position.y + Float.parseFloat((String) e.get(6));
			// Set move direction(s)
			if (this.position.x < targetX)
				movingRight = true;
			if (this.position.x > targetX)
				movingLeft = true;
			if (this.position.y < targetY)
				movingDown = true;
			if (this.position.y > targetY)
				movingUp = true;
			moving = true;
		} else if (action.equals("angle")) {
			// Set start delay
			startDelay = Float.parseFloat((String) e.get(3));
			// Set angle movement speed
			angleSpeed = Float.parseFloat((String) e.get(4));
			// Set angle limit
			angleLimit = Float.parseFloat((String) e.get(5));
			if (angleSpeed < 0) {
				angleReverse = true;
			} else {
				angleReverse = false;
			}
			// Number of steps from angle 0 to the limit, e.g. limit 90 at speed 3 gives 30; with
			// height 1.5, angleStep is then 0.5 / 30.
			float angleSteps = angleLimit / angleSpeed;
			if (angleSteps < 0)
				angleSteps *= -1;
			angleStep = (height / 3) / angleSteps;
			rotating = true;
		} else if (action.equals("delayremove")) {
			// elapsed was just reset to 0, so removal comes after exactly the given delay.
			startDelay = elapsed + Float.parseFloat((String) e.get(3));
			removeAfterDelay = true;
		}
	}
}
