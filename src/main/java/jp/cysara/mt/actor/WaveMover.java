/*
 * Spawns at a random point, then moves steadily toward smaller y at four times its amplitude while
 * swaying in x within the amplitude of its spawn x. Direction 1 moves toward smaller x and 2
 * toward larger. Past a bound, x speed drops by 0.01 per update until it reaches zero and the
 * direction flips; inside the bounds it recovers by 0.01 per update up to the amplitude.
 */
package jp.cysara.mt.actor;

import java.util.Random;

import jp.cysara.engine.framework.DynamicObject;

public class WaveMover extends DynamicObject {
	
	final float spanX = 20.0f;
	final float spanY = 11.25f;
	
	public int direction;
	public float amplitude;
	Random random;
	float minX;
	float maxX;
	float baseX;

	public WaveMover(float x, float y, float width, float height, 
					boolean top) {
		super(x, y, width, height);
		random = new Random();
		position.x = (random.nextFloat()*spanX);
		if (top) {
			position.y = (random.nextFloat()*spanY)+3.0f;
		} else {
			position.y = random.nextInt(3) + spanY + random.nextFloat();
		}
		// The amplitude is random, and any roll of zero or below becomes 0.1.
		if (random.nextFloat() <= 0.8f) {
			amplitude = random.nextFloat()-0.5f;
		} else {
			amplitude = random.nextFloat();
		}
		if (amplitude <= 0) {
			amplitude = 0.1f;
		}
		velocity.x = amplitude;
		baseX = position.x;
		minX = baseX - amplitude;
		maxX = baseX + amplitude;
		velocity.y = amplitude * 4.0f;
		if (random.nextInt(2) == 0) {
			direction = 1;
		} else {
			direction = 2;
		}
	}

	public void update(float delta) {
		switch (direction) {
		case 1:
			position.add(velocity.x * -1 * delta, velocity.y * -1
					* delta);
			if (position.x < minX) {
				velocity.x -= 0.01f;
				if (velocity.x <= 0) {
					direction = 2;
				}
			} else {
				if (velocity.x < amplitude) {
					velocity.x += 0.01f;
				}
			}
			break;
		case 2:
			position.add(velocity.x * delta, velocity.y * -1 * delta);
			if (position.x > maxX) {
				velocity.x -= 0.01f;
				if (velocity.x <= 0) {
					direction = 1;
				}
			} else {
				if (velocity.x < amplitude) {
					velocity.x += 0.01f;
				}
			}
			break;
		}

	}
}
