package brinovex.com.prime.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

import brinovex.com.prime.screens.login.LoginActivity;


/**
 * The signed-in user, the linked purifier and a few app-wide values, kept in one private
 * SharedPreferences file. Kotlin callers use both the property form (session.machineID) and the
 * getter form (session.getMachineID()), so this stays a Java class.
 */
public class SessionManager {

    private static final String PREF_NAME = "AppSession";

    // Keys of the static put/get pair, read and written through CommonUtils.
    public static final String TOKEN = "token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String PREF_DEVICE_TOKEN = "device_token";
    public static final String BOT_VER = "bot_ver";
    public static final String TICKET_TYPE = "ticket_type";
    public static final String TIME_TYPE = "time_type";
    // The phone number is the customer id that CommonUtils.getCustomerId() reads.
    public static final String KEY_PHNO = "phno";

    // Keys of the map that getPaymentDetails() returns.
    public static final String PAYMENT_NAME = "payment_name";
    public static final String PAYMENT_PHNO = "payment_phno";
    public static final String PAYMENT_EMAIL = "payment_email";

    private static final String IS_LOGIN = "is_logged_in";
    private static final String SESSION_CREATED = "session_created";
    private static final String KEY_CUST_ID = "cust_id";
    private static final String KEY_NEW_CUST_ID = "new_cust_id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHOTO_URL = "photourl";
    private static final String KEY_MACHINE_ID = "machine_id";
    private static final String KEY_BOT_ID = "bot_id";
    private static final String KEY_CONNECTIVITY = "connectivity";
    private static final String KEY_REFERRAL_CODE = "referral_code";
    private static final String KEY_PURIFIER_CITY = "purifier_city";
    private static final String KEY_GIG_REFERRER = "gig_referrer";
    private static final String KEY_SUBSCRIBER_REFERRER_CHECK = "subscriber_referrer_check";
    private static final String KEY_CUSTOMER_WELCOME_CHECK = "customer_welcome_check";
    private static final String KEY_CURRENT_VERSION = "current_version";
    private static final String KEY_DATE = "date";
    private static final String KEY_SHOW_RECHARGE_PAGE = "show_recharge_page";
    private static final String KEY_UNLIMITED = "unlimited";
    private static final String KEY_IS_SERVICE_DUE = "is_service_due";
    private static final String KEY_SERVICE_DUE = "service_due";
    private static final String KEY_INSTALLATION_ID = "installation_id";
    private static final String KEY_PAYMENT_GATEWAY = "payment_gateway";
    private static final String KEY_PENDING_DAYS = "pending_days";
    private static final String KEY_PENDING_LITRES = "pending_litres";
    private static final String KEY_WIFI_CHECK = "wifi_check";
    private static final String KEY_LITRES_CHECK = "litres_check";
    private static final String KEY_VALIDITY_CHECK = "validity_check";

    private static final String WIFI = "WIFI";
    private static final String BLE = "BLE";
    private static final String GSM = "GSM";

    /**
     * Set by every constructor call (AppController makes the first one in onCreate), so the static
     * put and get below can reach the preferences without a context of their own.
     */
    private static Context appContext;

