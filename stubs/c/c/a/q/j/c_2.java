package c.c.a.q.j;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the image loading library's custom target (shrunk name c.c.a.q.j.c_2): it receives
 * the loaded resource in a(...) or the failure in c(Drawable). The requested size is accepted
 * but not used; images are decoded at their own size.
 */
public abstract class c_2<T> {

  public c_2(int width, int height) {
  }

  public abstract void a(T resource, c.c.a.q.k.b_2<? super T> transition);

  public void c(Drawable failure) {
  }
}
