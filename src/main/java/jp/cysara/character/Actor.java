/*
 * Moves one map character each frame. Input methods and script commands set velocity, targets and
 * flags. update then advances the position, settles any arrival, moves the shadow and facing
 * rectangles and refreshes the sprite frame. update derives directions 5-8 from velocity, and a
 * snap stop turns them into 1-4, which share a sprite row with 5-8 through frameIndex. update runs
 * three separate arrival mechanisms: clamping for moveTo, scripted for applyCommand and stopping
 * for snapToTile. scripted and stopping block most new movement input until update clears them.
 */
package jp.cysara.character;

import java.util.ArrayList;

import jp.cysara.engine.framework.DynamicObject;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.font.FrameSource;
import jp.cysara.font.Glyph;
import jp.cysara.game.GameAssets;

public class Actor extends DynamicObject {
	public String spriteKey;
	public int direction;
	public float runSpeed;
	/**
	 * Speed used by moveTo. Only the constructor sets it, and only when spriteKey matches the
	 * marker checks; otherwise it keeps the default 0.
	 */
	float speed;
	public float halfWidth;
	public float halfHeight;
	public float footOffset;
	/**
	 * Set by the step and ladder commands and cleared when their scripted move finishes.
	 */
	public boolean stepping;
	public boolean running;
	/**
	 * True from snapToTile until update brings the moving axis to snapTarget.
	 */
	public boolean stopping;
	public Rect shadow;
	public Rect bubble;
	/**
	 * Small rectangle placed beside the position on the side given by direction. The constructor,
	 * update and the dir command use the same offsets.
	 */
	public Rect facing;
	public boolean hasIcon;
	/**
	 * Seconds since the icon or message was shown; update hides it at 0.5.
	 */
	float bubbleTimer;
	public boolean hasMessage;
	public String message;
	public boolean requested;
	public boolean waiting;
	public boolean pending;
	public boolean blocked;
	public float elapsed;
	/**
	 * True while a moveTo trip is in progress; the moving flags say which axis still has to reach
	 * targetX or targetY.
	 */
	public boolean clamping;
	boolean movingLeft;
	boolean movingRight;
	boolean movingDown;
	boolean movingUp;
	float targetX;
	float targetY;
	float commandTime;
	public Glyph frame;
	/**
	 * Sprite row per direction: 2 and 6 use row 0, 3 and 7 row 1, 4 and 8 row 2, 1 and 5 row 3.
	 */
	int frameIndex;
	public float swingAngle;
	/**
	 * True while a command-driven move heads for scriptTargetX/Y. It blocks input movement,
	 * running changes, icons and messages.
	 */
	public boolean scripted;
	float scriptTargetX;
	float scriptTargetY;
	boolean swinging;
	float swingDelay;
	float swingSpeed;
	float swingLimit;
	float swingStep;
	boolean swingReverse;
	/**
	 * Axes still approaching the script target; the script ends once all four are false.
	 */
	boolean reachingRight;
	boolean reachingDown;
	boolean reachingLeft;
	boolean reachingUp;
	int finalDirection;
	/**
	 * Swaps each pair of moving directions that update derives from velocity, so the sprite faces
	 * against its travel.
	 */
	public boolean reversed;
	final float tolerance = 0.4F;
	/**
	 * Coordinate on the moving axis where a snap stop ends: y for directions 5 and 6, x for 7 and
	 * 8.
	 */
	float snapTarget;