    private final Context context;
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float as that type; anything else as its text.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * Reads the value as the type of defaultValue, which is returned when the key is absent.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = prefs();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    private void putString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        pref.edit().putLong(key, value).apply();
    }

    // Login

    /**
     * Saves the signed-in user. userId is the customer id, newUserId the numeric id used in the
     * customer-details path.
     */
    public void createLoginSession(String userId, int newUserId, String email, String phone) {
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putBoolean(SESSION_CREATED, true)
                .putString(KEY_CUST_ID, userId)
                .putInt(KEY_NEW_CUST_ID, newUserId)
                .putString(KEY_EMAIL, email)
                .putString(KEY_PHNO, phone)
                .apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Without a login, opens the login screen as the only activity of a new task.
     */
    public void checkLogin() {
        if (!isLoggedIn()) {
            startLogin();
        }
    }

    /**
     * Clears the whole session file and opens the login screen as the only activity of a new task.
     */
    public void logoutUser() {
        pref.edit().clear().commit();
        startLogin();
    }

    private void startLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * True for a login that createLoginSession did not save (a session left by an older install);
     * its callers log such a user out.
     */
    public boolean checkFirstTime() {
        return isLoggedIn() && !pref.getBoolean(SESSION_CREATED, false);
    }

    // User

    public String getCustId() {
        return pref.getString(KEY_CUST_ID, null);
    }

    public int getNewCustId() {
        return pref.getInt(KEY_NEW_CUST_ID, 0);
    }

    public String getPhno() {
        return pref.getString(KEY_PHNO, null);
    }

    public void setPhno(String phno) {
        putString(KEY_PHNO, phno);
    }

    public String getEmail() {
        return pref.getString(KEY_EMAIL, null);
    }

    public String getName() {
        return pref.getString(KEY_NAME, null);
    }

    public void setName(String name) {
        putString(KEY_NAME, name);
    }

    /**
     * Keys "name" and "photourl".
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put("name", getName());
        user.put("photourl", pref.getString(KEY_PHOTO_URL, null));
        return user;
    }

    public void setPaymentDetails(String name, String phno, String email) {
        pref.edit()
                .putString(PAYMENT_NAME, name)
                .putString(PAYMENT_PHNO, phno)
                .putString(PAYMENT_EMAIL, email)
                .apply();
    }

    /**
     * Keyed by PAYMENT_NAME, PAYMENT_PHNO and PAYMENT_EMAIL.
     */
    public HashMap<String, String> getPaymentDetails() {
        HashMap<String, String> details = new HashMap<>();
        details.put(PAYMENT_NAME, pref.getString(PAYMENT_NAME, null));
        details.put(PAYMENT_PHNO, pref.getString(PAYMENT_PHNO, null));
        details.put(PAYMENT_EMAIL, pref.getString(PAYMENT_EMAIL, null));
        return details;
    }

    // Onboarding

    public Boolean getGigReferrer() {
        return pref.getBoolean(KEY_GIG_REFERRER, false);
    }

    public void setGigReferrer(Boolean gigReferrer) {
        putBoolean(KEY_GIG_REFERRER, gigReferrer != null && gigReferrer);
    }

    public Boolean getSubscriberReferrerCheck() {
        return pref.getBoolean(KEY_SUBSCRIBER_REFERRER_CHECK, false);
    }

    public void setSubscriberReferrerCheck(Boolean check) {
        putBoolean(KEY_SUBSCRIBER_REFERRER_CHECK, check != null && check);
    }

    public Boolean getCustomerWelcomeCheck() {
        return pref.getBoolean(KEY_CUSTOMER_WELCOME_CHECK, false);
    }

    public void setCustomerWelcomeCheck(Boolean check) {
        putBoolean(KEY_CUSTOMER_WELCOME_CHECK, check != null && check);
    }

    // Purifier

    public String getMachineID() {
        return pref.getString(KEY_MACHINE_ID, null);
    }

    public void setMachineID(String machineID) {
        putString(KEY_MACHINE_ID, machineID);
    }

    public Boolean isPurifierSet() {
        String machineID = getMachineID();
        return machineID != null && !machineID.isEmpty();
    }

    public String getBotID() {
        return pref.getString(KEY_BOT_ID, null);
    }

    public void setBotID(String botID) {
        putString(KEY_BOT_ID, botID);
    }

    /**
     * "WIFI", "BLE" or "GSM", as the purifier look-up returns it.
     */
    public String getConnectivity() {
        return pref.getString(KEY_CONNECTIVITY, null);
    }

    public void setConnectivity(String connectivity) {
        putString(KEY_CONNECTIVITY, connectivity);
    }

    public boolean isWIFI() {
        return WIFI.equals(getConnectivity());
    }

    public boolean isBLE() {
        return BLE.equals(getConnectivity());
    }

    public boolean isGSM() {
        return GSM.equals(getConnectivity());
    }

    public String getReferralCode() {
        return pref.getString(KEY_REFERRAL_CODE, null);
    }

    public void setReferralCode(String referralCode) {
        putString(KEY_REFERRAL_CODE, referralCode);
    }

    public void setPurifierCity(String city) {
        putString(KEY_PURIFIER_CITY, city);
    }

    // App version and update check

    public String getCurrentVersion() {
        return pref.getString(KEY_CURRENT_VERSION, null);
    }

    public void setCurrentVersion(String version) {
        putString(KEY_CURRENT_VERSION, version);
    }

    /**
     * Date of the last app-store update check; "" when none has run.
     */
    public String getDate() {
        return pref.getString(KEY_DATE, "");
    }

    public void setDate(String date) {
        putString(KEY_DATE, date);
    }

    // Plan and purifier state from the dashboard

    public boolean getShowRechargePage() {
        return pref.getBoolean(KEY_SHOW_RECHARGE_PAGE, false);
    }

    public void setShowRechargePage(boolean showRechargePage) {
        putBoolean(KEY_SHOW_RECHARGE_PAGE, showRechargePage);
    }

    public boolean isUnlimited() {
        return pref.getBoolean(KEY_UNLIMITED, false);
    }

    public void setUnlimited(boolean unlimited) {
        putBoolean(KEY_UNLIMITED, unlimited);
    }

    /**
     * The purifier health flag: true while it is healthy (the default), false when a service is due.
     */
    public Boolean isHealthOk() {
        return pref.getBoolean(KEY_IS_SERVICE_DUE, true);
    }

    public void setHealthOk(Boolean healthOk) {
        putBoolean(KEY_IS_SERVICE_DUE, healthOk == null || healthOk);
    }

    /**
     * "1" or "0" from the service-due look-up; a separate key from isHealthOk.
     */
    public String getServiceDue() {
        return pref.getString(KEY_SERVICE_DUE, null);
    }

    public void setServiceDue(String serviceDue) {
        putString(KEY_SERVICE_DUE, serviceDue);
    }

    public String getInstallationId() {
        return pref.getString(KEY_INSTALLATION_ID, null);
    }

    public void setInstallationId(String installationId) {
        putString(KEY_INSTALLATION_ID, installationId);
    }

    public String getPaymentGateway() {
        return pref.getString(KEY_PAYMENT_GATEWAY, null);
    }

    public void setPaymentGateway(String paymentGateway) {
        putString(KEY_PAYMENT_GATEWAY, paymentGateway);
    }

    public String getPendingDays() {
        return pref.getString(KEY_PENDING_DAYS, null);
    }

    public void setPendingDays(String pendingDays) {
        putString(KEY_PENDING_DAYS, pendingDays);
    }

    public String getPendingLitres() {
        return pref.getString(KEY_PENDING_LITRES, null);
    }

    public void setPendingLitres(String pendingLitres) {
        putString(KEY_PENDING_LITRES, pendingLitres);
    }

    public String getWifiCheck() {
        return pref.getString(KEY_WIFI_CHECK, null);
    }

    public void setWifiCheck(String wifiCheck) {
        putString(KEY_WIFI_CHECK, wifiCheck);
    }

    public int getLitresCheck() {
        return pref.getInt(KEY_LITRES_CHECK, 0);
    }

    public void setLitresCheck(int litresCheck) {
        putInt(KEY_LITRES_CHECK, litresCheck);
    }

    public long getValidityCheck() {
        return pref.getLong(KEY_VALIDITY_CHECK, 0L);
    }

    public void setValidityCheck(long validityCheck) {
        putLong(KEY_VALIDITY_CHECK, validityCheck);
    }
}
