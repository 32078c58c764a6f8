/*
 * Each constant pairs an analytics event id at index 0 with a readable label at index 1, one per
 * camera action, template swipe or Portrait parameter.
 */
package com.cymezo.keepcap.util;

/**
 * The analytics events of the ID-photo camera: each is { event id, label }.
 */
public class EventConstants {

	public static final String[] CAPTURE = { "capture", "Take photo" };
	public static final String[] EDIT = { "edit", "Beauty mode" };
	/**
	 * The seven param_ entries match the Portrait values: top, bottom, left, x offset, line
	 * spacing, stroke width and y offset.
	 */
	public static final String[] TOP = { "param_top", "Top" };
	public static final String[] BOTTOM = { "param_bottom", "Bottom" };
	public static final String[] LEFT = { "param_left", "Left" };
	public static final String[] X_OFFSET = { "param_x", "X offset" };
	public static final String[] LINE_SPACING = { "param_line_space", "Line spacing" };
	public static final String[] STROKE_WIDTH = { "param_stroke", "Stroke width" };
	public static final String[] Y_OFFSET = { "param_y", "Y offset" };
	public static final String[] TEMPLATE = { "template", "Template" };
}
