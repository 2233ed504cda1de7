/*
 * Aims and fires the gun on every scan and teaches each gun predictor where the enemy really went.
 * onScannedRobot finds the enemy's position and its motion across and toward the line of fire,
 * lets passed waves report the enemy's bin to every predictor, fires if the gun is cool and
 * already close to its aim, then records a new wave with 8 features and the score-weighted sum of
 * all predictions. Last, it turns the gun to the hottest bin, to be fired on a later tick. run
 * clears only per-round state, and onRoundEnded prints the hit rate summed over all rounds so far.
 */
package dorrirex.neural.stibniteGun;

import dorrirex.neural.stibniteGun.gun.AbstractPredictor;
import dorrirex.neural.stibniteGun.gun.AntiSurferGunNN;
import dorrirex.neural.stibniteGun.gun.MainGunNN;
import dorrirex.neural.stibniteMove.Wave;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Aims with the neural guns and teaches them where the enemy went
 */
public class NeuralGun {

    //robot
    public AdvancedRobot robot;

    //gun properties
    public final int BINS = 51;

    //guns
    public final ArrayList<AbstractPredictor> PREDICTORS = new ArrayList<>();
    public final ArrayList<Double> SCORES = new ArrayList<>();

    //outgoing waves, one every tick
    ArrayList<Wave> waves = new ArrayList<>();

    //enemy movement relative to this robot
    double lateralVelocity;
    int lateralDirection = 1;
    int timeSinceDeceleration;
    ArrayList<Double> lateralVelocityList = new ArrayList<>();

    //statistical analysis
    public double fireTime = 0;
    public double hitTime = 0;
    ArrayList<Bullet> bullets = new ArrayList<>();

    public NeuralGun(AdvancedRobot robot) {
        this.robot = robot;
        PREDICTORS.add(new MainGunNN(BINS));
        SCORES.add(1.0);
        PREDICTORS.add(new AntiSurferGunNN(BINS));
        SCORES.add(1.0);
    }

