/*
 * A type with no fields; instances hold no state to read.
 */
package ir.tapsell.sdk.model;

public class EmptyLogModel {

    public EmptyLogModel() {
    }
}
