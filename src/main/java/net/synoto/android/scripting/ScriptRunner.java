/*
 * Runs a node's script in a fresh Rhino scope and keeps the results in fields, so run must come
 * before bind. run evaluates the script and compares what it left with the node. bind copies only
 * the values that differed, into whichever node it is given.
 */
package net.synoto.android.scripting;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import net.synoto.android.storage.Ticket;

/**
 * Runs a node's script (its Node.Javascript property) with Rhino. The script sees the basket
 * quantity as `quantity` and the node's `title`, `subtitle` and `price`, and may change the last
 * three; bind then copies the values it changed into a node.
 */
public class ScriptRunner {
  private String title;
  private String subtitle;
  private double price;
  private boolean titleChanged;
  private boolean subtitleChanged;
  private boolean priceChanged;

  /** A script that fails is logged, and leaves nothing for bind to copy. */
  public void run(Ticket node, int quantity) {
    // Reset first, so that an empty or failing script leaves every flag false and bind does
    // nothing, whatever an earlier run found.
    titleChanged = subtitleChanged = priceChanged = false;
    String script = node.getProperty("Node.Javascript");
    if (script.isEmpty()) {
      return;
    }
    Context context = Context.enter();
    try {
      // Interpreted: Android cannot load the classes Rhino would otherwise compile.
      context.setOptimizationLevel(-1);
      Scriptable scope = context.initSafeStandardObjects();
      // Passed as a double because JavaScript numbers are doubles.
      ScriptableObject.putProperty(scope, "quantity", (double) quantity);
      ScriptableObject.putProperty(scope, "title", node.getTitle());
      ScriptableObject.putProperty(scope, "subtitle", node.getSubtitle());
      ScriptableObject.putProperty(scope, "price", node.getPrice());
      context.evaluateString(scope, script, node.getId(), 1, null);

      title = Context.toString(ScriptableObject.getProperty(scope, "title"));
      subtitle = Context.toString(ScriptableObject.getProperty(scope, "subtitle"));
      price = Context.toNumber(ScriptableObject.getProperty(scope, "price"));
      // Change is judged against the node's own values. With title "Tea", the script title = title
      // + " x" + quantity at quantity 2 leaves "Tea x2", so titleChanged is true. Reassigning the
      // same text leaves it false.
      titleChanged = !title.equals(node.getTitle());
      subtitleChanged = !subtitle.equals(node.getSubtitle());
      priceChanged = price != node.getPrice();
    } catch (RhinoException e) {
      k.a.a_2.b("Script of %s failed: %s", node.getId(), e.getMessage());
    } finally {
      // Pairs with Context.enter on every path, a failing script included, so the thread's Rhino
      // context is always released.
      Context.exit();
    }
  }

  /** Copies the title, subtitle and price that the last run's script changed into the node. */
  public void bind(Ticket node) {
    if (titleChanged) {
      node.setTitle(title);
    }
    if (subtitleChanged) {
      node.setSubtitle(subtitle);
    }
    if (priceChanged) {
      node.setPrice(price);
    }
  }
}
