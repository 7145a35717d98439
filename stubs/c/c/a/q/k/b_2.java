package c.c.a.q.k;

/**
 * Stand-in for the image loading library's transition type (shrunk name c.c.a.q.k.b_2); targets
 * only name it, and the loader always passes null.
 */
public interface b_2<T> {
}
