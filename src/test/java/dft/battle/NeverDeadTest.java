/*
 * Drives the NeverDead movement with scans from a stationary TestRobot. The tests check that it
 * creates an enemy wave from an enemy energy drop, that it learns the guess factor of a bullet
 * that hit it, and that it predicts the orbit around the enemy.
 */
package dft.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

public class NeverDeadTest {
    NeverDead movement = new NeverDead();
    TestRobot robot = new TestRobot();

    void scan(double enemyEnergy) {
        robot.time++;
        movement.onScannedRobot(robot, new ScannedRobotEvent("enemy", enemyEnergy, 0, 200, 0, 0));
    }

    @Test
    public void makesAWaveOnlyForAnEnergyDropUpToThree() {
        // Traced: 100→100 makes no wave, 100→98 (a drop of 2) makes one, 98→94 (a drop of 4) makes
        // none, 94→96 is a gain, and 96→93 (a drop of 3) makes the second wave.
        double[] energies = {100, 100, 98, 98, 94, 96, 93};
        int[] waves = {0, 0, 1, 1, 1, 1, 2};
        for (int i = 0; i < energies.length; i++) {
            scan(energies[i]);
            assertEquals(waves[i], movement.enemyWaves.size());
        }
    }

    @Test
    public void learnsTheGuessFactorThatHitIt() {
        scan(100);
        scan(100);
        scan(98);
        EnemyWave wave = movement.enemyWaves.get(0);
        // With 25 bins centred on bin 12, bin 20 stands for guess factor 20/12 - 1 = 2/3 of the
        // escape angle.
        double heading = wave.angle + wave.escape * (20 / 12.0 - 1);
        movement.onHitByBullet(robot, new HitByBulletEvent(0, new Bullet(heading, 400, 300, 2, "enemy", "me", false, 1)));
        for (int bin = 0; bin < 25; bin++)
            assertTrue(bin == 20 || wave.segment[20] > wave.segment[bin]);
    }

    @Test
    public void predictsEachTickOfTheOrbitFromThePredictedSpot() {
        // An enemy 150 px ahead puts the orbit centre 75 px ahead and the orbit angle at 150 degrees.
        for (int i = 0; i < 3; i++)
            movement.onScannedRobot(robot, new ScannedRobotEvent("enemy", 100, 0, 150, 0, 0));
        EnemyWave wave = new EnemyWave();
        wave.start = wave.current = movement.s.enemyLocation;
        wave.angle = Math.PI;
        wave.velocity = 11;
        // The wave starts at the enemy, 150 px north, with angle PI pointing back south at us.
        Point2D spot = movement.newPredict(robot, wave, movement.s.enemyLocation, 8, 1, 0);
        // A straight drive off the first tick's bearing would go less than 35 degrees round the centre.
        double swept = Math.PI - Math.atan2(spot.getX() - movement.center.getX(), spot.getY() - movement.center.getY());
        assertTrue(swept > Math.toRadians(40));
    }
}
