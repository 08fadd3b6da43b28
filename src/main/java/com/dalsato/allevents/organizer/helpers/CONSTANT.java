package com.dalsato.allevents.organizer.helpers;

import com.dalsato.allevents.organizer.model.Account;

public class CONSTANT {

    // preference keys
    public static final String DONT_SHOW_AGAIN = "dont_show_again";
    public static final String RATE_DIALOG_COUNT = "rate_dialog_count";
    public static final String ORG_AUTO_CHECKIN = "org_auto_checkin";
    public static final String key_fb_login = "key_fb_login";
    public static final String key_google_login = "key_google_login";
    public static final String key_fb_connected = "key_fb_connected";
    // read as "import_facebook" by ImportFacebookEvents
    public static final String key_import_fb_pages = "import_facebook";
    // written as "user_Name" by Utility
    public static final String key_user_name = "user_Name";
    public static final String IS_SELECTED_ORG_ONCE = "is_selected_org_once";
    public static final String LAST_INBOX_ORG_ID = "last_inbox_org_id";
    public static final String ORG_FILTER_ORG_ID = "org_filter_org_id";

    // Volley tag of the user search
    public static final String REQUEST_SEARCH_USERS = "REQUEST_SEARCH_USERS";
    // the "type" of the organizer's side of a chat room
    public static final String chat_room_type = "organizer";

    // the profile whose inbox is open
    public static Account sel_org_account;
}
