/*
 * Holds the key strings under which activities store and read values, for example in
 * AppPreferences. ValidationActivity saves the form fields under these keys on submit and reads
 * them back in onResume, so the writer and the reader of a key must use the same text, or stored
 * values will not be found.
 */
package com.elnetro.simregistration;

public class StringKeys {
    public static  final String ACT_ID = "userid";
    public static final String IMG_SAVING_PATH = "imgSavingPath";
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "lastname";
    public static final String DATE_OF_BIRTH = "dob";
    public static final String EMAIL = "email";
    public static final String PORT_IN_NUMBER = "portinnumber";
    public static final String PORT_IN_ICCID = "portiniccid";
    public static final String END_POINT = "endPoint";
    public static final String LOGIN_STATUS = "islogin";
    public static final String SAVE_IMAGES = "saveImages";
    public static final String ELNETRO_LIVE_MRZ = "ElnetroLiveMrz";
    public static final String SELECTED_CAMERA_ID ="cameraId";
    public static final String FAILURE_BY_GOV = "failure_by_gov";
    public static final String SUBSCRIPTION_KEY = "SubscriptionKey";
    public static final String DOCUMENT_TYPE = "documentType";
    public static final String ID_NUMBER = "idnumber";
    public static final String ID_EXPIRY_DATE = "expiryDate";
    public static final String FAILED_BY_REASON = "failed_reason";
    /**
     * The number is stored here without a leading "+"; ValidationActivity adds the "+" when it
     * shows the number.
     */
    public static final String MOBILE_NO = "mobile_no";

}
