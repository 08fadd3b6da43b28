/*
 * Drives an organizer's per-event screen: a pager of three fragment pages, ticket check-in by QR
 * camera or typed ticket number, exports fetched through the system download manager, and a ticket
 * URL opened in a custom tab. onCreate reads the launch intent into static and instance fields,
 * titles the toolbar from the event name, then wires the pager. Both the exports and the custom
 * tab first ask AllAPICalls for a session value and act only inside its callback, forwarding that
 * value as a Cookie or x-trace header. Queued Volley requests are cancelled by tag in onStop and
 * onDestroy.
 */
package com.dalsato.allevents.organizer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsato.allevents.organizer.adapters.ViewPagerAdapter;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.database.AEDataBaseHelper;
import com.dalsato.allevents.organizer.fragments.Fragment_AllCheckins;
import com.dalsato.allevents.organizer.fragments.Fragment_AllTickets;
import com.dalsato.allevents.organizer.fragments.Fragment_Leads;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.CustomTabActivityHelper;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.Utility;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.allevents.organizer.library.LoadToast;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.alleventsorg.MainActivity;
import com.dalsato.alleventsorg.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventScanActivity extends AppCompatActivity {
    /**
     * These statics outlive any one instance. Each onCreate overwrites event_id, event_name and
     * the two enabled flags from the new intent, while the isrefresh_ flags are only initialized
     * here and keep whatever value they were last given.
     */
    public static String event_id;
    public static String event_name;
    public static boolean isrefresh_allTicket=false;
    public static boolean isrefresh_leads=false;
    public static boolean isrefresh_checkin=false;
    /**
     * Starts true; onDestroy sets it to false and nothing in this class sets it back, so later
     * instances in the same process see false.
     */
    public static boolean isshow_paidinfo=true;
    public static boolean isCheckinEnabled;
    public static boolean isMarAsPaidEnabled;
    private boolean isFromNotification;
    private List<Fragment> fragments;
    private ViewPagerAdapter adapter;
    /**
     * Pager page to open first, read from the "tabPosition" extra with a default of 0, the first
     * page.
     */
    private int tabPosition;
    private Utility utils;
    private CommonClass cc_internet;
    private Activity activity;
    /**
     * Shared by requestPermission and onRequestPermissionsResult so the result can be matched to
     * the camera request.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Ticket URL that GetCookieValue opens; it is null when neither URL extra was sent.
     */
    private String event_Ticket_url;
    /**
     * True from the moment GetCookieValue sends its request until either callback answers, so
     * onResume can resend a request that has not yet been answered.
     */
    private boolean isTabOpenRequestPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run before SetupToolbar, which titles the toolbar with event_name, and before
        // initSetUpData, which reads tabPosition.
        GetIntentValues();
        SetupToolbar();

        // List order fixes page order, and refreshCheckins relies on Fragment_AllCheckins sitting
        // at index 2.
        fragments=new ArrayList<>();
        fragments.add(new Fragment_AllTickets());
        fragments.add(new Fragment_Leads());
        fragments.add(new Fragment_AllCheckins());

        activity=this;
        utils=new Utility(activity);
        cc_internet=new CommonClass(activity);

        // Built before initSetUpData because that method attaches this adapter to the ViewPager.
        adapter=new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        initSetUpData();
    }

    private  void initSetUpData() {

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        /**to set tab position**/
        if(tabPosition>0){
            viewPager.setCurrentItem(tabPosition);
        }

        // With three pages, a limit of 2 keeps every page alive while any one of them is shown.
        viewPager.setOffscreenPageLimit(2); //limit pages to load in memory

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        FloatingActionButton actionButton=findViewById(R.id.fab_scan_ticketactivity);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Above API 22 the camera permission is granted at runtime, so the permission path
                // launches the scanner; older versions launch it directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    checkAndRequestPerm();
                }
                else {
                    launchQRScanner();
                }
            }
        });
    }
    private void SetupToolbar() {
        Toolbar toolbar= findViewById(R.id.toolbar_main);
        if (toolbar!=null){
            toolbar.setTitle(event_name);
            toolbar.setNavigationIcon(R.drawable.logo_back);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Any exception here is swallowed, leaving every field it had not yet set at its previous
     * value (null, false or 0 for a first instance).
     */
    private void GetIntentValues() {
            try {
                Intent intent=getIntent();
                isFromNotification=intent.getBooleanExtra("isFromNotification",false);
                event_id = intent.getStringExtra("event_id");
                event_name= intent.getStringExtra("event_name");
                tabPosition = intent.getIntExtra("tabPosition",0);

                // The starters send the URL as "event_ticket_url"; "issue_ticket_url" wins when present.
                event_Ticket_url = intent.getStringExtra("event_ticket_url");
                if (getIntent().getStringExtra("issue_ticket_url") !=null){
                    event_Ticket_url = getIntent().getStringExtra("issue_ticket_url");
                }
                // Both flags default to true when the extra is absent.
                isCheckinEnabled = intent.getBooleanExtra("isCheckinEnabled", true);
                isMarAsPaidEnabled = intent.getBooleanExtra("isMarAsPaidEnabled", true);
            }catch (Exception e){
                e.getLocalizedMessage();
            }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queued Volley requests tagged "EVENTCHECKINS" so their responses do not arrive
        // after this activity is gone.
        isshow_paidinfo=false;
        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll("EVENTCHECKINS");
    }

    /**
     * Reloads the check-ins page by calling onResumeFragment on the instance held at index 2; a
     * failure is only logged.
     */
    public void refreshCheckins() {
        try {
            Fragment fragment=fragments.get(2);
            if (fragment != null && fragment instanceof Fragment_AllCheckins){
                Fragment_AllCheckins fragment_allCheckins=(Fragment_AllCheckins)fragment;
                fragment_allCheckins.onResumeFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches only between GONE and VISIBLE; a view that is INVISIBLE is left as it is in both
     * directions.
     */
    private void showhideview(View view,boolean makevisible){
        if (makevisible){
            if (view.getVisibility()== View.GONE){
                view.setVisibility(View.VISIBLE);
            }
        }else{
            if (view.getVisibility()==View.VISIBLE){
                view.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Opens ScannerActivity only when the device reports a camera feature, otherwise shows a
     * toast.
     */
    public  void launchQRScanner() {
        boolean isCameraAvailable=isCameraAvailable();
        if (isCameraAvailable) {
            Intent scanIntent = new Intent(this,ScannerActivity.class);
            startActivity(scanIntent);
        }else{
            Toast.makeText(this,"Rear Facing Camera Unavailable",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * FEATURE_CAMERA refers to a rear-facing camera, so a device with only a front camera returns
     * false.
     */
    public  boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
    /**
     * Shows a dialog for entering a ticket number, looks it up in the local database first, and
     * falls back to the server only when it is not found locally and the device is online.
     */
    private void ShowEnterTicketDialog() {
        try {
            final Dialog dialog = new Dialog(activity);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_scan_via_id);
            Button button_checkIn_viaId = dialog.getWindow().findViewById(R.id.button_checkIn_viaId);
            button_checkIn_viaId.setTransformationMethod(null);
            final EditText et_ticketid = dialog.getWindow().findViewById(R.id.et_ticket_id);
            button_checkIn_viaId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty check uses the untrimmed text, so input of only spaces gets past
                    // it, trims to "", and then fails the digit match below.
                    if (!et_ticketid.getText().toString().isEmpty()) {
                        String ticket_id = et_ticketid.getText().toString().trim();
                        CloseKeyBoard(et_ticketid);
                        // Only digits pass: "00123" matches, while "12a" or "12 3" set an error on
                        // the field and leave the dialog open for correction.
                        if (ticket_id.matches("\\d+")) //Match Ticket
                        {
                            dialog.dismiss();
                            // A ticket found locally opens its details straight away with no
                            // network call.
                            AEDataBaseHelper helper = new AEDataBaseHelper(activity, "", 1);
                            EventTicketList ticket = helper.CheckAndGetTicketDetail(ticket_id, event_id);
                            if (ticket != null) {
                                utils.SwitchToTicketDetails(ticket,false);
                            } else {
                                // validate and switch to ticket details
                                if (cc_internet.isConnectingToInternet()) {
                                    try {
                                        // Request body is {"event_id": ..., "ticket_order_id":
                                        // ...}, with the typed digits sent as a string.
                                        JSONObject object = new JSONObject();
                                        object.put("event_id", event_id);
                                        object.put("ticket_order_id", ticket_id);
                                        ValidateTicket(object, ticket_id);
                                    } catch (JSONException e) {
                                        e.getLocalizedMessage();
                                    }
                                } else {
                                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            et_ticketid.setError(getResources().getString(R.string.error_valid_ticket));
                        }
                    }
                }
            });
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void CloseKeyBoard(EditText editext) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editext.getWindowToken(), 0);
    }

    /**
     * Both readers return null when the preference is missing; getToken's result decides whether
     * "ae_token" is sent at all.
     */
    private String getEmail() {
        return PreferenceConnector.readString(this, "email", null);
    }
    private String getToken() {
        return PreferenceConnector.readString(this, "ae_token", null);
    }

    /**
     * Shows a progress dialog, requests a session value, then hands path to DownloadManager with
     * that value in a Cookie header; the dialog is dismissed on success, on error and on any parse
     * failure.
     */
    private void startDownload(String path) {
        try {
            final ProgressDialog progress=new ProgressDialog(this);
            progress.setCanceledOnTouchOutside(false);
            progress.setMessage("Please wait...");
            progress.show();

            String uniqueID=new makeLogTag().GetCreateU(14);
            // The user id falls back to "0" when none is stored.
            String ae_user_id=PreferenceConnector.readString(this,"ae_user_id","0");
            JSONObject object = new JSONObject();
            try {
                object.put("email", getEmail());
                object.put("user_id", ae_user_id);
                if (getToken() != null) {
                    object.put("ae_token", getToken());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new AllAPICalls(this, new AllAPICalls.CallBackCookie() {
                @Override
                public void onReceiveCookie(int oprnType, JSONObject response) {
                    if (response != null) {
                        try {
                            // Throws if the response has no "data" key, which the catch below
                            // turns into the generic error toast.
                            if (response.get("data").toString() != null) {
                                String data = response.get("data").toString();
                                // Keeps everything after the first 32 characters, so a
                                // 40-character value leaves 8; a value shorter than 32 throws and
                                // ends in the error toast.
                                String str_cookie_val = data.substring(32);
                                PreferenceConnector.writeString(EventScanActivity.this,"old_cookie_org",str_cookie_val);
                                TimeZone tz = TimeZone.getDefault();
                                long millis = new Date().getTime();
                                // getOffset gives milliseconds including daylight saving at this
                                // instant; dividing by 1000 turns a zone at UTC+5:30 into 19800
                                // seconds.
                                int offset = tz.getOffset(millis) / 1000;
                                Uri downloadUri = Uri.parse(path);
                                String str_user_timezone = "user_timezone";
                                String str_ver = "2.2";
                                String str_php_session = "PHPSESSID";
                                // With that zone the header reads
                                // "PHPSESSID=<value>;user_timezone=19800;version=2.2".
                                String str_Cookie_value = str_php_session + "=" + str_cookie_val + ";" + str_user_timezone + "=" + offset + ";" + "version" + "=" + str_ver;
                                DownloadManager.Request req = new DownloadManager.Request(downloadUri);
                                // The download may use mobile or Wi-Fi but not roaming, and the
                                // system notification stays after it completes.
                                req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                req.setAllowedOverRoaming(false);
                                req.setVisibleInDownloadsUi(true);
                                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                req.addRequestHeader("Cookie", str_Cookie_value);

                                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                dm.enqueue(req);

                                Toast.makeText(EventScanActivity.this, "Download Started. Check Notification Panel.", Toast.LENGTH_SHORT).show();
                                if (progress.isShowing()){
                                    progress.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_catch_error), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Runs on every path, including a null response, so the dialog cannot stay
                    // open; the isShowing check keeps the earlier dismiss from being repeated.
                    if (progress.isShowing()){
                        progress.dismiss();
                    }
                }

                @Override
                public void onReceiveCookieError(int operationType, String message) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    if (progress.isShowing()){
                        progress.dismiss();
                    }
                }
            }).GetCookieValue(object, uniqueID);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_event_detail, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even if inflation failed, so the menu is still treated as created.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            switch (id) {
                case android.R.id.home:
                    // When the screen was opened from a notification, MainActivity is started
                    // before this one finishes.
                    if (isFromNotification) {
                        startActivity(new Intent(this, MainActivity.class));
                    }
                    finish();
                    return true;
                case R.id.action_download_checkin:
                    // Each export needs a connection first, and every branch here returns true so
                    // the item counts as handled whether or not a download started.
                    if (cc_internet.isConnectingToInternet()) {
                        startDownload("https://eventportal.example/manage/export-checkins.php?paid=1&event_id=" + event_id);
                    } else {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.action_download_lead:
                    if (cc_internet.isConnectingToInternet()) {
                        startDownload("https://eventportal.example/manage/export-tickets.php?paid=0&event_id=" + event_id);
                    } else {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.action_download_payment:
                    if (cc_internet.isConnectingToInternet()) {
                        startDownload("https://eventportal.example/manage/export-payments.php?event_id=" + event_id);
                    } else {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.action_download_sold:
                    if (cc_internet.isConnectingToInternet()) {
                        startDownload("https://eventportal.example/manage/export-tickets.php?paid=1&event_id=" + event_id);
                    } else {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.action_scan_viaqr:
                    // Same permission split as the floating button, so both entry points behave
                    // the same.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        checkAndRequestPerm();
                    }
                    else {
                        launchQRScanner();
                    }
                    return true;
                case R.id.action_scan_viaticketid:
                    ShowEnterTicketDialog();
                    return true;
            }
            // Reached for item ids not listed above; any exception thrown earlier instead returns
            // true after logging.
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Shows a loading toast named after the ticket and asks the server for matching tickets; the
     * toast is switched to success or error by whichever callback answers.
     */
    private void ValidateTicket(JSONObject object, String ticket_id) {
        final LoadToast loadToast=utils.ShowLoadToast(ticket_id);
        try {
            new AllAPICalls(activity, new AllAPICalls.CallBackSearchTicket() {
                @Override
                public void onReceiveTicketDetail(int i, ArrayList<EventTicketList> mticketList) {
                    loadToast.success();
                    try {
                        // Several matches open a list to choose from; exactly one opens its
                        // details directly, while an empty list makes get(0) throw and ends in the
                        // generic error toast.
                        if (mticketList.size()>1) {
                            utils.ShowTicketListByName(mticketList);
                        }else {
                            EventTicketList ticket=mticketList.get(0);
                            // Only the single-match path marks the ticket confirmed and stores it
                            // locally, so a later lookup of that number is found in the database
                            // without a network call.
                            ticket.setConfirm("1");
                            utils.SwitchToTicketDetails(ticket,false);
                            // insert into database
                            AEDataBaseHelper dbhelper = new AEDataBaseHelper(activity, "", 1);
                            dbhelper.storeSingleTicket(ticket, "1");
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onReceiveSearchError(int operationType, String message) {
                    loadToast.error();
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }).Search_Ticket_id(object);
        }catch (Exception e){
            loadToast.error();
        }

    }

    /**
     * When the permission is already granted, checkPermission itself launches the scanner; only
     * when it is missing is the system prompt shown, and the scanner then starts from
     * onRequestPermissionsResult.
     */
    private void checkAndRequestPerm() {
        if (!checkPermission()){
            requestPermission();
        }
    }
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {

                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }
    /**
     * Has a side effect besides its result: a granted permission launches the scanner before
     * returning true.
     */
    private boolean checkPermission(){
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchQRScanner();
            return true;
        }
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resends the cookie request only while an earlier one is still unanswered and the
            // device is online.
            if (isTabOpenRequestPending && cc_internet.isConnectingToInternet()){
                GetCookieValue(event_Ticket_url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels queued Volley requests tagged "x_trace_cookie" whenever the activity leaves the
        // screen.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll("x_trace_cookie");
    }
    /**
     * Fetches a value for the stored user id and opens ticket_url in a custom tab with that value
     * attached as an "x-trace" header; the pending flag is cleared by both callbacks.
     */
    private void GetCookieValue(final String ticket_url) {
        try{
            // Set before the request is sent, so a pause before any answer arrives lets onResume
            // send it again.
            isTabOpenRequestPending = true;
            String uniqueId=new makeLogTag().GetCreateU(30);
            JSONObject object = new JSONObject();
            try {
                String mUserId = PreferenceConnector.readString(activity, "ae_user_id", null);
                object.put("user_id", mUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new AllAPICalls(this, new AllAPICalls.CallBackCookie() {
                @Override
                public void onReceiveCookie(int i, JSONObject response) {
                    isTabOpenRequestPending = false;
                    if (response != null) {
                        try {
                            if (response.get("data").toString()!=null){
                                String data=response.get("data").toString();
                                Bundle xtrac = new Bundle();
                                xtrac.putString("x-trace", data);
                                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setShowTitle(true).build();
                                // Headers are passed through this extras key as a Bundle of
                                // name-value pairs, here a single "x-trace" entry.
                                customTabsIntent.intent.putExtra("com.android.browser.headers", xtrac);
                                // When no custom tab can be opened, the fallback starts
                                // RegistrationWebView with the same URL but without the x-trace
                                // header.
                                CustomTabActivityHelper.openCustomTab(EventScanActivity.this, customTabsIntent, Uri.parse(ticket_url), new CustomTabActivityHelper.CustomTabFallback() {
                                    @Override
                                    public void openUri(Activity activity, Uri uri) {
                                        Intent intent = new Intent(EventScanActivity.this, RegistrationWebView.class);
                                        intent.putExtra("url", ticket_url);
                                        EventScanActivity.this.startActivity(intent);
                                    }
                                });
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onReceiveCookieError(int i, String s) {
                    isTabOpenRequestPending = false;
                }
            }).GetXtraCookieValue(object, uniqueId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty grantResults array leaves both branches false, so the request ends
                // silently.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchQRScanner();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, a false rationale result means the prompt will not appear
                    // again, so the user is pointed to the app's permission settings; otherwise
                    // they are asked to try again and allow access.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Toast.makeText(activity, "App requires phone camera access to scan QR code. You can modify app permissions from Permissions > Camera > Turn On.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "Sorry, we could not open camera, please try again and allow the app to access your phone camera.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
}
