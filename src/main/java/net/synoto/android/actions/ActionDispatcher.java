/*
 * Turns user actions into form-encoded POSTs to the configured ServerUrl and applies the JSON
 * answer on the main thread. dispatch and requestAuth build the request values. post adds shared
 * app state (cached strings, event date, basket, headers) and hands the request to one background
 * thread. send does the HTTP exchange, and show writes the answer into ConfigManager, AppState and
 * NodeRepository before asking a browser to display the first node. All instances share one
 * single-thread executor, so requests run one at a time, in the order they were posted.
 */
package net.synoto.android.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.synoto.android.core.ConfigManager;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.payment.GooglePayPickerActivity;
import net.synoto.android.render.BrowserActivity;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.Ticket;
import net.synoto.android.storage.TicketItem;

/**
 * Posts the user's actions to the server at ServerUrl, off the main thread, and shows the answer:
 * its nodes go into NodeRepository, orderable nodes get their basket item, and the current
 * BrowserActivity loads the first node.
 */
public class ActionDispatcher {
  /**
   * Static, so every dispatcher's requests queue on the same thread and never overlap.
   */
  private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();
  /**
   * One instance both serializes the basket and parses answers, so dates are written and read in
   * the same pattern.
   */
  private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create();

  /**
   * Used to start the Google Pay picker, and as the browser that shows the answer when it is
   * itself a live BrowserActivity.
   */
  private final Context context;

  /**
   * The server's answer: the node asked for, then the nodes under it, a token once signed in, the
   * payment reference (the colour of the basket's add button) and the current basket's id, which
   * an empty id clears.
   */
  static class Answer {
    /**
     * Gson keeps these defaults when a key is missing from the answer, but an explicit JSON null
     * replaces them, which is why show also checks for null.
     */
    String authToken = "";
    String paymentReference = "";
    /**
     * Has no default, so an answer without the key leaves the current basket id untouched; any
     * value that is present, even an empty one, is passed to AppState.
     */
    String basketId;
    ArrayList<Ticket> nodes = new ArrayList<>();
  }

  public ActionDispatcher(Context context) {
    this.context = context;
  }

  /**
   * Shows the node: a stored voucher at once, any other node as the server sends it. A node with
   * tokenization data is paid through Google Pay first, which dispatches it again with its nonce.
   */
  public void dispatch(String nodeId) {
    // The payment check comes before the voucher check. A stored node with tokenization data goes
    // to the picker while AppState holds no string under its id; once one is stored, the same call
    // falls through and posts the node.
    Ticket known = NodeRepository.getInstance().findNodeById(nodeId);
    if (known != null && !known.getTokenizationData().isEmpty()
        && AppState.getString(nodeId).isEmpty()) {
      context.startActivity(new Intent(context, GooglePayPickerActivity.class)
          .putExtra("NodeID", nodeId));
      return;
    }
    BrowserActivity browser = currentBrowser();
    // A stored voucher is shown from NodeRepository without a request, but only when a browser
    // exists to show it; otherwise it is posted like any other node.
    if (known != null && known.isVoucher() && browser != null) {
      browser.loadNode(nodeId);
      return;
    }
    // LinkedHashMap keeps insertion order, so NodeID is the first field of the request body.
    Map<String, String> values = new LinkedHashMap<>();
    values.put("NodeID", nodeId);
    post(values);
  }

  /** Posts the values, with the node's id when a node is given, and shows the answer. */
  public void dispatch(Ticket node, Map<String, String> args) {
    final Map<String, String> values = new LinkedHashMap<>();
    if (node != null) {
      values.put("NodeID", node.getId());
    }
    // args goes in after NodeID, so an args entry named NodeID replaces the node's id.
    values.putAll(args);
    post(values);
  }

  /** Asks the server to sign the user in; with showPage its sign-in page is shown. */
  public void requestAuth(boolean showPage, Map<String, String> args) {
    final Map<String, String> values = new LinkedHashMap<>();
    values.put("InitType", "RequestAuth");
    // Sent as the text "true" or "false".
    values.put("ShowPage", String.valueOf(showPage));
    if (args != null) {
      values.putAll(args);
    }
    post(values);
  }

