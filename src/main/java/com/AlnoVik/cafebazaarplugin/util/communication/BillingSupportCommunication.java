/*
 * Callback contracts used by the Cafe Bazaar billing code to report setup results and connection.
 */
package com.AlnoVik.cafebazaarplugin.util.communication;

import com.AlnoVik.cafebazaarplugin.util.IabResult;

public interface BillingSupportCommunication {
    /**
     * Receives the integer response code from the billing-support check.
     */
    void onBillingSupportResult(int responseCod);
    /**
     * Called instead of a response code when the remote call throws, carrying the failure as an
     * IabResult.
     */
    void remoteExceptionHappened(IabResult result);
}
