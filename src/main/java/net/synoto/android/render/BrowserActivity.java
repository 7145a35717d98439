/*
 * Renders a node's children as fragments in R.id.page, one per child, picking the fragment class
 * from the child's type, its Node.Type hint and its parent. A page comes from NodeRepository when
 * its children are already stored, and otherwise from ActionDispatcher, whose answer calls back
 * into loadNode. loadNode, reloadPage and goBack share the reloading flag and the history stack to
 * decide whether the page being left is recorded. The activity registers itself in AppState's
 * activity stack so the dispatcher can find it.
 */
package net.synoto.android.render;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.stagecoach.oxfordtube.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.synoto.android.actions.ActionDispatcher;
import net.synoto.android.core.ConfigManager;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.render.cell.ButtonControlFragment;
import net.synoto.android.render.cell.CellView;
import net.synoto.android.render.cell.DatePickerFragment;
import net.synoto.android.render.cell.DropdownFragment;
import net.synoto.android.render.cell.DynamicBasketFragment;
import net.synoto.android.render.cell.FlashPassFragment;
import net.synoto.android.render.cell.ImageToggleFragment;
import net.synoto.android.render.cell.LabelFragment;
import net.synoto.android.render.cell.NodeCellFragment;
import net.synoto.android.render.cell.PurchasableQuantityFragment;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.Ticket;
import net.synoto.android.voucher.VoucherValidator;

/**
 * The browser: shows one node's children as cells, chosen by node type. Its first page is
 * BrandContent's. It keeps a back history of the pages shown.
 */
public class BrowserActivity extends Activity implements MapHost {
  /**
   * The node whose children are on screen; it is "" until the first page loads, which keeps that
   * first load out of history.
   */
  public String currentNodeId = "";
  /**
   * The first NodeCellFragment on the current page, or null when the page has none.
   */
  public NodeCellFragment nodeFragment;

