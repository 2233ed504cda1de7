package dorrirex.neural.stibniteGun;

import dorrirex.neural.stibniteCore.roboneural.format.FeatureSplitter;
import dorrirex.neural.stibniteCore.roboneural.format.Utils;

import java.awt.geom.Point2D;

public class GunUtils {

    public static double[] normalizeBinValues(double[] bins) {
        return FeatureSplitter.normalize(bins);
    }

    public static int getMostVisitedBin(double[] bins) {
        return Utils.getBin(bins);
    }

    /**
     * The point distance away from source at a Robocode angle, 0 pointing up and turning clockwise.
     */
    public static Point2D.Double project(Point2D.Double source, double angle, double distance) {
        return new Point2D.Double(source.x + Math.sin(angle) * distance, source.y + Math.cos(angle) * distance);
    }
}
