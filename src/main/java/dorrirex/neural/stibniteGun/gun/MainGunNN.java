/*
 * Bin predictor that holds a list of NeuralPredictors, currently one, and sums their normalized
 * bin predictions. Unlike the anti-surfer gun, it stores every passed wave whatever the real flag
 * is, and its tick replay runs at the full learning rate. It uses a rate of 0.08, batches of 10
 * and a final constructor argument of 250.
 */
package dorrirex.neural.stibniteGun.gun;

import dorrirex.neural.stibniteCore.NeuralPredictor;
import dorrirex.neural.stibniteCore.roboneural.net.ActivationFunction;
import dorrirex.neural.stibniteCore.roboneural.net.Sigmoid;
import dorrirex.neural.stibniteGun.GunUtils;

import java.util.ArrayList;

public class MainGunNN extends AbstractPredictor{

    ArrayList<NeuralPredictor> predictors = new ArrayList<>();

    public final int BINS;

    private final int[] FEATURES = {11, 4, 7, 11, 8, 5, 11, 10};
    private final int[] LAYERS = {0, 51};
    private final ActivationFunction[] FUNCTIONS = {new Sigmoid()};
    private final double LEARNING_RATE = 0.08;
    private final int BATCH_SIZE = 10;

    public MainGunNN(int bins) {
        BINS = bins;
        predictors.add(new NeuralPredictor(LAYERS, FUNCTIONS, LEARNING_RATE, BATCH_SIZE, FEATURES, 250));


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
            // real is ignored here: each wave is stored and then trained on directly.
            predictors.get(i).addData(data, bin);
            predictors.get(i).train(data, bin);
        }
    }

    @Override
    public String getName() {
        return "Main Gun A";
    }

    @Override
    public void onTick() {
        for (int i = 0; i < predictors.size(); i++) {
            // One replay pass per tick, passing 25 and the predictor's deleteAfter, at the
            // unchanged learning rate.
            predictors.get(i).train(25, predictors.get(i).deleteAfter, true);
        }
    }
}
