/*
 * Wraps the private "session" SharedPreferences file. createLoginSession writes the whole profile
 * positionally, updateLoginSession later rewrites only the login flag, token and user name, and
 * saveNotices stores the notice list as a JSON string. Every instance opens the same file, so
 * values written by one are seen by all.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import model.NoticeBean;

// the signed-in user's session, kept in SharedPreferences
public class SessionManager {
    /**
     * The key names are public so tests can read the stored session directly.
     */
    public static final String PREF_NAME = "session";
    public static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_API_TOKEN = "apiToken";
    public static final String KEY_NOTICES = "notices";

    // the keys of createLoginSession's values, in the callers' order
    private static final String[] PROFILE_KEYS = {
            KEY_USERNAME, "password", "balance", "lastLogin", "lastActivity", "email", "showAd", "addunitId",
            KEY_API_TOKEN, "language", "firstname", "lastname", "outletname", "enableMobile", "enablePostpaid",
            "enableDth", "enableDatacard", "enableElectricity", "enableGas", "enableBroadband",
            "enableInsurance", "enableMoneyTransferImps", "enableDthConnection", "enableBusBooking",
            "enableLandline", "enableWaterBill", "dob", "role", "lastRechargeProviderName", "lastRechargeMn",
            "lastRechargeAmt", "lastRechargeTimestamp", "lastRechargeStatus", "allowAddBalance",
            "allowReverseBalance", "allowRequestPayment", "allowUpdatePaymentRequests", "showBackground",
            "backgroundImagePath", "enableClareImps", "separateDmrBalance", "dmrbalance", "iconPath",
            "enableMembers", "aadhaarNumber", "pancard", "gstin", "isAadharVerified", "isPanCardVerified",
            "isGstinVerified", "aadharFilePath", "pancardFilePath", "validateAadharAndPan", "googlemapkey",
            "showCustomerMobileInElectricity", "enableTranservedmr", "downlineMasterDistPackage",
            "downlineDistributorPackage", "downlineRetailerPackage", "allowCreateVendor", "allowCreateDealer",
            "allowCreateMDealer", "allowCreateSDealer", "enableInstantPayDmr", "enableEkoImps",
            "kycAadhaarNumber", "kycPanCard", "kycAadhaarFilePath", "kycAadhaarFile2Path",
            "kycPanCardFilePath", "kycProfilePicturePath", "kycShopPicturePath", "enableKyc", "kycStatus",
            "kycRemark", "enablemplan", "saleTarget", "totalSales", "remainingTarget", "totalSuccess",
            "totalFailed", "totalPending", "totalRefund", "pgMinAmt", "pgMaxAmt", "enablepg", "enableAEPS",
            "enableAEPSSettlement", "enableEkoSettlement", "enablepgmain", "enablepgdmr", "razorpaykey",
            "razorpaykeydmr", "enableUpiNative", "enableScanToPay", "showQrCode", "pgUpiNativeMinAmt",
            "pgUpiNativeMaxAmt", "enableLoan", "enableFastag", "enableCableTv", "enableClubsAndAssociations",
            "enableCreditCard", "enableEducationFees", "enableHealthInsurance", "enableHospital",
            "enableHousingSociety", "enableLifeInsurance", "enableLpgGas", "enableMunicipalServices",
            "enableMunicipalTaxes", "enableMutualFund", "enableSubscriptionFees", "upiNativeApi",
            "payuMerchantKey", "payuMerchantSalt"
    };

    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // action "login" stores a signed-in session, any other action one that still waits to sign in
    public void createLoginSession(Context context, String action, String... values) {
        SharedPreferences.Editor editor = prefs.edit();
        // Any action other than "login" stores the profile with the flag false, which is how a
        // sign-in still waiting for its OTP is kept. A null action throws NullPointerException.
        editor.putBoolean(KEY_IS_LOGGED_IN, action.equals("login"));
        // Values are matched to keys by position: values[0] is stored under "username" and
        // values[8] under "apiToken". Fewer values than PROFILE_KEYS.length throws
        // ArrayIndexOutOfBoundsException, and extra values are ignored.
        for (int i = 0; i < PROFILE_KEYS.length; i++) {
            editor.putString(PROFILE_KEYS[i], values[i]);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reads right after this already see the new values.
        editor.apply();
    }

    public void updateLoginSession(String action, String apiToken, String username) {
        // Every other profile key keeps the value from the last createLoginSession; after OTP
        // verification this flips the flag to true and replaces the token.
        prefs.edit()
                .putBoolean(KEY_IS_LOGGED_IN, action.equals("login"))
                .putString(KEY_API_TOKEN, apiToken)
                .putString(KEY_USERNAME, username)
                .apply();
    }

    public String getSessionUser() {
        // Returns null when no session has been stored yet.
        return prefs.getString(KEY_USERNAME, null);
    }

    public void saveNotices(List<NoticeBean> notices) {
        // Each notice becomes one object with "message" and "type". For example, two notices give
        // a two-element array string that replaces any earlier list. An empty list stores "[]",
        // and a null list throws.
        JSONArray array = new JSONArray();
        for (NoticeBean notice : notices) {
            Map<String, String> item = new HashMap<>();
            item.put("message", notice.getMessage());
            item.put("type", notice.getType());
            array.put(new JSONObject(item));
        }
        prefs.edit().putString(KEY_NOTICES, array.toString()).apply();
    }
}
