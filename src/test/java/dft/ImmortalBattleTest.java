/*
 * Runs two real 40-round Robocode battles once, before any test, and checks Immortal's play from
 * statistics gathered while they ran. The battles are Immortal against sample.TrackFire, then
 * Immortal against sample.Walls. Each Battle registers itself as the engine's listener, runs its
 * battle to the end and unregisters, so each battle fills its own object. onTurnEnded tallies
 * radar, shots, hits, printed numbers and movement each turn, and onBattleCompleted keeps
 * Immortal's final results. The test methods only read these tallies, so they rely on runBattles
 * having finished first.
 */
package dft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

/**
 * Real Robocode battles, with Immortal loaded from the build's class folder through the
 * development path of target/robocode, as the README's start loads it.
 */
public class ImmortalBattleTest {
    static RobocodeEngine engine;
    /** sample.Walls runs along the walls and fires back; sample.TrackFire stands and fires. */
    static Battle walls, trackFire;

    @BeforeClass
    public static void runBattles() {
        // The robocode.home system property must name the Robocode installation; this one engine
        // serves both battles and is closed after all tests.
        engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
        trackFire = new Battle("sample.TrackFire");
        walls = new Battle("sample.Walls");
    }

    @AfterClass
    public static void closeEngine() {
        engine.close();
    }

    @Test
    public void entersTheBattleAndKeepsItsRadarOnTheEnemy() {
        assertEquals("dft.Immortal*", walls.immortal.getTeamLeaderName());
        // More than 90% of the turns in which both robots lived must have the radar within 45
        // degrees of the enemy.
        assertTrue(walls.radarOnEnemy > .9 * walls.enemyAliveTurns);
    }

    @Test
    public void gunHitsAMovingEnemy() {
        assertTrue(walls.ourHits.size() > .2 * walls.ourShots.size());
    }

    @Test
    public void dodgesTheShotsItDetects() {
        assertTrue(trackFire.enemyShots.size() > 100);
        assertTrue(trackFire.enemyHits.size() < .07 * trackFire.enemyShots.size());
    }

    @Test
    public void printsTheNewDangerOnEveryHit() {
        assertTrue(walls.enemyHits.size() > 0);
        // Both counts skip every turn in which Immortal is dead, so they cover the same turns and
        // each hit should match one printed number.
        assertEquals(walls.enemyHits.size(), walls.dangerLines);
    }

    @Test
    public void keepsMovingAfterTheLastEnemyDies() {
        assertTrue(walls.turnsAfterEnemyDied > 0);
        assertTrue(walls.movedAfterEnemyDied > .5 * walls.turnsAfterEnemyDied);
    }

    @Test
    public void printsNoException() {
        assertFalse(walls.output, walls.output.contains("Exception"));
        assertFalse(trackFire.output, trackFire.output.contains("Exception"));
    }

    /** One battle of 40 rounds on 800x600, and what Immortal did in it. */
    static class Battle extends BattleAdaptor {
        String output = "";
        BattleResults immortal;
        int enemyAliveTurns, radarOnEnemy, turnsAfterEnemyDied, movedAfterEnemyDied, dangerLines;
        /**
         * A bullet appears in many turn snapshots, so ids go into sets to count each bullet once.
         */
        Set<Integer> ourShots = new HashSet<>(), ourHits = new HashSet<>(), enemyShots = new HashSet<>(),
                enemyHits = new HashSet<>();
        double lastX, lastY;

        Battle(String enemy) {
            // Passing true makes runBattle wait until all 40 rounds are over, so the listener is
            // removed only after every turn has been seen.
            engine.addBattleListener(this);
            engine.runBattle(new BattleSpecification(40, new BattlefieldSpecification(800, 600),
                    engine.getLocalRepository("dft.Immortal*," + enemy)), true);
            engine.removeBattleListener(this);
        }

        public void onTurnEnded(TurnEndedEvent event) {
            ITurnSnapshot turn = event.getTurnSnapshot();
            IRobotSnapshot[] robots = turn.getRobots();
            // Immortal is found by its package prefix because its index in the snapshot may be 0
            // or 1.
            IRobotSnapshot me = robots[0].getName().startsWith("dft.") ? robots[0] : robots[1];
            IRobotSnapshot enemy = me == robots[0] ? robots[1] : robots[0];
            output += me.getOutputStreamSnapshot();
            if (me.getState() == RobotState.DEAD)
                return;
            // A line counts only if, once trimmed, it is a lone decimal number with an optional
            // minus and exponent, such as 0.25 or 1.5E-4; "3" or text around a number does not
            // count.
            for (String line : me.getOutputStreamSnapshot().split("\n"))
                if (line.trim().matches("-?\\d+\\.\\d+(E-?\\d+)?"))
                    dangerLines++;
            for (IBulletSnapshot bullet : turn.getBullets()) {
                // Adding round times 10000 keeps equal bullet ids from different rounds apart,
                // e.g. bullet 7 in round 2 becomes 20007.
                int id = turn.getRound() * 10000 + bullet.getBulletId();
                boolean ours = bullet.getOwnerIndex() == me.getRobotIndex();
                (ours ? ourShots : enemyShots).add(id);
                if (bullet.getState() == BulletState.HIT_VICTIM)
                    (ours ? ourHits : enemyHits).add(id);
            }
            if (enemy.getState() != RobotState.DEAD) {
                enemyAliveTurns++;
                // Robocode headings run clockwise from north, hence atan2 with the x difference
                // first.
                double bearing = Math.atan2(enemy.getX() - me.getX(), enemy.getY() - me.getY());
                if (Math.abs(Utils.normalRelativeAngle(me.getRadarHeading() - bearing)) < Math.PI / 4)
                    radarOnEnemy++;
            } else {
                turnsAfterEnemyDied++;
                if (me.getX() != lastX || me.getY() != lastY)
                    movedAfterEnemyDied++;
            }
            lastX = me.getX();
            lastY = me.getY();
        }

        public void onBattleCompleted(BattleCompletedEvent event) {
            for (BattleResults results : event.getSortedResults())
                if (results.getTeamLeaderName().startsWith("dft."))
                    immortal = results;
        }
    }
}
