/*
 * Lets the gun run without a battle: every getter returns a public field the test sets, and every
 * setter stores its argument for the test to read back.
 */
package dorrirex.neural;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import robocode.AdvancedRobot;
import robocode.Bullet;

/**
 * A robot with no Robocode behind it: the getters return the test's values and the setters record
 * what the robot was told to do.
 */
public class TestRobot extends AdvancedRobot {

    /**
     * The default position is the centre of the fixed 800 by 600 field, with full energy of 100.
     */
    public double x = 400, y = 300, heading, velocity, gunHeading, gunHeat, gunTurnRemaining, energy = 100;
    public long time;
    /**
     * maxVelocity starts at -1 so a test can tell that setMaxVelocity was never called.
     */
    public double maxVelocity = -1, turn, ahead, gunTurn, firePower;

    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getHeadingRadians() { return heading; }
    @Override public double getVelocity() { return velocity; }
    @Override public long getTime() { return time; }
    @Override public double getBattleFieldWidth() { return 800; }
    @Override public double getBattleFieldHeight() { return 600; }
    @Override public double getGunHeadingRadians() { return gunHeading; }
    @Override public double getGunHeat() { return gunHeat; }
    @Override public double getGunTurnRemainingRadians() { return gunTurnRemaining; }
    @Override public double getEnergy() { return energy; }
    @Override public void setMaxVelocity(double v) { maxVelocity = v; }
    @Override public void setTurnRightRadians(double radians) { turn = radians; }
    @Override public void setAhead(double distance) { ahead = distance; }
    @Override public void setTurnGunRightRadians(double radians) { gunTurn = radians; }

    @Override
    public Bullet setFireBullet(double power) {
        firePower = power;
        // Every call returns a bullet, never null, so every shot counts as real; its victim name
        // is null, so a hit count sees it as a miss.
        return new Bullet(gunHeading, x, y, power, "test", null, true, 1);
    }

    /**
     * What the action prints.
     */
    public static String printed(Runnable action) {
        // System.out is swapped for a buffer and restored in finally even if the action throws;
        // the text is decoded with the platform charset.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }
}
