/*
 * Mutable 2D float vector whose set, add and subtract methods change this instance and return it,
 * so calls can be chained.
 */
package jp.cysara.a.a.geometry;

public class Vec2
{
	public float x;
	public float y;
	
	/**
	 * Multiplying degrees by DEG_TO_RAD gives radians; for example, 180 * DEG_TO_RAD is about
	 * 3.1416.
	 */
	public static float DEG_TO_RAD = 0.017453294F;
	public static float RAD_TO_DEG = 57.295776F;
	
	
	/**
	 * Starts at (0, 0), since float fields default to zero.
	 */
	public Vec2()
	{}
	
	public Vec2(float xVal, float yVal)
	{
		this.x = xVal;
		this.y = yVal;
	}
	
	public Vec2 set(float xVal, float yVal)
	{
		this.x = xVal;
		this.y = yVal;
		return this;
	}
	
	public Vec2 set(Vec2 vec)
	{
		this.x = vec.x;
		this.y = vec.y;
		return this;
	}
	
	public Vec2 add(float xVal, float yVal)
	{
		this.x += xVal;
		this.y += yVal;
		return this;
	}
	
	public Vec2 add(Vec2 vec)
	{
		this.x += vec.x;
		this.y += vec.y;
		return this;
	}
	
	public Vec2 subtract(float xVal, float yVal)
	{
		this.x -= xVal;
		this.y -= yVal;
		return this;
	}


}
