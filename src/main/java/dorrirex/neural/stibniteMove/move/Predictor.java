/*
 * Learns movement bins from 5 features through one NeuralPredictor with a single sigmoid layer
 * from the split features straight to the bins. Each passed wave is stored and trained on once at
 * once, and every tick replays 25 random stored samples.
 */
package dorrirex.neural.stibniteMove.move;

import dorrirex.neural.stibniteCore.NeuralPredictor;
import dorrirex.neural.stibniteCore.roboneural.net.ActivationFunction;
import dorrirex.neural.stibniteCore.roboneural.net.Sigmoid;
import dorrirex.neural.stibniteMove.MoveUtils;

/**
 * Learns where the enemy gun aims from the movement's 5 wave features
 */
public class Predictor extends AbstractPredictor {

    NeuralPredictor predictor;

    private final int[] FEATURES = {11, 7, 7, 11, 10};
    private final ActivationFunction[] FUNCTIONS = {new Sigmoid()};
    private final double LEARNING_RATE = 0.08;
    private final int BATCH_SIZE = 10;

    public Predictor(int bins) {
        // The 0 first layer size is replaced by the split feature length; only the newest 250
        // samples are kept.
        predictor = new NeuralPredictor(new int[]{0, bins}, FUNCTIONS, LEARNING_RATE, BATCH_SIZE, FEATURES, 250);
    }

    /**
     * The bins do not depend on the hit rate.
     */
    @Override
    public double[] predict(double[] data, double hitRate) {
        return MoveUtils.normalizeBinValues(predictor.predictBins(data));
    }

    @Override
    public void wavePassed(double[] data, int bin, boolean real) {
        predictor.addData(data, bin);
        predictor.train(data, bin);
    }

    @Override
    public void onTick() {
        // The window equals the storage limit, so replay draws from every stored sample.
        predictor.train(25, predictor.deleteAfter, true);
    }
}
