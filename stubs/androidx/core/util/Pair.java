package androidx.core.util;

/** Stand-in for the core library's Pair: two values in public final fields. */
public class Pair<F, S> {

  /**
   * Unlike androidx's Pair, there is no equals or hashCode, so pairs holding equal values are
   * still unequal.
   */
  public final F first;
  public final S second;

  public Pair(F first, S second) {
    this.first = first;
    this.second = second;
  }
}
