/*
 * Drives NeuralGun with a stub predictor and a TestRobot for 17 scans and checks the firing, the
 * aim, the waves that remain, what the predictor was taught and the round report.
 */
package dorrirex.neural.stibniteGun;

import static dorrirex.neural.TestRobot.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorrirex.neural.TestRobot;
import dorrirex.neural.stibniteGun.gun.AbstractPredictor;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;

class NeuralGunTest {

    @Test
    void aimsWithTheBinsFiresAndTeachesTheGuns() {
        ArrayList<String> taught = new ArrayList<>();
        // Stub that always peaks at the last bin, 50, and records every call.
        AbstractPredictor peak = new AbstractPredictor() {
            @Override
            public double[] predict(double[] data) {
                double[] bins = new double[51];
                bins[50] = 1;
                return bins;
            }

            @Override
            public void wavePassed(double[] data, int bin, boolean real) {
                taught.add(data.length + " " + bin + " " + real);
            }

            @Override
            public String getName() {
                return "Peak Gun";
            }

            @Override
            public void onTick() {
                taught.add("tick");
            }
        };
        TestRobot robot = new TestRobot();
        robot.gunHeading = 0.5;
        NeuralGun gun = new NeuralGun(robot);
        // Only the stub stays, so the sum of predictions is its bins alone.
        gun.PREDICTORS.set(0, peak);
        gun.PREDICTORS.remove(1);
        gun.run();

        // a still enemy 200 north: each wave of power 2 reaches it after 15 ticks
        for (int i = 0; i < 17; i++) {
            // Robot heading 0, bearing 0 and distance 200 put a still enemy due north; zero
            // velocity keeps the lateral direction at 1.
            gun.onScannedRobot(new ScannedRobotEvent("enemy", 100, 0, 200, 0, 0, false));
            robot.time++;
            // Gun heat is raised after the first scan, so only that scan fires.
            robot.gunHeat = 1;
        }
        // min(2, 100/10) = 2.
        assertEquals(2, robot.firePower);
        // Bin 50 aims at the escape angle times 25/51*2; the gun heading 0.5 is then subtracted.
        assertEquals(Math.asin(8 / 14.0) * 25 / 51 * 2 - 0.5, robot.gunTurn, 1e-9);
        // 17 waves are made and 2 pass, on scans 16 and 17, so 15 remain.
        assertEquals(15, gun.waves.size());
        // The enemy never moves off bearing 0, so both passed waves give the middle bin 25; only
        // the first carried a bullet.
        assertEquals(Arrays.asList("8 25 true", "8 25 false"), taught.stream().filter(call -> !call.equals("tick")).toList());
        assertEquals(17, taught.stream().filter(call -> call.equals("tick")).count());

        // The one fired bullet has no victim, so the rate is 0/1.
        String report = printed(() -> gun.onRoundEnded(new RoundEndedEvent(0, 17, 17)));
        assertTrue(report.contains("Peak Gun"));
        assertTrue(report.contains("Hit rate: 0.0"));
    }
}
