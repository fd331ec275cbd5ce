/*
 * Checks Wave.updateEnemy. The wave's radius grows by bulletSpeed per tick from time 0 and is
 * compared with the enemy's distance. Once the radius reaches him, his angle off the gun heading
 * is divided by direction and counted in bin round((factor + 1) * 15), kept within 0..30.
 */
package dft.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

public class WaveTest {

    /** A wave fired from (400, 300) at heading 1 rad, 20 px a tick from time 0. */
    static Wave wave(double direction) {
        Wave wave = new Wave();
        wave.startPoint = new Point2D.Double(400, 300);
        wave.startGunHeading = 1;
        wave.direction = direction;
        wave.bulletSpeed = 20;
        wave.segment = new int[31];
        return wave;
    }

    /** The enemy 100 px from the wave's start, at the given angle off its gun heading. */
    static Point2D enemyAt(double offset) {
        // Robocode's compass convention: x uses sin and y uses cos of the heading.
        return new Point2D.Double(400 + 100 * Math.sin(1 + offset), 300 + 100 * Math.cos(1 + offset));
    }

    @Test
    public void countsTheEnemysGuessFactorWhenItReachesHim() {
        Wave ahead = wave(.5), escaping = wave(.5), mirrored = wave(-.5);
        assertTrue(ahead.updateEnemy(enemyAt(0), 5));
        assertTrue(escaping.updateEnemy(enemyAt(.5), 5));
        assertTrue(mirrored.updateEnemy(enemyAt(.5), 5));
        assertEquals(1, ahead.segment[15]);
        assertEquals(1, escaping.segment[30]);
        // Offset 0 gives factor 0 and bin 15; offset .5 over direction .5 gives factor 1 and bin
        // 30; with direction -.5 the factor is -1 and the bin is 0.
        assertEquals(1, mirrored.segment[0]);
    }

    @Test
    public void countsNothingBeforeItReachesHim() {
        Wave wave = wave(.5);
        assertFalse(wave.updateEnemy(enemyAt(.2), 4));
        assertArrayEquals(new int[31], wave.segment);
        assertTrue(wave.updateEnemy(enemyAt(.2), 5));
        // At time 4 the radius is 80, short of 100; one more tick brings it to 100, and .2/.5 = .4
        // gives round(1.4 * 15) = 21.
        assertEquals(1, wave.segment[21]);
    }
}
