/*
 * Bin predictor that holds a list of NeuralPredictors, currently one, and sums their normalized
 * bin outputs. Real waves are stored and trigger replay training. Every wave, real or not, also
 * trains directly on its own sample. Each tick replays stored data at a lower learning rate, then
 * restores the normal rate.
 */
package dorrirex.neural.stibniteGun.gun;

import dorrirex.neural.stibniteCore.NeuralPredictor;
import dorrirex.neural.stibniteCore.roboneural.net.ActivationFunction;
import dorrirex.neural.stibniteCore.roboneural.net.Sigmoid;
import dorrirex.neural.stibniteGun.GunUtils;

import java.util.ArrayList;

public class AntiSurferGunNN extends AbstractPredictor{

    ArrayList<NeuralPredictor> predictors = new ArrayList<>();

    public final int BINS;

    private final int[] FEATURES = {11, 4, 7, 11, 8, 5, 11, 10};
    private final int[] LAYERS = {0, 51};
    private final ActivationFunction[] FUNCTIONS = {new Sigmoid()};
    private final double LEARNING_RATE = 0.2;
    private final double LIGHT_LEARNING_RATE = 0.01;
    private final int BATCH_SIZE = 5;

    public AntiSurferGunNN(int bins) {
        BINS = bins;
        predictors.add(new NeuralPredictor(LAYERS, FUNCTIONS, LEARNING_RATE, BATCH_SIZE, FEATURES, 5));


    }

    /**
     * Predict an array of bins by passing in enemy prediction data
     *
     * @param data
     * @return an array of bins
     */
    @Override
    public double[] predict(double[] data) {
        // The result has BINS entries, so each predictor must return at least BINS values; with no
        // predictors, every bin is zero.
        double[] sumBins = new double[BINS];
        for (int i = 0; i < predictors.size(); i++) {
            double[] currentBins = GunUtils.normalizeBinValues(predictors.get(i).predictBins(data));
            for (int j = 0; j < sumBins.length; j++) {
                sumBins[j] += currentBins[j];
            }
        }
        return sumBins;
    }

    @Override
    public void wavePassed(double[] data, int bin, boolean real) {
        for (int i = 0; i < predictors.size(); i++) {
            if (real) {
                predictors.get(i).addData(data, bin);
                // Replay runs inside the outer loop, so with n predictors each one replays n times
                // per real wave; with one predictor it replays once.
                for (int j = 0; j < predictors.size(); j++) {
                    predictors.get(j).train(25, predictors.get(j).deleteAfter, true);
                }
            }
            // Direct training on this sample happens for real and non-real waves alike.
            predictors.get(i).train(data, bin);
        }
    }

    @Override
    public String getName() {
        return "Anti Surfer Gun A";
    }

    @Override
    public void onTick() {
        for (int i = 0; i < predictors.size(); i++) {
            // The rate is lowered only around the replay and restored afterward, so wave-driven
            // training keeps LEARNING_RATE.
            predictors.get(i).setLearningRate(LIGHT_LEARNING_RATE);
            predictors.get(i).train(25, predictors.get(i).deleteAfter, true);
            predictors.get(i).setLearningRate(LEARNING_RATE);
        }
    }
}
