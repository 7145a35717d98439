/*
 * Keeps process-wide app state in static fields behind static getters and setters; every member is
 * static, so no instance is used. Setters replace scalar values and object references whole, while
 * getters return the collection fields themselves, so callers add, remove and clear them in place.
 * VoucherValidator, for example, adds to the voucher id list and timestamp map it gets back, and
 * GooglePayPickerActivity stores a payment nonce through putString. State lasts only while the
 * class stays loaded; nothing here writes it out.
 */
package net.synoto.android.state;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.synoto.android.actions.PaymentCallback;
import net.synoto.android.handlers.PaymentResultHandler;
import net.synoto.android.models.DynamicBasketEntryList;
import net.synoto.android.models.WebPaymentResult;
import net.synoto.android.storage.Ticket;
import net.synoto.android.storage.TicketItem;

public class AppState {

    /**
     * These five start null and their getters return null until the matching setter runs.
     */
    private static String sessionToken;
    private static String transactionId;
    private static String paymentReference;
    private static String ticketId;
    private static String returnUrl;

    /**
     * Null until setCurrentTicket is called.
     */
    private static Ticket currentTicket;

    /**
     * Each setter overwrites, so only the last listener and callback registered are kept; both are
     * null before that.
     */
    private static PaymentResultHandler paymentListener;
    private static PaymentCallback paymentCallback;

    /**
     * ArrayDeque rejects null elements, so pushing a null activity onto the deque returned by
     * getActivityStack throws NullPointerException. Activities stay referenced until callers
     * remove them.
     */
    private static ArrayDeque<Activity> activityStack = new ArrayDeque<Activity>();

    /**
     * Voucher id to the last view date recorded by VoucherValidator.checkClockTampering. HashMap
     * allows null values, which is why that method checks the value before normalising it.
     */
    private static Map<String, Date> voucherTimestamps = new HashMap<String, Date>();
    /**
     * Ids that checkClockTampering flagged as tampered. It is a list, so the same id can be added
     * more than once; contains still finds it.
     */
    private static ArrayList<String> voucherIds = new ArrayList<String>();

    /**
     * Outer string key to an inner string map, both returned by reference through getFormData.
     */
    private static HashMap<String, HashMap<String, String>> formData = new HashMap<String, HashMap<String, String>>();

    private static boolean fetchingVouchers = false;

    /**
     * Starts at Date(0), the epoch, so any real date compares after it until setLastSyncDate runs;
     * the setter accepts null.
     */
    private static Date lastSyncDate = new Date(0);
    private static boolean loadingInProgress = false;

    public enum Theme {
        DARK,LIGHT
    }

    private static ArrayList<TicketItem> ticketItems = new ArrayList<TicketItem>();
    private static Map<String, String> stringCache = new HashMap<String, String>();

    private static ArrayList<Ticket> pendingTickets = new ArrayList<Ticket>();
    private static ArrayList<Ticket> expiredTickets = new ArrayList<Ticket>();
    private static ArrayList<Ticket> refundedTickets = new ArrayList<Ticket>();

    /**
     * Starts at 1, not 0.
     */
    private static int pageIndex = 1;
    private static boolean isRefreshing = false;

    private static HashMap<String, String> headers = new HashMap<String, String>();

    /**
     * Starts null, while nodeId below starts as ""; the two are separate fields, so setNodeId does
     * not change getCurrentNodeId.
     */
    private static String currentNodeId = null;
    private static String currentLanguage = "";

    private static boolean paymentPending = false;
    private static Map<String, String> extras = new HashMap<String, String>();
    private static boolean tamperDetected = false;

    private static String currentBasketId = "";

    /**
     * Starts as a list built with a null argument; setBasket replaces the reference rather than
     * changing the list.
     */
    private static DynamicBasketEntryList basket = new DynamicBasketEntryList(null);

    private static  String nodeId = "";

    /**
     * Null until setPaymentResult runs.
     */
    private static WebPaymentResult paymentResult = null;

    private static String paymentStatusText = "";

