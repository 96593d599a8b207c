/*
 * Callbacks reporting a selected ApiResponse, a selected ResultCode, or a dismissal.
 */
package com.zentarel;

public interface ActionListener {

    void onResultSelected(ApiResponse response);

    void onOfferSelected(ResultCode resultCode);

    void onDismiss();
}
