/*
 * Plain data holder for a result code, a rectangle, an eye radius and two eye points.
 */
package com.bririnex.gatesonic.entities;

public class FaceResult {
	public int result;

	public int x, y, width, height;
	public int eyes_radius;
	public int eye_left_x, eye_left_y;
	public int eye_right_x, eye_right_y;
}
