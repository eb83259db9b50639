package jp.cysara.font;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.a.a.ui.GlProvider;

/**
 * Collects sprites of one texture between beginBatch and endBatch and draws them as triangles in
 * one call. Each sprite is four vertices of x, y, u, v; when maxSprites are collected the batch
 * draws them and goes on collecting. It draws every glyph it is given: the callers decide which
 * glyphs are visible.
 */
public class SpriteBatch {
	// 1 頂点あたりの float 数（x, y, u, v）
	static final int VERTEX_SIZE = 4;

	final GlProvider glProvider;
	final int maxSprites;
	final float[] verticesBuffer;
	final FloatBuffer vertices;
	final ShortBuffer indices;
	int bufferIndex;
	int numSprites;

	public SpriteBatch(GlProvider glProvider, int maxSprites) {
		this.glProvider = glProvider;
		this.maxSprites = maxSprites;
		// Four vertices of four floats: 16 floats a sprite, so 100 sprites take 1600.
		this.verticesBuffer = new float[maxSprites * 4 * VERTEX_SIZE];

		// Four bytes a float, in native order and outside the Java heap, as GL reads the buffer
		// directly.
		ByteBuffer vertexBytes = ByteBuffer.allocateDirect(maxSprites * 4 * VERTEX_SIZE * 4);
		vertexBytes.order(ByteOrder.nativeOrder());
		vertices = vertexBytes.asFloatBuffer();

		// 二つの三角形 (0,1,2) (2,3,0) で一枚の四角形を描く
		short[] indexArray = new short[maxSprites * 6];
		// A short that wraps past 32767: GL reads the indices as unsigned, so up to 16384 sprites
		// (65536 vertices) can be addressed.
		short j = 0;
		for (int i = 0; i < indexArray.length; i += 6, j += 4) {
			indexArray[i + 0] = (short) (j + 0);
			indexArray[i + 1] = (short) (j + 1);
			indexArray[i + 2] = (short) (j + 2);
			indexArray[i + 3] = (short) (j + 2);
			indexArray[i + 4] = (short) (j + 3);
			indexArray[i + 5] = (short) (j + 0);
		}
		ByteBuffer indexBytes = ByteBuffer.allocateDirect(indexArray.length * 2);
		indexBytes.order(ByteOrder.nativeOrder());
		indices = indexBytes.asShortBuffer();
		indices.put(indexArray);
		// Position 0 and limit at the end, as glDrawElements reads it.
		indices.flip();
	}

	public void beginBatch(Texture texture) {
		// Every sprite until endBatch uses this texture; anything left from an earlier batch is
		// dropped.
		texture.bind();
		numSprites = 0;
		bufferIndex = 0;
	}

	public void endBatch() {
		flush();
	}

	// 集めた四角形を描き、バッファを空にする
	void flush() {
		// An empty batch makes no GL call.
		if (numSprites == 0) {
			return;
		}
		GL10 gl = glProvider.getGL();
		// Only the floats written are copied.
		vertices.clear();
		vertices.put(verticesBuffer, 0, bufferIndex);
		vertices.flip();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		vertices.position(0);
		// A stride of 16 bytes: x, y begin each vertex and u, v follow two floats later in the
		// same buffer.
		gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertices);
		vertices.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertices);
		indices.position(0);
		// Six indices a sprite.
		gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
		// Turned off again so later GL code does not read these arrays.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		numSprites = 0;
		bufferIndex = 0;
	}

	/**
	 * x, y are the centre of the sprite, width and height its size in world units.
	 */
	public void drawSprite(float x, float y, float width, float height, Glyph glyph) {
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		float x1 = x - halfWidth;
		float y1 = y - halfHeight;
		float x2 = x + halfWidth;
		float y2 = y + halfHeight;

		addQuad(x1, y1, x2, y1, x2, y2, x1, y2, glyph);
	}

	/**
	 * As drawSprite, turned by angle degrees counter-clockwise about the centre.
	 */
	public void drawRotatedSprite(float x, float y, float width, float height, float angle, Glyph glyph) {
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		double radians = Math.toRadians(angle);
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);

		// Each corner is turned about the centre: x' = x cos - y sin, y' = x sin + y cos. At 90
		// degrees, 2 by 1, the lower-left corner (-1, -0.5) goes to (0.5, -1).
		float x1 = -halfWidth * cos - (-halfHeight) * sin;
		float y1 = -halfWidth * sin + (-halfHeight) * cos;
		float x2 = halfWidth * cos - (-halfHeight) * sin;
		float y2 = halfWidth * sin + (-halfHeight) * cos;
		float x3 = halfWidth * cos - halfHeight * sin;
		float y3 = halfWidth * sin + halfHeight * cos;
		float x4 = -halfWidth * cos - halfHeight * sin;
		float y4 = -halfWidth * sin + halfHeight * cos;

		addQuad(x1 + x, y1 + y, x2 + x, y2 + y, x3 + x, y3 + y, x4 + x, y4 + y, glyph);
	}

	// 左下、右下、右上、左上の順に頂点を追加する（画像の上端が v1）
	void addQuad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, Glyph glyph) {
		// A full batch is drawn first; the same texture stays bound.
		if (numSprites == maxSprites) {
			flush();
		}
		float u1 = glyph.u1;
		float v1 = glyph.v1;
		float u2 = glyph.u2;
		float v2 = glyph.v2;

		verticesBuffer[bufferIndex++] = x1;
		verticesBuffer[bufferIndex++] = y1;
		verticesBuffer[bufferIndex++] = u1;
		verticesBuffer[bufferIndex++] = v2;

		verticesBuffer[bufferIndex++] = x2;
		verticesBuffer[bufferIndex++] = y2;
		verticesBuffer[bufferIndex++] = u2;
		verticesBuffer[bufferIndex++] = v2;

		verticesBuffer[bufferIndex++] = x3;
		verticesBuffer[bufferIndex++] = y3;
		verticesBuffer[bufferIndex++] = u2;
		verticesBuffer[bufferIndex++] = v1;

		verticesBuffer[bufferIndex++] = x4;
		verticesBuffer[bufferIndex++] = y4;
		verticesBuffer[bufferIndex++] = u1;
		verticesBuffer[bufferIndex++] = v1;

		numSprites++;
	}
}
