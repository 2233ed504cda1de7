/*
 * Activation contract: a value and its derivative, both taken at the layer's pre-activation sum.
 */
package dorrirex.neural.stibniteCore.roboneural.net;

public abstract class ActivationFunction {

    public abstract double getValue(double v);

    public abstract double getDerivative(double v);
}
