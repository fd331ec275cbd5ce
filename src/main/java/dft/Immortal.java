package dft;

import dft.battle.Liquor;
import dft.battle.NeverDead;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

public class Immortal extends AdvancedRobot {

    Liquor refactorGun;
    NeverDead refactorMove;
    ScannedRobotEvent lastScan;

    public void run() {
        setColors(new Color(0x0a, 0, 0), new Color(0x14, 0, 0),
                new Color(0x0f, 0, 0));
        // The gun and radar turn independently of the body, so movement turns do not disturb the
        // aim or the radar lock.
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);

        while (true) {
            turnRadarRightRadians(1);

            // With no opponents left no scans arrive, so movement reuses the last stored scan.
            if (getOthers() == 0) {
                refactorMove.onScannedRobot(this, lastScan);

                setTurnRightRadians(refactorMove.finalTurn);
                setAhead(refactorMove.finalAhead);
                setMaxVelocity(refactorMove.finalMaxVelocity);
            }
        }
    }

    public void onScannedRobot(ScannedRobotEvent e) {

        lastScan = e;
        // Tripling the tangent of the radar-to-enemy offset overshoots past the enemy each scan,
        // so the radar keeps sweeping back across it.
        setTurnRadarRightRadians(Math.tan(e.getBearingRadians() + getHeadingRadians()
                - getRadarHeadingRadians())
                * 3);

        refactorMove.onScannedRobot(this, e);
        refactorGun.onScannedRobot(this, e);

        setTurnRightRadians(refactorMove.finalTurn);
        setAhead(refactorMove.finalAhead);
        setMaxVelocity(refactorMove.finalMaxVelocity);
        setTurnGunRightRadians(refactorGun.finalGunTurn);
        if (refactorGun.finalBulletPower > 0)
            setFire(refactorGun.finalBulletPower);
    }

    public void onHitByBullet(HitByBulletEvent e) {
        refactorMove.onHitByBullet(this, e);
    }

    public Immortal() {
        super();
        this.initFields();
    }

    private final void initFields() {
        refactorGun = new Liquor();
        refactorMove = new NeverDead();
        lastScan = null;
    }
}
