/*
 * Fully connected feed-forward network trained by gradient steps in mini-batches. The constructor
 * builds one Layer for each adjacent pair in layerNum, and layer i uses functions[i]. getOutput
 * only evaluates the network. backPropogate first runs setInputs so that each Layer keeps its
 * input. It then sets each Layer's error from the last layer backward and adds a weight change in
 * every Layer, applying the summed changes when counter reaches batchSize. After setInputs, each
 * Layer's inputs refers to the previous layer's output array.
 */
package dorrirex.neural.stibniteCore.roboneural.net;

/**
 * Neural network
 */
public class MultiLayerPerceptron {

    /**
     * Number of backPropogate calls whose changes add up before the weights move; counter counts
     * the calls since the last update.
     */
    int batchSize;
    int counter = 0;

    int[] layerNum;
    Layer[] layers;
    double learningRate;

    public MultiLayerPerceptron(int[] layerNum,
                                ActivationFunction[] functions,
                                double learningRate,
                                int batchSize) {
        this.layerNum = layerNum;
        this.learningRate = learningRate;

        // layerNum lists the unit count of each level, input included, so {n, m} gives one Layer
        // with n inputs and m outputs.
        layers = new Layer[layerNum.length - 1];
        this.batchSize = batchSize;
        for (int i = 0; i < layers.length; i++) {
            layers[i] = new Layer(layerNum[i], layerNum[i + 1], learningRate, functions[i]);
            // Hidden layers start at random weights so that their units learn apart; the output
            // layer stays at zero, so every output starts equal.
            for (int j = 0; i < layers.length - 1 && j <= layerNum[i]; j++) {
                for (int k = 0; k < layerNum[i + 1]; k++) {
                    layers[i].connections[j][k] = Math.random() - 0.5;
                }
            }
          }
    }

    /**
     * Evaluates every layer without storing inputs, so the training state stays as it was.
     */
    public double[] getOutput(double[] input) {
        return getLeveledOutput(input, layers.length);
    }

    /**
     * Runs the first stopLayer layers; with stopLayer 0 the input array itself is returned.
     */
    private double[] getLeveledOutput(double[] input, int stopLayer) {
        double[] output = input;
        for (int i = 0; i < stopLayer; i++) {
            output = layers[i].getOutput(output);
        }
        return output;
    }

    /**
     * Same forward pass as getOutput, but it records each layer's input, which getSum and
     * setChange read later.
     */
    private double[] setInputs(double[] input) {
        double[] output = input;
        for (int i = 0; i < layers.length; i++) {
            layers[i].inputs = output;
            output = layers[i].getOutput(output);
        }
        return output;
    }

    public void backPropogate(double[] input, double[] output) {
        // The forward pass must run first so that every layer's inputs belong to this sample.
        double[] predictedOutput = setInputs(input);
        double[] error = new double[predictedOutput.length];
        for (int i = 0; i < error.length; i++) {
            // Error is target minus prediction, so a positive value pushes that output up; output
            // needs at least as many entries as the prediction.
            error[i] = output[i] - predictedOutput[i];
        }
        layers[layers.length - 1].error = error;
        // Errors are passed backward through the next layer's activation derivative, at its
        // pre-activation sum, and its weights. The bias row of that layer only adds to the sum.
        for (int i = layers.length - 2; i >= 0; i--) {
            double[] currentError = new double[layers[i].outputNum];
            double[] derivative = new double[layers[i + 1].outputNum];
            for (int k = 0; k < derivative.length; k++) {
                derivative[k] = layers[i + 1].activationFunction.getDerivative(layers[i + 1].getSum(k));
            }
            for (int j = 0; j < currentError.length; j++) {
                for (int k = 0; k < layers[i + 1].outputNum; k++) {
                    currentError[j] += layers[i + 1].error[k] * derivative[k] * layers[i + 1].connections[j][k];
                }
            }
            layers[i].error = currentError;
        }
        // Every sample adds to change; the weights move only when train runs.
        for (int i = 0; i < layers.length; i++) {
            layers[i].setChange();
        }
        counter++;
        // Example: with batchSize 5, the fifth, tenth and later such calls apply the summed
        // changes; with batchSize 0 or 1, every call trains.
        if (counter >= batchSize) {
            counter = 0;
            for (int i = 0; i < layers.length; i++) {
                layers[i].train();
            }
        }
    }

