package jp.cysara.font;

/**
 * An RGBA colour, each component from 0 to 1. A new colour is opaque white.
 */
public class Color {
	/**
	 * Package-private: outside this package the colour changes only through set().
	 */
	float r = 1.0f;
	float g = 1.0f;
	float b = 1.0f;
	float a = 1.0f;

	public void set(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
