package net.synoto.android.handlers;

/** Handles the result of a payment. */
public interface PaymentResultHandler {
}
