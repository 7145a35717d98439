/*
 * Detects a device clock set backwards for one voucher and expires that voucher.
 * checkClockTampering loads the voucher by id and picks a reference view time: the voucher's own
 * lastViewDate unless it equals Date(0), else the normalised AppState timestamp, else the epoch.
 * If the current time is before that reference, the voucher is marked tampered and its id is added
 * to AppState. A voucher that is tampered or listed is expired, stored, reported through
 * EventLogger and, if the activity is not finishing, shown a dialog. Each call that finds the
 * voucher then stores now as its last view date and returns whether it was treated as tampered.
 */
package net.synoto.android.voucher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import android.app.AlertDialog;

import java.util.Date;
import java.util.HashMap;

import net.synoto.android.core.Localiser;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.render.TicketStatus;
import net.synoto.android.state.AppState;
import net.synoto.android.storage.Ticket;
import net.synoto.android.util.DateUtils;
import net.synoto.android.util.EventLogger;

public class VoucherValidator {

    /**
     * context is cast to Activity on the tamper path, so a non-Activity context throws
     * ClassCastException there. A missing voucher returns false and changes nothing.
     */
    public static boolean checkClockTampering(Context context, String rootId)
    {
        boolean tamperDate = false;

        Ticket voucher = NodeRepository.getInstance().findNodeById(rootId);

        Date lastTicketViewDate = new Date(0);

        if (voucher == null){
            k.a.a_2.b("Voucher found to be null with root Id: %s", rootId);
            return false;
        }

        if(AppState.getVoucherTimestamps().containsKey(voucher.getId())) {

            Date dt = AppState.getVoucherTimestamps().get(voucher.getId());
            if (dt != null) {
                lastTicketViewDate = DateUtils.normalise(AppState.getVoucherTimestamps().get(voucher.getId()));
            }
        }

        // The voucher's own date takes precedence. For example, AppState at 10:00, voucher at
        // 09:00 and now 09:30 compares against 09:00, so no tampering is found.
        if(voucher.getLastViewDate().equals(new Date(0)) == false) {
            lastTicketViewDate = voucher.getLastViewDate();
        }

        Date currentDate = DateUtils.now();

        // the current time is earlier than the last recorded view, so the clock was moved back
        if (currentDate.before(lastTicketViewDate)) {
            voucher.setTampered(true);
            NodeRepository.getInstance().storeNode(voucher,true);
            AppState.getVoucherIds().add(voucher.getId());
        }

        // The id stays in voucherIds, and isTampered is stored, so every later call for this
        // voucher takes this branch even once the clock is right again.
        if ( (voucher.isTampered() || AppState.getVoucherIds().contains(voucher.getId())) ) {

            voucher.setExpiredAt(DateUtils.now());
            NodeRepository.getInstance().storeNode(voucher, true);

            // Set after the storeNode above, so the expired state is only persisted by the
            // storeNode at the end.
            voucher.setExpiryState(TicketStatus.ExpiryState.EXPIRED);

            ////////////// EXPIRE THE TICKET BECAUSE OF CLOCK TAMPERING                        ///////////////////
            HashMap<String, String> myPrivateData = new HashMap<String, String>();
            myPrivateData.put("Ticket_ExpiryReason", "Clock Tampering");
            myPrivateData.put("LastTicketViewDT", DateUtils.formatDate(voucher.getLastViewDate()));
            EventLogger.log(context,voucher, myPrivateData, true);

            // The dialog is skipped when the activity is finishing; the voucher is still expired
            // and true is still returned.
            if(!((Activity) context).isFinishing())
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                AlertDialog dialog = alertDialogBuilder.create();
                dialog.setTitle(Localiser.getInstance().translate("Sorry"));
                dialog.setMessage(Localiser.getInstance().translate("VoucherClockFraud"));

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, Localiser.getInstance().translate("OK"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                dialog.show();
            }

            tamperDate = true;
        }

        // Runs on both paths, so the next check compares against this call's time.
        voucher.setLastViewDate(DateUtils.now());
        NodeRepository.getInstance().storeNode(voucher, true);

        AppState.getVoucherTimestamps().put(voucher.getId(),voucher.getLastViewDate());

        return tamperDate;
    }
}
