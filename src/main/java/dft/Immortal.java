/*
 * A Robocode robot that spins its radar until it sees an opponent and then keeps the radar locked
 * on it. Each scan is passed first to the movement object and then to the gun object, and their
 * public results become pending turn, move, speed, gun and fire commands. When no opponents
 * remain, the main loop reuses the last scan so the movement keeps being applied.
 */
package dft;

import dft.battle.Liquor;
import dft.battle.NeverDead;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

public class Immortal extends AdvancedRobot {

    Liquor gun;
    NeverDead movement;
    ScannedRobotEvent lastScan;

    public void run() {
        setColors(new Color(0x0a, 0, 0), new Color(0x14, 0, 0),
                new Color(0x0f, 0, 0));
        // Both flags decouple the parts, so the gun and radar turns computed here are not
        // disturbed by the body or gun turning.
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);

        while (true) {
            // This call blocks until the turn is done, so each loop pass advances the game.
            turnRadarRightRadians(1);

            if (getOthers() == 0) {
                movement.onScannedRobot(this, lastScan);

                setTurnRightRadians(movement.finalTurn);
                setAhead(movement.finalAhead);
                setMaxVelocity(movement.finalMaxVelocity);
            }
        }
    }

    public void onScannedRobot(ScannedRobotEvent e) {

        lastScan = e;
        // For a small offset, tan is close to the angle itself, so 0.1 rad becomes about 0.30 rad;
        // the overshoot sweeps the radar past the enemy and keeps the lock.
        setTurnRadarRightRadians(Math.tan(e.getBearingRadians() + getHeadingRadians()
                - getRadarHeadingRadians())
                * 3);

        movement.onScannedRobot(this, e);
        gun.onScannedRobot(this, e);

        setTurnRightRadians(movement.finalTurn);
        setAhead(movement.finalAhead);
        setMaxVelocity(movement.finalMaxVelocity);
        setTurnGunRightRadians(gun.finalGunTurn);
        // Liquor sets power to 0 when our energy is below 2, so no shot is fired then.
        if (gun.finalBulletPower > 0)
            setFire(gun.finalBulletPower);
    }

    public void onHitByBullet(HitByBulletEvent e) {
        movement.onHitByBullet(this, e);
    }

    public Immortal() {
        super();
        this.initFields();
    }

    private final void initFields() {
        gun = new Liquor();
        movement = new NeverDead();
        lastScan = null;
    }
}
