/*
 * Returns the index of the highest bin, starting the search at the middle index, so ties and flat
 * arrays give the centre.
 */
package dorrirex.neural.stibniteCore.roboneural.format;

public class Utils {

    public static int getBin(double[] bins) {
        int bestIndex = bins.length / 2;
        for (int i = 0; i < bins.length; i++) {
            if (bins[i] > bins[bestIndex]) {
                bestIndex = i;
            }
        }
        return bestIndex;
    }
}
