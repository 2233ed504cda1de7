package dorrirex.neural.stibniteMove.move;

public abstract class AbstractPredictor {

    /**
     * @param hitRate the enemy hit rate relative to a random gun
     */
    public abstract double[] predict(double[] data, double hitRate);

    public abstract void wavePassed(double[] data, int bin, boolean real);

    public abstract void onTick();
}
