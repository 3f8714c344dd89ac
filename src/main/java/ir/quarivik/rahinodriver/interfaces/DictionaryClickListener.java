/*
 * Callback interface whose single method hands over a prediction string and its int position.
 */
package ir.quarivik.rahinodriver.interfaces;

public interface DictionaryClickListener {
    void onPredictionClick(String prediction, int position);
}