    /**
     * How many of an item the next basket add takes. Never below 1.
     */
    private static int basketQuantity = 1;
    private static String eventStartDate = "";
    private static String foregroundColour = "";

    public static int getBasketQuantity() {
        return basketQuantity;
    }

    public static void setBasketQuantity(int quantity) {
        AppState.basketQuantity = quantity;
    }

    public static String getEventStartDate() {
        return eventStartDate;
    }

    public static void setEventStartDate(String date) {
        AppState.eventStartDate = date;
    }

    public static String getForegroundColour() {
        return foregroundColour;
    }

    public static int getPageIndex() {
        return pageIndex;
    }

    /**
     * Returns the list itself, so adds made by callers such as VoucherValidator are seen by every
     * later caller.
     */
    public static ArrayList<String> getVoucherIds() {
        return voucherIds;
    }

    public static boolean isRefreshing()
    {
        return isRefreshing;
    }

    /**
     * Empties the same list that getPendingTickets returns, so references callers already hold
     * also become empty.
     */
    public static void clearPendingTickets()
    {
        pendingTickets.clear();
    }

    public static void clearExpiredTickets()
    {
        expiredTickets.clear();
    }

    public static void clearRefundedTickets()
    {
        refundedTickets.clear();
    }

    public static boolean isTamperDetected()
    {
        return tamperDetected;
    }

    public static boolean isFetchingVouchers()
    {
        return fetchingVouchers;
    }
    public static boolean isLoadingInProgress()
    {
        return loadingInProgress;
    }
    public static boolean isPaymentPending()
    {
        return paymentPending;
    }
    public static void ignoreValue(String value) {

    }

    /**
     * A missing key gives "", but a key stored with a null value gives null because containsKey is
     * true. For example, putString("a", null) then getString("a") returns null, while
     * getString("b") returns "".
     */
    public static String getString(String key) {
        if(AppState.stringCache.containsKey(key) ) {
            return AppState.stringCache.get(key);
        }

        return "";
    }
    /**
     * Removes every entry, including nonces stored by GooglePayPickerActivity.
     */
    public static void clearStringCache() {
        AppState.stringCache.clear();
    }
    public static void ignoreAlias(String key) {

    }

    public static void setPageIndex(int value) {
        pageIndex = value;
    }

    /**
     * Overwrites any earlier value for the same key.
     */
    public static void putString(String key, String value) {
        AppState.stringCache.put(key, value);
    }

    /**
     * Keeps the passed list itself; a list obtained earlier from getTicketItems stays the old one.
     */
    public static void setTicketItems(ArrayList<TicketItem> ticketItems) {
        AppState.ticketItems = ticketItems;
    }

    public static void setLastSyncDate(Date lastSyncDate) {
        AppState.lastSyncDate = lastSyncDate;
    }

    public static Date getLastSyncDate() {
        return AppState.lastSyncDate;
    }

    /**
     * Replaces the map reference; passing null makes getExtras return null.
     */
    public static void setExtras(Map<String, String> extras) {
        AppState.extras = extras;
    }

    public static void setPaymentListener(PaymentResultHandler l) {
        AppState.paymentListener = l;
    }


    public static void setPaymentCallback(PaymentCallback cb) {
        AppState.paymentCallback = cb;
    }

    /**
     * Appends with no duplicate check, so the same ticket can appear twice.
     */
    public static void addPendingTicket(Ticket t) {
        AppState.pendingTickets.add(t);

    }

    public static void setBasket(DynamicBasketEntryList entries) {
        AppState.basket = entries;
    }

    public static void setPaymentResult(WebPaymentResult r) {
        AppState.paymentResult = r;
    }


    public static void setTamperDetected(boolean val) {
        AppState.tamperDetected = val;
    }

    public static HashMap<String, HashMap<String, String>> getFormData() {
        return AppState.formData;
    }

    public static void setCurrentBasketId(String basketId) {
        AppState.currentBasketId = basketId;
    }