	public Actor(float x, float y, float width, float height, String spriteKey,
			int direction) {
		super(x, y, width, height);
		this.spriteKey = spriteKey;
		// Keys containing the first marker become type 2 and take their moveTo speed from three
		// further marker checks. A key matching none of those three keeps speed 0.
		if (spriteKey.indexOf("\u611f\u67d3") != -1) {
			this.type = 2;

			if (spriteKey.indexOf("\u4e00\u6811") != -1) {
				this.speed = 5.0F;

			} else if (spriteKey.indexOf("\u72d7") != -1) {
				this.speed = 4.0F;

			} else if (spriteKey.indexOf("\u5065\u592a") != -1) {
				this.speed = 4.2F;

			}
		}
		this.direction = direction;
		this.halfWidth = (width / 2.0F);
		this.halfHeight = (height / 2.0F);
		this.shadow = new Rect(x, y, 0.5F, 0.5F);
		this.facing = new Rect(x, y, 0.4F, 0.4F);
		// Direction values outside 1-8 leave facing at the construction point.
		switch (direction) {
		case 1:
		case 5:
			this.facing.position.set(this.position).add(-0.25F, 0.0F);
			break;
		case 2:
		case 6:
			this.facing.position.set(this.position).subtract(0.25F, 0.65F);
			break;
		case 3:
		case 7:
			this.facing.position.set(this.position).subtract(0.65F, 0.5F);
			break;
		case 4:
		case 8:
			this.facing.position.set(this.position).add(0.25F, -0.5F);
			break;
		}

		// The bubble is parked far off-screen until showIcon or showMessage places it.
		this.bubble = new Rect(-10000.0F, -10000.0F, 0.4F, 0.4F);

		this.runSpeed = 4.0F;

		// Must run before footOffset is computed, since that reads frame.height.
		updateFrame();
		this.footOffset = (this.frame.height / 2.0F - 0.5F);
	}

	/**
	 * Works in two passes: first frameIndex from direction, then the keyframe. Standing 1-4 take
	 * the still frame at time 0, moving 5-8 animate with elapsed, and 11 uses an item sprite. Any
	 * other value, such as 9 from reset, takes a still frame and keeps the previous frameIndex.
	 */
	public void updateFrame() {
		switch (this.direction) {
		case 1:
		case 5:
			this.frameIndex = 3;
			break;
		case 2:
		case 6:
			this.frameIndex = 0;
			break;
		case 3:
		case 7:
			this.frameIndex = 1;
			break;
		case 4:
		case 8:
			this.frameIndex = 2;
			break;
		}
		switch (this.direction) {
		case 1:
		case 2:
		case 3:
		case 4:
			this.frame = ((FrameSource) ((ArrayList) GameAssets.charaTips.get(this.spriteKey))
					.get(this.frameIndex)).getKeyFrame(0.0F, 1);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			this.frame = ((FrameSource) ((ArrayList) GameAssets.charaTips.get(this.spriteKey))
					.get(this.frameIndex)).getKeyFrame(this.elapsed, 0);
			break;
		case 11:
			this.frame = ((FrameSource) GameAssets.itemTips.get(396)).getKeyFrame(this.elapsed, 1);
			break;
		default:
			this.frame = ((FrameSource) ((ArrayList) GameAssets.charaTips.get(this.spriteKey))
					.get(this.frameIndex)).getKeyFrame(0.0F, 1);
		}
	}

