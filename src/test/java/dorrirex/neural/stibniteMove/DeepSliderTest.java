/*
 * Tests DeepSlider, the robot's wave-surfing movement, by driving it with a fake TestRobot and a
 * stub predictor whose danger rises with the bin. Each test starts from start(), which installs
 * the stub predictor and then calls run(). Tests then feed it scans through scan(), which also
 * advances the robot's clock by one tick. Energy drops in those scans create waves, and the tests
 * check each wave's shape, the surfing choice, learning from bullet hits, dropping waves once they
 * pass, painting, the round-end report and what a new round resets.
 */
package dorrirex.neural.stibniteMove;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static dorrirex.neural.TestRobot.printed;

import dorrirex.neural.TestRobot;
import dorrirex.neural.stibniteMove.move.AbstractPredictor;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;

class DeepSliderTest {

    TestRobot robot = new TestRobot();
    DeepSlider slider = new DeepSlider(robot);
    ArrayList<String> taught = new ArrayList<>();

    /**
     * Danger rises with the bin, so the forward side of the enemy's waves is the dangerous one.
     */
    AbstractPredictor rampPredictor = new AbstractPredictor() {
        @Override
        public double[] predict(double[] data, double hitRate) {
            // Returns bins 0 to 60; the first wave test expects them stored scaled to 0, 0.5 and
            // 1.
            double[] bins = new double[61];
            for (int i = 0; i < bins.length; i++) {
                bins[i] = i;
            }
            return bins;
        }

        @Override
        public void wavePassed(double[] data, int bin, boolean real) {
            // Records data length, bin and real flag as one string, so tests can compare a hit
            // against "5 30 true".
            taught.add(data.length + " " + bin + " " + real);
        }

        @Override
        public void onTick() {
        }
    };

    @BeforeEach
    void start() {
        // The stub must be in place before run(), or the first wave would take its bins from the
        // real predictor.
        slider.PREDICTORS.set(0, rampPredictor);
        slider.run();
    }

    /**
     * A scan of a still enemy at (400, 500) from wherever the robot is.
     */
    void scan(double energy) {
        // The atan2 arguments are swapped (dx, dy), which gives Robocode's compass angle: 0 points
        // north and angles grow clockwise. Subtracting the heading makes the angle relative, as
        // the scan event expects.
        double bearing = Math.atan2(400 - robot.x, 500 - robot.y) - robot.heading;
        slider.onScannedRobot(new ScannedRobotEvent("enemy", energy, bearing,
            Point2D.distance(robot.x, robot.y, 400, 500), 0, 0, false));
        // Advancing time after the event means the first scan happens at time 0, which is why the
        // first wave's fireTime is 0.
        robot.time++;
    }

    @Test
    void energyDropMakesAWaveFromThePreviousEnemyPosition() {
        scan(100);
        robot.x = 420;
        scan(98);
        assertEquals(1, slider.waves.size());
        Wave wave = slider.waves.get(0);
        assertEquals(new Point2D.Double(400, 500), wave.fireLocation);
        assertEquals(0, wave.fireTime);
        // A drop of 2 energy is a power-2 bullet, so the wave moves at 20 - 3 * 2 = 14 per tick.
        // By creation it has already travelled one tick.
        assertEquals(14, wave.waveVelocity);
        assertEquals(14, wave.distanceTraveled);
        // the bearing is to where the robot was when the enemy fired, not where it is now
        assertEquals(Math.PI, wave.absBearing, 1e-9);
        assertEquals(5, wave.data.length);
        assertArrayEquals(new double[]{0, 0.5, 1}, new double[]{wave.bins[0], wave.bins[30], wave.bins[60]}, 1e-12);
        assertEquals(2.0, slider.enemyFireTime);
    }

    @Test
    void onlyDropsOfABulletsPowerAreShots() {
        // first seen after a shot: there is no earlier position to fire from
        scan(99);
        scan(100);
        // A drop of 3.5 is above the maximum bullet power and makes no wave. The next drop of 0.05
        // is below the minimum, and also makes none.
        scan(96.5);
        scan(96.45);
        scan(96.35);
        scan(93.35);
        assertEquals(2, slider.waves.size());
        // The 0.1 drop gives 20 - 0.3 = 19.7. The later 3.0 drop gives 20 - 9 = 11.
        assertEquals(19.7, slider.waves.get(0).waveVelocity, 1e-9);
        assertEquals(11, slider.waves.get(1).waveVelocity, 1e-9);
    }

