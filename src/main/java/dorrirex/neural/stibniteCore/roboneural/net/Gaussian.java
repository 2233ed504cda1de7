package dorrirex.neural.stibniteCore.roboneural.net;

/**
 * Gaussian activation function
 *
 */
public class Gaussian extends ActivationFunction {

    public double getValue(double v) {
        return Math.exp(-Math.pow(v, 2));
    }

    public double getDerivative(double v) {
        // keep the derivative away from zero while preserving its sign
        double derivative = -2 * v * getValue(v);
        // At v = 0 the derivative is exactly zero, so the signum makes the result zero even with
        // this floor.
        double nonZeroPositiveDerivative = Math.max(Math.abs(derivative), 1.354304923e-315);
        return nonZeroPositiveDerivative * Math.signum(derivative);
    }

}
