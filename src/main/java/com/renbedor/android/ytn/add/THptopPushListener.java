/*
 * Callback interface whose implementers receive one integer action code per notification.
 */
package com.renbedor.android.ytn.add;

public interface THptopPushListener {
    void onHptopPushAction(int action);
}
