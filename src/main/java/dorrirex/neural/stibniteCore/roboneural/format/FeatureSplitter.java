package dorrirex.neural.stibniteCore.roboneural.format;

import dorrirex.neural.stibniteCore.roboneural.net.ActivationFunction;
import dorrirex.neural.stibniteCore.roboneural.net.Gaussian;

public class FeatureSplitter {

    /**
     * Shared by every call; split uses it as a bump centred on each bin's offset, and the bump is
     * highest at the centre.
     */
    static ActivationFunction gaussian = new Gaussian();

    /**
     * Split the input array of features into multiple features using an activation function
     * The activation function acts as a bin for the specific range
     *
     * @param data  the data going in
     * @param fNum  the number of bins for each feature
     * @return the split features in one array
     */
    public static double[] split(double[] data, int[] fNum) {
        int size = 0;
        for (int i = 0; i < fNum.length; i++) {
            size += fNum[i];
        }
        // When no bins are requested, the input array itself is returned rather than a new array.
        if (size == 0) {
            return data;
        }
        double[] fData = new double[size];
        int i = 0;
        // fNum needs at least data.length entries; the output holds fNum[j] values for each
        // feature, in input order.
        for (int j = 0; j < data.length; j++) {
            // Bin centres are spaced evenly over 0..1. With fNum[j] = 5 the spacing is 0.25, so
            // the centres are 0, 0.25, 0.5, 0.75 and 1. Multiplying by fNum[j] narrows each bump:
            // for a value of 0.5, bin 2 gives 1.0 and bin 3 gives exp(-1.5625), about 0.21.
            double split = 1.0 / (fNum[j] - 1);
            for (int k = 0; k < fNum[j]; k++) {
                double offset = split * k;
                fData[i] = gaussian.getValue((data[j] - offset) * fNum[j]);
                i++;
            }
        }
        return fData;

    }

    /**
     * Output length is fNum, plus data.length when linearClassification is true. Every one of the
     * first fNum slots holds the squared norm, e.g. data {3, 4} with fNum 2 gives {25, 25, 3, 4}.
     */
    public static double[] kernelTrick(double[] data, int fNum, boolean linearClassification) {
        double[] fData = new double[fNum + (linearClassification ? data.length : 0)];
        double sumOfSquares = 0;
        for (int i = 0; i < data.length; i++) {
            sumOfSquares += sq(data[i]);
        }
        for (int i = 0; i < fNum; i++) {
            fData [i] = sumOfSquares;
        }
        if (linearClassification) {
            // append the raw features after the kernel values
            for (int i = fNum; i < fData.length; i++) {
                fData[i] = data[i - fNum];
            }
        }
        return fData;
    }

    private static double sq(double x) {
        return x * x;
    }

    /**
     * Rescales so the smallest value becomes 0 and the largest becomes 1, e.g. {2, 4, 6} gives {0,
     * 0.5, 1}. Constant input gives all zeros, and an empty array throws.
     */
    public static double[] normalize(double[] values) {
        int bestIndex = 0, worstIndex = 0;
        for (int i = 1; i < values.length; i++) {
            double v = values[i];
            if (v > values[bestIndex]) {
                bestIndex = i;
            }
            if (v < values[worstIndex]) {
                worstIndex = i;
            }
        }
        double max = values[bestIndex], min = values[worstIndex];
        if (max == min) {
            return new double[values.length];
        }
        // max now holds the range, which the check above guarantees is not zero.
        max -= min;

        double[] normalizedBins = new double[values.length];
        for (int i = 0; i < normalizedBins.length; i++) {
            normalizedBins[i] = (values[i] - min) / max;
        }
        return normalizedBins;
    }

}