	public void update(float deltaTime) {
		// Direction follows velocity. y is tested after x, so when both are nonzero the vertical
		// direction wins. reversed swaps the pair, e.g. positive x gives 7 instead of 8.
		if (velocity.x > 0.0F) {
			if (!this.reversed)
				this.direction = 8;
			else {
				this.direction = 7;
			}
		} else if (velocity.x < 0.0F) {
			if (!this.reversed)
				this.direction = 7;
			else {
				this.direction = 8;
			}
		}
		if (velocity.y > 0.0F) {
			if (!this.reversed)
				this.direction = 5;
			else {
				this.direction = 6;
			}
		} else if (velocity.y < 0.0F) {
			if (!this.reversed)
				this.direction = 6;
			else {
				this.direction = 5;
			}
		}

		// Arrival is tested before this frame's velocity is added. An axis whose position has
		// reached its target is set onto it and its velocity zeroed.
		if (this.clamping) {
			if ((this.movingRight) && (this.position.x >= this.targetX)) {
				this.movingRight = false;
				this.position.x = this.targetX;
				this.velocity.x = 0.0F;
			}
			if ((this.movingLeft) && (this.position.x <= this.targetX)) {
				this.movingLeft = false;
				this.position.x = this.targetX;
				this.velocity.x = 0.0F;
			}
			if ((this.movingDown) && (this.position.y >= this.targetY)) {
				this.movingDown = false;
				this.position.y = this.targetY;
				this.velocity.y = 0.0F;
			}
			if ((this.movingUp) && (this.position.y <= this.targetY)) {
				this.movingUp = false;
				this.position.y = this.targetY;
				this.velocity.y = 0.0F;
			}

			// moveTo starts only one axis, so clamping ends once that axis arrives. With no axis
			// started it ends on the next update.
			if ((!this.movingLeft) && (!this.movingRight) && (!this.movingDown) && (!this.movingUp))
				this.clamping = false;

		}
		// Same pattern for command moves. A move whose target equals the position on both axes
		// sets no flags, so it ends here on the next update and applies finalDirection.
		if (this.scripted) {
			if ((this.reachingRight) && (this.position.x >= this.scriptTargetX)) {
				this.reachingRight = false;
				this.position.x = this.scriptTargetX;
				this.velocity.x = 0.0F;
			}
			if ((this.reachingLeft) && (this.position.x <= this.scriptTargetX)) {
				this.reachingLeft = false;
				this.position.x = this.scriptTargetX;
				this.velocity.x = 0.0F;
			}
			if ((this.reachingDown) && (this.position.y >= this.scriptTargetY)) {
				this.reachingDown = false;
				this.position.y = this.scriptTargetY;
				this.velocity.y = 0.0F;
			}

			if ((this.reachingUp) && (this.position.y <= this.scriptTargetY)) {
				this.reachingUp = false;
				this.position.y = this.scriptTargetY;
				this.velocity.y = 0.0F;
			}
			if ((!this.reachingRight) && (!this.reachingLeft) && (!this.reachingDown) && (!this.reachingUp)) {
				this.direction = this.finalDirection;
				this.scripted = false;
				this.reversed = false;
				this.stepping = false;
			}
		}
		// The swing starts only once elapsed reaches swingDelay. The actor rises by swingStep
		// each frame until the angle passes swingLimit in the direction of swingSpeed's sign.
		if ((this.swinging) && (this.elapsed >= this.swingDelay)) {
			this.swingAngle += this.swingSpeed;

			this.position.y -= this.swingStep;
			if (this.swingReverse) {
				if (this.swingAngle <= this.swingLimit) {
					this.swingAngle = this.swingLimit;
					this.swinging = false;
				}
			} else if (this.swingAngle >= this.swingLimit) {
				this.swingAngle = this.swingLimit;
				this.swinging = false;
			}
		}

		// Only bounds, shadow and facing follow the position; the bubble stays where showIcon or
		// showMessage placed it.
		this.position.add(this.velocity.x * deltaTime, this.velocity.y * deltaTime);
		this.bounds.position.set(this.position).subtract(this.halfWidth, 0.4F);
		this.shadow.position.set(this.position).subtract(0.25F, 0.5F);
		// While stopping, the stop completes once the moving axis passes snapTarget. Motion halts,
		// the position is set to snapTarget and direction turns to its standing pair: 5 to 1, 6 to
		// 2, 7 to 3, 8 to 4.
		switch (this.direction) {
		case 5:
			this.facing.position.set(this.position).add(-0.25F, 0.0F);
			if ((this.stopping) && (this.position.y >= this.snapTarget)) {
				this.velocity.y = 0.0F;
				this.velocity.x = 0.0F;
				this.position.y = this.snapTarget;

				this.direction = 1;

				this.stopping = false;
			}
			break;

		case 6:
			this.facing.position.set(this.position).subtract(0.25F, 0.65F);
			if ((this.stopping) && (this.position.y <= this.snapTarget)) {
				this.velocity.y = 0.0F;
				this.velocity.x = 0.0F;
				this.position.y = this.snapTarget;

				this.direction = 2;

				this.stopping = false;
			}
			break;

		case 7:
			this.facing.position.set(this.position).subtract(0.65F, 0.5F);
			if ((this.stopping) && (this.position.x <= this.snapTarget)) {
				this.velocity.y = 0.0F;
				this.velocity.x = 0.0F;
				this.position.x = this.snapTarget;

				this.direction = 3;

				this.stopping = false;
			}
			break;

		case 8:
			this.facing.position.set(this.position).add(0.25F, -0.5F);
			if ((this.stopping) && (this.position.x >= this.snapTarget)) {
				this.velocity.y = 0.0F;
				this.velocity.x = 0.0F;
				this.position.x = this.snapTarget;

				this.direction = 4;

				this.stopping = false;
			}
			break;

		}

		// Icon and message share the timer. If both are set, the icon hides first, and since the
		// timer is not reset the message hides on the next update.
		if ((this.hasIcon) || (this.hasMessage)) {
			this.bubbleTimer += deltaTime;
			if (this.bubbleTimer >= 0.5F)
				if (this.hasIcon)
					hideIcon();
				else if (this.hasMessage)
					hideMessage();
		}
		this.elapsed += deltaTime;
		// Runs last so the frame reflects any direction change made above.
		updateFrame();
	}

