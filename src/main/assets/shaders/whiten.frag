// Lifts the blurred frame towards the filter texture's colour, the dark tones more than the
// bright ones.
precision mediump float;
uniform sampler2D u_FrameTexture;
uniform sampler2D u_FilterTexture;
varying vec2 v_TexCoord;

void main()
{
	vec4 c = texture2D(u_FrameTexture, v_TexCoord);
	vec3 tint = texture2D(u_FilterTexture, vec2(0.5, 0.5)).rgb;
	float luma = dot(c.rgb, vec3(0.299, 0.587, 0.114));
	gl_FragColor = vec4(mix(c.rgb, tint, 0.2 * (1.0 - luma)), c.a);
}