  private void post(final Map<String, String> values) {
    // Runs on the caller's thread, so the values are a snapshot taken when the action happens.
    // Cached strings replace any same-named value already in the map, and EventStartDate and
    // Basket, added next, replace those in turn.
    values.putAll(AppState.getStringCache());
    if (!AppState.getEventStartDate().isEmpty()) {
      values.put("EventStartDate", AppState.getEventStartDate());
    }
    if (!AppState.getBasket().getAll().isEmpty()) {
      // Sent only when the basket has items, as its JSON.
      values.put("Basket", GSON.toJson(AppState.getBasket().getAll()));
    }
    // A copy, so headers changed in AppState while the request waits in the queue do not change
    // it.
    final Map<String, String> headers = new LinkedHashMap<>(AppState.getHeaders());
    // AuthHeader holds the token an earlier answer stored in show, so once signed in, every later
    // post carries it as Authorization.
    String auth = ConfigManager.getInstance().getValue("AuthHeader");
    if (!auth.isEmpty()) {
      headers.put("Authorization", auth);
    }
    final String url = ConfigManager.getInstance().getValue("ServerUrl");
    // Created on the calling thread; it posts show to the main looper, because show touches
    // activities and shared state.
    final Handler main = new Handler(Looper.getMainLooper());
    NETWORK.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // If send throws, the catch below runs and show is never called, so app state and the
          // page stay unchanged. HttpURLConnection.getInputStream throws for status 400 and above,
          // so error responses take that path too.
          final Answer answer = send(url, values, headers);
          main.post(new Runnable() {
            @Override
            public void run() {
              show(answer);
            }
          });
        } catch (Exception e) {
          k.a.a_2.b("Posting to %s failed: %s", url, e.getMessage());
        }
      }
    });
  }

  private static Answer send(String url, Map<String, String> values, Map<String, String> headers)
      throws Exception {
    // Builds the form body. For example, {NodeID: "a b", ShowPage: "true"} becomes
    // "NodeID=a+b&ShowPage=true"; a null value is sent as the text "null".
    StringBuilder body = new StringBuilder();
    for (Map.Entry<String, String> value : values.entrySet()) {
      body.append(body.length() == 0 ? "" : "&")
          .append(URLEncoder.encode(value.getKey(), "UTF-8")).append('=')
          .append(URLEncoder.encode(String.valueOf(value.getValue()), "UTF-8"));
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // Set after Content-Type, so a Content-Type in AppState's headers replaces the form type.
      for (Map.Entry<String, String> header : headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      // Closing the stream finishes the body before the response is read.
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body.toString().getBytes("UTF-8"));
      }
      try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
        return GSON.fromJson(in, Answer.class);
      }
    } finally {
      // Runs whether the exchange succeeds or throws.
      connection.disconnect();
    }
  }

  private void show(Answer answer) {
    // The token, payment reference and basket id are applied even when the answer has no nodes.
    if (answer.authToken != null && !answer.authToken.isEmpty()) {
      ConfigManager.getInstance().setValue("AuthHeader", answer.authToken);
    }
    if (answer.paymentReference != null && !answer.paymentReference.isEmpty()) {
      AppState.setPaymentReference(answer.paymentReference);
    }
    if (answer.basketId != null) {
      AppState.setCurrentBasketId(answer.basketId);
    }
    if (answer.nodes == null || answer.nodes.isEmpty()) {
      return;
    }
    // The answer holds vouchers when the node asked for has vouchers as its children.
    String pageId = answer.nodes.get(0).getId();
    // For example, if the first node is P and any node has type Node.Voucher with parent P, the
    // whole list goes to processVouchers; a voucher under some other parent does not count.
    boolean vouchers = false;
    for (Ticket n : answer.nodes) {
      vouchers |= n.getNodeType().equalsIgnoreCase("Node.Voucher")
          && n.getParentId().equalsIgnoreCase(pageId);
      // Orderable nodes get a basket item whichever branch follows; addTicketItem skips ids it
      // already holds.
      if (n.getNodeType().equalsIgnoreCase("Node.Orderable")
          || n.getNodeType().equalsIgnoreCase("Node.Orderable.Purchaseable")) {
        addTicketItem(n.getId());
      }
    }
    if (vouchers) {
      NodeRepository.getInstance().processVouchers(answer.nodes, true);
    } else {
      NodeRepository.getInstance().removeNodes(answer.nodes, false);
    }
    // Looked up after the store is updated, so loadNode finds the first node's children in
    // NodeRepository.
    BrowserActivity browser = currentBrowser();
    if (browser != null) {
      browser.loadNode(answer.nodes.get(0).getId());
    }
  }

  private static void addTicketItem(String id) {
    // Ids compare ignoring case, so "A1" and "a1" share one item; the scan is linear in the number
    // of items.
    for (TicketItem item : AppState.getTicketItems()) {
      if (item.getId().equalsIgnoreCase(id)) {
        return;
      }
    }
    AppState.getTicketItems().add(new TicketItem(id));
  }

  /** This dispatcher's own browser, else the browser most recently opened. */
  private BrowserActivity currentBrowser() {
    // A finishing activity is passed over, so the answer is not drawn into a page that is closing.
    if (context instanceof BrowserActivity && !((Activity) context).isFinishing()) {
      return (BrowserActivity) context;
    }
    // Otherwise the first BrowserActivity in the stack's iteration order; with none open, null is
    // returned and the answer is stored but not shown.
    for (Activity activity : AppState.getActivityStack()) {
      if (activity instanceof BrowserActivity) {
        return (BrowserActivity) activity;
      }
    }
    return null;
  }
}
