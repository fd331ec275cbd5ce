/*
 * A guess-factor gun that sorts each scan into a segment of the static stats table and aims at the
 * bin with the highest count. Each scan also adds a Wave carrying that segment, and the waves are
 * then advanced against the enemy's position. Callers read finalBulletPower and finalGunTurn after
 * onScannedRobot; the static fields carry the learned counts and motion history across scans and
 * instances.
 */
package dft.battle;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Liquor {
	static double direction = 1;
	static double lastLatVel, lastVelocity, lastReverseTime, enemyDistance,
			lastVChangeTime, enemyLatVel, enemyVelocity;
	/**
	 * Indexes are power, acceleration, time since velocity change, lateral speed, wall, distance,
	 * then 31 aim bins.
	 */
	static int[][][][][][][] stats = new int[2][3][5][3][3][8][31];
	public double finalGunTurn;
	public double finalBulletPower;
	ArrayList<Wave> waves;

	public void onScannedRobot(AdvancedRobot robot, ScannedRobotEvent e) {
		double absBearing = e.getBearingRadians() + robot.getHeadingRadians();
		// Inset by 18 on every side, which is half a robot's width, so the rectangle holds every
		// point a robot's centre can reach.
		Rectangle2D battleField = new Rectangle2D.Double(18, 18,
				robot.getBattleFieldWidth() - 36,
				robot.getBattleFieldHeight() - 36);

		Point2D myLocation = new Point2D.Double(robot.getX(), robot.getY());
		Point2D enemyLocation = project(myLocation, absBearing,
				enemyDistance = e.getDistance());

		// Determine bullet power
		double bulletPower = 2.4;
		if (enemyDistance < 280)
			bulletPower = 3;
		else if (enemyDistance < 420)
			bulletPower = 2.8;
		else if (enemyDistance < 560)
			bulletPower = 2.6;
		// At enemy energy 2 the power is 1/3, about 0.33.
		if (e.getEnergy() < 4) // an almost dead enemy only needs a weak bullet
			bulletPower = 1 / (5 - e.getEnergy());
		// save energy when we are low, or when the enemy is weak or far behind
		else if (robot.getEnergy() < 9)
			bulletPower /= 3;
		else if (e.getEnergy() < 10 || robot.getEnergy() - e.getEnergy() > 60)
			bulletPower = Math.max(1, bulletPower / 2);
		if (robot.getEnergy() < 2)
			bulletPower = 0;
		finalBulletPower = bulletPower;
		double bulletSpeed = 20 - 3 * bulletPower;

		lastLatVel = enemyLatVel;
		lastVelocity = enemyVelocity;
		// This is the enemy's velocity component perpendicular to our line of sight.
		enemyLatVel = (enemyVelocity = e.getVelocity())
				* Math.sin(e.getHeadingRadians() - absBearing);

		// time since the last velocity change, scaled by the bullet flight time
		double moveTime = lastVChangeTime++ * bulletSpeed / enemyDistance;
		int distanceIndex = (int) enemyDistance / 140, accelIndex = (int) Math
				.round(Math.abs(enemyLatVel) - Math.abs(lastLatVel)), timeIndex = moveTime < .1 ? 1
				: moveTime < .3 ? 2
						: moveTime < 1 ? 3
								: 4, vIndex = (int) Math.abs(enemyLatVel / 3);

		// This is the signed maximum escape angle for top speed 8; at power 3 it is asin(8/11),
		// about 0.81 rad. It keeps its old value while the lateral speed is 0.
		if (enemyLatVel != 0)
			direction = (enemyLatVel > 0 ? 1 : -1) * Math.asin(8 / bulletSpeed);
		// A speed change above 0.6 restarts the timer, uses timeIndex 0 and rebuilds the indexes
		// from the raw velocity.
		if (Math.abs(Math.abs(enemyVelocity) - Math.abs(lastVelocity)) > .6) {
			timeIndex = (int) (lastVChangeTime = 0);
			accelIndex = (int) Math.round(Math.abs(enemyVelocity)
					- Math.abs(lastVelocity));
			vIndex = (int) Math.abs(enemyVelocity / 3);
		}

		// Maps acceleration to 0 for none, 1 for speeding up and 2 for slowing down.
		if (accelIndex != 0)
			accelIndex = 2 - (accelIndex > 0 ? 1 : 0);

		// 0 if the point at the full escape angle fits in the field, 1 if only the point at the
		// half angle fits, otherwise 2.
		int wallIndex = battleField.contains(project(myLocation,
				absBearing + direction, enemyDistance)) ? 0
				: 2 - (battleField.contains(project(myLocation, absBearing
						+ .5 * direction, enemyDistance)) ? 1 : 0);
		int[] current = stats[bulletPower >= 1.9 ? 1 : 0][accelIndex][timeIndex][vIndex][wallIndex][distanceIndex];

		Wave w;
		waves.add(w = new Wave());
		w.startPoint = new Point2D.Double(robot.getX(), robot.getY());
		w.startGunHeading = absBearing;
		w.direction = direction;
		w.lastPoint = enemyLocation;
		w.bulletSpeed = bulletSpeed;
		w.lastTime = robot.getTime() - 1;
		w.segment = current;

		// update every wave with the enemy's location and drop those that
		// have passed the enemy
		for (int i = 0; i < waves.size(); i++)
			if (waves.get(i).updateEnemy(enemyLocation, robot
					.getTime())) {
				// Stepping back keeps the element that shifted into slot i from being skipped.
				waves.remove(i);
				i--;
			}

		// find the most visited angle for our gun, starting in the center
		// of the array
		int bestIndex = 15;
		// The strict comparison keeps bin 15 on ties; among other ties the highest index wins.
		for (int i = 30; i >= 0; i--)
			if (current[i] > current[bestIndex])
				bestIndex = i;

		// An enemy with no energy cannot move, so the gun aims straight at it.
		if (e.getEnergy() <= 0)
			bestIndex = 15;
		// Bin 20 maps to a factor of 1/3, which at power 3 is about 0.27 rad in the escape
		// direction.
		finalGunTurn = Utils.normalRelativeAngle(absBearing
				- robot.getGunHeadingRadians()
				+ direction * (bestIndex / 15.0 - 1));
	}

	/**
	 * Angles run clockwise from north, so sin gives the x offset and cos gives the y offset.
	 */
	public Point2D project(Point2D location, double angle, double distance) {
		return new Point2D.Double(location.getX() + Math.sin(angle) * distance, location.getY()
				+ Math.cos(angle) * distance);
	}

	public Liquor() {
		super();
		this.initFields();
	}

	private final void initFields() {
		this.finalGunTurn = 0;
		this.finalBulletPower = 3;
		this.waves = new ArrayList<>();
	}
}
