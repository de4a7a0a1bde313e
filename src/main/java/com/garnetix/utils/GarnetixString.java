/*
 * Holds the texts the SDK shows as public static String fields that callers read directly, such as
 * email_blank or network_timed_out. The fields are not final and start as null, Java's default, so
 * they hold text only once initStrings has filled them; code that reads them earlier gets null.
 * Because a field's name decides which resource it is loaded from, renaming a field moves it to a
 * different resource.
 */
package com.garnetix.utils;

/**
 * Texts the SDK shows. GarnetixController.initStrings fills every field at init from the string
 * resource named "garnetix_" + the field name.
 */
public final class GarnetixString {

    /**
     * Fields are kept in alphabetical order of name. A new text needs a field here plus a string
     * resource whose name is the prefix followed by the field name character for character, since
     * that is how the two are matched.
     */
    public static String account_dispear;
    public static String account_f_n_legal;
    public static String account_vertify_error;
    public static String alreay_upgrade;
    public static String bind_muchaccount;
    public static String bound_email_already;
    public static String canot_regist;
    public static String client_error;
    public static String client_request_appid_error;
    public static String email_blank;
    public static String email_format_incorrect;
    public static String email_hint;
    public static String email_not_registered;
    public static String forbidden_login;
    public static String forbidden_regist;
    public static String interfece_unauthorized_access;
    public static String network_email_has_been_bound;
    public static String network_loading_loading;
    public static String network_loading_login;
    public static String network_loading_pay;
    public static String network_login_password_incorrect;
    public static String network_not_available;
    public static String network_register_username_exists;
    public static String network_timed_out;
    public static String network_unknown_error;
    public static String notset_twitter_conf;
    public static String pass_f_n_legal;
    public static String password_blank;
    public static String password_format_incorrect;
    public static String password_hint;
    public static String pay_orderid_not_exists;
    public static String pay_timed_out;
    public static String pay_verify_order_failed;
    public static String pay_verify_order_timed_out;
    public static String please_accept_agreement;
    public static String reigst_error;
    public static String request_notrecognized;
    public static String request_parameter_error;
    public static String token_invalid;
    public static String tp_number_already_bind;
    public static String tp_token_invalid;
    public static String unauthorized_access;
    public static String upgrade_success;
    public static String username_blank;
    public static String username_format_incorrect;
    public static String username_hint;
    public static String vertify_thiredplatform_error;

}
