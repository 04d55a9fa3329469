/*
 * Sends a login or session-refresh POST and builds the whole stored user session from the JSON
 * reply through SessionManager. sendLoginRequest records the listener, the credentials and a
 * login/logout action in instance fields, adds a fixed AppConfig parameter, and queues a
 * ParamsStringRequest that calls back into this object. onResponse reads about a hundred required
 * fields, the nested kyc and lastrecharge objects and a notices array. It passes them to
 * createLoginSession, publishes the notices to GlobalData and SessionManager, and only then
 * notifies the listener. onErrorResponse turns HTTP failures into AppConfig error texts and
 * reports each one. There is one shared instance, so a later request overwrites the fields that an
 * earlier reply still reads.
 */
package auth;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import callbacks.RequestListener;
import config.AppConfig;
import data.GlobalData;
import model.NoticeBean;
import network.ParamsStringRequest;
import network.RequestQueueProvider;
import prefs.SessionManager;
import reporting.ErrorReporter;

public class SessionClient implements Response.Listener<String>, Response.ErrorListener {
    public RequestListener listener;
    /**
     * This is the first session value stored on a SUCCESS reply; sendLoginRequest sets it to
     * "login" or "logout" from its loggingIn flag, and the LOGINOTP branch passes "logout" itself
     * rather than reading this field.
     */
    public String action = "logout";
    /**
     * username and password come from sendLoginRequest and are written into the session by
     * onResponse; neither is read from the server reply.
     */
    public String username;
    public String password;
    /**
     * Set by sendLoginRequest, which derives action from it; onResponse reads action, not this
     * flag.
     */
    public boolean loggingIn = false;
    public static SessionClient instance;

    public RequestQueue requestQueue;
    public static final String LOG_TAG = "SessionClient";
    public Context context;

    // session manager
    public static SessionManager session;
    /**
     * Replaced by a new list at the start of each onResponse, so notices from an earlier reply
     * never mix in; after a successful parse, GlobalData.notices refers to this same list object.
     */
    public List<NoticeBean> notices;
    /**
     * Holds the URL and parameter names of the latest request, never their values, and prefixes
     * every ErrorReporter message; it reads "blank" until the first request is sent.
     */
    public String lastRequest = "blank";

