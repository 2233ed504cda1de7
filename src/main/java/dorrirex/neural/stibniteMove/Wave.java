package dorrirex.neural.stibniteMove;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

/**
 * A bullet wave spreading from its fire location at the bullet's speed
 */
public class Wave {

    public Point2D.Double fireLocation;
    public int fireTime;
    public double waveVelocity;
    public double waveDamage;
    public double maxEscapeAngle;
    //absolute bearing from the fire location to the target when fired
    public double absBearing;
    public int lateralDirection;
    public double distanceTraveled = 0;
    //whether a bullet was fired with the wave
    public boolean real;

    public double[] bins;
    public double[] data;
    public double[][] information;

    public Wave(double firePower, Point2D.Double fireLocation, Point2D.Double targetLocation,
                int lateralDirection, int fireTime) {
        this.fireLocation = fireLocation;
        this.fireTime = fireTime;
        this.lateralDirection = lateralDirection;
        waveVelocity = Rules.getBulletSpeed(firePower);
        waveDamage = Rules.getBulletDamage(firePower);
        maxEscapeAngle = Math.asin(8 / waveVelocity);
        // Only the bearing to targetLocation is kept.
        absBearing = MoveUtils.absoluteBearing(fireLocation, targetLocation);
    }

    /**
     * Advances the wave one tick; true once the wave is a whole tick past a bot width beyond the
     * location, so a bullet hit is still matched to it.
     */
    public boolean update(Point2D.Double location) {
        distanceTraveled += waveVelocity;
        return distanceTraveled - waveVelocity > fireLocation.distance(location) + 18 * 2;
    }

    /**
     * The bin of the guess factor of point, the inverse of the angle drawn for a bin.
     */
    public int getBin(Point2D.Double point) {
        double offset = Utils.normalRelativeAngle(MoveUtils.absoluteBearing(fireLocation, point) - absBearing);
        double guessFactor = offset / maxEscapeAngle * lateralDirection;
        double bin = (bins.length / 2) + guessFactor * bins.length / 2;
        return (int) MoveUtils.limit(0, Math.round(bin), bins.length - 1);
    }

    public void setData(double[] data) {
        this.data = data;
    }

    public void setBins(double[] bins) {
        this.bins = bins;
    }

    public void setInformation(double[][] information) {
        this.information = information;
    }
}
