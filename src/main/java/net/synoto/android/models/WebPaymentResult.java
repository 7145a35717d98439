package net.synoto.android.models;

/** The result of a payment made on a web page. */
public class WebPaymentResult {
}