	/**
	 * Element 2 is the action name, and arguments start at element 3 as strings parsed here, so a
	 * non-numeric argument throws NumberFormatException. Every command first records commandTime
	 * and clears the four request flags; unknown actions do nothing more.
	 */
	public void applyCommand(ArrayList command) {
		this.commandTime = this.elapsed;
		clearFlags();
		String action = (String) command.get(2);

		// Arguments are velocity x and y, target offsets x and y from the current position, and
		// finalDirection. Any element after index 7 turns reversed on. Only axes whose target
		// differs from the position get a reaching flag.
		if (action.equals("move")) {
			this.velocity.x = Float.parseFloat((String) command.get(3));
			this.velocity.y = Float.parseFloat((String) command.get(4));
			this.scriptTargetX = (this.position.x + Float.parseFloat((String) command.get(5)));
			this.scriptTargetY = (this.position.y + Float.parseFloat((String) command.get(6)));
			this.finalDirection = Integer.parseInt((String) command.get(7));

			if (this.position.x < this.scriptTargetX)
				this.reachingRight = true;
			if (this.position.x > this.scriptTargetX)
				this.reachingLeft = true;
			if (this.position.y < this.scriptTargetY)
				this.reachingDown = true;
			if (this.position.y > this.scriptTargetY)
				this.reachingUp = true;

			if (command.size() > 8)
				this.reversed = true;
			else {
				this.reversed = false;
			}
			this.scripted = true;
		} else if (action.equals("backmove")) {
			this.velocity.x = 0.0F;
			this.velocity.y = 0.0F;
			this.scriptTargetX = 0.0F;
			this.scriptTargetY = 0.0F;
			switch (this.direction) {
			case 3:
			case 7:
				this.velocity.x = Float.parseFloat((String) command.get(3));
				this.scriptTargetX = (this.position.x + Float.parseFloat((String) command.get(4)));
				this.reachingRight = true;
				break;
			case 4:
			case 8:
				this.velocity.x = (-Float.parseFloat((String) command.get(3)));
				this.scriptTargetX = (this.position.x - Float.parseFloat((String) command.get(4)));
				this.reachingLeft = true;
				break;
			case 1:
			case 5:
				this.velocity.y = (-Float.parseFloat((String) command.get(3)));
				this.scriptTargetY = (this.position.y - Float.parseFloat((String) command.get(4)));
				this.reachingUp = true;
				break;
			case 2:
			case 6:
				this.velocity.y = Float.parseFloat((String) command.get(3));
				this.scriptTargetY = (this.position.y + Float.parseFloat((String) command.get(4)));
				this.reachingDown = true;
			}

			this.reversed = true;
			this.finalDirection = this.direction;
			this.scripted = true;
		} else if (action.equals("setposition")) {
			this.position.x = Float.parseFloat((String) command.get(3));
			this.position.y = Float.parseFloat((String) command.get(4));
		} else if (action.equals("forwardmove")) {
			this.velocity.x = 0.0F;
			this.velocity.y = 0.0F;
			this.scriptTargetX = 0.0F;
			this.scriptTargetY = 0.0F;
			switch (this.direction) {
			case 1:
			case 5:
				this.velocity.y = Float.parseFloat((String) command.get(3));
				this.scriptTargetY = (this.position.y + Float.parseFloat((String) command.get(4)));
				this.reachingDown = true;
				break;
			case 2:
			case 6:
				this.velocity.y = (-Float.parseFloat((String) command.get(3)));
				this.scriptTargetY = (this.position.y - Float.parseFloat((String) command.get(4)));
				this.reachingUp = true;
				break;
			case 3:
			case 7:
				this.velocity.x = (-Float.parseFloat((String) command.get(3)));
				this.scriptTargetX = (this.position.x - Float.parseFloat((String) command.get(4)));
				this.reachingLeft = true;
				break;
			case 4:
			case 8:
				this.velocity.x = Float.parseFloat((String) command.get(3));
				this.scriptTargetX = (this.position.x + Float.parseFloat((String) command.get(4)));
				this.reachingRight = true;
			}
			this.finalDirection = this.direction;
			this.scripted = true;
		} else if (action.equals("dir")) {
			// Parsed as a float and truncated, so "2.0" gives 2. facing moves only for 1-4, and
			// the frame refreshes on the next update.
			this.direction = ((int) Float.parseFloat((String) command.get(3)));
			switch (this.direction) {
			case 2:
				this.facing.position.set(this.position).subtract(0.25F, 0.65F);
				break;
			case 3:
				this.facing.position.set(this.position).subtract(0.65F, 0.5F);
				break;
			case 4:
				this.facing.position.set(this.position).add(0.25F, -0.5F);
				break;
			case 1:
				this.facing.position.set(this.position).add(-0.25F, 0.0F);
			}
		} else if (action.equals("maindir")) {
			this.direction = Integer.parseInt((String) command.get(3));
			updateFrame();
		} else if (action.equals("step")) {
			// Only acts in directions 1, 2, 5 and 6. Arg 4 is an absolute y pushed one unit
			// further along the travel, e.g. "10" from direction 5 gives scriptTargetY 11, moving
			// toward positive y.
			String stepSound = (String) command.get(5);
			switch (this.direction) {
			case 5:
			case 1:
				GameAssets.playSound(stepSound);
				this.velocity.y = Float.parseFloat((String) command.get(3));
				this.scriptTargetY = (Float.parseFloat((String) command.get(4)) + 1.0F);
				this.finalDirection = 1;
				this.reachingDown = true;
				this.scripted = true;
				this.stepping = true;
				break;
			case 6:
			case 2:
				GameAssets.playSound(stepSound);
				this.velocity.y = Float.parseFloat((String) command.get(3));
				this.velocity.y *= -1.0F;
				this.scriptTargetY = (Float.parseFloat((String) command.get(4)) - 1.0F);
				this.finalDirection = 2;
				this.reachingUp = true;
				this.scripted = true;
				this.stepping = true;
			}
		} else if (action.equals("angle")) {
			this.swingDelay = Float.parseFloat((String) command.get(3));
			this.swingSpeed = Float.parseFloat((String) command.get(4));
			this.swingLimit = Float.parseFloat((String) command.get(5));
			if (this.swingSpeed < 0.0F)
				this.swingReverse = true;
			else {
				this.swingReverse = false;
			}

			// The rise totals frame.height / 3, spread over |limit / speed| frames. For example,
			// limit 90, speed 15 and height 1.2 give 6 frames of about 0.0667 each. A zero limit
			// gives no rise.
			float f = this.swingLimit / this.swingSpeed;
			if (f != 0.0F) {
				if (f < 0.0F)
					f *= -1.0F;
				this.swingStep = (this.frame.height / 3.0F / f);
			} else {
				this.swingStep = 0.0F;
			}
			this.swinging = true;
		} else if (action.equals("ladder")) {
			// Arg 3 is the speed, and the target y is arg 4 plus or minus arg 5. Travel toward
			// negative y switches to direction 5 with reversed set, so update keeps that sprite.
			// Both cases end facing 1.
			String ladderSound = (String) command.get(6);
			switch (this.direction) {
			case 1:
			case 5:
				GameAssets.playSound(ladderSound);
				this.velocity.y = Float.parseFloat((String) command.get(3));
				this.scriptTargetY = (Float.parseFloat((String) command.get(4))
						+ Float.parseFloat((String) command.get(5)));
				this.finalDirection = 1;
				this.reachingDown = true;
				this.scripted = true;
				this.stepping = true;
				break;
			case 2:
			case 6:
				this.reversed = true;
				GameAssets.playSound(ladderSound);
				this.direction = 5;
				this.velocity.y = Float.parseFloat((String) command.get(3));
				this.velocity.y *= -1.0F;
				this.scriptTargetY = (Float.parseFloat((String) command.get(4))
						- Float.parseFloat((String) command.get(5)));
				this.finalDirection = 1;
				this.reachingUp = true;
				this.scripted = true;
				this.stepping = true;
			}
		} else if (action.equals("stop"))
			snapToTile();
		else if (action.equals("state")) {
			// Resetting elapsed restarts the animation of the new direction.
			this.elapsed = 0.0F;
			this.direction = Integer.parseInt((String) command.get(3));
		}
	}

