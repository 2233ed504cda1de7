/*
 * Checks the network's learning and batching, hand-set weights, the activation functions with
 * their floored derivatives, the feature splitter and bin choice.
 */
package dorrirex.neural.stibniteCore.roboneural;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorrirex.neural.stibniteCore.roboneural.format.FeatureSplitter;
import dorrirex.neural.stibniteCore.roboneural.format.Utils;
import dorrirex.neural.stibniteCore.roboneural.net.ActivationFunction;
import dorrirex.neural.stibniteCore.roboneural.net.Gaussian;
import dorrirex.neural.stibniteCore.roboneural.net.MultiLayerPerceptron;
import dorrirex.neural.stibniteCore.roboneural.net.Sigmoid;
import org.junit.jupiter.api.Test;

class RoboneuralTest {

    /**
     * 2 inputs, 6 hidden units, 1 output, learning rate 2.
     */
    static MultiLayerPerceptron network(int batchSize) {
        return new MultiLayerPerceptron(new int[]{2, 6, 1},
            new ActivationFunction[]{new Sigmoid(), new Sigmoid()}, 2, batchSize);
    }

    @Test
    void networkLearnsXorThroughItsHiddenUnits() {
        MultiLayerPerceptron network = network(1);
        double[][] inputs = {{0, 0}, {0, 1}, {1, 0}, {1, 1}};
        // 3000 passes over all four XOR cases, the target (a+b)%2 being 1 only when exactly one
        // input is 1; the assertions check three of the cases.
        for (int epoch = 0; epoch < 3000; epoch++) {
            for (double[] input : inputs) {
                network.backPropogate(input, new double[]{(input[0] + input[1]) % 2});
            }
        }
        assertTrue(network.getOutput(new double[]{0, 1})[0] > 0.8);
        assertTrue(network.getOutput(new double[]{1, 1})[0] < 0.2);
        assertTrue(network.getOutput(new double[]{0, 0})[0] < 0.2);
    }

    @Test
    void hiddenErrorsPassThroughTheNextLayersDerivative() {
        Sigmoid sigmoid = new Sigmoid();
        MultiLayerPerceptron network = new MultiLayerPerceptron(new int[]{1, 1, 1},
            new ActivationFunction[]{sigmoid, sigmoid}, 1, 1);
        // Each layer's rows are one per input plus the bias row last: weight 0.5 and bias 0 into
        // the hidden unit, weight 1 and bias 0 into the output.
        network.setAllConnections(new double[][]{{0.5}, {0}}, new double[][]{{1}, {0}});
        network.backPropogate(new double[]{1}, new double[]{1});
        // The expected output is traced by hand: the output change is the error times the
        // derivative at the output's net input, which equals hidden because the weight is 1 and
        // the bias 0.
        double hidden = sigmoid.getValue(0.5);
        double outputChange = (1 - sigmoid.getValue(hidden)) * sigmoid.getDerivative(hidden);
        // The hidden change uses the output weight before its update (1), times the derivative at
        // the hidden net input 0.5.
        double hiddenChange = outputChange * sigmoid.getDerivative(0.5);
        // Weight and bias both grow by the hidden change with input 1, so the net input rises by
        // twice that change.
        double newHidden = sigmoid.getValue(0.5 + 2 * hiddenChange);
        // The output weight grows by outputChange times hidden and the bias by outputChange.
        assertEquals(sigmoid.getValue(newHidden * (1 + outputChange * hidden) + outputChange),
            network.getOutput(new double[]{1})[0], 1e-12);
    }

    @Test
    void weightsMoveOnceEveryBatch() {
        MultiLayerPerceptron network = network(3);
        double[] input = {1, 0};
        // With batch size 3 the first two steps leave the output unchanged and the third moves it
        // toward the target 1.
        double before = network.getOutput(input)[0];
        network.backPropogate(input, new double[]{1});
        network.backPropogate(input, new double[]{1});
        assertEquals(before, network.getOutput(input)[0], 1e-12);
        network.backPropogate(input, new double[]{1});
        double moved = network.getOutput(input)[0];
        assertTrue(moved > before);

        // At rate 0 even a full batch of 3 steps leaves the output as it was.
        network.setLearningRate(0);
        for (int i = 0; i < 3; i++) {
            network.backPropogate(input, new double[]{1});
        }
        assertEquals(moved, network.getOutput(input)[0], 1e-12);
    }