  /**
   * Ids of pages to return to, most recent first.
   */
  private final ArrayDeque<String> history = new ArrayDeque<>();
  private final List<CellView> cells = new ArrayList<>();
  /**
   * Set by reloadPage and goBack, then read and cleared by the next loadNode.
   */
  private boolean reloading;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_browser);
    // Lets ActionDispatcher.currentBrowser find this browser; onDestroy removes it again.
    AppState.getActivityStack().push(this);
    showFirstPage();
  }

  @Override
  protected void onDestroy() {
    AppState.getActivityStack().remove(this);
    super.onDestroy();
  }

  /** Shows BrandContent's page, from the store when it is there, else from the server. */
  protected void showFirstPage() {
    // TicketMainActivity overrides this to list vouchers instead.
    open(ConfigManager.getInstance().getValue("BrandContent"));
  }

  private void open(String nodeId) {
    // With its children stored, the page shows at once; otherwise the dispatcher posts the id and
    // its answer calls loadNode.
    if (NodeRepository.getInstance().hasChildren(nodeId)) {
      loadNode(nodeId);
    } else {
      new ActionDispatcher(this).dispatch(nodeId);
    }
  }

  /** Shows the node's children; a voucher is first checked for a clock moved back. */
  public void loadNode(String nodeId) {
    // Example: showing A, then B, then C leaves history as B, A; loading C again adds nothing,
    // because the ids match ignoring case.
    if (!reloading && !currentNodeId.isEmpty() && !currentNodeId.equalsIgnoreCase(nodeId)) {
      history.push(currentNodeId);
    }
    // Cleared before anything else, so the flag covers exactly one load.
    reloading = false;
    currentNodeId = nodeId;
    Ticket node = NodeRepository.getInstance().findNodeById(nodeId);
    if (node != null
        && (node.isVoucher() || node.getNodeType().equalsIgnoreCase("Node.Voucher"))) {
      VoucherValidator.checkClockTampering(this, nodeId);
    }
    showCells(NodeRepository.getInstance().getChildren(nodeId), nodeId);
  }

  /** Replaces the page's cells with a cell for each node. */
  protected void showCells(List<Ticket> nodes, String parentId) {
    Ticket parent = NodeRepository.getInstance().findNodeById(parentId);
    // Old cells are removed and new ones added in one transaction, so the page switches in a
    // single commit.
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    for (Fragment cell : cells) {
      transaction.remove(cell);
    }
    cells.clear();
    nodeFragment = null;
    for (Ticket child : nodes) {
      CellView cell = cellFor(child, parent);
      Bundle arguments = new Bundle();
      arguments.putString("NodeID", child.getId());
      arguments.putString("ParentID", parentId);
      arguments.putString("PickerType", child.getProperty("PickerType"));
      // True for every HideLabel value except "false" in any case, so labels are hidden unless a
      // node says otherwise.
      arguments.putBoolean("HideLabel", !child.getProperty("HideLabel").equalsIgnoreCase("false"));
      cell.setArguments(arguments);
      // Only the first node cell is kept here; later ones are on the page but not in nodeFragment.
      if (nodeFragment == null && cell instanceof NodeCellFragment) {
        nodeFragment = (NodeCellFragment) cell;
      }
      cells.add(cell);
      transaction.add(R.id.page, cell);
    }
    transaction.commit();
  }

  /**
   * The cell for the node's type. A Node.Type display hint makes it a node cell (a label for
   * "Label"), and a voucher's children are its flash passes.
   */
  private CellView cellFor(Ticket node, Ticket parent) {
    // Order matters. A Label type or hint wins, any other hint forces a plain node cell even for a
    // form control, and a voucher's children become flash passes before their own type is checked;
    // a Node.FormControls.Button under a voucher becomes a FlashPassFragment.
    String type = node.getNodeType();
    String hint = node.getProperty("Node.Type");
    if (type.equalsIgnoreCase("Node.FormControls.Label") || hint.equalsIgnoreCase("Label")) {
      return new LabelFragment();
    } else if (!hint.isEmpty()) {
      return new NodeCellFragment();
    } else if (parent != null
        && (parent.isVoucher() || parent.getNodeType().equalsIgnoreCase("Node.Voucher"))) {
      return new FlashPassFragment();
    } else if (type.equalsIgnoreCase("Node.FormControls.Button")) {
      return new ButtonControlFragment();
    } else if (type.equalsIgnoreCase("Node.FormControls.Dropdown")) {
      return new DropdownFragment();
    } else if (type.equalsIgnoreCase("Node.FormControls.DatePicker")) {
      return new DatePickerFragment();
    } else if (type.equalsIgnoreCase("Node.FormControls.ImageToggle")) {
      return new ImageToggleFragment();
    } else if (type.equalsIgnoreCase("Node.Orderable.Purchaseable")) {
      return new PurchasableQuantityFragment();
    } else if (type.equalsIgnoreCase("Node.DynamicBasket")) {
      return new DynamicBasketFragment();
    }
    // Any other type, including an unknown one, gets a node cell.
    return new NodeCellFragment();
  }

  /** The next loadNode shows its page in place of the current one, adding no history. */
  public void reloadPage() {
    reloading = true;
  }

  public boolean canGoBack() {
    return !history.isEmpty();
  }

  public void goBack() {
    // Set so the page being left is not pushed back onto the history it was popped from: with C
    // shown and history B, A, goBack shows B and leaves history as A.
    reloading = true;
    // ArrayDeque.pop throws NoSuchElementException on an empty history, so callers check canGoBack
    // first, as onBackPressed does.
    loadNode(history.pop());
  }

  @Override
  public void onBackPressed() {
    // With no page to return to, the default back handling finishes the activity.
    if (canGoBack()) {
      goBack();
    } else {
      super.onBackPressed();
    }
  }

  /** Shows or hides the page's cells whose nodes belong to the group setId. */
  public void collapseSet(String setId) {
    for (CellView cell : cells) {
      // Each cell's node is found again through the NodeID argument set in showCells.
      Ticket node = NodeRepository.getInstance().findNodeById(cell.getArguments().getString("NodeID"));
      View view = cell.getView();
      // Cells whose views are not yet created are skipped; each call flips visibility, so two
      // calls restore it.
      if (node != null && view != null && node.getGroupId().equalsIgnoreCase(setId)) {
        view.setVisibility(view.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
      }
    }
  }

  @Override
  public void showMap(Ticket map) {
    if (map != null) {
      // Opens the map like any page, from the store or by posting it.
      open(map.getId());
    }
  }
}
