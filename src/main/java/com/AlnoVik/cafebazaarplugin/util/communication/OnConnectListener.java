/*
 * Single callback fired once the billing connection is established.
 */
package com.AlnoVik.cafebazaarplugin.util.communication;

public interface OnConnectListener {
    void connected();
}