	public void clearFlags() {
		this.pending = false;
		this.blocked = false;
		this.requested = false;
		this.waiting = false;
	}

	/**
	 * Moving along another axis or the opposite way starts a snap stop instead of turning.
	 * Otherwise it starts moving toward positive y at 2, or at runSpeed when running, unless it is
	 * already doing so, stopping or scripted. moveUp, moveLeft and moveRight follow the same
	 * pattern.
	 */
	public void moveDown() {
		if ((this.direction == 6) || (this.direction == 7) || (this.direction == 8)) {
			snapToTile();
		} else if ((this.direction != 5) && (!this.stopping) && (!this.scripted)) {
			this.direction = 5;
			if (!this.running) {
				this.velocity.y = 2.0F;
			} else
				this.velocity.y = this.runSpeed;
		}
	}

	public void moveUp() {
		if ((this.direction == 5) || (this.direction == 7) || (this.direction == 8)) {
			snapToTile();
		} else if ((this.direction != 6) && (!this.stopping) && (!this.scripted)) {
			this.direction = 6;
			if (!this.running) {
				this.velocity.y = -2.0F;
			} else
				this.velocity.y = (-this.runSpeed);
		}
	}

	public void moveLeft() {
		if ((this.direction == 5) || (this.direction == 6) || (this.direction == 8)) {
			snapToTile();
		} else if ((this.direction != 7) && (!this.stopping) && (!this.scripted)) {
			this.direction = 7;
			if (!this.running) {
				this.velocity.x = -2.0F;
			} else
				this.velocity.x = (-this.runSpeed);
		}
	}