    public static void addExpiredTicket(Ticket ticket) {
        AppState.expiredTickets.add(ticket);
    }

    public static void setRefreshing(boolean refreshing) {
        AppState.isRefreshing = refreshing;
    }

    public static Ticket getCurrentTicket() {
        return AppState.currentTicket;
    }

    public static void setNodeId(String nodeId) {
        AppState.nodeId = nodeId;
    }

    public static void addRefundedTicket(Ticket ticket) {
        AppState.refundedTickets.add(ticket);
    }

    public static void setFetchingVouchers(boolean fetchingVouchers) {
        AppState.fetchingVouchers = fetchingVouchers;
    }

    /**
     * Exposes the live map, so callers reading it directly get null for a missing key rather than
     * getString's "".
     */
    public static Map<String, String> getStringCache() {
        return AppState.stringCache;
    }

    public static String getNodeId() {
        return AppState.nodeId;
    }

    public static void setCurrentNodeId(String nodeId) {
        AppState.currentNodeId = nodeId;
    }

    public static void setCurrentTicket(Ticket currentTicket) {
        AppState.currentTicket = currentTicket;
    }

    public static void setLoadingInProgress(boolean loadingInProgress) {
        AppState.loadingInProgress = loadingInProgress;
    }

    public static ArrayList<TicketItem> getTicketItems() {
        return AppState.ticketItems;
    }

    public static void setPaymentStatusText(String paymentStatusText) {
        AppState.paymentStatusText = paymentStatusText;
    }

    public static void setPaymentPending(boolean paymentPending) {
        AppState.paymentPending = paymentPending;
    }

    public static String getCurrentBasketId() {
        return AppState.currentBasketId;
    }

    public static DynamicBasketEntryList getBasket() {
        return AppState.basket;
    }

    public static String getCurrentNodeId() {
        return AppState.currentNodeId;
    }

    public static void setCurrentLanguage(String currentLanguage) {
        AppState.currentLanguage = currentLanguage;
    }

    public static void setSessionToken(String sessionToken) {
        AppState.sessionToken = sessionToken;
    }

    public static void setTransactionId(String transactionId) {
        AppState.transactionId = transactionId;
    }

    /**
     * Returns the deque itself; pushes and pops by callers change the shared stack.
     */
    public static ArrayDeque<Activity> getActivityStack() {
        return AppState.activityStack;
    }

    public static void setPaymentReference(String paymentReference) {
        AppState.paymentReference = paymentReference;
    }

    public static HashMap<String, String> getHeaders() {
        return AppState.headers;
    }

    public static void setReturnUrl(String returnUrl) {
        AppState.returnUrl = returnUrl;
    }

    public static ArrayList<Ticket> getPendingTickets() {
        return AppState.pendingTickets;
    }

    public static void setTicketId(String ticketId) {
        AppState.ticketId = ticketId;
    }

    public static ArrayList<Ticket> getExpiredTickets() {
        return AppState.expiredTickets;
    }

    public static ArrayList<Ticket> getRefundedTickets() {
        return AppState.refundedTickets;
    }

    public static String getPaymentStatusText() {
        return AppState.paymentStatusText;
    }

    public static PaymentCallback getPaymentCallback() {
        return AppState.paymentCallback;
    }

    public static Map<String, String> getExtras() {
        return AppState.extras;
    }

    public static PaymentResultHandler getPaymentListener() {
        return AppState.paymentListener;
    }

    public static String getCurrentLanguage() {
        return AppState.currentLanguage;
    }

    public static String getSessionToken() {
        return AppState.sessionToken;
    }

    public static String getPaymentReference() {
        return AppState.paymentReference;
    }

    public static String getTransactionId() {
        return AppState.transactionId;
    }

    public static String getReturnUrl() {
        return AppState.returnUrl;
    }

    public static String getTicketId() {
        return AppState.ticketId;
    }

    public static Map<String, Date> getVoucherTimestamps() {
        return AppState.voucherTimestamps;
    }

    public static WebPaymentResult getPaymentResult() {
       return paymentResult;
    }
}
