/*
 * Holds one enemy wave's points, bins, angle, timing and speed.
 */
package dft.battle;

import java.awt.geom.Point2D;

class EnemyWave {
	Point2D start, current;
	double[] segment;
	double angle;
	double startTime;
	double escape;
	double velocity;
}
