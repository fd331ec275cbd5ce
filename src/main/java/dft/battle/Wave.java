package dft.battle;

import java.awt.geom.Point2D;

import robocode.util.Utils;

/**
 * One of our gun's waves: it spreads from where we were at a scan and counts the enemy's
 * guess factor into its segment when it reaches him.
 */
class Wave {
	Point2D startPoint, lastPoint;
	double startGunHeading;
	double direction;
	double bulletSpeed;
	double distance;
	long lastTime;
	int[] segment;

	boolean updateEnemy(Point2D enemyLocation, long time) {
		distance += bulletSpeed * (time - lastTime);
		lastTime = time;
		if (distance < startPoint.distance(enemyLocation))
			return false;
		double angle = Math.atan2(enemyLocation.getX() - startPoint.getX(),
				enemyLocation.getY() - startPoint.getY());
		double factor = Utils.normalRelativeAngle(angle - startGunHeading) / direction;
		segment[(int) Math.max(0, Math.min(30, Math.round((factor + 1) * 15)))]++;
		return true;
	}
}
