package dorrirex.neural.stibniteCore;

import dorrirex.neural.stibniteCore.roboneural.format.FeatureSplitter;
import dorrirex.neural.stibniteCore.roboneural.net.ActivationFunction;
import dorrirex.neural.stibniteCore.roboneural.net.Gaussian;
import dorrirex.neural.stibniteCore.roboneural.net.MultiLayerPerceptron;

import java.util.ArrayList;

/**
 * A network over split features that predicts bins, with the newest samples stored for replay
 */
public class NeuralPredictor {

    static ActivationFunction gaussian = new Gaussian();

    public int deleteAfter;

    MultiLayerPerceptron network;
    int[] features;
    int bins;

    ArrayList<double[]> dataList = new ArrayList<>();
    ArrayList<Integer> binList = new ArrayList<>();

    /**
     * The first layer size is replaced by the length of the split features.
     */
    public NeuralPredictor(int[] layers, ActivationFunction[] functions, double learningRate,
                           int batchSize, int[] features, int deleteAfter) {
        this.features = features;
        this.deleteAfter = deleteAfter;
        int[] layerNum = layers.clone();
        layerNum[0] = FeatureSplitter.split(new double[features.length], features).length;
        bins = layerNum[layerNum.length - 1];
        network = new MultiLayerPerceptron(layerNum, functions, learningRate, batchSize);
    }

    public double[] predictBins(double[] data) {
        return network.getOutput(FeatureSplitter.split(data, features));
    }

    /**
     * Stores a sample; only the newest deleteAfter samples are kept.
     */
    public void addData(double[] data, int bin) {
        dataList.add(data);
        binList.add(bin);
        if (dataList.size() > deleteAfter) {
            dataList.remove(0);
            binList.remove(0);
        }
    }

    /**
     * One step toward a Gaussian bump of bins centred on bin.
     */
    public void train(double[] data, int bin) {
        double[] target = new double[bins];
        for (int i = 0; i < bins; i++) {
            target[i] = gaussian.getValue((i - bin) / 2.0);
        }
        network.backPropogate(FeatureSplitter.split(data, features), target);
    }

    /**
     * Replays count samples from the newest window stored ones, at random or in order.
     */
    public void train(int count, int window, boolean random) {
        int size = Math.min(window, dataList.size());
        int start = dataList.size() - size;
        for (int i = 0; i < count && size > 0; i++) {
            int index = start + (random ? (int) (Math.random() * size) : i % size);
            train(dataList.get(index), binList.get(index));
        }
    }

    public void setLearningRate(double learningRate) {
        network.setLearningRate(learningRate);
    }
}
