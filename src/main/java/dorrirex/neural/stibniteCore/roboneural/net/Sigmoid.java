/*
 * Logistic activation 1/(1+e^-v). Its derivative value*(1-value) is kept above a small positive
 * floor so it never reaches zero; at v=0 it is 0.25.
 */
package dorrirex.neural.stibniteCore.roboneural.net;

/**
 * Sigmoid activation function
 *
 */
public class Sigmoid extends ActivationFunction {

    public double getValue(double v) {
        return 1 / (1 + Math.exp(-v));
    }

    public double getDerivative(double v) {
        double value = getValue(v);

        return Math.max(value * (1 - value), 2.2204460492503126E-16);
    }

}