    @Test
    void loadedWeightsGiveTheOutput() {
        MultiLayerPerceptron network = new MultiLayerPerceptron(new int[]{2, 1},
            new ActivationFunction[]{new Sigmoid()}, 0.1, 1);
        // the last row holds the bias
        network.setAllConnections(new double[][]{{1}, {2}, {0.5}});
        // 1*3 + 2*(-1) + 0.5 = 1.5 is the net input passed to the sigmoid.
        assertEquals(new Sigmoid().getValue(1 * 3 + 2 * -1 + 0.5), network.getOutput(new double[]{3, -1})[0], 1e-12);
    }

    @Test
    void activationValuesAndFlooredDerivatives() {
        Sigmoid sigmoid = new Sigmoid();
        assertEquals(0.5, sigmoid.getValue(0), 1e-12);
        assertEquals(0.25, sigmoid.getDerivative(0), 1e-12);
        // At a large input the sigmoid derivative stays at this small floor rather than 0.
        assertEquals(2.2204460492503126E-16, sigmoid.getDerivative(1000));

        Gaussian gaussian = new Gaussian();
        assertEquals(1, gaussian.getValue(0));
        assertEquals(Math.exp(-4), gaussian.getValue(-2), 1e-12);
        // The Gaussian is exp(-x^2), so its derivative -2x*exp(-x^2) is -2/e at 1.
        assertEquals(-2 * Math.exp(-1), gaussian.getDerivative(1), 1e-12);
        assertEquals(0, gaussian.getDerivative(0), 0);
        // Far from 0 the derivative keeps its sign but is floored in size, while at exactly 0 it
        // stays 0.
        assertEquals(-1.354304923e-315, gaussian.getDerivative(27.2));
        assertEquals(1.354304923e-315, gaussian.getDerivative(-27.2));
    }

    @Test
    void featuresSplitIntoBumps() {
        // Each value becomes bumps exp(-(d*n)^2) over n evenly spaced centres: 0.5 is 0.25 from
        // the next centre of 5, giving exp(-1.5625), and 1 is 1 from the first centre of 2, giving
        // exp(-4).
        double[] split = FeatureSplitter.split(new double[]{0.5, 1}, new int[]{5, 2});
        assertEquals(7, split.length);
        assertEquals(1.0, split[2], 1e-12);
        assertEquals(Math.exp(-1.5625), split[3], 1e-12);
        assertEquals(Math.exp(-4), split[5], 1e-12);
        assertEquals(1.0, split[6], 1e-12);

        double[] data = {0.3, 0.7};
        // Zero bump counts return the same array object.
        assertSame(data, FeatureSplitter.split(data, new int[]{0, 0}));

        // The squared length of {3, 4} is 25, repeated as many times as the second argument, and
        // the flag adds the original values after it.
        assertArrayEquals(new double[]{25, 25, 3, 4}, FeatureSplitter.kernelTrick(new double[]{3, 4}, 2, true));
        assertArrayEquals(new double[]{25}, FeatureSplitter.kernelTrick(new double[]{3, 4}, 1, false));
    }

    @Test
    void normalizeSpansZeroToOne() {
        // Values map to (x-min)/(max-min); equal values give zeros rather than dividing by zero.
        assertArrayEquals(new double[]{0, 0.5, 1}, FeatureSplitter.normalize(new double[]{2, 4, 6}));
        assertArrayEquals(new double[]{0, 0}, FeatureSplitter.normalize(new double[]{3, 3}));
    }

    @Test
    void strongestBinWinsAndTiesKeepTheMiddle() {
        // A tie that includes the middle bin gives the middle; a tie without it gives the first
        // tied bin; all zeros give the middle.
        assertEquals(3, Utils.getBin(new double[]{0, 1, 2, 5, 1}));
        assertEquals(2, Utils.getBin(new double[]{4, 0, 4, 0, 4}));
        assertEquals(0, Utils.getBin(new double[]{4, 0, 1, 4, 0}));
        assertEquals(2, Utils.getBin(new double[5]));
    }
}
