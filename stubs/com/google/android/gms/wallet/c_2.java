package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Google Pay card requirements (shrunk name c_2): the card networks allowed.
 * Its other options, a(boolean), b(boolean) and a(int), change nothing here.
 */
public class c_2 {

  final List<Integer> cardNetworks;

  private c_2(List<Integer> cardNetworks) {
    this.cardNetworks = cardNetworks;
  }

  public static a_2 b() {
    return new a_2();
  }

  /** Builds the card requirements. */
  public static class a_2 {

    private final List<Integer> cardNetworks = new ArrayList<>();

    public a_2 a(Collection<Integer> networks) {
      cardNetworks.addAll(networks);
      return this;
    }

    public a_2 a(boolean option) {
      return this;
    }

    public a_2 b(boolean option) {
      return this;
    }

    public a_2 a(int option) {
      return this;
    }

    public c_2 a() {
      return new c_2(new ArrayList<>(cardNetworks));
    }
  }
}