	public void moveRight() {
		if ((this.direction == 5) || (this.direction == 6) || (this.direction == 7)) {
			snapToTile();
		} else if ((this.direction != 8) && (!this.stopping) && (!this.scripted)) {
			this.direction = 8;
			if (!this.running) {
				this.velocity.x = 2.0F;
			} else
				this.velocity.x = this.runSpeed;
		}
	}

	// Picks the half-tile position ahead where the walk comes to rest
	public void snapToTile() {
		// Calls made while still, already stopping or scripted are ignored, so a repeated press
		// keeps the first target.
		if ((this.velocity.x == 0.0F) && (this.velocity.y == 0.0F)) {
			return;
		}
		if ((this.stopping) || (this.scripted)) {
			return;
		}
		this.stopping = true;
		float tileY = (int) this.position.y;
		float fracY = this.position.y - tileY;
		float tileX = (int) this.position.x;
		float fracX = this.position.x - tileX;
		// Moving toward positive y from 3.7 stops at 4.0, and from 3.2 at 3.5. Moving toward
		// negative y from 3.7 stops at 3.5, and from 3.2 or 3.5 at 3.0.
		switch (this.direction) {
		case 5:
			if (fracY >= 0.5F)
				tileY += 1.0F;
			else
				tileY += 0.5F;
			this.snapTarget = tileY;

			break;

		case 6:
			if (fracY > 0.5F)
				tileY += 0.5F;

			this.snapTarget = tileY;

			break;

		case 7:
			if (fracX > 0.5F)
				tileX += 0.5F;

			this.snapTarget = tileX;

			break;

		case 8:
			if (fracX >= 0.5F) {
				tileX += 1;
			} else
				tileX += 0.5F;

			this.snapTarget = tileX;

		}
	}

