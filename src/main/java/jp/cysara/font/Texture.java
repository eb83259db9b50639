package jp.cysara.font;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import jp.cysara.a.a.ui.GameActivity;
import jp.cysara.a.a.ui.GlProvider;

/**
 * A GL texture made from a PNG in the assets. A mipmapped texture carries every halved level down
 * to 1 by 1 and is filtered linearly; the others are sampled nearest, pixel for pixel.
 */
public class Texture {
	final GameActivity activity;
	final GlProvider glProvider;
	final String fileName;
	final boolean mipmapped;
	int textureId;
	// 画像の大きさ（ピクセル）
	public int width;
	public int height;

	public Texture(GameActivity activity, String fileName, boolean mipmapped) {
		this.activity = activity;
		this.glProvider = activity.getGlProvider();
		this.fileName = fileName;
		this.mipmapped = mipmapped;
		// Built at once, so a texture must be made on the GL thread after onSurfaceCreated.
		reload();
	}

	// 画像を読み込み、新しいテクスチャ名に転送する
	/**
	 * Builds the texture, and builds it again under a new name once the surface has been created
	 * again: GL forgets every texture when its context is lost (the activity paused).
	 */
	public void reload() {
		GL10 gl = glProvider.getGL();
		int[] textureIds = new int[1];
		// A new name each time; textureId always names the latest upload.
		gl.glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];

		InputStream in = null;
		try {
			in = activity.getStorage().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream gives null for data it cannot decode.
			if (bitmap == null) {
				throw new RuntimeException("Couldn't decode texture '" + fileName + "'");
			}
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			if (mipmapped) {
				int level = 0;
				int levelWidth = width;
				int levelHeight = height;
				while (true) {
					// Level 0 is the full image, each later level half the last: 256 by 64 gives
					// nine levels, 128 by 32, 64 by 16 and so on down to 1 by 1.
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);
					if (levelWidth <= 1 && levelHeight <= 1) {
						break;
					}
					// The shorter side stays at 1 while the longer goes on halving.
					levelWidth = Math.max(1, levelWidth / 2);
					levelHeight = Math.max(1, levelHeight / 2);
					// Filtered scaling; the larger bitmap is recycled once its smaller copy
					// exists.
					Bitmap smaller = Bitmap.createScaledBitmap(bitmap, levelWidth, levelHeight, true);
					bitmap.recycle();
					bitmap = smaller;
					level++;
				}
				// Linear within the nearest level when shrunk, linear when magnified.
				setFilters(gl, GL10.GL_LINEAR_MIPMAP_NEAREST, GL10.GL_LINEAR);
			} else {
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				setFilters(gl, GL10.GL_NEAREST, GL10.GL_NEAREST);
			}
			// Unbound so later texture calls do not change this one.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			// The pixels are in GL now; the bitmap is no longer needed.
			bitmap.recycle();
		} catch (IOException e) {
			// The texture name stays generated but holds no image.
			throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	void setFilters(GL10 gl, int minFilter, int magFilter) {
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter);
	}

	/**
	 * Must run on the GL thread.
	 */
	void bind() {
		glProvider.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	public void dispose() {
		GL10 gl = glProvider.getGL();
		// textureId is stale after this; reload() makes a new one.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		int[] textureIds = { textureId };
		gl.glDeleteTextures(1, textureIds, 0);
	}
}
