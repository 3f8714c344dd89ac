/*
 * Callback interface with a single method that receives a type string.
 */
package ir.quarivik.rahinodriver.interfaces;

public interface RequestUpdate {
    void onUpdate(String type);
}
