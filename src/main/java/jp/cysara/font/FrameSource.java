package jp.cysara.font;

import java.io.Serializable;

/**
 * An animation: its frames shown one after another, each for frameDuration seconds.
 */
public class FrameSource implements Serializable {
	private static final long serialVersionUID = 1L;

	final Glyph[] frames;
	final float frameDuration;
	// タイルの層に描くかどうか
	public final boolean visible;
	// タイルの層では true のものを繰り返し(0)、false のものを一度だけ(1)再生する
	public final boolean flipped;

	public FrameSource(float frameDuration, boolean visible, Glyph... frames) {
		// Without flipped the animation plays once in the tile layers.
		this(frameDuration, visible, false, frames);
	}

	public FrameSource(float frameDuration, boolean visible, boolean flipped, Glyph... frames) {
		this.frameDuration = frameDuration;
		this.visible = visible;
		this.flipped = flipped;
		this.frames = frames;
	}

	/**
	 * mode 0 loops over the frames; mode 1 plays them once and then stays on the last.
	 */
	public Glyph getKeyFrame(float stateTime, int mode) {
		// For example 0.25 s a frame at 1.1 s gives frame 4; with three frames mode 0 gives 1 and
		// mode 1 gives 2.
		int frameNumber = (int) (stateTime / frameDuration);
		// The cast truncates toward zero, so only times at or below -frameDuration come here
		// negative.
		if (frameNumber < 0) {
			frameNumber = 0;
		}
		if (mode == 1) {
			frameNumber = Math.min(frames.length - 1, frameNumber);
		} else {
			// At least one frame is needed: with none, % by zero throws and mode 1 reads index -1.
			frameNumber = frameNumber % frames.length;
		}
		return frames[frameNumber];
	}
}
