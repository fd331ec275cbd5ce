/*
 * Feeds the Liquor gun made-up scans from a TestRobot standing at (400, 300) facing north. It then
 * reads back the bullet power and gun turn the gun chose.
 */
package dft.battle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import robocode.ScannedRobotEvent;

public class LiquorTest {
    Liquor gun = new Liquor();
    TestRobot robot = new TestRobot();

    /** A scan of an enemy due north of us, heading east. */
    void scan(double distance, double enemyEnergy, double enemyVelocity) {
        // Bearing 0 from a robot facing north puts the enemy due north, and heading PI/2 sends him
        // east.
        gun.onScannedRobot(robot, new ScannedRobotEvent("enemy", enemyEnergy, 0, distance, Math.PI / 2, enemyVelocity));
    }

    double bulletPower(double distance, double energy, double enemyEnergy) {
        robot.energy = energy;
        scan(distance, enemyEnergy, 8);
        return gun.finalBulletPower;
    }

    @Test
    public void bulletPowerFallsWithDistance() {
        assertEquals(3, bulletPower(200, 100, 100), 1e-9);
        assertEquals(2.8, bulletPower(300, 100, 100), 1e-9);
        assertEquals(2.6, bulletPower(500, 100, 100), 1e-9);
        assertEquals(2.4, bulletPower(600, 100, 100), 1e-9);
    }

    @Test
    public void bulletPowerSavesEnergyAndStopsBelowTwo() {
        assertEquals(.5, bulletPower(600, 100, 3), 1e-9);
        assertEquals(.8, bulletPower(600, 5, 50), 1e-9);
        assertEquals(1.5, bulletPower(200, 100, 8), 1e-9);
        assertEquals(1.2, bulletPower(600, 80, 15), 1e-9);
        assertEquals(0, bulletPower(200, 1.5, 50), 0);
    }

    @Test
    public void aimsAtTheFullestBinButStraightAtAnEnemyWithNoEnergy() {
        // A speed change from 0 to 8 between two scans always picks the same segment.
        scan(200, .5, 0);
        scan(200, .5, 8);
        // Putting 1000 hits into bin 30 of the newest wave makes it the fullest bin by far.
        gun.waves.get(gun.waves.size() - 1).segment[30] = 1000;
        scan(200, .5, 0);
        scan(200, .5, 8);
        // Bin 30 is guess factor +1, so the gun must turn the full escape angle: asin of the
        // enemy's speed 8 over the expected bullet speed.
        assertEquals(Math.asin(8 / (20 - 3 / 4.5)), gun.finalGunTurn, 1e-9);
        scan(200, 0, 0);
        scan(200, 0, 8);
        assertEquals(0, gun.finalGunTurn, 1e-9);
    }
}
