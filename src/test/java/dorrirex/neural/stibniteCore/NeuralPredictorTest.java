/*
 * Checks that NeuralPredictor learns a sample's bin, keeps only its newest samples, replays from
 * the newest window and stands still at a zero learning rate.
 */
package dorrirex.neural.stibniteCore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dorrirex.neural.stibniteCore.roboneural.format.Utils;
import dorrirex.neural.stibniteCore.roboneural.net.ActivationFunction;
import dorrirex.neural.stibniteCore.roboneural.net.Sigmoid;
import org.junit.jupiter.api.Test;

class NeuralPredictorTest {

    static final double[] DATA = {0.2, 0.9, 0.5, 0.1, 0.7, 0.3, 0.6, 0.4};

    /**
     * The 8 feature counts split into 67 inputs; with batch size 1 every training step moves the
     * weights.
     */
    static NeuralPredictor predictor(int deleteAfter) {
        return new NeuralPredictor(new int[]{0, 51}, new ActivationFunction[]{new Sigmoid()}, 0.2, 1,
            new int[]{11, 4, 7, 11, 8, 5, 11, 10}, deleteAfter);
    }

    @Test
    void learnsTheBinOfASample() {
        NeuralPredictor predictor = predictor(5);
        assertEquals(51, predictor.predictBins(DATA).length);
        // Twenty steps toward a Gaussian bump centred on bin 40 put the peak there.
        for (int i = 0; i < 20; i++) {
            predictor.train(DATA, 40);
        }
        assertEquals(40, Utils.getBin(predictor.predictBins(DATA)));
    }

    @Test
    void keepsTheNewestSamplesAndReplaysThem() {
        NeuralPredictor predictor = predictor(2);
        double[] old = {0, 0, 0, 0, 0, 0, 0, 0};
        // With room for 2 samples the third add drops the zero sample, so DATA is first in the
        // list.
        predictor.addData(old, 3);
        predictor.addData(DATA, 10);
        predictor.addData(DATA, 10);
        assertEquals(2, predictor.dataList.size());
        assertSame(DATA, predictor.dataList.get(0));

        // Both kept samples are DATA with bin 10, so any random replay teaches bin 10.
        predictor.train(20, predictor.deleteAfter, true);
        assertEquals(10, Utils.getBin(predictor.predictBins(DATA)));
    }

    @Test
    void replayTakesOnlyTheNewestWindowAndStopsAtZeroRate() {
        NeuralPredictor predictor = predictor(5);
        double[] other = {1, 0, 1, 0, 1, 0, 1, 0};
        predictor.addData(DATA, 5);
        predictor.addData(other, 45);
        // A window of 1 in order starts at index 1 every time, so only other with bin 45 is
        // replayed; DATA, never trained on, also peaks at 45.
        predictor.train(20, 1, false);
        assertEquals(45, Utils.getBin(predictor.predictBins(other)));
        assertEquals(45, Utils.getBin(predictor.predictBins(DATA)));

        double[] before = predictor.predictBins(DATA);
        // At rate 0 a training step leaves every output as it was.
        predictor.setLearningRate(0);
        predictor.train(DATA, 5);
        assertArrayEquals(before, predictor.predictBins(DATA));
    }
}
