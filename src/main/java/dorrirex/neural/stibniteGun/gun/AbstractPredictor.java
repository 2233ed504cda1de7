/*
 * Contract for a gun: predict bins from features, learn from passed waves, act every scan.
 */
package dorrirex.neural.stibniteGun.gun;

public abstract class AbstractPredictor {

    public abstract double[] predict(double[] data);

    public abstract void wavePassed(double[] data, int bin, boolean real);

    public abstract String getName();

    public abstract void onTick();
}
