/*
 * Checks that MainGunNN learns from any passed wave with replay on every tick, and records the
 * order in which AntiSurferGunNN drives its inner predictor.
 */
package dorrirex.neural.stibniteGun.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dorrirex.neural.stibniteCore.NeuralPredictor;
import dorrirex.neural.stibniteCore.roboneural.format.Utils;
import dorrirex.neural.stibniteCore.roboneural.net.ActivationFunction;
import dorrirex.neural.stibniteCore.roboneural.net.Sigmoid;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class GunsTest {

    static final double[] DATA = {0.2, 0.9, 0.5, 0.1, 0.7, 0.3, 0.6, 0.4};

    @Test
    void mainGunStoresEveryWaveAndReplaysEveryTick() {
        // The wave is not real and is still learned: after 10 ticks of replay the normalized bins
        // span 0 to 1 and peak at bin 12.
        MainGunNN gun = new MainGunNN(51);
        gun.wavePassed(DATA, 12, false);
        for (int i = 0; i < 10; i++) {
            gun.onTick();
        }
        double[] bins = gun.predict(DATA);
        assertEquals(51, bins.length);
        assertEquals(1, Arrays.stream(bins).max().getAsDouble(), 1e-12);
        assertEquals(0, Arrays.stream(bins).min().getAsDouble(), 1e-12);
        assertEquals(12, Utils.getBin(bins));
    }

    @Test
    void antiSurferGunStoresRealWavesAndReplaysLightly() {
        ArrayList<String> calls = new ArrayList<>();
        AntiSurferGunNN gun = new AntiSurferGunNN(51);
        // A recording subclass replaces the inner predictor, so its calls are logged instead of
        // training anything.
        gun.predictors.set(0, new NeuralPredictor(new int[]{0, 51}, new ActivationFunction[]{new Sigmoid()},
            0.2, 5, new int[]{11, 4, 7, 11, 8, 5, 11, 10}, 5) {
            @Override
            public void addData(double[] data, int bin) {
                calls.add("store " + bin);
            }

            @Override
            public void train(double[] data, int bin) {
                calls.add("train " + bin);
            }

            @Override
            public void train(int count, int window, boolean random) {
                calls.add("replay " + count + " " + window);
            }

            @Override
            public void setLearningRate(double learningRate) {
                calls.add("rate " + learningRate);
            }
        });

        gun.wavePassed(DATA, 7, false);
        gun.wavePassed(DATA, 8, true);
        gun.onTick();
        // Per the assertion, a non-real wave is only trained on once, a real wave is only stored,
        // and a tick replays 25 over window 5, trains on the real bin, then replays again at rate
        // 0.01 before restoring 0.2.
        assertEquals(Arrays.asList("train 7", "store 8", "replay 25 5", "train 8",
            "rate 0.01", "replay 25 5", "rate 0.2"), calls);
    }
}
