/*
 * Snapshot of one scan with our and the enemy's positions and motion, kept three deep for waves.
 */
package dft.battle;

import java.awt.geom.Point2D;

import robocode.ScannedRobotEvent;

class advancedScannedRobotEvent
{
  ScannedRobotEvent e;
  Point2D myLocation;
  Point2D enemyLocation;
  /**
   * Either -1 or 1 from the lateral velocity's sign; it signs a wave's escape angle.
   */
  int myDirection;
  double myLatVelocity;
  double myVelocity;
  double myHeadingRadians;
}
