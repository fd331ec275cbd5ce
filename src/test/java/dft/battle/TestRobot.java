package dft.battle;

import robocode.AdvancedRobot;

/** A robot that stands where a test puts it, facing north, for Liquor and NeverDead outside a battle. */
class TestRobot extends AdvancedRobot {
    double energy = 100;
    long time;

    public double getX() {
        return 400;
    }

    public double getY() {
        return 300;
    }

    public double getEnergy() {
        return energy;
    }

    public long getTime() {
        return time;
    }

    public double getHeadingRadians() {
        return 0;
    }

    public double getGunHeadingRadians() {
        return 0;
    }

    public double getVelocity() {
        return 0;
    }

    public int getRoundNum() {
        return 0;
    }

    public double getBattleFieldWidth() {
        return 800;
    }

    public double getBattleFieldHeight() {
        return 600;
    }
}
