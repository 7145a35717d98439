package net.synoto.android.actions;

/** Told when a payment ends. */
public interface PaymentCallback {
}