	/**
	 * In a standing direction only the flag changes, so the next move starts at runSpeed.
	 */
	public void startRunning() {
		if (this.scripted)
			return;
		this.running = true;
		switch (this.direction) {
		case 5:
			this.velocity.y = this.runSpeed;
			break;
		case 6:
			this.velocity.y = (-this.runSpeed);
			break;
		case 7:
			this.velocity.x = (-this.runSpeed);
			break;
		case 8:
			this.velocity.x = this.runSpeed;
		}
	}

	public void stopRunning() {
		if (this.scripted)
			return;
		this.running = false;
		switch (this.direction) {
		case 5:
			this.velocity.y = 2.0F;
			break;
		case 6:
			this.velocity.y = -2.0F;
			break;
		case 7:
			this.velocity.x = -2.0F;
			break;
		case 8:
			this.velocity.x = 2.0F;
		}
	}

	/**
	 * The bubble is placed once beside the facing side and does not follow later movement.
	 */
	public void showIcon() {
		if ((this.hasIcon) || (this.scripted))
			return;
		this.hasIcon = true;
		this.bubbleTimer = 0.0F;
		switch (this.direction) {
		case 2:
		case 6:
			this.bubble.position.set(this.position).subtract(0.25F, 0.95F);
			break;
		case 3:
		case 7:
			this.bubble.position.set(this.position).subtract(0.65F, 0.5F);
			break;
		case 4:
		case 8:
			this.bubble.position.set(this.position).add(0.25F, -0.5F);
			break;
		case 1:
		case 5:
			this.bubble.position.set(this.position).add(-0.25F, 0.0F);
		}
	}

	public void hideIcon() {
		this.hasIcon = false;
		this.bubble.position.set(-10000.0F, -10000.0F);
	}

	public void showMessage(String message) {
		if ((this.hasMessage) || (this.scripted))
			return;
		this.message = message;
		this.hasMessage = true;
		this.bubbleTimer = 0.0F;
		switch (this.direction) {
		case 2:
		case 6:
			this.bubble.position.set(this.position).subtract(0.25F, 0.95F);
			break;
		case 3:
		case 7:
			this.bubble.position.set(this.position).subtract(0.65F, 0.5F);
			break;
		case 4:
		case 8:
			this.bubble.position.set(this.position).add(0.25F, -0.5F);
			break;
		case 1:
		case 5:
			this.bubble.position.set(this.position).add(-0.25F, 0.0F);
		}
	}

	public void hideMessage() {
		this.hasMessage = false;
		this.bubble.position.set(-10000.0F, -10000.0F);
	}

	/**
	 * Ignored during a trip. Only one axis starts, x first; y is used only when x already matches,
	 * so a target differing on both axes is reached along x only.
	 */
	public void moveTo(float x, float y) {
		if (this.clamping)
			return;
		this.clamping = true;
		this.targetX = x;
		this.targetY = y;
		this.velocity.x = 0.0F;
		this.velocity.y = 0.0F;

		if (this.position.x < x) {
			this.movingRight = true;
			this.velocity.x = this.speed;
		} else if (this.position.x > x) {
			this.movingLeft = true;
			this.velocity.x = (-this.speed);
		} else if (this.position.y < y) {
			this.movingDown = true;
			this.velocity.y = this.speed;
		} else if (this.position.y > y) {
			this.movingUp = true;
			this.velocity.y = (-this.speed);
		}
	}

	/**
	 * Clears motion and the reaching flags but not scripted or clamping. If scripted is still set,
	 * the next update finds no reaching flag and replaces direction 9 with finalDirection.
	 */
	public void reset() {
		this.velocity.x = 0.0F;
		this.velocity.y = 0.0F;
		this.reachingDown = false;
		this.reachingUp = false;
		this.reachingLeft = false;
		this.reachingRight = false;
		this.stopping = false;
		this.elapsed = 0.0F;
		this.direction = 9;
		updateFrame();
	}
}
