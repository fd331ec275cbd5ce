package dft.battle;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class NeverDead {
    private final static double middleFactor = 12;
    /**
     * Static, so the stats carry over between rounds. Index 0 on every axis is the global bin
     * array; segmented arrays use index 1 on the first five axes.
     */
    private static double[][][][][][][][] moveStats = new double[2][2][2][2][2][10][10][25];
    private static double targetAngle = Math.PI / 5 * 3;
    private static double orbitDirection = 1;
    private static double finAng = 0;
    private static double randomSpeed = 0;
    private static double danger = 0;
    private static double change = 0;

    public double finalAhead;
    public double finalTurn;
    public double finalMaxVelocity;

    advancedScannedRobotEvent s;
    advancedScannedRobotEvent lastScan;
    advancedScannedRobotEvent secondToLastScan;

    Rectangle2D battleField;
    Point2D center;

    ArrayList<EnemyWave> enemyWaves;

    private double myLastChange;
    private double changeTime;

    public void onScannedRobot(AdvancedRobot robot, ScannedRobotEvent event) {
        //get our absolute bearing to enemy
        double absBearing = event.getBearingRadians() + robot.getHeadingRadians();

        // Shrunk by 18 px on each side, since the robot's center cannot get closer to a wall than
        // half its 36 px width.
        battleField = new Rectangle2D.Double(18, 18, robot.getBattleFieldWidth() - 36, robot.getBattleFieldHeight() - 36);

        secondToLastScan = lastScan;
        lastScan = s;
        s = new advancedScannedRobotEvent();
        s.e = event;
        s.enemyLocation = project((s.myLocation = new Point2D.Double(robot.getX(), robot.getY())), absBearing, event.getDistance());
        // Positive when our motion carries us one way around the enemy. The sign becomes
        // myDirection.
        s.myLatVelocity = Math.sin(robot.getHeadingRadians() - Math.atan2(robot.getX() - s.enemyLocation.getX(), robot.getY() - s.enemyLocation.getY())) * robot.getVelocity();
        s.myDirection = (s.myLatVelocity < 0) ? -1 : 1;
        s.myVelocity = robot.getVelocity();
        s.myHeadingRadians = robot.getHeadingRadians();
        // The orbit center is halfway between the field center and the enemy.
        center = new Point2D.Double((robot.getBattleFieldWidth() / 2 + s.enemyLocation.getX()) / 2, (robot.getBattleFieldHeight() / 2 + s.enemyLocation.getY()) / 2);

        double[] allStats = moveStats[0][0][0][0][0][0][0];
        //Only surf once we have two earlier scans to work with
        if (secondToLastScan != null) {


            //Wave Surfing

            //Removal index for waves
            int removeThis = -1;

            double forwardDanger = 0;
            double reverseDanger = 0;
            double randomDanger = 0;
            Point2D forward = null;

            //Pick the orbit angle depending on the enemy distance
            if (event.getDistance() < 100) {
                targetAngle = Math.PI / 4 * 5;
            } else if (event.getDistance() < 200) {
                targetAngle = Math.PI / 6 * 5;
            } else {
                //Otherwise, vary targetAngle randomly
                targetAngle = Math.PI / 3 * 2 - Math.PI * (Math.random() * 3) / 12;
            }


            for (int i = 0; i < enemyWaves.size(); i++) {
                //Advance the wave to its current position
                EnemyWave wave = enemyWaves.get(i);
                wave.current = project(wave.start, wave.angle, wave.velocity * (robot.getTime() - wave.startTime));

                double currentDistance = Point2D.distance(wave.current.getX(), wave.current.getY(), wave.start.getX(), wave.start.getY());
                //CurrentGF is an index used to refer to where the bot will be
                double currentGF = Math.max(1, Math.min(middleFactor * 2 - 1, Math.round((1 + Utils.normalRelativeAngle(Math.atan2(robot.getX() - wave.start.getX(), robot.getY() - wave.start.getY()) - wave.angle) / wave.escape) * middleFactor)));
                //get the angle bot moves, from guess factor.
                double currentAng = Utils.normalRelativeAngle(wave.angle + wave.escape * ((currentGF / middleFactor) - 1));
                //Project locations in 2 turns
                double meX = robot.getX() + Math.sin(currentAng) * wave.velocity * 2;
                double meY = robot.getY() + Math.cos(currentAng) * wave.velocity * 2;
                //Create rectangle to represent location
                Rectangle2D me = new Rectangle2D.Double(meX - 18, meY - 18, 36, 36);
                //Point of the wave at our guess factor
                Point2D currentGFLocation = project(wave.start, currentAng, currentDistance);
                double distanceToMe = Point2D.distance(currentGFLocation.getX(), currentGFLocation.getY(), robot.getX(), robot.getY());
                // Whole ticks until the wave covers that gap, less one tick.
                int timeToHit = (int) ((distanceToMe - wave.velocity) / wave.velocity);

                // At most one wave is removed per scan: the last one whose bin point lies in the
                // 36x36 box around our spot projected 2 ticks ahead.
                if (me.contains(currentGFLocation)) {
                    removeThis = i;
                }

                double[] currentStats = wave.segment;

                if (robot.getTime() % 16 == 0)
                    randomSpeed = Math.round(Math.max(0, Math.min(7, (Math.random() * 12) - 4)));

                //Do wave surfing prediction
                forward = newPredict(robot, wave, s.enemyLocation, 8, orbitDirection, timeToHit);
                Point2D randSpeed = newPredict(robot, wave, s.enemyLocation, randomSpeed, orbitDirection, timeToHit);
                Point2D reverse = newPredict(robot, wave, s.enemyLocation, 8, -orbitDirection, timeToHit);
                //calculate guess factors of the predicted positions
                int forwardGF = (int) Math.max(0, Math.min(middleFactor * 2, Math.round((1 + Utils.normalRelativeAngle(Math.atan2(forward.getX() - wave.start.getX(), forward.getY() - wave.start.getY()) - wave.angle) / wave.escape) * middleFactor)));
                int randSpeedGF = (int) Math.max(0, Math.min(middleFactor * 2, Math.round((1 + Utils.normalRelativeAngle(Math.atan2(randSpeed.getX() - wave.start.getX(), randSpeed.getY() - wave.start.getY()) - wave.angle) / wave.escape) * middleFactor)));
                int reverseGF = (int) Math.max(0, Math.min(middleFactor * 2, Math.round((1 + Utils.normalRelativeAngle(Math.atan2(reverse.getX() - wave.start.getX(), reverse.getY() - wave.start.getY()) - wave.angle) / wave.escape) * middleFactor)));
                //calculate danger for GF and wave stats
                forwardDanger += 1.5 * smoothed(forwardGF, currentStats) / Math.sqrt(distanceToMe);
                reverseDanger += 1.5 * smoothed(reverseGF, currentStats) / Math.sqrt(distanceToMe);
                randomDanger += 1.5 * smoothed(randSpeedGF, currentStats) / Math.sqrt(distanceToMe);
                forwardDanger += .1 * smoothed(forwardGF, allStats) / Math.sqrt(distanceToMe);
                reverseDanger += .1 * smoothed(reverseGF, allStats) / Math.sqrt(distanceToMe);
                randomDanger += .1 * smoothed(randSpeedGF, allStats) / Math.sqrt(distanceToMe);
            }

            //Penalize orbiting forward when a wall lies in that direction
            if (Math.abs(90 - Math.abs(90 - Math.abs(event.getBearing()))) < 45) {
                if (!battleField.contains(project(s.myLocation, absBearing + orbitDirection * (Math.PI / 2), 210))) {
                    // Also halves the direction-change interval, so a switch comes sooner.
                    forwardDanger += 30;
                    change *= .5;
                }
            }

            finalMaxVelocity = 8;
            // Below 0.1, the lowest-danger option is taken every tick. Reversing wins only if it
            // beats both others strictly.
            if (danger < 0.1) {       //Low danger: pick the safest option directly
                if (reverseDanger < forwardDanger && reverseDanger < randomDanger) {
                    Invert();
                } else if (randomDanger < forwardDanger) {
                    finalMaxVelocity = randomSpeed;
                }
            } else if (robot.getTime() - changeTime > change / 2) {                      //Don't reconsider the orbit direction every turn
                if (robot.getTime() - changeTime > change * 1.5) {                   //Time for a new [change] interval
                    // Gives an interval of roughly 2.5 to 60 ticks. A new interval always flips
                    // the orbit.
                    change = .5 * (Math.random() * 90) + .25 * (Math.random() * (20) + 20) + .25 * (Math.random() * (30) - 10);  //[weight] each component of our formula and add them together
                    changeTime = robot.getTime();  //Reset our update time
                    Invert();
                } else {
                    if (reverseDanger < forwardDanger && reverseDanger < randomDanger) {
                        Invert();
                    }
                }
            }

            //Remove a wave that has reached us
            if (removeThis != -1) {
                enemyWaves.remove(removeThis);
            }
            //Count ticks since our last velocity change
            myLastChange++;
            double eEnergy;
            // Only a drop in (0, 3] is read as a shot fired. Zero, a gain, or a drop above 3
            // creates no wave.
            if ((eEnergy = lastScan.e.getEnergy() - event.getEnergy()) <= 3 && eEnergy > 0) {
                double boost = 0;

                // Each detected shot lowers danger slightly, so dodged shots pull it back toward
                // the low-danger branch.
                danger -= .003;

                //determine some quantities for segmentation
                int accel = (int) (Math.round(Math.abs(lastScan.myVelocity) - Math.abs(robot.getVelocity())));
                int maccel = 0;
                if (accel > 0) maccel = 3;
                else if (accel < 0) maccel = 2;
                else maccel = 1;

                // Positive when we are moving toward the enemy.
                double advVelocity = -Math.cos(robot.getHeadingRadians() - Math.atan2(robot.getX() - s.enemyLocation.getX(), robot.getY() - s.enemyLocation.getY())) * robot.getVelocity();
                int madvV = (int) Math.min(2, Math.abs(advVelocity / 3)) + 1;
                int mlatV = (int) Math.min(2, Math.abs(s.myLatVelocity / 3)) + 1;

                int mwalls = 1;
                if (!battleField.contains(project(s.myLocation, robot.getHeadingRadians(), 210)))
                    mwalls = 2;

                int mdistance = Math.min(7, (int) (event.getDistance() / 100)) + 1;
                int mvel = (int) Math.abs(robot.getVelocity() / 2) + 1;

                int mlastDir = 0;
                // Restarts the count only when velocity differs from both of the previous two
                // scans.
                if ((s.myVelocity != lastScan.myVelocity && s.myVelocity != secondToLastScan.myVelocity)) {
                    myLastChange = 0;
                }
                mlastDir = Math.min(5, (int) (myLastChange / 10)) + 1;

                int mbp = 3;
                if (mbp < 2) mbp = 2;
                else if (mbp < 1) mbp = 1;

                // mvel is 1..5 and mdistance is 1..8, so both fit the size-10 axes.
                double[] currentStats = moveStats[1][1][1][1][1][mvel][mdistance];
                //Record the new enemy wave
                EnemyWave ew;
                enemyWaves.add(ew = new EnemyWave());
                // Robocode bullet speed is 20 - 3 * power, and the energy drop equals the power.
                ew.velocity = 20 - (eEnergy) * 3;
                // The escape angle's sign follows our orbit direction two scans ago, so bins above
                // 12 mean we kept going that way. For a drop of 3: velocity 11, asin(9/11) ≈ 0.96
                // rad.
                ew.escape = Math.asin((9) / ew.velocity) * secondToLastScan.myDirection;


                ew.angle = Math.atan2(secondToLastScan.myLocation.getX() - secondToLastScan.enemyLocation.getX(), secondToLastScan.myLocation.getY() - secondToLastScan.enemyLocation.getY());

                // The wave is placed where a bullet fired from the enemy's previous position would
                // be two ticks later.
                ew.start = project(lastScan.enemyLocation, ew.angle, ew.velocity * 2);
                ew.current = ew.start;
                ew.startTime = robot.getTime();
                ew.segment = currentStats;

            }


        } else if (robot.getRoundNum() == 0) {
            //First scans of the first round: seed the center guess factor
            allStats[12]++;
        }


        //Get finalTurn & finalAhead from the orbit destination
        finalTurn = Math.tan((finAng = turn(s)));
        //Just move forward (orbitally)
        finalAhead = ahead(s, finAng);

    }

    public void onHitByBullet(AdvancedRobot robot, HitByBulletEvent event) {
        //get closest wave and learn from it
        int closeI = -1;
        int closest = 1000;

        int energyGain = 0;
        if (robot.getEnergy() - s.e.getEnergy() > 0 || robot.getEnergy() > 80) {
            energyGain = 1;
        }
        // A hit raises danger by 0.055, or only 0.010 when we lead in energy or have more than 80.
        // It is 0.005 less when the enemy is under 5 energy.
        double dangerBoost = .010 + (1 - energyGain) * .045;

        int lowEnergy = 0;
        if (s.e.getEnergy() < 5) lowEnergy = 1;

        danger += dangerBoost - lowEnergy * 0.005;
        System.out.println(danger);

        for (int i = 0; i < enemyWaves.size(); i++) {
            EnemyWave wave = enemyWaves.get(i);
            double currentDistance = Point2D.distance(wave.current.getX(), wave.current.getY(), wave.start.getX(), wave.start.getY());
            //CurrentGF is an index used to refer to where the bot is
            double currentGF = Math.max(0, Math.min(middleFactor * 2, Math.round((1 + Utils.normalRelativeAngle(Math.atan2(robot.getX() - wave.start.getX(), robot.getY() - wave.start.getY()) - wave.angle) / wave.escape) * middleFactor)));

            //get the angle bot moves, from guess factor.
            double currentAng = Utils.normalRelativeAngle(wave.angle + wave.escape * ((currentGF / middleFactor) - 1));

            Point2D currentGFLocation = project(wave.start, currentAng, currentDistance);
            double distanceToMe = Point2D.distance(currentGFLocation.getX(), currentGFLocation.getY(), robot.getX(), robot.getY());
            int timeToHit = (int) ((distanceToMe - wave.velocity) / wave.velocity);

            // closest starts at 1000, so a wave at least 1000 ticks away is never picked.
            if (timeToHit < closest) {
                closest = timeToHit;
                closeI = i;
            }
        }
        //If we found a wave...
        if (closeI != -1) {
            EnemyWave wave = enemyWaves.get(closeI);
            //global stats
            double[] allStats = moveStats[0][0][0][0][0][0][0];
            //The stats the wave was using when it was fired
            double[] currentStats = wave.segment;
            //The actual GF index from where the wave hit us.
            int index = (int) Math.max(0, Math.min(middleFactor * 2, Math.round((1 + Utils.normalRelativeAngle(event.getHeadingRadians() - wave.angle) / wave.escape) * middleFactor)));
            Rectangle2D me = new Rectangle2D.Double(robot.getX() - 18, robot.getY() - 18, 36, 36);

            double currentDistance = Point2D.distance(wave.current.getX(), wave.current.getY(), wave.start.getX(), wave.start.getY());
            for (double b = 0; b < middleFactor * 2 + 1; b++) {
                // Every bin decays on each hit: for example, 10 becomes 10 * 0.9 - 0.33 = 8.67,
                // never below 0.
                currentStats[(int) b] = Math.max(0, currentStats[(int) b] * .9 - .33);
                allStats[(int) b] = Math.max(0, allStats[(int) b] * .8 - .02);

                //Calculate where we would be, had we been looking at this factor
                double currentAng = Utils.normalRelativeAngle(wave.angle + wave.escape * ((b / middleFactor) - 1));
                //get location
                Point2D currentGFLocation = project(wave.start, currentAng, currentDistance);
                //If this factor would have hit us, count it as a hit
                if (me.contains(currentGFLocation)) {
                    currentStats[(int) Math.max(0, Math.min(b, middleFactor * 2))] += 1;
                    allStats[(int) Math.max(0, Math.min(b, middleFactor * 2))] += 1;
                }
            }
            //Add accurate guessfactor to our stats
            currentStats[(int) Math.max(0, Math.min(index, middleFactor * 2))] += 1;
            allStats[(int) Math.max(0, Math.min(index, middleFactor * 2))] += 1;
        }
    }

    public double smoothed(int gf, double[] curr) {
        double x = 0;
        for (int y = 1; y < 24; y++) {
            // The bin at gf counts fully and its neighbours count 1/sqrt(2). Bins 0 and 24 are
            // never read.
            x += curr[y] / Math.sqrt(Math.abs(gf - y) + 1);

        }


        return x;
    }

    public Point2D newPredict(AdvancedRobot robot, EnemyWave wave, Point2D source, double maxVelocity, double orbitDirection, double closest) {
        //copy our location data
        double x = robot.getX();
        double y = robot.getY();
        double heading = robot.getHeadingRadians();
        double velocity = robot.getVelocity();
        int count = 0;
        //predict our next location by our movement
        double distance = 10000;
        double waveDistance = 1000;
        Point2D current = new Point2D.Double(wave.current.getX(), wave.current.getY());
        //while the wave hasn't reached us (at most 100 ticks)
        while (distance > waveDistance && count < 100) {
            //increment our prediction count
            count++;
            //calculate bearing to proposed direction
            Point2D myLocation = new Point2D.Double(x, y);
            double absBearing = absoluteBearing(myLocation, center);

            // Robocode's turn-rate limit of 10 - 0.75 * |velocity| degrees. At velocity 8 this is
            // 4 degrees per tick.
            double maxTurn = .25 * Math.toRadians(40 - 3 * Math.abs(velocity));
            double angle = targetAngle;
            Point2D destination;
            //do the smart wall check
            while (!battleField.contains(destination = project(myLocation, absBearing + orbitDirection * (angle -= .08), 150)) && angle > 0) {
            }

            double ang = (absoluteBearing(myLocation, destination) - heading);
            //turn, limited to the maximum turn rate
            heading += Math.min(maxTurn, (Math.max(-maxTurn, Utils.normalRelativeAngle(Math.tan(ang)))));
            //set change in velocity (accel)
            double tVelocity = ((Math.cos(ang) * 100 > 0) ? 1 : -1) * maxVelocity;

            double lastVelocity = velocity;
            if (tVelocity != velocity) {
                if (tVelocity < velocity) {
                    velocity -= 1;
                    // The extra step makes slowing down 2 per tick while speeding up stays at 1,
                    // as in Robocode.
                    if (Math.abs(lastVelocity) - Math.abs(velocity) > 0) velocity -= 1;
                } else {
                    velocity += 1;
                    if (Math.abs(lastVelocity) - Math.abs(velocity) > 0) velocity += 1;
                }
            }

            //project our direction into sin and cos and get our next location
            x += Math.sin(heading) * velocity;
            y += Math.cos(heading) * velocity;
            //check distance to the wave
            distance = Point2D.distance(wave.start.getX(), wave.start.getY(), x, y);
            //set distance to wave
            waveDistance = Point2D.distance(wave.start.getX(), wave.start.getY(), current.getX(), current.getY());
            //update current location on actual wave trajectory
            current = project(current, wave.angle, wave.velocity);


        }
        return new Point2D.Double(x, y);
    }

    public void Invert() {
        orbitDirection = -orbitDirection;
    }

    public double ahead(advancedScannedRobotEvent s, double tFinAng) {
        double move = 100;


        return Math.cos(tFinAng) * move;
    }

    public double turn(advancedScannedRobotEvent s) {
        double absBearing = absoluteBearing(s.myLocation, center);
        double angle = targetAngle;
        Point2D destination;
        double tFinAng = finAng;
        //Re-aim if the destination is outside the field, and now and then at random
        if (!battleField.contains(destination = project(s.myLocation, absBearing + orbitDirection * angle, 150)) || Math.random() < .2) {
            // Same wall search as the prediction, in steps of 0.1.
            while (!battleField.contains(destination = project(s.myLocation, absBearing + orbitDirection * (angle -= .1), 150)) && angle > 0) {
            }

            tFinAng = absoluteBearing(s.myLocation, destination) - s.myHeadingRadians;
        }

        //No destination inside the field was found: stop
        if (angle <= 0) {
            finalMaxVelocity = 0;
        }
        return tFinAng;
    }

    public Point2D project(Point2D location, double angle, double distance) {
        return new Point2D.Double(location.getX() + Math.sin(angle) * distance, location.getY() + Math.cos(angle) * distance);
    }

    private static final double absoluteBearing(Point2D source, Point2D target) {
        return Math.atan2(target.getX() - source.getX(), target.getY() - source.getY());
    }

    double nr(double angle) {
        return ((angle + 15.7079633) % 6.2831853) - Math.PI;
    }

    private final void initFields() {

        finalAhead = 0;
        finalTurn = 0;
        finalMaxVelocity = 8;
        s = null;
        lastScan = null;
        secondToLastScan = null;
        enemyWaves = new ArrayList<>();
        myLastChange = 0;
        changeTime = 0;
    }

    {
        initFields();
    }
}
