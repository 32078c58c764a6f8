// One pass of a separable bilateral blur along u_StepOffset (one texel across or down): a
// neighbour counts less the further it is and the more its colour differs from the centre, so
// skin is smoothed while edges stay sharp.
precision mediump float;
uniform sampler2D u_Texture;
uniform vec2 u_StepOffset;
varying vec2 v_TexCoord;

void main()
{
	vec4 centre = texture2D(u_Texture, v_TexCoord);
	vec3 sum = centre.rgb;
	float total = 1.0;
	for (int i = -4; i <= 4; i++)
	{
		if (i == 0) continue;
		vec3 c = texture2D(u_Texture, v_TexCoord + float(i) * u_StepOffset).rgb;
		float w = exp(-float(i * i) / 8.0) * max(0.0, 1.0 - 4.0 * distance(c, centre.rgb));
		sum += w * c;
		total += w;
	}
	gl_FragColor = vec4(sum / total, centre.a);
}
