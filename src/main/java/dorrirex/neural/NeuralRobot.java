package dorrirex.neural;

import dorrirex.neural.stibniteGun.NeuralGun;
import dorrirex.neural.stibniteMove.DeepSlider;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * The robot Robocode loads: DeepSlider moves it and the neural gun aims and fires
 */
public class NeuralRobot extends AdvancedRobot {

    // Made once and kept for the battle, while Robocode makes a new robot every round.
    static DeepSlider movement;
    static NeuralGun gun;

    @Override
    public void run() {
        if (movement == null) {
            movement = new DeepSlider(this);
            gun = new NeuralGun(this);
        }
        movement.robot = this;
        gun.robot = this;
        movement.run();
        gun.run();

        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        while (true) {
            //spin the radar until it finds the enemy, and again whenever the lock slips
            if (getRadarTurnRemainingRadians() == 0) {
                setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
            }
            execute();
        }
    }

    @Override
    public void onScannedRobot(ScannedRobotEvent e) {
        movement.onScannedRobot(e);
        gun.onScannedRobot(e);
        //keep the radar on the enemy
        double absBearing = getHeadingRadians() + e.getBearingRadians();
        setTurnRadarRightRadians(Utils.normalRelativeAngle(absBearing - getRadarHeadingRadians()) * 2);
    }

    @Override
    public void onHitByBullet(HitByBulletEvent e) {
        movement.onHitByBullet(e);
    }

    @Override
    public void onBulletHitBullet(BulletHitBulletEvent e) {
        movement.onBulletHitBullet(e);
    }

    @Override
    public void onPaint(Graphics2D g) {
        movement.onPaint(g);
    }

    @Override
    public void onRoundEnded(RoundEndedEvent e) {
        movement.onRoundEnded(e);
        gun.onRoundEnded(e);
    }
}