    public void run() {
        // Only per-round state is cleared; the guns and hit counts carry over between rounds.
        waves = new ArrayList<>();
        lateralVelocityList = new ArrayList<>();
        timeSinceDeceleration = 0;
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        Point2D.Double location = new Point2D.Double(robot.getX(), robot.getY());
        double absBearing = robot.getHeadingRadians() + e.getBearingRadians();
        double distance = e.getDistance();
        Point2D.Double enemyLocation = GunUtils.project(location, absBearing, distance);

        double newLateralVelocity = e.getVelocity() * Math.sin(e.getHeadingRadians() - absBearing);
        // The count restarts at 0 on any tick where the enemy's speed across the line of fire
        // drops, and grows by one otherwise, so the feature 1/(count+1) is 1 right after a
        // slowdown and 0.5 one tick later.
        timeSinceDeceleration = Math.abs(newLateralVelocity) < Math.abs(lateralVelocity) ? 0 : timeSinceDeceleration + 1;
        lateralVelocity = newLateralVelocity;
        // Zero lateral velocity keeps the previous direction.
        lateralDirection = (lateralVelocity == 0) ? lateralDirection : (lateralVelocity > 0) ? 1 : -1;
        // Positive when the enemy closes in: with its heading pointing back along the bearing, the
        // cosine is -1 and the value is +velocity.
        double advancingVelocity = e.getVelocity() * -Math.cos(e.getHeadingRadians() - absBearing);
        lateralVelocityList.add(lateralVelocity);
        double lateralDistance = 0;
        // Sums up to the 10 newest lateral velocities of this round, so it acts as the lateral
        // distance covered in those ticks.
        for (int i = Math.max(lateralVelocityList.size() - 10, 0); i < lateralVelocityList.size(); i++) {
            lateralDistance += lateralVelocityList.get(i);
        }

        //waves that passed the enemy teach every gun the enemy's bin
        for (int i = 0; i < waves.size(); i++) {
            Wave w = waves.get(i);
            w.update(enemyLocation);
            // A wave has passed once its radius exceeds the enemy's current distance from the fire
            // point: at power 2 the speed is 14, so for an enemy 200 away this holds after 15
            // updates (210), not 14 (196).
            if (w.distanceTraveled > w.fireLocation.distance(enemyLocation)) {
                int enemyBin = w.getBin(enemyLocation);
                for (int j = 0; j < PREDICTORS.size(); j++) {
                    PREDICTORS.get(j).wavePassed(w.data, enemyBin, w.real);
                }
                // Stepping i back keeps the wave that slid into slot i from being skipped.
                waves.remove(i);
                i--;
            }
        }

        //fire when the gun is cool and on target, aimed on the last tick
        double firePower = Math.min(2, robot.getEnergy() / 10);
        // A wave is made every tick whether or not a bullet leaves, so the guns also learn from
        // ticks without a shot; power is energy/10 capped at 2, e.g. 1.5 at 15 energy.
        Wave wave = new Wave(firePower, location, enemyLocation, lateralDirection, (int) robot.getTime());
        // The aim was set on an earlier tick; firing needs the remaining turn under
        // atan(18/distance), the angle 18 units subtends at that distance, about 0.09 radians at
        // 200.
        if (robot.getGunHeat() == 0 && Math.abs(robot.getGunTurnRemainingRadians()) < Math.atan(18 / distance)) {
            Bullet bullet = robot.setFireBullet(firePower);
            // setFireBullet gives null when no bullet is fired, and only such waves are marked
            // real.
            wave.real = bullet != null;
            if (wave.real) {
                bullets.add(bullet);
                fireTime++;
            }
        }

        //the 8 gun features, each scaled to about 0-1
        wave.setData(new double[]{Math.abs(lateralVelocity) / 8, (advancingVelocity / 16) + 0.5,
            (wave.waveVelocity - 11) / 8.7, Math.min(distance / 1000, 1), wallRoom(wave, distance, 1),
            wallRoom(wave, distance, -1), 1.0 / (timeSinceDeceleration + 1), Math.abs(lateralDistance) / 80});

        //sum all predictions weighted by scores
        double[] sumBins = new double[BINS];
        // Each gun's bins are multiplied by its entry in SCORES, which the constructor sets to 1.0
        // for both guns.
        for (int i = 0; i < PREDICTORS.size(); i++) {
            double[] currentBins = PREDICTORS.get(i).predict(wave.data);
            for (int j = 0; j < sumBins.length; j++) {
                sumBins[j] += currentBins[j] * SCORES.get(i);
            }
        }
        // The summed bins give getBin its bin count when this wave later passes.
        wave.setBins(sumBins);
        waves.add(wave);

        //turn the gun to the guess factor of the hottest bin
        int bin = GunUtils.getMostVisitedBin(sumBins);
        // BINS/2 is integer division, so bin 25 means guess factor 0 and bin 50 means
        // (50-25)/51*2, about 0.98 of the escape angle, in the lateral direction.
        double angle = absBearing + (wave.maxEscapeAngle * lateralDirection) * ((bin - (BINS / 2)) / (double) (BINS) * 2);
        robot.setTurnGunRightRadians(Utils.normalRelativeAngle(angle - robot.getGunHeadingRadians()));

        for (int i = 0; i < PREDICTORS.size(); i++) {
            PREDICTORS.get(i).onTick();
        }
    }

    /**
     * The part of the escape angle that the enemy can orbit in direction before the wall margin.
     */
    double wallRoom(Wave wave, double distance, int direction) {
        // The field shrunk by 18 on every side, the space a robot's centre can occupy.
        Rectangle2D.Double field = new Rectangle2D.Double(18, 18,
            robot.getBattleFieldWidth() - 18 * 2, robot.getBattleFieldHeight() - 18 * 2);
        double angle = 0;
        // Steps of 0.01 radians from the fire bearing along the enemy's orbit, forward for
        // direction 1 and backward for -1, until the escape angle is reached or the projected
        // point leaves the field; with an escape angle of about 0.61 and a wall at 0.30 the result
        // is about 0.49.
        while (angle < wave.maxEscapeAngle && field.contains(GunUtils.project(wave.fireLocation,
            wave.absBearing + angle * direction * wave.lateralDirection, distance))) {
            angle += 0.01;
        }
        return Math.min(angle / wave.maxEscapeAngle, 1);
    }

    public void onRoundEnded(RoundEndedEvent e) {
        // A bullet with a victim counts as a hit; hitTime and fireTime are never reset, so the
        // rate covers the whole battle, and with no shot yet 0/0 prints NaN.
        for (Bullet bullet : bullets) {
            if (bullet.getVictim() != null) {
                hitTime++;
            }
        }
        // Cleared so that each bullet is counted in one round only.
        bullets = new ArrayList<>();

        System.out.print("Guns: ");
        for (int i = 0; i < PREDICTORS.size(); i++) {
            System.out.print(PREDICTORS.get(i).getName() + (i < PREDICTORS.size() - 1 ? ", " : ""));
        }
        System.out.println();
        System.out.print("Hit rate: ");
        System.out.println(hitTime / fireTime);
    }
}
