// Draws the scene texture unchanged.
precision mediump float;
uniform sampler2D u_Texture;
varying vec2 v_TexCoord;

void main()
{
	gl_FragColor = texture2D(u_Texture, v_TexCoord);
}
