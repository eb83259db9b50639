package jp.cysara.font;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.a.a.geometry.Vec2;
import jp.cysara.a.a.ui.GlProvider;

/**
 * A 2D view of frustumWidth by frustumHeight world units centred on position. The whole surface
 * shows that view, so one world unit covers surfaceWidth / frustumWidth pixels across.
 */
public class Camera {
	// 視点の中心（ワールド座標）
	public final Vec2 position;
	final float frustumWidth;
	final float frustumHeight;
	final GlProvider glProvider;

	public Camera(GlProvider glProvider, float frustumWidth, float frustumHeight) {
		this.glProvider = glProvider;
		this.frustumWidth = frustumWidth;
		this.frustumHeight = frustumHeight;
		// Starts centred on the view, so world (0, 0) lies at the surface's lower-left corner.
		this.position = new Vec2(frustumWidth / 2, frustumHeight / 2);
	}

	// ビューポートを画面全体にし、position を中心とした正射影を設定する
	public void setViewportAndMatrices() {
		// GL calls must run on the GL thread, with the context set by onSurfaceCreated.
		GL10 gl = glProvider.getGL();
		gl.glViewport(0, 0, glProvider.getWidth(), glProvider.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Near 1 and far -1 keep z 0, where the 2D sprites lie, inside the view.
		gl.glOrthof(position.x - frustumWidth / 2,
				position.x + frustumWidth / 2,
				position.y - frustumHeight / 2,
				position.y + frustumHeight / 2,
				1, -1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// Resets the model-view so no earlier transform moves the sprites.
		gl.glLoadIdentity();
	}

	/**
	 * Turns a touch in surface pixels (origin top-left, y down) into world units (y up) in place.
	 * The surface's top-left corner becomes the view's top-left corner in the world.
	 */
	public void touchToWorld(Vec2 touch) {
		// For example a 480 by 800 surface with a 15 by 10 view: touch (240, 200) gives (7.5, 7.5)
		// before the shift.
		touch.x = (touch.x / glProvider.getWidth()) * frustumWidth;
		touch.y = (1 - touch.y / glProvider.getHeight()) * frustumHeight;
		// Shifts from the view's lower-left corner to the camera: with the camera at (7.5, 5) the
		// point stays as it was.
		touch.add(position).subtract(frustumWidth / 2, frustumHeight / 2);
	}
}