    @Test
    void surfsAwayFromTheDangerousSide() {
        scan(100);
        // no wave: the danger is the closeness of the enemy
        assertEquals(1 / 200.0, slider.waveSurfing.getDanger(new Point2D.Double(400, 300)), 1e-12);
        assertEquals(Double.POSITIVE_INFINITY, slider.waveSurfing.getDanger(new Point2D.Double(10, 300)));
        assertEquals(8, robot.maxVelocity);

        scan(98);
        // A negative ahead means driving backward, so π is added to get the direction of travel.
        double moveHeading = robot.heading + robot.turn + (robot.ahead < 0 ? Math.PI : 0);
        assertEquals(36, Math.abs(robot.ahead));
        assertEquals(8, robot.maxVelocity);
        // west is the forward, dangerous side of this wave, so the robot drives east
        assertTrue(Math.sin(moveHeading) > 0);
    }

    @Test
    void wavesPastTheRobotAddNoDanger() {
        scan(100);
        for (int i = 0; i < 14; i++) {
            scan(98);
        }
        scan(96);
        assertEquals(2, slider.waves.size());
        double danger = slider.waveSurfing.getDanger(new Point2D.Double(400, 300));
        assertTrue(danger > 0 && danger < Double.POSITIVE_INFINITY);
    }

    @Test
    void stopsWhenStoppingIsSafest() {
        scan(100);
        scan(98);
        double[] valley = new double[61];
        Arrays.fill(valley, 1);
        // Only the middle bins, 25 to 35, are free of danger, so the safest choice is to keep
        // still and stay at bin 30.
        Arrays.fill(valley, 25, 36, 0);
        slider.waves.get(0).setBins(valley);
        slider.waveSurfing.surf();
        assertEquals(0, robot.maxVelocity);
    }

    @Test
    void hitsTeachThePredictorsTheWavesBin() {
        scan(100);
        scan(98);
        robot.time = 13;
        String out = printed(() -> slider.onHitByBullet(new HitByBulletEvent(0,
            new Bullet(0, 400, 318, 2, "enemy", "me", false, 1))));
        assertEquals("", out);
        assertEquals(Arrays.asList("5 30 true"), taught);
        assertTrue(slider.waves.isEmpty());
        assertEquals(1.0, slider.enemyHitTime);
    }

    @Test
    void unmatchedBulletsTeachNothing() {
        scan(100);
        Bullet bullet = new Bullet(0, 400, 318, 2, "enemy", "me", false, 1);
        // A bullet with no wave in flight prints a message instead of teaching.
        assertEquals("No active wave", printed(() -> slider.onBulletHitBullet(
            new BulletHitBulletEvent(bullet, bullet))).trim());
        scan(98);
        robot.time = 13;
        // Power 3 gives speed 11, not the wave's 14, so this bullet matches no wave and the wave
        // stays.
        Bullet slower = new Bullet(0, 400, 318, 3, "enemy", "me", false, 1);
        assertEquals("Bullet didn't match with a wave", printed(() -> slider.onHitByBullet(
            new HitByBulletEvent(0, slower))).trim());
        assertTrue(taught.isEmpty());
        assertEquals(1, slider.waves.size());
        assertEquals(2.0, slider.enemyHitTime);
    }

    @Test
    void passedWavesAreDroppedWithTheirBin() {
        scan(100);
        scan(98);
        // Moving the robot to x = 500 changes when the wave passes it and the bin it records.
        robot.x = 500;
        for (int i = 0; i < 18; i++) {
            scan(98);
        }
        assertEquals(1, slider.waves.size());
        scan(98);
        assertTrue(slider.waves.isEmpty());
        assertEquals(Arrays.asList(30, 7), slider.lastGFs);
    }

    @Test
    void paintsTheWavesAndPredictions() {
        scan(100);
        scan(98);
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
        slider.onPaint(image.createGraphics());
        long painted = Arrays.stream(image.getRGB(0, 0, 800, 600, null, 0, 800)).filter(p -> p != 0).count();
        assertTrue(painted > 100);
    }

    @Test
    void reportsAtRoundEnd() {
        slider.enemyHitTime = 1;
        slider.enemyFireTime = 4;
        String out = printed(() -> slider.onRoundEnded(new RoundEndedEvent(0, 100, 100)));
        // The hit rate is enemyHitTime / enemyFireTime = 1 / 4.
        assertTrue(out.contains("Enemy hit rate: 0.25"));
        assertTrue(out.contains("Danger faced: 0.0"));
        assertTrue(out.contains("Enemy gun power:  "));
    }

    @Test
    void roundStartClearsOnlyTheRound() {
        scan(100);
        scan(98);
        TestRobot nextRound = new TestRobot();
        slider.robot = nextRound;
        // A new round swaps in a fresh robot. It must clear that round's waves and battle info,
        // but keep the enemy statistics and the installed predictors.
        slider.run();
        assertTrue(slider.waves.isEmpty());
        assertTrue(slider.battleInfo.isEmpty());
        assertEquals(2.0, slider.enemyFireTime);
        assertSame(rampPredictor, slider.PREDICTORS.get(0));
    }
}
