package jp.cysara.font;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds one fixed-function light's colour arrays and position; apply pushes all of them to GL for the light id
 * it is given.
 */
public class Light {
	float[] ambient  = { 0.2f,0.2f,0.2f,1.0f };	// 周辺光の色
	float[] diffuse  = { 1.0f,1.0f,1.0f,1.0f };	// 拡散光の色
	float[] specular = { 0.0f,0.0f,0.0f,1.0f };	// 鏡面光の色
	float[] position = { 0.0f,0.0f,0.0f,1.0f };	// 光源の位置（GL_POSITION に渡す）
	
	int lightId = 0;
	
	public void setDiffuse(float r, float g, float b, float a) {

		diffuse[0] = r;
		diffuse[1] = g;
		diffuse[2] = b;
		diffuse[3] = a;
		}
	
	public void setPosition(float x, float y, float z) {
		position[0] = x;
		position[1] = y;
		position[2] = z;
		}

	/**
	 * lightno must be a light constant such as GL_LIGHT0. The position array is passed as
	 * GL_POSITION, so its fourth value, 1, makes this a positional light.
	 */
	public void apply(GL10 g, int lightno){
		g.glEnable(lightno);
		g.glLightfv(lightno, GL10.GL_AMBIENT, ambient, 0);
		g.glLightfv(lightno, GL10.GL_DIFFUSE, diffuse, 0);
		g.glLightfv(lightno, GL10.GL_SPECULAR, specular, 0);
		g.glLightfv(lightno, GL10.GL_POSITION, position, 0);
		
		lightId = lightno;
	}
}
