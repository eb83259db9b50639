package jp.cysara.a.a.ui;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL context of the game's surface and the surface's size in pixels, set by the renderer's
 * surface callbacks.
 */
public class GlProvider
{
	/**
	 * Written by the renderer callbacks on the GL thread; width and height stay 0 until the first
	 * onSurfaceChanged.
	 */
	GL10 gl;
	int width;
	int height;

	public GL10 getGL()
	{
		return gl;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
