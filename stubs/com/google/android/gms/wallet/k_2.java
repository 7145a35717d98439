package com.google.android.gms.wallet;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the Google Pay payment data request (shrunk name k_2): transaction info, card
 * requirements, tokenization parameters and an environment (int). Its boolean options a, b, c
 * and d change nothing here.
 */
public class k_2 {

  private final u transactionInfo;
  private final c_2 cardRequirements;
  private final m tokenization;
  private final int environment;

  private k_2(u transactionInfo, c_2 cardRequirements, m tokenization, int environment) {
    this.transactionInfo = transactionInfo;
    this.cardRequirements = cardRequirements;
    this.tokenization = tokenization;
    this.environment = environment;
  }

  public static a_2 b() {
    return new a_2();
  }

  /** The price asked for, or null. */
  public String getTotalPrice() {
    return transactionInfo == null ? null : transactionInfo.totalPrice;
  }

  /** The tokenization parameters sent, in the order they were added. */
  public Map<String, String> getTokenizationParameters() {
    return tokenization == null
        ? Collections.emptyMap() : Collections.unmodifiableMap(tokenization.parameters);
  }

  /** Builds the request. */
  public static class a_2 {

    private u transactionInfo;
    private c_2 cardRequirements;
    private m tokenization;
    private int environment;

    public a_2 a(boolean option) {
      return this;
    }

    public a_2 b(boolean option) {
      return this;
    }

    public a_2 c(boolean option) {
      return this;
    }

    public a_2 d(boolean option) {
      return this;
    }

    public a_2 a(u transactionInfo) {
      this.transactionInfo = transactionInfo;
      return this;
    }

    public a_2 a(int environment) {
      this.environment = environment;
      return this;
    }

    public a_2 a(c_2 cardRequirements) {
      this.cardRequirements = cardRequirements;
      return this;
    }

    public a_2 a(m tokenization) {
      this.tokenization = tokenization;
      return this;
    }

    public k_2 a() {
      return new k_2(transactionInfo, cardRequirements, tokenization, environment);
    }
  }
}
