/*
 * Geometry helpers for the movement, two of them passing straight to the gun's helpers.
 */
package dorrirex.neural.stibniteMove;

import dorrirex.neural.stibniteGun.GunUtils;

import java.awt.geom.Point2D;

public class MoveUtils {

    public static Point2D.Double project(Point2D.Double source, double angle, double distance) {
        return GunUtils.project(source, angle, distance);
    }

    /**
     * Robocode bearing: x comes first in atan2, so 0 points up and a target due right gives pi/2.
     */
    public static double absoluteBearing(Point2D.Double source, Point2D.Double target) {
        return Math.atan2(target.x - source.x, target.y - source.y);
    }

    /**
     * Distance to the nearest of the four walls.
     */
    public static double distanceToWall(double x, double y, double width, double height) {
        return Math.min(Math.min(x, width - x), Math.min(y, height - y));
    }

    /**
     * Clamps value into min..max; if min exceeds max the result is min.
     */
    public static double limit(double min, double value, double max) {
        return Math.max(min, Math.min(value, max));
    }

    public static double[] normalizeBinValues(double[] bins) {
        return GunUtils.normalizeBinValues(bins);
    }
}
