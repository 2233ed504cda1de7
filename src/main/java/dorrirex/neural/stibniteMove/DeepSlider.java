/*
 * Runs wave-surfing movement for a Robocode AdvancedRobot. On each scan it refreshes a BattleInfo
 * snapshot of the robot relative to the enemy, and it treats an enemy energy drop as a shot. For
 * each shot it builds a Wave from the previous scan's snapshot and gives it a feature vector,
 * which the predictors turn into danger values over BINS bins. Waves are advanced every scan: a
 * wave that passes records a bin in lastGFs, and a wave matched to an enemy bullet that hit the
 * robot or one of its bullets trains every predictor. WaveSurfing then simulates going forward,
 * reversing or stopping until the nearest wave arrives, and steers toward the least dangerous end
 * point. The owner must call run at each round start before scans arrive and must forward the
 * events.
 */
package dorrirex.neural.stibniteMove;

import dorrirex.neural.stibniteGun.GunUtils;
import dorrirex.neural.stibniteMove.move.AbstractPredictor;
import dorrirex.neural.stibniteMove.move.Predictor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class DeepSlider {

    //robot
    public AdvancedRobot robot;

    //gun properties
    public final int BINS = 61;
    /**
     * Length of the feeler that getWallSmoothingAngle projects ahead; a feeler tip outside the
     * field is moved onto a wall margin along a circle of this radius around the bot.
     */
    public final int WALL_STICK = 120;
    /**
     * A bot centre within this distance of a wall is treated as blocked by getDanger,
     * predictPosition and getMEA, and it is the inset of the smoothing rectangle.
     */
    public final double WALL_MARGIN = 18;

    //movement
    public final int PREFERRED_DISTANCE = 450;
    /**
     * Radians of steering per pixel of distance away from PREFERRED_DISTANCE; at 650 px the
     * correction is (650 - 450) * 0.002 = 0.4 rad, and its sign follows the surf direction.
     */
    public final double AGRESSION = 0.002;

    public final double MAX_CENTER_DISTANCE = WALL_MARGIN * Math.sqrt(2);
    /**
     * Converts wave bearings to degrees for the arc drawn in onPaint.
     */
    public final double TO_DEGREES = 180 / Math.PI;

    //decay constants
    public final double HIT_RATE_DECAY = 0.01;

    //gun
    public final ArrayList<AbstractPredictor> PREDICTORS = new ArrayList<>();
    public final ArrayList<AbstractPredictor> FLATTENERS = new ArrayList<>();
    /**
     * Weight of each predictor in setWave, matched by index, so every entry added to PREDICTORS
     * needs one here.
     */
    public final ArrayList<Double> SCORES = new ArrayList<>();

    //incoming bullet waves
    ArrayList<Wave> waves = new ArrayList<>();
    /**
     * One cloned snapshot per scan this round; because a snapshot is appended at the end of
     * onScannedRobot, the last element is the previous scan's state when fire is checked.
     */
    ArrayList<BattleInfo> battleInfo = new ArrayList<>();
    /**
     * Live state, rewritten on every scan; snapshots taken from it are clones.
     */
    BattleInfo currentBattleInfo = new BattleInfo();

    //movement
    WaveSurfing waveSurfing = new WaveSurfing();

    //statistical analysis
    public double enemyFireTime = 1;
    /**
     * Starting at 1 keeps enemyHitTime / enemyFireTime finite before any shot is seen; neither
     * counter is reset between rounds.
     */
    public double enemyHitTime = 0;
    public double sumDangerFaced = 0;
    /**
     * Bin where each wave passed the robot without a bullet match, seeded with the centre bin.
     */
    ArrayList<Integer> lastGFs = new ArrayList<>();

    /**
     * Registers a single Predictor with weight 1.0, keeping PREDICTORS and SCORES the same length.
     */
    public DeepSlider(AdvancedRobot robot) {

        //initialize the robot
        this.robot = robot;

        lastGFs.add(BINS / 2);
        PREDICTORS.add(new Predictor(BINS));
        SCORES.add(1.0);

        System.out.println("Deep Slider 1.3 Ready");
    }

    /**
     * Must run at each round start; it reads the battlefield size and clears the lateral history,
     * snapshots and waves, while enemy energy, averages and hit counters carry over.
     */
    public void run() {
        currentBattleInfo.run();
        battleInfo = new ArrayList<>();
        waves = new ArrayList<>();
    }

    public void onScannedRobot(ScannedRobotEvent e) {

        // The live state is updated first so that deltaEnergy reflects this scan's energy drop.
        currentBattleInfo.onScannedRobot(e);
        //enemy fire detection; the first scan of a round has no earlier state to fire from
        double firePower = battleInfo.isEmpty() ? -1 : currentBattleInfo.enemyFired();
        // -1 means no shot; otherwise the value is the bullet power.
        if (firePower != -1) {
            enemyFireTime++;
            // The bullet left on the previous tick, so the wave starts from the last stored
            // snapshot with fireTime one tick back; this assumes a scan on every tick.
            BattleInfo infoWhenFired = battleInfo.get(battleInfo.size() - 1);
            //any calculation based on the enemy information will be done here, data in the wave object will be raw
            Wave w = new Wave(firePower, infoWhenFired.enemyLocation, infoWhenFired.location, infoWhenFired.lateralDirection, (int) (robot.getTime() - 1));
            // forwardMea is the wall-limited escape angle in the lateral direction. The features
            // below all fall in about 0..1: lateral speed / 8, advancing speed mapped from -8..8,
            // bullet speed with power 0.1 giving (20 - 0.3 - 11) / 8.7 = 1 and power 3 giving 0,
            // the share of the wave's escape angle that is free of walls, and 1 / (ticks since
            // deceleration + 1).
            double forwardMea = infoWhenFired.getMEA(1);
            //wave information
            //the third feature is the bullet velocity, scaled to 0-1
            double[] dataWhenFired = new double[]{Math.abs(infoWhenFired.lateralVelocity) / 8,
                (infoWhenFired.advancingVelocity / 16) + 0.5,
                (20 - 3 * firePower - 11) / 8.7, Math.min(forwardMea, w.maxEscapeAngle) / w.maxEscapeAngle,
                1.0 / (infoWhenFired.timeSinceDeceleration + 1)};

            // Bins must be set before the wave is added, because surf below reads them this same
            // scan.
            setWave(dataWhenFired, w);
            waves.add(w);

        }

        // Passed waves are dropped before surfing so that they no longer count as danger.
        updateWaves();
        waveSurfing.surf();

        //add info
        try {
            // Stored after fire detection so that the next scan sees this scan's state as the
            // state at firing time.
            battleInfo.add((BattleInfo) currentBattleInfo.clone());
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(DeepSlider.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Predictors are ticked once per scan rather than once per game tick.
        onTick();
    }

    /**
     * The hit counts toward the enemy hit rate even when no wave matches the bullet.
     */
    public void onHitByBullet(HitByBulletEvent e) {
        enemyHitTime++;
        if (waves.isEmpty()) {
            System.out.println("No active wave");
        } else {
            bulletDetected(e.getBullet());
        }
    }

    /**
     * A collision with one of the robot's bullets is counted as an enemy hit as well, and the
     * enemy's bullet from the event is matched.
     */
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        enemyHitTime++;
        if (waves.isEmpty()) {
            System.out.println("No active wave");
        } else {
            bulletDetected(e.getHitBullet());
        }
    }

    /**
     * Wave.update returns true when the wave is to be dropped; the i-- keeps the loop on the
     * element that moved into slot i.
     */
    public void updateWaves() {
        for (int i = 0; i < waves.size(); i++) {
            Wave w = waves.get(i);
            boolean remove = w.update(currentBattleInfo.location);
            if (remove) {
                // The bin of the robot's current location is logged as the place where the
                // unmatched wave passed.
                lastGFs.add(w.getBin(currentBattleInfo.location));
                waves.remove(i);
                i--;
            }
        }
    }

    /**
     * A wave matches when the bullet's distance from the wave origin, divided by the wave speed,
     * gives an arrival within 3 ticks of now and the speeds differ by less than 0.2. For example,
     * firing at tick 100 at speed 14 with the bullet 280 px away gives an arrival of 120, which
     * matches at ticks 118 to 122. If several waves match, the last one in the list wins.
     */
    public void bulletDetected(Bullet b) {
        //find the wave that matches
        Point2D.Double bulletLoc = new Point2D.Double(b.getX(), b.getY());
        int waveIndex = -1;

        for (int i = 0; i < waves.size(); i++) {
            Wave w = waves.get(i);

            double bulletDistance = bulletLoc.distance(w.fireLocation);

            double interceptTime = w.fireTime + (bulletDistance / w.waveVelocity);
            if (Math.abs(interceptTime - robot.getTime()) < 3) {
                if (Math.abs(b.getVelocity() - w.waveVelocity) < 0.2) {
                    waveIndex = i;
                }
            }
        }
        if (waveIndex < 0) {
            System.out.println("Bullet didn't match with a wave");
        } else {
            Wave matchedWave = waves.get(waveIndex);
            int gf = matchedWave.getBin(bulletLoc);
            // Every predictor learns the bin where the real bullet was. Removing the wave
            // afterwards keeps it from also being logged in lastGFs.
            for (int i = 0; i < PREDICTORS.size(); i++) {
                PREDICTORS.get(i).wavePassed(matchedWave.data, gf, true);
            }
            waves.remove(waveIndex);
        }
    }

    /**
     * Each predictor gets the features plus the ratio of the enemy hit rate to the random-gun hit
     * rate; for example, 3 hits over 31 gives 0.097, and against a random rate of 0.05 that is
     * about 1.94. The weighted sum is normalized into the wave's bins, and each raw prediction is
     * kept as well.
     */
    public void setWave(double[] dataWhenFired, Wave wave) {
        wave.setData(dataWhenFired);

        double[] sumBins = new double[BINS];
        double[][] allBins = new double[PREDICTORS.size()][BINS];
        for (int i = 0; i < PREDICTORS.size(); i++) {

            double[] currentBins = PREDICTORS.get(i).predict(dataWhenFired, enemyHitTime
                / enemyFireTime / currentBattleInfo.randomGunHitRate());
            double importance = SCORES.get(i);
            //sum all predictions weighted by scores
            for (int j = 0; j < sumBins.length; j++) {
                sumBins[j] += currentBins[j] * importance;
            }
            // A copy is stored so that later writes to the array returned by the predictor do not
            // change the kept prediction.
            allBins[i] = currentBins.clone();
        }

        //set the wave bins
        wave.setBins(MoveUtils.normalizeBinValues(sumBins));
        wave.setInformation(allBins);
    }

    public void onTick() {
        for (int i = 0; i < PREDICTORS.size(); i++) {
            PREDICTORS.get(i).onTick();
        }
    }

    /**
     * Own position and motion relative to the enemy at one scan, with angles in radians; clones of
     * it serve as history.
     */
    public class BattleInfo implements Cloneable {

        public Point2D.Double location = new Point2D.Double();
        public Point2D.Double enemyLocation = new Point2D.Double();
        public double battleFieldWidth;
        public double battleFieldHeight;
        public double velocity;
        public double heading;
        public double bearing;
        //absolute bearing
        public double absBearing;

        public double distance;
        public double relativeAngle;

        public double lateralVelocity;
        public double advancingVelocity;

        public double lateralAcceleration;
        public int lateralDirection = 1;
        /**
         * Grows by one signed lateral velocity per scan within the round.
         */
        private ArrayList<Double> lateralVelocityList = new ArrayList<>();
        public int timeSinceDeceleration;
        //enemy energy
        public double enemyEnergy = 100;
        /**
         * Set to enemyEnergy at the end of every scan, so deltaEnergy is the drop since the
         * previous scan, whatever its cause.
         */
        public double oldEnemyEnergy = 100;
        public double deltaEnergy = 0;
        //average max escape angle
        public double averageMaxEscapeAngle = 0;
        //average distance
        public double averageDistance = 0;
        /**
         * Weight of each new sample in the averages. Because averageDistance starts at 0, one scan
         * at 400 px gives only 4, so the random-gun rate starts out very high.
         */
        public final double DIST_DECAY = 0.01;
        public final double MEA_DECAY = 0.1;

        //wave surfing
        public final Rectangle2D.Double battleField = new Rectangle2D.Double();

        public BattleInfo() {
        }

        public void run() {
            timeSinceDeceleration = 0;
            lateralVelocityList = new ArrayList<>();
            battleFieldWidth = robot.getBattleFieldWidth();
            battleFieldHeight = robot.getBattleFieldHeight();
            battleField.width = battleFieldWidth;
            battleField.height = battleFieldHeight;

        }

        public void onScannedRobot(ScannedRobotEvent e) {

            //initial the battle movement variables
            timeSinceDeceleration += 1;
            location = new Point2D.Double(robot.getX(), robot.getY());
            velocity = robot.getVelocity();
            heading = robot.getHeadingRadians();
            bearing = e.getBearingRadians();
            // The sum is not normalized and may fall outside -π..π; project and the trigonometry
            // below do not need it normalized.
            absBearing = heading + bearing;
            distance = e.getDistance();
            //exponential average distance
            averageDistance *= (1 - DIST_DECAY);
            averageDistance += DIST_DECAY * distance;

            enemyEnergy = e.getEnergy();
            deltaEnergy = this.oldEnemyEnergy - enemyEnergy;
            enemyLocation = MoveUtils.project(location, absBearing, distance);

            //movement properties relative to the enemy
            relativeAngle = bearing;
            // The component of own velocity across the line to the enemy; with speed 8 and the
            // enemy at bearing π/2 it is 8, and with the enemy dead ahead it is 0.
            double newLateralVelocity = velocity * Math.sin(relativeAngle);
            //deceleration
            lateralAcceleration = Math.abs(newLateralVelocity) - Math.abs(lateralVelocity);
            if (lateralAcceleration < 0) {
                timeSinceDeceleration = 0;
            }

            lateralVelocity = newLateralVelocity;
            // A lateral velocity of exactly 0 keeps the previous direction, so the direction is
            // never 0.
            lateralDirection = (lateralVelocity == 0) ? lateralDirection : (lateralVelocity > 0) ? 1 : -1;
            // Negative when closing in: driving straight at the enemy gives 8 * -cos(0) = -8,
            // which the feature maps to 0.
            advancingVelocity = velocity * -Math.cos(relativeAngle);

            lateralVelocityList.add(lateralVelocity);

            //save old data
            oldEnemyEnergy = enemyEnergy;

        }

        /**
         * Object.clone copies fields shallowly. Snapshots share lateralVelocityList and battleField
         * with currentBattleInfo. location and enemyLocation are replaced by new points on every
         * scan, so each snapshot keeps its own.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return (super.clone());
        }

        //max escape angle around the enemy location, stopping at the wall margin
        public double getMEA(int direction) {
            double turnPerTick = 8 / distance;
            double maxIteration = 2 * Math.PI / turnPerTick;
            double angle = heading + bearing + Math.PI;
            double mea = 0;
            Point2D.Double predictedPosition = MoveUtils.project(enemyLocation, angle, distance);
            int iteration = 0;

            while (MoveUtils.distanceToWall(predictedPosition.x, predictedPosition.y,
                battleFieldWidth, battleFieldHeight) >= WALL_MARGIN) {

                angle += turnPerTick * lateralDirection * direction;
                mea += turnPerTick;

                //project to the future point
                predictedPosition = MoveUtils.project(enemyLocation, angle, distance);
                iteration++;
                if (iteration > maxIteration) {
                    break;
                }
            }
            return mea;
        }

        /**
         * Sums the signed lateral velocities of up to the last 10 scans before taking the absolute
         * value, so moving back and forth cancels: five scans at +8 and five at -8 give 0.
         */
        public double getLateralDistanceLast10() {
            int startIndex = Math.max(lateralVelocityList.size() - 10, 0);
            double lateralDistance = 0;
            for (int i = startIndex; i < lateralVelocityList.size(); i++) {
                lateralDistance += lateralVelocityList.get(i);
            }
            return Math.abs(lateralDistance);
        }

        public double enemyFired() {
            // A drop from 0.1 to 3 is read as a bullet of that power, and it must be the drop seen
            // on this scan.
            boolean fired = deltaEnergy > 0.099 && deltaEnergy < 3.001;
            //this is the only place average mea is changed
            if (fired) {
                averageMaxEscapeAngle = averageMaxEscapeAngle * (1 - MEA_DECAY);
                // Escape angle for this bullet speed: power 3 gives speed 11 and asin(8 / 11) ≈
                // 0.81 rad.
                averageMaxEscapeAngle += MEA_DECAY * Math.asin(8 / (20 - 3 * deltaEnergy));

                return deltaEnergy;
            } else {
                return -1;
            }
        }

        public double randomGunHitRate() {
            //bot width over the arc covered by the average escape angle
            return (18.0 * 2) / averageDistance / averageMaxEscapeAngle;
        }
    }

    /**
     * Chooses the movement each scan; the predicted paths are kept only for painting and are
     * rebuilt on every surf.
     */
    public class WaveSurfing {
        //wave surfing

        ArrayList<Point2D.Double> predictionRight = new ArrayList<>();
        /**
         * Holds the paths for both reverse and stop, since any direction other than 1 is recorded
         * here.
         */
        ArrayList<Point2D.Double> predictionLeft = new ArrayList<>();

        //wave surfing
        public void surf() {

            Wave surfWave = getClosestSurfableWave();
            if (surfWave == null) {
                //no wave, surf a weak wave from the enemy
                surfWave = new Wave(0.1, currentBattleInfo.enemyLocation, currentBattleInfo.location, 1, 0);
                surfWave.setBins(new double[]{1.0});
            }

            predictionRight = new ArrayList<>();
            predictionLeft = new ArrayList<>();

            //predict the three cases
            Point2D.Double forward = predictPosition(surfWave, 1);
            Point2D.Double reverse = predictPosition(surfWave, -1);
            Point2D.Double stop = predictPosition(surfWave, 0);

            //get the danger at these three cases
            double dangerRight = getDanger(forward);
            double dangerLeft = getDanger(reverse);
            double dangerStop = getDanger(stop);

            //pick the least danger
            double moveAngle = 0;
            double velocity = 0;
            // Ties go to forward, then reverse; stop wins only when it is strictly below both, and
            // then velocity stays 0 so the robot only turns.
            if (dangerRight <= dangerLeft && dangerRight <= dangerStop) {
                velocity = 8;
                moveAngle = getWallSmoothingAngle(surfWave, currentBattleInfo.location, 1);
            } else if (dangerRight > dangerLeft && dangerLeft <= dangerStop) {
                velocity = 8;
                moveAngle = getWallSmoothingAngle(surfWave, currentBattleInfo.location, -1);
            } else {
                moveAngle = getWallSmoothingAngle(surfWave, currentBattleInfo.location, 0);
            }

            //move at angle, otherwise don't move
            setBackAsFront(moveAngle, velocity);

        }

        /**
         * Danger of ending at a position. The wall margin is infinite, and with no waves it is the
         * inverse of the distance to the enemy. Per wave, for example, bin danger 0.2 at 10 ticks
         * away, damage 4 and 400 px to the enemy gives 0.2 / 10 * 4 / 400 = 0.0002.
         */
        public double getDanger(Point2D.Double position) {
            double waveDanger = 0;
            //nonexisting danger
            if (MoveUtils.distanceToWall(position.x, position.y, currentBattleInfo.battleFieldWidth, currentBattleInfo.battleFieldHeight) <= WALL_MARGIN) {
                return Double.POSITIVE_INFINITY;
            }

            if (waves.isEmpty()) {
                //distance danger
                return 1 / position.distance(currentBattleInfo.enemyLocation);
            }

            for (int i = 0; i < waves.size(); i++) {

                Wave w = waves.get(i);

                // Each wave adds bin danger times damage, divided by the ticks until it reaches
                // the current location and by the distance to the enemy. A wave that has reached
                // the current location is skipped, as its time of 0 would make the term infinite.
                double distanceLeft = w.fireLocation.distance(currentBattleInfo.location) - w.distanceTraveled;
                if (distanceLeft <= 0) {
                    continue;
                }
                waveDanger += getBotWidthDanger(position, w)
                    / (distanceLeft / w.waveVelocity)
                    * w.waveDamage / (currentBattleInfo.enemyLocation.distance(position));
            }
            return waveDanger;
        }

        /**
         * Takes the four corners of a 36 by 36 square around the position, finds the lowest and
         * highest bin they fall in, and averages every bin in between; corners in bins 28, 29, 30
         * and 31 average four bins.
         */
        public double getBotWidthDanger(Point2D.Double position, Wave surfWave) {
            //add the width of the bots
            Point2D.Double[] points = new Point2D.Double[4];
            int index = 0;
            for (int x = -18; x <= 18; x += 18 * 2) {
                for (int y = -18; y <= 18; y += 18 * 2) {
                    points[index] = new Point2D.Double(position.x + x, position.y + y);
                    index++;
                }
            }

            // Starting at opposite extremes lets the first corner set both bounds.
            int startBin = BINS - 1;
            int finishBin = 0;

            //look every point and find the minimum and maximum index
            for (Point2D.Double point : points) {
                int bin = surfWave.getBin(point);
                startBin = Math.min(startBin, bin);
                finishBin = Math.max(finishBin, bin);
            }

            //average the bins between
            double danger = 0;
            for (int i = startBin; i <= finishBin; i++) {
                danger += surfWave.bins[i];
            }
            danger /= (finishBin - startBin + 1);
            return danger;
        }

        /**
         * Picks the wave with the fewest non-negative ticks left before it reaches the robot's
         * current location; if every wave is already past, index 0 is returned anyway.
         */
        public Wave getClosestSurfableWave() {
            if (waves.isEmpty()) {
                return null;
            }
            int surfWaveIndex = 0;
            double lowestTimeLeft = Double.POSITIVE_INFINITY;

            for (int i = 0; i < waves.size(); i++) {
                Wave w = waves.get(i);
                double timeLeft = (w.fireLocation.distance(currentBattleInfo.location) - w.distanceTraveled) / w.waveVelocity;
                if (timeLeft < lowestTimeLeft && timeLeft >= 0) {
                    surfWaveIndex = i;
                    lowestTimeLeft = timeLeft;
                }
            }
            return waves.get(surfWaveIndex);
        }

        /**
         * Simulates Robocode motion tick by tick toward the smoothed surf angle. The turn is
         * limited to 10 - 0.75·|v| degrees, speed changes by 1 when accelerating and 2 when
         * braking up to a cap of 8, and the simulation runs at most 92 ticks. Direction 0 brakes
         * and stops once |v| ≤ 2.
         */
        public Point2D.Double predictPosition(Wave surfWave, int direction) {
            //predict into the future
            Point2D.Double enemyLocation = (Point2D.Double) currentBattleInfo.enemyLocation.clone();

            Rectangle2D.Double interception = new Rectangle2D.Double(enemyLocation.x - (18 * 2), enemyLocation.y - (18 * 2), 18 * 2 * 2, 18 * 2 * 2);
            Point2D.Double predictedPosition = (Point2D.Double) currentBattleInfo.location.clone();
            double predictedVelocity = currentBattleInfo.velocity;
            double predictedHeading = currentBattleInfo.heading;
            int counter = 0;
            boolean intercepted = false;

            do {
                //predict where we will be
                double moveAngle = getWallSmoothingAngle(surfWave, predictedPosition, direction) - predictedHeading;
                double moveDirection = 1;
                // A target more than 90° off the heading is reached by driving backwards, which
                // turns less.
                if (Math.cos(moveAngle) < 0) {
                    moveAngle += Math.PI;
                    moveDirection = -1;
                }
                moveAngle = Utils.normalRelativeAngle(moveAngle);
                // At full speed the limit is 10 - 6 = 4 degrees per tick; at rest it is 10.
                double maxTurning = Math.toRadians(10 - 0.75 * Math.abs(predictedVelocity));
                predictedHeading = Utils.normalRelativeAngle(predictedHeading
                    + MoveUtils.limit(-maxTurning, moveAngle, maxTurning));

                if (direction == 0) {

                    predictedVelocity += predictedVelocity < 0 ? 2 : -2;
                    if (Math.abs(predictedVelocity) <= 2) {
                        predictedVelocity = 0;
                        intercepted = true;
                    }
                } else {
                    // Gains 1 in moveDirection, or 2 while still moving the other way; for
                    // example, -3 with moveDirection 1 becomes -1.
                    predictedVelocity += (predictedVelocity * moveDirection < 0) ? 2 * moveDirection : moveDirection;
                }

                predictedVelocity = MoveUtils.limit(-8, predictedVelocity, 8);
                predictedPosition = MoveUtils.project(predictedPosition, predictedHeading, predictedVelocity);

                counter++;

                if (direction == 1) {
                    predictionRight.add(predictedPosition);

                } else {
                    predictionLeft.add(predictedPosition);
                }

                // Stops once the wave front, one tick ahead plus 18 for half the bot width, has
                // reached the position, or when the bot is near the enemy or within WALL_MARGIN of
                // a wall.
                if (predictedPosition.distance(surfWave.fireLocation)
                    < surfWave.distanceTraveled + (counter * surfWave.waveVelocity) + surfWave.waveVelocity + 18
                    || interception.contains(predictedPosition) || MoveUtils.distanceToWall(predictedPosition.x,
                        predictedPosition.y, currentBattleInfo.battleFieldWidth, currentBattleInfo.battleFieldHeight) <= WALL_MARGIN) {

                    intercepted = true;
                }

            } while (!intercepted && counter <= 50 * 1.82);
            return predictedPosition;
        }

        public double backAsFrontTurn(double newHeading, double oldHeading) {
            return Math.tan(newHeading - oldHeading);
        }

        public double backAsFrontDirection(double newHeading, double oldHeading) {
            return sign(Math.cos(newHeading - oldHeading));
        }

        /**
         * The base angle is perpendicular to the line from the wave origin. Direction -1 adds
         * (−2)·π/2 = −π to reverse it, and the distance correction is added with the sign of dir.
         * A 120 px feeler is projected along this angle; when its tip leaves the inset field, it
         * is put on the crossed margin where the circle of radius WALL_STICK meets it, on the side
         * given by dir, with up to 4 tries for corners. Direction 0 returns the bare perpendicular
         * with no smoothing.
         */
        public double getWallSmoothingAngle(Wave surfWave, Point2D.Double currentLocation, double dir) {
            double battleFieldWidth = currentBattleInfo.battleFieldWidth;
            double battleFieldHeight = currentBattleInfo.battleFieldHeight;
            // The field shrunk by WALL_MARGIN on each side, where a bot centre can be.
            Rectangle2D.Double battleField = new Rectangle2D.Double(WALL_MARGIN, WALL_MARGIN, battleFieldWidth - WALL_MARGIN * 2, battleFieldHeight - WALL_MARGIN * 2);
            double currentAngle = MoveUtils.absoluteBearing(surfWave.fireLocation, currentLocation)
                + (Math.PI / 2);
            if (dir != 0) {
                double extraAngle = ((currentLocation.distance(currentBattleInfo.enemyLocation) - PREFERRED_DISTANCE) * AGRESSION);
                currentAngle += (dir - 1) * Math.PI / 2 + dir * extraAngle;
                Point2D.Double p = MoveUtils.project(currentLocation, currentAngle, WALL_STICK);
                for (int i = 0; !battleField.contains(p) && i < 4; i++) {
                    if (p.x < WALL_MARGIN) {
                        p.x = WALL_MARGIN;
                        //y^2 = r^2 - x^2
                        double offset = currentLocation.x - WALL_MARGIN;
                        // The offset is below WALL_STICK because the tip lies WALL_STICK from the
                        // bot, so the root is real; at x = 78 the offset is 60 and the tip lands
                        // about 103.9 px along the wall.
                        p.y = currentLocation.y + dir * Math.sqrt((WALL_STICK * WALL_STICK) - offset * offset);
                    } else if (p.y > battleFieldHeight - WALL_MARGIN) {
                        p.y = battleFieldHeight - WALL_MARGIN;
                        double offset = battleFieldHeight - WALL_MARGIN - currentLocation.y;
                        p.x = currentLocation.x + dir * Math.sqrt((WALL_STICK * WALL_STICK) - offset * offset);
                    } else if (p.x > battleFieldWidth - WALL_MARGIN) {
                        p.x = battleFieldWidth - WALL_MARGIN;
                        double offset = battleFieldWidth - WALL_MARGIN - currentLocation.x;
                        p.y = currentLocation.y - dir * Math.sqrt((WALL_STICK * WALL_STICK) - offset * offset);
                    } else if (p.y < WALL_MARGIN) {
                        p.y = WALL_MARGIN;
                        double offset = currentLocation.y - WALL_MARGIN;
                        p.x = currentLocation.x - dir * Math.sqrt((WALL_STICK * WALL_STICK) - offset * offset);
                    }
                }
                return MoveUtils.absoluteBearing(currentLocation, p);
            } else {
                return currentAngle;
            }
        }

        /**
         * Zero maps to 1.
         */
        public double sign(double x) {
            return x >= 0 ? 1 : -1;
        }

        /**
         * Caps the speed (0 when stopping) and queues a turn plus a 36 px move. Since this runs on
         * every scan, the move is renewed before it completes.
         */
        public void setBackAsFront(double moveAngle, double maxVel) {

            robot.setMaxVelocity(maxVel);
            double moveAmount = 18 * 2;
            double turnAngle = moveAngle - currentBattleInfo.heading;

            //drive backwards when that needs less turning
            if (Math.cos(turnAngle) < 0) {
                turnAngle += Math.PI;
                moveAmount *= -1;
            }

            robot.setTurnRightRadians(Utils.normalRelativeAngle(turnAngle));
            robot.setAhead(moveAmount);
        }
    }

    public void onPaint(Graphics2D g) {
        if (!waves.isEmpty()) {
            for (int w = 0; w < waves.size(); w++) {
                g.setColor(Color.GRAY);
                Wave wave = waves.get(w);
                double mea = wave.maxEscapeAngle;
                double absoluteBearing = wave.absBearing;
                Point2D.Double fireLocation = wave.fireLocation;
                g.drawArc((int) (wave.fireLocation.x - wave.distanceTraveled),
                    (int) (wave.fireLocation.y - wave.distanceTraveled),
                    (int) wave.distanceTraveled * 2, (int) wave.distanceTraveled * 2,
                    (int) ((absoluteBearing - mea) * TO_DEGREES),
                    (int) Math.toDegrees(mea * 2)
                );

                //draw hottest bin
                //guess factor
                double bin = GunUtils.getMostVisitedBin(wave.bins);
                // Maps a bin to a fraction of the escape angle: with BINS/2 = 30, bin 60 gives 30
                // / 61 * 2 ≈ 0.98 and bin 0 gives about -0.98, mirrored by the wave's lateral
                // direction.
                double angle = absoluteBearing + (mea * wave.lateralDirection) * ((bin - (BINS / 2)) / (double) (BINS) * 2);
                Point2D.Double guessFactorPos = GunUtils.project(wave.fireLocation, angle, wave.distanceTraveled);
                //draw the predicted gf
                g.drawLine((int) guessFactorPos.x, (int) guessFactorPos.y, (int) (fireLocation.x), (int) (fireLocation.y));

                //draw the bins around the wave
                double[] normalizedBins = MoveUtils.normalizeBinValues(wave.bins);

                for (int b = 0; b < BINS; b++) {
                    double gfAngle = absoluteBearing + (mea * ((b * (1.0) - (BINS / 2)) / (BINS) * 2)) * wave.lateralDirection;
                    double normalizedVal = normalizedBins[b];

                    g.setColor(greenToRedPass(normalizedVal));

                    Point2D.Double p = MoveUtils.project(fireLocation, gfAngle, wave.distanceTraveled);

                    final int radius = 4;
                    // Only bins whose normalized value is above 0.3 get a dot.
                    if (normalizedVal > 0.3) {
                        g.fillOval((int) p.x - radius / 2, (int) (p.y - radius / 2), radius, radius);
                    }

                }

            }
        }
        g.setColor(Color.GRAY);

        for (Point2D.Double p : waveSurfing.predictionRight) {
            g.drawOval((int) p.x - 3, (int) p.y - 3, 6, 6);
        }

        for (Point2D.Double p : waveSurfing.predictionLeft) {
            g.drawOval((int) p.x - 3, (int) p.y - 3, 6, 6);
        }

    }

    /**
     * 0 gives green (0, 255, 0), 0.5 gives yellow (255, 255, 0) and 1 gives red (255, 0, 0); the
     * factor of 510 makes each channel saturate at the midpoint.
     */
    static Color greenToRedPass(double normalizedValue) {
        int green = Math.min((int) ((1 - normalizedValue) * 510), 255);
        int red = Math.min((int) (normalizedValue * 510), 255);
        return new Color(red, green, 0);
    }

    /**
     * Prints totals that build up over every round, since the counters are never reset.
     */
    public void onRoundEnded(RoundEndedEvent e) {
        for (int i = 0; i < 100; i++) {
            System.out.print("_");
        }

        System.out.println();
        System.out.print("Movement: ");
        System.out.println("Simple");
        System.out.print("Enemy hit rate: ");
        System.out.println(enemyHitTime / enemyFireTime);
        System.out.print("Danger faced: ");
        System.out.println(sumDangerFaced);

        System.out.print("Enemy gun power:  ");
        // The same ratio that setWave passes to the predictors; above 1 means the enemy hits more
        // often than a random gun would at the averaged distance and escape angle.
        System.out.println(enemyHitTime / enemyFireTime / currentBattleInfo.randomGunHitRate());

    }
}
