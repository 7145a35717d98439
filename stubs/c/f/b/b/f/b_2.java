package c.f.b.b.f;

/** Stand-in for the Play Services task-complete listener (shrunk name c.f.b.b.f.b_2). */
public interface b_2 {

  void a(e_2 task);
}