    public SessionClient(Context context) {
        this.context = context;
        // Takes its queue from RequestQueueProvider, so requests from this client and any other
        // client using that provider share one Volley queue.
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /**
     * Builds the instance and the static SessionManager once; later calls return the same object
     * and ignore the Context they pass.
     */
    public static SessionClient getInstance(Context context) {
        if (instance == null) {
            instance = new SessionClient(context);
            session = new SessionManager(context);
        }

        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // The mapping below gives 404, 500, 503 and 504 their own AppConfig texts, for example
            // 504 gives ("ERROR", ERROR_GATEWAY_TIMEOUT), and every other status gives
            // ERROR_GENERIC.
            NetworkResponse networkResponse = error.networkResponse;

            // A null networkResponse, which Volley gives when no HTTP reply arrived (for example,
            // after a timeout or with no connection), goes to the generic error in the else
            // branch.
            if (networkResponse != null) {
                if (networkResponse.data != null) {
                    int responseCode = networkResponse.statusCode;
                    switch (responseCode) {
                        case 404:
                            listener.onRequestFinished("ERROR",  AppConfig.ERROR_NOT_FOUND);
                            break;
                        case 500:
                            listener.onRequestFinished("ERROR",  AppConfig.ERROR_INTERNAL_SERVER);
                            break;
                        case 503:
                            listener.onRequestFinished("ERROR", AppConfig.ERROR_SERVICE_UNAVAILABLE);
                            break;
                        case 504:
                            listener.onRequestFinished("ERROR", AppConfig.ERROR_GATEWAY_TIMEOUT);
                            break;
                        default:
                            listener.onRequestFinished("ERROR", AppConfig.ERROR_GENERIC);
                    }

                    if (AppConfig.LOG_ENABLED) {
                        Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
                    }
                }
            } else {
                listener.onRequestFinished("ERROR", AppConfig.ERROR_GENERIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onRequestFinished("ERROR", AppConfig.ERROR_GENERIC);
        }

        // Runs after every path, including the catch, so each failed request produces exactly one
        // report, built from lastRequest and the VolleyError text.
        ErrorReporter.getInstance().logException(new Exception(lastRequest + " " + error.toString()));
    }

    @Override
    public void onResponse(String response) {
        try {
            // Reset before any check, so an empty, failed or unparsable reply leaves an empty list
            // here rather than the previous reply's notices.
            notices = new ArrayList<>();

            // The texts "null", "" and "[]" count as an empty reply and give ("ELSE", "Server not
            // Responding!") without any parsing. A null response throws on equals and ends in the
            // catch.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONObject jsonObj = new JSONObject(response);

                // statuscode selects the branch (SUCCESS, LOGINOTP, FAILED or anything else);
                // status is the message passed to the listener in every branch that reaches it.
                // Both keys are required.
                String statusCode = jsonObj.getString("statuscode");
                String status = jsonObj.getString("status");

                // Every key read with getString in this branch is required: a single absent key
                // throws JSONException, nothing is stored, and the reply ends in the catch with
                // ("ERROR", "Something wrong happening!!!"). Values of any JSON type are read as
                // text, so a numeric balance of 12.5 arrives as "12.5".
                if (statusCode.equals("SUCCESS")) {
                    // balance and dmrbalance are kept as the strings the server sent; no number
                    // parsing happens here, so a malformed amount is stored as it is.
                    String balance = jsonObj.getString("balance");
                    String dmrbalance = jsonObj.getString("dmrbalance");
                    String lastLogin = jsonObj.getString("lastlogin");
                    String lastActivity = jsonObj.getString("lastactivity");
                    String email = jsonObj.getString("email");
                    String showAd = jsonObj.getString("showad");
                    String addunitId = jsonObj.getString("addunitid");
                    // Feature switches stay raw strings; nothing here turns them into booleans, so
                    // code that reads them back from the session must compare text such as "true".
                    String enableMobile = jsonObj.getString("enablemobile");
                    String enableDth = jsonObj.getString("enabledth");
                    String enableDatacard = jsonObj.getString("enabledatacard");
                    String enablePostpaid = jsonObj.getString("enablepostpaid");
                    String enableElectricity = jsonObj.getString("enableelectricity");
                    String enableGas = jsonObj.getString("enablegas");
                    String enableBroadband = jsonObj.getString("enablebroadband");
                    String enableInsurance = jsonObj.getString("enableinsurance");
                    String enableMoneyTransferImps = jsonObj.getString("enablemoneytransferimps");
                    String enableDthConnection = jsonObj.getString("enabledthconnection");
                    String enableBusBooking = jsonObj.getString("enablebusbooking");
                    String enableLandline = jsonObj.getString("enablelandline");
                    String enableWaterBill = jsonObj.getString("enablewaterbill");
                    String enableLoan = jsonObj.getString("enableloan");
                    String enableFastag = jsonObj.getString("enablefastag");
                    String enableCableTv = jsonObj.getString("enablecabletv");
                    String enableClubsAndAssociations = jsonObj.getString("enableclubsandassociations");
                    String enableCreditCard = jsonObj.getString("enablecreditcard");
                    String enableEducationFees = jsonObj.getString("enableeducationfees");
                    String enableHealthInsurance = jsonObj.getString("enablehealthinsurance");
                    String enableHospital = jsonObj.getString("enablehospital");
                    String enableHousingSociety = jsonObj.getString("enablehousingsociety");
                    String enableLifeInsurance = jsonObj.getString("enablelifeinsurance");
                    String enableLpgGas = jsonObj.getString("enablelpggas");
                    String enableMunicipalServices = jsonObj.getString("enablemunicipalservices");
                    String enableMunicipalTaxes = jsonObj.getString("enablemunicipaltaxes");
                    String enableMutualFund = jsonObj.getString("enablemutualfund");
                    String enableSubscriptionFees = jsonObj.getString("enablesubscriptionfees");
                    // The profile values firstname, lastname, outletname, dob and role are stored
                    // unchanged, in whatever format the server uses.
                    String firstname = jsonObj.getString("firstname");
                    String lastname = jsonObj.getString("lastname");
                    String outletname = jsonObj.getString("outletname");
                    String dob = jsonObj.getString("dob");
                    String role = jsonObj.getString("role");
                    // Permission values for balance changes and payment requests, stored as text
                    // alongside the feature switches.
                    String allowAddBalance = jsonObj.getString("allowaddbalance");
                    String allowReverseBalance = jsonObj.getString("allowreversebalance");
                    String allowRequestPayment = jsonObj.getString("allowrequestpayment");
                    String allowUpdatePaymentRequests = jsonObj.getString("allowupdatepaymentrequests");
                    // Read like the rest, but it also decides further down whether this SUCCESS
                    // reply is stored at all.
                    String otpStatus = jsonObj.getString("otpstatus");
                    // Only the SUCCESS branch reads apiToken; it goes into the session in the
                    // token position of createLoginSession.
                    String apiToken = jsonObj.getString("apiToken");
                    String showBackground = jsonObj.getString("showbackground");
                    String backgroundImagePath = jsonObj.getString("backgroundimagepath");
                    String enableClareImps = jsonObj.getString("enableclareimps");
                    String separateDmrBalance = jsonObj.getString("separatedmrbalance");
                    String iconPath = jsonObj.getString("iconpath");
                    String enableMembers = jsonObj.getString("enablemembers");

                    // Top-level identity values and their verified flags; these are separate from
                    // the nested kyc object read further down, which has its own aadhaarnumber and
                    // pancard.
                    String aadhaarNumber = jsonObj.getString("aadhaarnumber");
                    String pancard = jsonObj.getString("pancard");
                    String gstin = jsonObj.getString("gstin");
                    String isAadharVerified = jsonObj.getString("isaadharverified");
                    String isPanCardVerified = jsonObj.getString("ispancardverified");
                    String isGstinVerified = jsonObj.getString("isgstinverified");
                    String aadharFilePath = jsonObj.getString("aadhaarfilepath");
                    String pancardFilePath = jsonObj.getString("pancardfilepath");
                    String validateAadharAndPan = jsonObj.getString("validateaadharandpan");
                    String showCustomerMobileInElectricity = jsonObj.getString("showcustomermobileinelectricity");
                    String enableTranservedmr = jsonObj.getString("enabletranservedmr");
                    // The three downline package values are passed on as received; nothing here
                    // checks them against role.
                    String downlineMasterDistPackage = jsonObj.getString("downlinemasterdistpackage");
                    String downlineDistributorPackage = jsonObj.getString("downlinedistributorpackage");
                    String downlineRetailerPackage = jsonObj.getString("downlineretailerpackage");

                    String enableEkoImps = jsonObj.getString("enableekoimps");
                    String allowCreateVendor = jsonObj.getString("allowcreatevendor");
                    String allowCreateDealer = jsonObj.getString("allowcreatedealer");
                    String allowCreateMDealer = jsonObj.getString("allowcreatemdealer");
                    String allowCreateSDealer = jsonObj.getString("allowcreatesdealer");

                    // Set here rather than read from the reply, so the value stored in the session
                    // never depends on the server.
                    String googlemapkey = "";

                    // Sales target and totals stay text; no arithmetic is done on them here, so
                    // remainingtarget is not worked out from saletarget and totalsales.
                    String saleTarget = jsonObj.getString("saletarget");
                    String totalSales = jsonObj.getString("totalsales");
                    String remainingTarget = jsonObj.getString("remainingtarget");
                    String totalSuccess = jsonObj.getString("totalsuccess");
                    String totalFailed = jsonObj.getString("totalfailed");
                    String totalPending = jsonObj.getString("totalpending");
                    String totalRefund = jsonObj.getString("totalrefund");

                    String enableInstantPayDmr = jsonObj.getString("enableinstantpaydmr");

                    String enablemplan = jsonObj.getString("enablemplan");
                    String enablepg = jsonObj.getString("enablepg");

                    // The minimum and maximum payment-gateway amounts are stored as received,
                    // without being parsed or compared.
                    String pgMinAmt = jsonObj.getString("pgminamt");
                    String pgMaxAmt = jsonObj.getString("pgmaxamt");

                    String enablepgmain = jsonObj.getString("enablepgmain");
                    String enablepgdmr = jsonObj.getString("enablepgdmr");

                    // Gateway keys, like payumerchantkey and payumerchantsalt below, are read as
                    // plain strings from the reply and kept only by passing them to
                    // createLoginSession.
                    String razorpaykey = jsonObj.getString("razorpay_key");
                    String razorpaykeydmr = jsonObj.getString("razorpay_key_dmr");

                    String enableAEPS = jsonObj.getString("enableaeps");
                    String enableAEPSSettlement = jsonObj.getString("enableaepssettlement");
                    String enableEkoSettlement = jsonObj.getString("enableekosettlement");

                    String enableUpiNative = jsonObj.getString("enableupinative");
                    String upiNativeApi = jsonObj.getString("upinativeapi");

                    String enableScanToPay = jsonObj.getString("enablescantopay");

                    String showQrCode = jsonObj.getString("showqrcode");
                    String pgUpiNativeMinAmt = jsonObj.getString("pgupinativeminamt");
                    String pgUpiNativeMaxAmt = jsonObj.getString("pgupinativemaxamt");

                    String payuMerchantKey = jsonObj.getString("payumerchantkey");
                    String payuMerchantSalt = jsonObj.getString("payumerchantsalt");

                    // enablekyc, kycstatus and kycremark are top-level and required, even when the
                    // nested kyc object is absent.
                    String enableKyc = jsonObj.getString("enablekyc");
                    String kycStatus = jsonObj.getString("kycstatus");
                    String kycRemark = jsonObj.getString("kycremark");

                    // All seven kyc values start as empty strings, so createLoginSession always
                    // gets defined arguments when the reply has no usable kyc object.
                    String kycAadhaarNumber = "", kycPanCard = "", kycAadhaarFilePath = "", kycAadhaarFile2Path = "", kycPanCardFilePath = "", kycProfilePicturePath = "", kycShopPicturePath = "";

                    // On Android, JSONObject.getString returns the text "null" for a JSON null, so
                    // this test treats both a missing key and "kyc": null as no kyc data. Only a
                    // real object is opened, and inside it all seven keys are then required.
                    if (jsonObj.has("kyc") && !jsonObj.getString("kyc").equals("null")) {
                        JSONObject jsonKyc = jsonObj.getJSONObject("kyc");

                        kycAadhaarNumber = jsonKyc.getString("aadhaarnumber");
                        kycPanCard = jsonKyc.getString("pancard");
                        kycAadhaarFilePath = jsonKyc.getString("aadhaarfilepath");
                        kycAadhaarFile2Path = jsonKyc.getString("aadhaarfile2path");
                        kycPanCardFilePath = jsonKyc.getString("pancardfilepath");
                        kycProfilePicturePath = jsonKyc.getString("profilepicturepath");
                        kycShopPicturePath = jsonKyc.getString("shoppicturepath");
                    }

                    // notices is required and must be an array. Each element needs both message
                    // and type; an empty array just leaves the list empty.
                    JSONArray jsonNotices = jsonObj.getJSONArray("notices");

                    // Order is kept: the notices are appended in the order of the array, so saved
                    // and displayed notices match the server's order.
                    for (int i = 0; i < jsonNotices.length(); i++) {
                        JSONObject baseObj = jsonNotices.getJSONObject(i);

                        NoticeBean notice = new NoticeBean();
                        notice.setMessage(baseObj.getString("message"));
                        notice.setType(baseObj.getString("type"));

                        notices.add(notice);
                    }

                    // These have no initial value; both branches of the following if assign all
                    // five, which Java's definite-assignment rule requires before the call that
                    // uses them.
                    String lastRechargeProviderName, lastRechargeMn, lastRechargeAmt, lastRechargeTimestamp, lastRechargeStatus;

                    // There is no has check here, unlike kyc, so lastrecharge must be present. A
                    // JSON null reads as "null" and picks the defaults, while any other value that
                    // is not an object makes getJSONObject throw.
                    if (!jsonObj.getString("lastrecharge").equals("null")) {
                        JSONObject jsonLastRecharge = jsonObj.getJSONObject("lastrecharge");

                        lastRechargeProviderName = jsonLastRecharge.getString("providername");
                        lastRechargeMn = jsonLastRecharge.getString("mn");
                        lastRechargeAmt = jsonLastRecharge.getString("amt");
                        lastRechargeTimestamp = jsonLastRecharge.getString("timestamp");
                        lastRechargeStatus = jsonLastRecharge.getString("status");
                    } else {
                        // The defaults mean there is no previous recharge: amount "0.0", and as
                        // timestamp the text "null", the same text a JSON null would have given.
                        lastRechargeProviderName = "";
                        lastRechargeMn = "";
                        lastRechargeAmt = "0.0";
                        lastRechargeTimestamp = "null";
                        lastRechargeStatus = "";
                    }

                    // Only the exact, case-sensitive text "false" matches, so a value such as
                    // "False" or "0" skips the storing below.
                    if (otpStatus.equals("false")) {
                        // Arguments are positional and nearly all are Strings, so a reordering
                        // would still compile; any added field must go in the same slot as in
                        // createLoginSession's parameter list. action, the reply's apiToken and
                        // the literal "hi" fill the first fixed slots.
                        session.createLoginSession(context, action, username, password, balance, lastLogin,
                                lastActivity, email, showAd, addunitId,
                                apiToken, "hi", firstname, lastname, outletname,
                                enableMobile, enablePostpaid, enableDth, enableDatacard, enableElectricity,
                                enableGas, enableBroadband, enableInsurance, enableMoneyTransferImps,
                                enableDthConnection, enableBusBooking, enableLandline, enableWaterBill, dob, role,
                                lastRechargeProviderName, lastRechargeMn, lastRechargeAmt, lastRechargeTimestamp, lastRechargeStatus,
                                allowAddBalance, allowReverseBalance, allowRequestPayment, allowUpdatePaymentRequests, showBackground,
                                backgroundImagePath, enableClareImps, separateDmrBalance, dmrbalance, iconPath, enableMembers, aadhaarNumber, pancard, gstin, isAadharVerified, isPanCardVerified, isGstinVerified, aadharFilePath, pancardFilePath, validateAadharAndPan, googlemapkey,
                                showCustomerMobileInElectricity,
                                enableTranservedmr, downlineMasterDistPackage, downlineDistributorPackage, downlineRetailerPackage,
                                allowCreateVendor, allowCreateDealer, allowCreateMDealer, allowCreateSDealer,
                                enableInstantPayDmr,
                                enableEkoImps,
                                kycAadhaarNumber, kycPanCard, kycAadhaarFilePath, kycAadhaarFile2Path, kycPanCardFilePath, kycProfilePicturePath, kycShopPicturePath, enableKyc, kycStatus, kycRemark, enablemplan,
                                saleTarget, totalSales, remainingTarget, totalSuccess, totalFailed, totalPending, totalRefund,
                                pgMinAmt, pgMaxAmt, enablepg,
                                enableAEPS, enableAEPSSettlement, enableEkoSettlement,
                                enablepgmain, enablepgdmr,
                                razorpaykey, razorpaykeydmr,
                                enableUpiNative, enableScanToPay, showQrCode, pgUpiNativeMinAmt, pgUpiNativeMaxAmt,
                                enableLoan, enableFastag, enableCableTv, enableClubsAndAssociations, enableCreditCard,
                                enableEducationFees, enableHealthInsurance, enableHospital, enableHousingSociety, enableLifeInsurance,
                                enableLpgGas, enableMunicipalServices, enableMunicipalTaxes, enableMutualFund, enableSubscriptionFees,
                                upiNativeApi,
                                payuMerchantKey, payuMerchantSalt);

                        // Notices are published to GlobalData and saved only after the session is
                        // stored, and the listener is called last, so it can read both the new
                        // session and the notices.
                        GlobalData.notices = notices;
                        session.saveNotices(notices);
                        listener.onRequestFinished(statusCode, status);
                    }
                } else if (statusCode.equals("LOGINOTP")) {
                    String balance = jsonObj.getString("balance");
                    String dmrbalance = jsonObj.getString("dmrbalance");
                    String lastLogin = jsonObj.getString("lastlogin");
                    String lastActivity = jsonObj.getString("lastactivity");
                    String email = jsonObj.getString("email");
                    String showAd = jsonObj.getString("showad");
                    String addunitId = jsonObj.getString("addunitid");
                    String enableMobile = jsonObj.getString("enablemobile");
                    String enableDth = jsonObj.getString("enabledth");
                    String enableDatacard = jsonObj.getString("enabledatacard");
                    String enablePostpaid = jsonObj.getString("enablepostpaid");
                    String enableElectricity = jsonObj.getString("enableelectricity");
                    String enableGas = jsonObj.getString("enablegas");
                    String enableBroadband = jsonObj.getString("enablebroadband");
                    String enableInsurance = jsonObj.getString("enableinsurance");
                    String enableMoneyTransferImps = jsonObj.getString("enablemoneytransferimps");
                    String enableDthConnection = jsonObj.getString("enabledthconnection");
                    String enableBusBooking = jsonObj.getString("enablebusbooking");
                    String enableLandline = jsonObj.getString("enablelandline");
                    String enableWaterBill = jsonObj.getString("enablewaterbill");
                    String enableLoan = jsonObj.getString("enableloan");
                    String enableFastag = jsonObj.getString("enablefastag");
                    String enableCableTv = jsonObj.getString("enablecabletv");
                    String enableClubsAndAssociations = jsonObj.getString("enableclubsandassociations");
                    String enableCreditCard = jsonObj.getString("enablecreditcard");
                    String enableEducationFees = jsonObj.getString("enableeducationfees");
                    String enableHealthInsurance = jsonObj.getString("enablehealthinsurance");
                    String enableHospital = jsonObj.getString("enablehospital");
                    String enableHousingSociety = jsonObj.getString("enablehousingsociety");
                    String enableLifeInsurance = jsonObj.getString("enablelifeinsurance");
                    String enableLpgGas = jsonObj.getString("enablelpggas");
                    String enableMunicipalServices = jsonObj.getString("enablemunicipalservices");
                    String enableMunicipalTaxes = jsonObj.getString("enablemunicipaltaxes");
                    String enableMutualFund = jsonObj.getString("enablemutualfund");
                    String enableSubscriptionFees = jsonObj.getString("enablesubscriptionfees");
                    String firstname = jsonObj.getString("firstname");
                    String lastname = jsonObj.getString("lastname");
                    String outletname = jsonObj.getString("outletname");
                    String dob = jsonObj.getString("dob");
                    String role = jsonObj.getString("role");
                    String allowAddBalance = jsonObj.getString("allowaddbalance");
                    String allowReverseBalance = jsonObj.getString("allowreversebalance");
                    String allowRequestPayment = jsonObj.getString("allowrequestpayment");
                    String allowUpdatePaymentRequests = jsonObj.getString("allowupdatepaymentrequests");
                    // In this branch the stored session depends on otpstatus being exactly "true",
                    // the opposite test to SUCCESS.
                    String otpStatus = jsonObj.getString("otpstatus");
                    String showBackground = jsonObj.getString("showbackground");
                    String backgroundImagePath = jsonObj.getString("backgroundimagepath");
                    String enableClareImps = jsonObj.getString("enableclareimps");
                    String separateDmrBalance = jsonObj.getString("separatedmrbalance");
                    String iconPath = jsonObj.getString("iconpath");
                    String enableMembers = jsonObj.getString("enablemembers");
                    String aadhaarNumber = jsonObj.getString("aadhaarnumber");
                    String pancard = jsonObj.getString("pancard");
                    String gstin = jsonObj.getString("gstin");
                    String isAadharVerified = jsonObj.getString("isaadharverified");
                    String isPanCardVerified = jsonObj.getString("ispancardverified");
                    String isGstinVerified = jsonObj.getString("isgstinverified");
                    String aadharFilePath = jsonObj.getString("aadhaarfilepath");
                    String pancardFilePath = jsonObj.getString("pancardfilepath");
                    String validateAadharAndPan = jsonObj.getString("validateaadharandpan");
                    String showCustomerMobileInElectricity = jsonObj.getString("showcustomermobileinelectricity");
                    String enableTranservedmr = jsonObj.getString("enabletranservedmr");
                    String downlineMasterDistPackage = jsonObj.getString("downlinemasterdistpackage");
                    String downlineDistributorPackage = jsonObj.getString("downlinedistributorpackage");
                    String downlineRetailerPackage = jsonObj.getString("downlineretailerpackage");

                    String enableEkoImps = jsonObj.getString("enableekoimps");
                    String allowCreateVendor = jsonObj.getString("allowcreatevendor");
                    String allowCreateDealer = jsonObj.getString("allowcreatedealer");
                    String allowCreateMDealer = jsonObj.getString("allowcreatemdealer");
                    String allowCreateSDealer = jsonObj.getString("allowcreatesdealer");

                    // As in the SUCCESS branch, this value is not read from the reply.
                    String googlemapkey = "";

                    String saleTarget = jsonObj.getString("saletarget");
                    String totalSales = jsonObj.getString("totalsales");
                    String remainingTarget = jsonObj.getString("remainingtarget");
                    String totalSuccess = jsonObj.getString("totalsuccess");
                    String totalFailed = jsonObj.getString("totalfailed");
                    String totalPending = jsonObj.getString("totalpending");
                    String totalRefund = jsonObj.getString("totalrefund");

                    String enableInstantPayDmr = jsonObj.getString("enableinstantpaydmr");


                    String enablemplan = jsonObj.getString("enablemplan");
                    String enablepg = jsonObj.getString("enablepg");

                    String pgMinAmt = jsonObj.getString("pgminamt");
                    String pgMaxAmt = jsonObj.getString("pgmaxamt");

                    String enablepgmain = jsonObj.getString("enablepgmain");
                    String enablepgdmr = jsonObj.getString("enablepgdmr");

                    String razorpaykey = jsonObj.getString("razorpay_key");
                    String razorpaykeydmr = jsonObj.getString("razorpay_key_dmr");

                    String enableAEPS = jsonObj.getString("enableaeps");
                    String enableAEPSSettlement = jsonObj.getString("enableaepssettlement");
                    String enableEkoSettlement = jsonObj.getString("enableekosettlement");

                    String enableUpiNative = jsonObj.getString("enableupinative");
                    String upiNativeApi = jsonObj.getString("upinativeapi");

                    String enableScanToPay = jsonObj.getString("enablescantopay");

                    String showQrCode = jsonObj.getString("showqrcode");

                    String pgUpiNativeMinAmt = jsonObj.getString("pgupinativeminamt");
                    String pgUpiNativeMaxAmt = jsonObj.getString("pgupinativemaxamt");

                    String payuMerchantKey = jsonObj.getString("payumerchantkey");
                    String payuMerchantSalt = jsonObj.getString("payumerchantsalt");

                    String enableKyc = jsonObj.getString("enablekyc");
                    String kycStatus = jsonObj.getString("kycstatus");
                    String kycRemark = jsonObj.getString("kycremark");

                    // Empty-string defaults, kept when the reply has no kyc object or has "kyc":
                    // null.
                    String kycAadhaarNumber = "", kycPanCard = "", kycAadhaarFilePath = "", kycAadhaarFile2Path = "", kycPanCardFilePath = "", kycProfilePicturePath = "", kycShopPicturePath = "";

                    if (jsonObj.has("kyc") && !jsonObj.getString("kyc").equals("null")) {
                        JSONObject jsonKyc = jsonObj.getJSONObject("kyc");

                        kycAadhaarNumber = jsonKyc.getString("aadhaarnumber");
                        kycPanCard = jsonKyc.getString("pancard");
                        kycAadhaarFilePath = jsonKyc.getString("aadhaarfilepath");
                        kycAadhaarFile2Path = jsonKyc.getString("aadhaarfile2path");
                        kycPanCardFilePath = jsonKyc.getString("pancardfilepath");
                        kycProfilePicturePath = jsonKyc.getString("profilepicturepath");
                        kycShopPicturePath = jsonKyc.getString("shoppicturepath");
                    }

                    // These notices go into the same fresh list that was created at the top of
                    // onResponse.
                    JSONArray jsonNotices = jsonObj.getJSONArray("notices");

                    for (int i = 0; i < jsonNotices.length(); i++) {
                        JSONObject baseObj = jsonNotices.getJSONObject(i);

                        NoticeBean notice = new NoticeBean();
                        notice.setMessage(baseObj.getString("message"));
                        notice.setType(baseObj.getString("type"));

                        notices.add(notice);
                    }

                    String lastRechargeProviderName, lastRechargeMn, lastRechargeAmt, lastRechargeTimestamp, lastRechargeStatus;

                    // Needs lastrecharge present, just as in SUCCESS; a JSON null selects the
                    // defaults below.
                    if (!jsonObj.getString("lastrecharge").equals("null")) {
                        JSONObject jsonLastRecharge = jsonObj.getJSONObject("lastrecharge");

                        lastRechargeProviderName = jsonLastRecharge.getString("providername");
                        lastRechargeMn = jsonLastRecharge.getString("mn");
                        lastRechargeAmt = jsonLastRecharge.getString("amt");
                        lastRechargeTimestamp = jsonLastRecharge.getString("timestamp");
                        lastRechargeStatus = jsonLastRecharge.getString("status");
                    } else {
                        lastRechargeProviderName = "";
                        lastRechargeMn = "";
                        lastRechargeAmt = "0.0";
                        lastRechargeTimestamp = "null";
                        lastRechargeStatus = "";
                    }

                    // The full profile is stored, but with "logout" as the action and "0" in the
                    // token slot. No real API token is kept from this reply; a later SUCCESS reply
                    // is what writes one.
                    if (otpStatus.equals("true")) {
                        session.createLoginSession(context, "logout", username, password, balance, lastLogin,
                                lastActivity, email, showAd, addunitId,
                                "0", "hi", firstname, lastname, outletname,
                                enableMobile, enablePostpaid, enableDth, enableDatacard, enableElectricity,
                                enableGas, enableBroadband, enableInsurance, enableMoneyTransferImps,
                                enableDthConnection, enableBusBooking, enableLandline, enableWaterBill, dob, role,
                                lastRechargeProviderName, lastRechargeMn, lastRechargeAmt, lastRechargeTimestamp, lastRechargeStatus,
                                allowAddBalance, allowReverseBalance, allowRequestPayment, allowUpdatePaymentRequests, showBackground,
                                backgroundImagePath, enableClareImps, separateDmrBalance, dmrbalance, iconPath, enableMembers, aadhaarNumber, pancard, gstin, isAadharVerified, isPanCardVerified, isGstinVerified, aadharFilePath, pancardFilePath, validateAadharAndPan, googlemapkey,
                                showCustomerMobileInElectricity,
                                enableTranservedmr, downlineMasterDistPackage, downlineDistributorPackage, downlineRetailerPackage,
                                allowCreateVendor, allowCreateDealer, allowCreateMDealer, allowCreateSDealer,
                                enableInstantPayDmr,
                                enableEkoImps,
                                kycAadhaarNumber, kycPanCard, kycAadhaarFilePath, kycAadhaarFile2Path, kycPanCardFilePath, kycProfilePicturePath, kycShopPicturePath, enableKyc, kycStatus, kycRemark,
                                enablemplan, saleTarget, totalSales, remainingTarget, totalSuccess, totalFailed, totalPending, totalRefund,
                                pgMinAmt, pgMaxAmt, enablepg,
                                enableAEPS, enableAEPSSettlement, enableEkoSettlement,
                                enablepgmain, enablepgdmr,
                                razorpaykey, razorpaykeydmr,
                                enableUpiNative, enableScanToPay, showQrCode, pgUpiNativeMinAmt, pgUpiNativeMaxAmt,
                                enableLoan, enableFastag, enableCableTv, enableClubsAndAssociations, enableCreditCard,
                                enableEducationFees, enableHealthInsurance, enableHospital, enableHousingSociety, enableLifeInsurance,
                                enableLpgGas, enableMunicipalServices, enableMunicipalTaxes, enableMutualFund, enableSubscriptionFees,
                                upiNativeApi,
                                payuMerchantKey, payuMerchantSalt);

                        // The notices are published and the listener is called only after the
                        // session above has been written.
                        GlobalData.notices = notices;
                        session.saveNotices(notices);
                        listener.onRequestFinished(statusCode, status);
                    }
                } else if (statusCode.equals("FAILED")) {
                    // FAILED passes the server's statuscode and status text to the listener
                    // unchanged and stores nothing.
                    listener.onRequestFinished(statusCode, status);
                } else {
                    // Any other statuscode is reported as "ERROR", but with the server's own
                    // status text as the message.
                    listener.onRequestFinished("ERROR", status);
                }
            } else {
                listener.onRequestFinished("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // The listener gets a fixed message, while ErrorReporter gets only the exception class
            // name and lastRequest, so no values from the reply are sent in the report.
            listener.onRequestFinished("ERROR", "Something wrong happening!!!");
            ErrorReporter.getInstance().logException(new Exception(lastRequest + " " + e.getClass().getName()));
            if (AppConfig.LOG_ENABLED) {
                Log.e(LOG_TAG, e.toString());
            }
        }
        // Logged after the listener has already been called, whatever branch ran, including the
        // catch.
        if (AppConfig.LOG_ENABLED) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    /**
     * The caller's params map is changed in place: AppConfig.PARAM_KEY is added, replacing any
     * value already under that key. The map must therefore be mutable; an unmodifiable map throws
     * UnsupportedOperationException before anything is stored or queued.
     */
    public void sendLoginRequest(final RequestListener listener, String un, String pwd, boolean loggingIn, String url, Map<String, String> params) {
        params.put(AppConfig.PARAM_KEY, AppConfig.PARAM_VALUE);
        lastRequest = params.keySet().toString();

        // onResponse reads these fields later, so they are set before the request is queued. A
        // second call before the first reply arrives replaces them, and the first reply then uses
        // the second call's values.
        this.listener = listener;
        this.username = un;
        this.password = pwd;
        this.loggingIn = loggingIn;
        // true stores "login" and false stores "logout"; the SUCCESS branch of onResponse passes
        // this to createLoginSession.
        this.action = loggingIn ? "login" : "logout";

        Request<String> postRequest = new ParamsStringRequest(url, params, this, this);
        if (AppConfig.LOG_ENABLED) {
            Log.e(LOG_TAG, url + params.toString());
        }
        // Keeps the URL and the parameter names, now including AppConfig.PARAM_KEY, but not their
        // values; with keys a and b this gives the URL followed by "[a, b]" in a map-dependent
        // order.
        lastRequest = url + params.keySet().toString();

        // 300000 ms is a five-minute timeout per attempt; Volley's default retry count and backoff
        // multiplier then decide whether one more attempt follows.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add it to the RequestQueue
        requestQueue.add(postRequest);
    }
}
