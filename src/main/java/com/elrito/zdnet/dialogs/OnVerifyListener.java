package com.elrito.zdnet.dialogs;

/** Listener class for verification. */
public interface OnVerifyListener {
    /**
     * A single callback that receives a value as a string.
     */
    public void onVerify(String value);
}