    /**
     * Updates the rate of the network and of every layer; changes already added keep the rate they
     * were computed with.
     */
    public void setLearningRate(double learningRate) {
        for (int i = 0; i < layers.length; i++) {
            this.learningRate = learningRate;
            layers[i].learningRate = learningRate;
        }
    }

    /**
     * connections[i] goes to layer i; each array needs inputNum+1 rows, the last being the bias
     * row, and outputNum columns.
     */
    public void setAllConnections(double[][]... connections) {
        for (int i = 0; i < connections.length; i++) {
            setLayerConnections(connections[i], i);
        }
    }

    /**
     * The array is stored by reference, so later edits by the caller change the network directly.
     */
    public void setLayerConnections(double[][] connections, int layer) {
        layers[layer].connections = connections;
    }

    /**
     * One weight layer: connections[j][k] links input j to output k, and row inputNum holds the
     * biases; change collects updates between train calls.
     */
    public class Layer {

        double learningRate;
        int outputNum;
        int inputNum;

        double[][] connections;
        double[][] change;
        double[] inputs;
        double[] error;

        ActivationFunction activationFunction;

        public Layer(int inputNum, int outputNum, double learningRate, ActivationFunction activationFunction) {
            this.inputNum = inputNum;
            this.outputNum = outputNum;
            this.learningRate = learningRate;
            // The extra row holds the bias weights. All weights start at zero; the network
            // randomizes those of its hidden layers.
            connections = new double[inputNum + 1][outputNum];
            change = new double[inputNum + 1][outputNum];
            this.activationFunction = activationFunction;
            for (int i = 0; i < inputNum + 1; i++) {
                for (int j = 0; j < outputNum; j++) {
                    connections[i][j] = 0;
                }
            }
        }

        /**
         * input needs at least inputNum entries, and extra ones are ignored. Example: with
         * inputNum 2, a column of weights 1 and 2, bias 0.5 and input {1,1}, the sum is 3.5 and a
         * sigmoid gives about 0.971.
         */
        public double[] getOutput(double[] input) {
            double[] output = new double[outputNum];
            for (int i = 0; i < outputNum; i++) {
                for (int j = 0; j < inputNum; j++) {
                    output[i] += input[j] * connections[j][i];
                }
                output[i] += connections[inputNum][i];
                output[i] = activationFunction.getValue(output[i]);
            }
            return output;
        }

        /**
         * Recomputes the pre-activation sum of output i from the stored inputs, because getOutput
         * keeps no intermediate values.
         */
        double getSum(int i) {
            double h = 0;
            for (int j = 0; j < inputNum; j++) {
                h += inputs[j] * connections[j][i];
            }
            h += connections[inputNum][i];
            return h;
        }

        /**
         * Adds learningRate*error*input*f'(sum) to each weight; the bias term uses an input of 1.
         * Needs error and inputs to be set by backPropogate first.
         */
        public void setChange() {
            for (int i = 0; i < outputNum; i++) {
                double h = activationFunction.getDerivative(getSum(i));
                for (int j = 0; j < inputNum; j++) {
                    change[j][i] += (learningRate * error[i] * inputs[j] * h);
                }
                change[inputNum][i] += (learningRate * error[i] * h);
            }
        }

        /**
         * Applies the collected changes, then replaces change with a fresh zero array so the next
         * batch starts empty.
         */
        public void train() {
            for (int i = 0; i < outputNum; i++) {
                for (int j = 0; j < inputNum; j++) {
                    connections[j][i] += change[j][i];
                }
                connections[inputNum][i] += change[inputNum][i];
            }
            change = new double[inputNum + 1][outputNum];
        }

    }

}
