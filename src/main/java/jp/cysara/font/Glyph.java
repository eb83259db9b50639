package jp.cysara.font;

import java.io.Serializable;

/**
 * A rectangle of a texture, given in its pixels from the top-left corner. The glyph keeps only
 * what drawing needs (texture coordinates, size, offsets, visibility), not the texture itself:
 * the sprite caches serialize glyphs, and the texture is bound by SpriteBatch.beginBatch.
 */
public class Glyph implements Serializable {
	/**
	 * Kept fixed: the sprite caches hold serialized glyphs, and another value makes them
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	// テクスチャ座標（左上 u1,v1 から右下 u2,v2）
	public final float u1, v1, u2, v2;
	// 大きさ（ワールド単位、32 ピクセルで 1）
	public final float width;
	public final float height;
	/**
	 * Where the centre lies from the tile the glyph is placed on, right and down: a glyph larger
	 * than one tile hangs from that tile's top-left corner over the tiles to its right and below.
	 */
	public final float offsetX;
	public final float offsetY;
	// タイルの層に描くかどうか（false のものは描画リストの中でスプライトとして描く）
	public final boolean visible;

	public Glyph(Texture texture, float x, float y, float width, float height) {
		this(texture, x, y, width, height, false);
	}

	/**
	 * hidden marks art that stands among the characters: it is not visible in the tile layers and
	 * is drawn from the draw list instead.
	 */
	public Glyph(Texture texture, float x, float y, float width, float height, boolean hidden) {
		// The texture's size must already be known. For example 256 by 256 with x 32, y 64, 64 by
		// 32: u 0.125 to 0.375, v 0.25 to 0.375, size 2 by 1.
		this.u1 = x / texture.width;
		this.v1 = y / texture.height;
		this.u2 = this.u1 + width / texture.width;
		this.v2 = this.v1 + height / texture.height;
		this.width = width / 32.0f;
		this.height = height / 32.0f;
		// A one-tile glyph has offsets 0; the 2 by 1 glyph above has offsetX 0.5 and offsetY 0.
		this.offsetX = (this.width - 1) / 2;
		this.offsetY = (this.height - 1) / 2;
		this.visible = !hidden;
	}
}
