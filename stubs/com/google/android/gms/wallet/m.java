package com.google.android.gms.wallet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Google Pay tokenization parameters (shrunk name m): a tokenization type and
 * key/value parameters for the payment gateway.
 */
public class m {

  final int tokenizationType;
  final Map<String, String> parameters;

  private m(int tokenizationType, Map<String, String> parameters) {
    this.tokenizationType = tokenizationType;
    this.parameters = parameters;
  }

  public static a_2 b() {
    return new a_2();
  }

  /** Builds the parameters. */
  public static class a_2 {

    private int tokenizationType;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public a_2 a(int tokenizationType) {
      this.tokenizationType = tokenizationType;
      return this;
    }

    public a_2 a(String key, String value) {
      parameters.put(key, value);
      return this;
    }

    public m a() {
      return new m(tokenizationType, new LinkedHashMap<>(parameters));
    }
  }
}
