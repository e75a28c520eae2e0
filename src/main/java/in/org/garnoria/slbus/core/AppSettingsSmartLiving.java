/*
 * Typed static getters and setters over the key-value store inherited from AppSettings, each
 * pairing a fixed key with a default returned when nothing is stored. Strings go through
 * getString/setString and the price through getFloat/setFloat. Application data uses one of two
 * keys, chosen by isCloudLogin, so cloud and local sessions keep separate copies.
 */
package in.org.garnoria.slbus.core;

import android.util.Log;

import com.garnoria.apps.core.AppSettings;

import org.json.JSONObject;

public class AppSettingsSmartLiving extends AppSettings {
    private static final String CONFIGURED_EMAIL = "app_email";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_PASSWORD = "USER_PASSWORD";
    private static final String PSRNO = "psrno";
    private static final String DTYPE = "dtype";
    private static final String SNAME = "sname";
    private static final String DNAME = "dname";
    private static final String FW_VER = "fw_ver";
    private static final String DEVICE_NAME = "device_name";
    private static final String APPLICATION_DATA_OBJ = "application_data_obj";
    private static final String APPLICATION_DATA_OBJ_FOR_CLOUD_LOGIN = "application_data_obj_for_cloud_login";
    private static final String PER_UNIT_PRICE = "per_unit_price";
    private static final String GEO_TAG = "geo_tag";
    private static final String LOG_INFO = "log_info";
    private static final String LICENSED = "licensed";
    private static final String MEMBERSHIP_INFORMATION = "membershipInfo";
    private static final String MEMBER_INFORMATION = "memberInfo";
    private static final String FIREBASE_USER_ID = "UserId";
    private static final String MAC_ADDR = "mac_addr";


    public static void setMemberInformation(String memberName, String memberEmail) {
        // Joins name and email with an underscore into one value. A name that itself contains an
        // underscore makes the split point ambiguous on reading.
        setString(MEMBER_INFORMATION, memberName + "_" + memberEmail);
    }

    public static String getMemberInformation() {
        return getString(MEMBER_INFORMATION, "");
    }
    public static void setMembershipInformation(JSONObject data) {
        // Stores the JSON object's text form, and getMembershipInformation returns that text, not
        // a JSONObject.
        setString(MEMBERSHIP_INFORMATION, data.toString());
    }
    public static String getMembershipInformation() {
        return getString(MEMBERSHIP_INFORMATION, "");
    }


    public static String getFirebaseUserId() {
        return getString(FIREBASE_USER_ID, "");
    }

    public static void setFirebaseUserId(String userId) {
        setString(FIREBASE_USER_ID, userId);
    }


    public static String getLicensedInfo() {
        return getString(LICENSED, "-");
    }

    public static boolean isApplicationVerified() {
        // Only the exact stored value "legal" counts as verified; the default "-" and any other
        // value give false.
        return getString(LICENSED, "-").equals("legal");
    }

    public static void setLicensedInfo(String val) {
        // Logs the new value under the tag "LVLCheckerCallBack" before storing it.
        Log.d("LVLCheckerCallBack", "setting licenssing " + val);
        setString(LICENSED, val);
    }

    /**
     * get configured email id
     *
     * @return String
     */
    public static String getConfiguredEmail() {
        return getString(CONFIGURED_EMAIL, "");
    }

    /**
     * Is Email id configured or not
     *
     * @return boolean
     */
    public static boolean isEmailSelected() {
        String email = getString(CONFIGURED_EMAIL, "");
        // Treats both a missing entry (the empty default) and a stored empty string as not
        // configured.
        return !(email == null || email.equals(""));
    }


    /**
     * Set Email id
     *
     * @param val String
     */
    public static void setEmailSelection(String val) {
        setString(CONFIGURED_EMAIL, val);
    }

    /**
     * Is User information logged
     *
     * @return boolean
     */
    public static boolean isInfoLogged() {
        String bool = getString(LOG_INFO, "");
        // The stored value is only checked for being non-empty; its content is never examined.
        return !(bool == null || bool.equals(""));
    }

    /**
     * Set info logged tick
     */
    public static void setLogInfo(String val) {
        setString(LOG_INFO, val);
    }


    public static String getPsrno() {
        // Without a stored value, callers get the text "Invalid Device" rather than null or an
        // empty string.
        return getString(PSRNO, "Invalid Device");
    }

    /**
     * Set psrno
     *
     * @param psrno String
     */
    public static void setPsrno(String psrno) {
        setString(PSRNO, psrno);
    }




    public static String getDtype() {
        return getString(DTYPE, "");
    }

    public static void setDtype(String dtype) {
        setString(DTYPE, dtype);
    }

    public static void setSname(String sName) {
        setString(SNAME, sName);
    }

    public static String getSname() {
        return getString(SNAME, "undefined");
    }


    public static String getUserName() {
        return getString(USER_NAME, "");
    }

    public static void setUserName(String userName) {
        setString(USER_NAME, userName);
    }

    public static String getUserPassword() {
        // Defaults to null, unlike getUserName, so callers must check for null.
        return getString(USER_PASSWORD, null);
    }

    public static void setUserPassword(String userPassword) {
        setString(USER_PASSWORD, userPassword);
    }


    public static String getDname() {
        return getString(DNAME, null);
    }

    public static void setDname(String dname) {
        setString(DNAME, dname);
    }



    public static String getFwVar() {
        // Returns a fixed placeholder version string when no firmware version has been stored.
        return getString(FW_VER, "0.0.00000000");
    }

    public static void setFwVar(String dname) {
        setString(FW_VER, dname);
    }



    public static String getDeviceName() {
        return getString(DEVICE_NAME, null);
    }

    public static void setDeviceName(String dname) {
        setString(DEVICE_NAME, dname);
    }


    /**
     * Store / Set image of the group
     */
    public static void setGroupImage(String key, String image) {
        // The caller chooses the key, so a key equal to one of the fixed keys above would
        // overwrite that setting.
        setString(key, image);
    }
    /**
     * Get image of the group / Retrieve
     */
    public static String getGroupImage(String key) {
        return getString(key, null);
    }


    public static String getApplicationData() {
        // Reads from the key that matches the current login mode. A value written in one mode is
        // not visible after switching to the other.
        if (AppSettingsSmartLiving.isCloudLogin()) {
            return getString(APPLICATION_DATA_OBJ_FOR_CLOUD_LOGIN, null);
        } else {
            return getString(APPLICATION_DATA_OBJ, null);
        }
    }

    public static void setApplicationData(String applicationData) {
        // Chooses the key with the same test as getApplicationData, so a read and a write in the
        // same mode use the same entry.
        if (AppSettingsSmartLiving.isCloudLogin()) {
            setString(APPLICATION_DATA_OBJ_FOR_CLOUD_LOGIN, applicationData);
        } else {
            setString(APPLICATION_DATA_OBJ, applicationData);
        }
    }

    public static float getPerUnitaPrice() {
        // Defaults to 5 when no price has been stored.
        return getFloat(PER_UNIT_PRICE, 5);
    }

    public static void setPerUnitaPrice(float perUnitaPrice) {
        setFloat(PER_UNIT_PRICE, perUnitaPrice);
    }


    public static String getGeoTagData() {
        return getString(GEO_TAG, null);
    }

    public static void setGeoTagData(String geoTagData) {
        setString(GEO_TAG, geoTagData);
    }

}
