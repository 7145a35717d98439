package net.synoto.android.payment;

import java.util.Arrays;
import java.util.List;

/** The Google Pay settings the payment request is built with. */
public class PaymentConfig {
  /** 3: test environment, 1: production environment. */
  public static final int payEnvironment = 3;

  /** The card networks accepted: 1 Amex, 2 Discover, 4 Mastercard, 5 Visa. */
  public static final List<Integer> CARD_NETWORKS_ARRAY = Arrays.asList(1, 2, 4, 5);
}
