/*
 * Runs a report form that collects text fields, up to three image or video attachments and two
 * consent checkboxes, then posts them all as one multipart request. onCreate builds three tabs,
 * the web views and the form, and prefills phone, name and mail from intent extras or from the
 * device line number. The camera and load buttons go through a permission check and a choice
 * dialog into selectMedia. Its result returns to onActivityResult, which checks the size and then
 * fills one slot of the three parallel type, path and name arrays in updateFileInfo. Sending
 * starts UploadRunnable on a worker thread, which reads those arrays and fields, and its result
 * reaches uploadFinishHandler on the main thread.
 */
package com.dorvira.android.ytn;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dorvira.android.ytn.common.RPreferences;
import com.dorvira.android.ytn.data.SerializablePair;
import com.dorvira.android.ytn.view.DynamicImageView_16_9;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

/**
 * Also acts as the click listener for its own buttons and as the custom context menu listener,
 * whose picks arrive in onItemSelected.
 */
public class PageReport extends Activity implements View.OnClickListener, CustomContextMenu.CustomContextMenuClickListener {

    private final String HOST_URL = "https://app.ytn.co.kr";

    private TabHost tabHost = null;

    // ### 모바일제보쪽 ###
    private int uploadRqCode = 0;

    /**
     * File name of the pending camera photo, built in selectMedia as "YTN_" plus the current
     * milliseconds plus ".jpg"; the photo is written under cameraSaveUrl with this name.
     */
    private String capture_tmp_name;


    /**
     * Profile values passed in by the starting intent: mUserID is sent as yID, and phone, name and
     * mail prefill the form.
     */
    private String mUserID, mUserName, mUserPhone, mUserMail;
    /**
     * Read from the YREPORT_TYPE extra, 0 when absent, and used as the request code of every media
     * pick, so it comes back to onActivityResult and becomes uploadRqCode.
     */
    private int mYreportType;
    /**
     * Media source chosen in the dialog: 201 gallery image, 202 gallery video, 203 camera photo,
     * 204 camera video; selectMedia and updateFileInfo branch on it.
     */
    private int mFileType;
    private WebView webview_mj_bottom;
    private WebView webview2;
    private WebView webview3;
    private WebView webview_agree;
    private WebView webview_agree2;

    /**
     * Three parallel slot arrays in which index i holds attachment i's type, path and display
     * name. A slot counts as free for selectMedia when its path is empty, and UploadRunnable sends
     * a slot when its type is non-empty.
     */
    private String[] uploadFileMimeType = new String[3];
    private String[] uploadFilePath = new String[3];
    private String[] uploadFileName = new String[3];
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes; a picked item larger than this is refused, and the
     * refusal toast shows 314572800 / 1024 / 1024 = 300.
     */
    private long uploadLimit = 300 * 1024 * 1024;
    /**
     * Content URI of the item being attached, set in onActivityResult and read by updateFileInfo;
     * uploadUriCamera holds the FileProvider URI handed to the camera.
     */
    private Uri uploadDataUri = null;
    private Uri uploadUriCamera = null;

    private ArrayList<SerializablePair<String, String>> reportCategories = null;
    private String reportInfoMessage = null;

    private Thread requestThread = null;

    private TextView txtInfo = null;
    private int categoryIndex = 0;


    private Button btnPosting = null;
    private Button btnInputContents = null;
    /**
     * A new runnable is made for each send, so its result code starts again at -1;
     * uploadFinishHandler reads the outcome through this field.
     */
    private UploadRunnable uploadRunnable = null;
    private Thread uploadThread = null;

    private Thread mCategoriesThread = null;

    private EditText editId = null;

    private TextView txtCategoryName = null;
    private TextView[] txtFileInfo = new TextView[3];
    private DynamicImageView_16_9[] imgThumnail = new DynamicImageView_16_9[3];
    private ImageView[] delThumnail = new ImageView[3];

    private Button btnSelectCategory = null;
    private View lastSeperator = null;
    private ViewGroup areaCategory = null;

    private String reportContents = null;

    private ProgressDialog waitDialog = null;

    private Button btnChoiceFile = null;

    /**
     * Set true once a picked item passes the size check, and false when the result cannot be read.
     */
    private boolean ChoiceFileExist = false;


    private TextView infoAgree; //개인정보 처리방침 동의
    private ImageButton btnLoad;
    private ImageButton btnCamera;
    private EditText editPhone;
    private EditText editTitle;
    private EditText editContentsDesc;
    private EditText editName;
    private EditText editMail;
    private ImageButton btnSend;
    private CheckBox checkPrivate;
    private CheckBox checkAnonymous;
    private CheckBox checkAgree;
    private CheckBox checkInfoAgree;//개인정보 이용 동의 체크박스
    private ImageButton cancelBtn;

    /**
     * Slot the next attachment fills, chosen in selectMedia as the lowest slot with no path and
     * used again by updateFileInfo when the result arrives.
     */
    private int attachIdx = 0;

    /**
     * The most recent choice dialog; its own button listeners read this field to dismiss it.
     */
    private CustomDialog_Event dialog_event = null;

    /**
     * Folder for camera photos, set in onCreate to the app's external pictures folder plus
     * "/YTNNews".
     */
    private String cameraSaveUrl = "";

    /**
     * Builds the whole screen in one pass: setContentView comes before every findViewById, and
     * waitDialog is created last, before any send can show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExternalFilesDir creates the app folder itself; only the trailing "/YTNNews" folder
        // is made later by selectMedia.
        cameraSaveUrl =
                getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/YTNNews";
        setContentView(R.layout.section_report_post);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        tabHost = (TabHost) findViewById(R.id.tabhost);
        // setup() is required before tabs can be added to a TabHost that was found by id.
        tabHost.setup();

        TabSpec tab_1 = tabHost.newTabSpec("tag1");
        tab_1.setContent(R.id.reportText);
        tab_1.setIndicator("제보하기");
        tabHost.addTab(tab_1);


        TabSpec tab_2 = tabHost.newTabSpec("tag2");
        tab_2.setContent(R.id.myReportText);
        tab_2.setIndicator("나의제보");
        tabHost.addTab(tab_2);

        TabSpec tab_3 = tabHost.newTabSpec("tag3");     // 탭순서가 바뀔경우 같이 적용할것
        tab_3.setContent(R.id.reportRuleText);
        tab_3.setIndicator("최신제보");
        tabHost.addTab(tab_3);

        // Each tab gets a white background, no strip, and a height cut to 66%, e.g. 72 px becomes
        // (int) 47.52 = 47; its title is centred at 18 dp and may wrap.
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            View item = tabHost.getTabWidget().getChildTabViewAt(i);
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
            //탭 선택도 끔
            tabHost.getTabWidget().setStripEnabled(false);
            if (item != null) {
                ViewGroup.LayoutParams layoutParams = item
                        .getLayoutParams();
                layoutParams.height = (int) (layoutParams.height * 0.66);
                View view_textview = item.findViewById(
                        android.R.id.title);

                if (view_textview instanceof TextView) {

                    TextView tv = (TextView) view_textview;
                    tv.setGravity(Gravity.CENTER);
                    tv.setSingleLine(false);
                    view_textview.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
                    view_textview.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
            }
        }

        // Only the current tab, the first at start, is painted blue; onTabChanged repaints all
        // tabs on each switch.
        tabHost.getTabWidget().getChildTabViewAt(tabHost.getCurrentTab()).setBackgroundColor(
                Color.parseColor("#0082d4"));

        Drawable color = new ColorDrawable(
                Color.parseColor("#ffffff"));
        tabHost.getTabWidget().setDividerDrawable(
                color);


        // Tabs two and three show no content of their own: they open MainActivity with a page
        // address in the cancel_report extra and finish this screen. The repainting below still
        // runs for every change.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                if (tabId.equals("tag2")) {
                    Intent intent = new Intent(PageReport.this, MainActivity.class);
                    intent.putExtra("cancel_report", "https://app.ytn.co.kr/jebo/app_myreport_mj.php");
                    startActivity(intent);
                    finish();
                } else if (tabId.equals("tag3")) {
                    Intent intent = new Intent(PageReport.this, MainActivity.class);
                    intent.putExtra("cancel_report", "https://app.ytn.co.kr/jebo/app_jebo_main.html");
                    startActivity(intent);
                    finish();
                }

                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
                }

                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#0082d4"));
            }
        });


        // ### 아랫부분 정보 보여주기 시작 ##########################
        // ### 아랫부분 정보 보여주기 시작 ##########################
        webview_mj_bottom = (WebView) findViewById(R.id.mj_bottom);
        WebSettings webSettings = webview_mj_bottom.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The bottom page is loaded without cache and with JavaScript on.
        webview_mj_bottom.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview_mj_bottom.setVerticalScrollBarEnabled(false);
        webview_mj_bottom.loadUrl("https://app.ytn.co.kr/jebo/app_mj_bottom.php");

        // Dial and mail links go to other apps through ACTION_DIAL and ACTION_SENDTO, and the two
        // app-link schemes through ACTION_VIEW. When no app takes one of those, startActivity
        // throws and a fixed market link opens instead. Any other link loads inside this view.
        webview_mj_bottom.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("kakaoplus:") || url.startsWith("market:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ee) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
                        startActivity(intent);
                    }
                    return true;
                } else {
                    view.loadUrl(url);
                    return true; // loaded above, so the default action does not load it again
                }
            }
        });


        // webview2 and webview3 get the same settings and the WebClient that keeps links inside
        // the view; onCreate loads no page into them.
        webview2 = (WebView) findViewById(R.id.tab2WebView);
        WebSettings webSettings2 = webview2.getSettings();
        webview2.setVerticalScrollBarEnabled(false);
        webSettings2.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 로컬 스토리지 정보를 얻기 위한 추가사항
        webSettings2.setDomStorageEnabled(true);
        String appCachePath2 = getApplicationContext().getCacheDir().getAbsolutePath();
        // 파일 접근 가능
        webSettings2.setAllowFileAccess(true);
        webSettings2.setJavaScriptEnabled(true);
        webview2.setWebViewClient(new WebClient());   // 새창을 띄우지 않음

        webview3 = (WebView) findViewById(R.id.tab3WebView);
        WebSettings webSettings3 = webview3.getSettings();
        webview3.setVerticalScrollBarEnabled(false);
        webSettings3.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 로컬 스토리지 정보를 얻기 위한 추가사항
        webSettings3.setDomStorageEnabled(true);
        String appCachePath3 = getApplicationContext().getCacheDir().getAbsolutePath();
        // 파일 접근 가능
        webSettings3.setAllowFileAccess(true);
        webSettings3.setJavaScriptEnabled(true);
        webview3.setWebViewClient(new WebClient());   // 새창을 띄우지 않음

        // 모바일기기 전화번호 가져오기
        String sPhone = "";
        // On API 23 and above the line number is read only when READ_PHONE_STATE or
        // READ_PHONE_NUMBERS is granted. Every "+82" is replaced by "0", e.g. "+821012345678"
        // becomes "01012345678"; a null number stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean has_permission = false;
            if (ContextCompat.checkSelfPermission(PageReport.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                has_permission = true;
            }
            if (ContextCompat.checkSelfPermission(PageReport.this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
                has_permission = true;
            }

            if (!has_permission) {
                sPhone = "";
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(
                        TELEPHONY_SERVICE);
                sPhone = telephonyManager.getLine1Number();
                if (sPhone != null) {
                    if (sPhone.indexOf("+82") > -1) {
                        sPhone = sPhone.replace("+82", "0");
                    }
                }
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(
                    TELEPHONY_SERVICE);
            sPhone = telephonyManager.getLine1Number();
            if (sPhone != null) {
                if (sPhone.indexOf("+82") > -1) {
                    sPhone = sPhone.replace("+82", "0");
                }
            }
        }

        // The string extras are null when absent; mTKdataIdx is later sent as ymTKdataIdx.
        Intent mintent = getIntent();
        mYreportType = mintent.getIntExtra("YREPORT_TYPE", 0);
        mTKdataIdx = mintent.getStringExtra("mTKdataIdx");
        mUserID = mintent.getStringExtra("mUserID");
        mUserMail = mintent.getStringExtra("mUserMail");
        mUserName = mintent.getStringExtra("mUserName");
        mUserPhone = mintent.getStringExtra("mUserPhone");


        this.btnLoad = (ImageButton) this.findViewById(R.id._load);
        this.btnLoad.setOnClickListener(this);

        this.btnCamera = (ImageButton) this.findViewById(R.id._camera);
        this.btnCamera.setOnClickListener(this);

        // Slot i binds thumbnail, info text and delete icon i, the same index used by the slot
        // arrays.
        this.imgThumnail[0] = (DynamicImageView_16_9) this.findViewById(R.id._loadedFile1);
        this.txtFileInfo[0] = (TextView) this.findViewById(R.id._fileInof1);
        this.delThumnail[0] = (ImageView) this.findViewById(R.id._deleteImage1);

        this.imgThumnail[1] = (DynamicImageView_16_9) this.findViewById(R.id._loadedFile2);
        this.txtFileInfo[1] = (TextView) this.findViewById(R.id._fileInof2);
        this.delThumnail[1] = (ImageView) this.findViewById(R.id._deleteImage2);

        this.imgThumnail[2] = (DynamicImageView_16_9) this.findViewById(R.id._loadedFile3);
        this.txtFileInfo[2] = (TextView) this.findViewById(R.id._fileInof3);
        this.delThumnail[2] = (ImageView) this.findViewById(R.id._deleteImage3);

        this.delThumnail[0].setOnClickListener(this);
        this.delThumnail[1].setOnClickListener(this);
        this.delThumnail[2].setOnClickListener(this);

        // Both consent pages use mTouchListener so that scrolling inside them is not taken by the
        // parent, and they keep every followed link inside the view.
        webview_agree = (WebView) findViewById(R.id.wb_agree);
        webview_agree.setOnTouchListener(mTouchListener);
        webview_agree.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webview_agree.setWebViewClient(new WebViewClient() {    //웹뷰 내부에서 새창이 열리지 않도록
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webview_agree.loadUrl("https://app.ytn.co.kr/app/webview/jebo_agree.html");

        webview_agree2 = (WebView) findViewById(R.id.wb_agree2);
        webview_agree2.setOnTouchListener(mTouchListener);
        webview_agree2.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webview_agree2.setWebViewClient(new WebViewClient() {    //웹뷰 내부에서 새창이 열리지 않도록
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webview_agree2.loadUrl("https://app.ytn.co.kr/app/webview/jebo_agree2.html");

        this.editTitle = (EditText) this.findViewById(R.id.editTitle);
        this.editTitle.setHint(Html.fromHtml("<small> 제목</small>"));

        this.editContentsDesc = (EditText) this.findViewById(R.id.editContentsDesc);
        this.editContentsDesc
                .setHint(Html.fromHtml("<small> 내용(당시 상황 등을 작성)</small>"));

        this.editPhone = (EditText) this.findViewById(R.id.editPhone);
        this.editPhone.setHint(Html
                .fromHtml("<small> 핸드폰 번호"
                        + "<font color=blue>(※필수항목)</font></small>"));
        // The phone from the intent wins; the device number is used only when that extra is empty.
        if (TextUtils.isEmpty(mUserPhone)) {
            this.editPhone.setText(sPhone);
        } else {
            this.editPhone.setText(mUserPhone);
        }

        this.editName = (EditText) this.findViewById(R.id.editName);
        this.editName.setHint(Html.fromHtml("<small> 이름</small>"));
        if (!TextUtils.isEmpty(mUserName)) {
            this.editName.setText(mUserName);
        }

        this.editMail = (EditText) this.findViewById(R.id.editMail);
        this.editMail.setHint(Html.fromHtml("<small> 이메일</small>"));
        if (!TextUtils.isEmpty(mUserMail)) {
            this.editMail.setText(mUserMail);
        }


        // checkBox01 is the news use and contact consent and checkBox03 the personal information
        // consent, both required before sending; checkBox02 decides yAnonymous.
        this.checkAnonymous = (CheckBox) this.findViewById(R.id.checkBox02);
        this.checkAgree = (CheckBox) this.findViewById(R.id.checkBox01);

        this.checkInfoAgree = (CheckBox) this.findViewById(R.id.checkBox03);

        this.cancelBtn = (ImageButton) this.findViewById(R.id.cancel_btn);
        this.cancelBtn.setOnClickListener(this);

        this.btnSend = (ImageButton) this.findViewById(R.id._send);
        this.btnSend.setOnClickListener(this);

        // Shown by upload and dismissed by uploadFinishHandler.
        waitDialog = YTNApp.createWaitDialog(this, getResources().getString(R.string.info_report_waiting));
    }

    /**
     * Picks the lowest free slot: with slot 0 filled and slots 1 and 2 empty, attachIdx becomes 1.
     * With all three filled it shows a toast and starts nothing. reportType becomes the request
     * code.
     */
    private void selectMedia(int reportType) {
        if (TextUtils.isEmpty(this.uploadFilePath[0])) {
            attachIdx = 0;
        } else if (TextUtils.isEmpty(this.uploadFilePath[1])) {
            attachIdx = 1;
        } else {
            if (TextUtils.isEmpty(this.uploadFilePath[2])) {
                attachIdx = 2;
            } else {
                Toast.makeText(this, "파일은 최대 3개까지 첨부할 수 있습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Cleared before each pick; onActivityResult sets it from the result.
        this.uploadDataUri = null;
        Intent intent = null;

        // 201 and 202 open a picker filtered by MIME type, 203 a photo capture written to a
        // provider URI, and 204 a video capture whose URI comes back in the result's data.
        if (this.mFileType == 201) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*"); // 이미지 형식이 아닌것은 선택불가능케한다.
        } else if (this.mFileType == 202) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("video/*");
        } else if (this.mFileType == 203) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            this.capture_tmp_name = "YTN_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File file = new File(this.cameraSaveUrl);
            // mkdir creates only the last folder, which suffices because its parent is the folder
            // made by getExternalFilesDir.
            if (!file.exists()) {
                file.mkdir();
            }

            // The authority must match a FileProvider declared with that name and covering this
            // path, or getUriForFile throws IllegalArgumentException.
            uploadUriCamera = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName()+ ".fileprovider",
                    new File(this.cameraSaveUrl, this.capture_tmp_name));

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uploadUriCamera);
            // Read and write grants go on the intent, and grantUriPermission also gives them to
            // this app's own package for the same URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission(getApplicationContext().getPackageName(), uploadUriCamera,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else if (this.mFileType == 204) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }
        startActivityForResult(intent, reportType);
    }

    /**
     * Returns true only when the query gives a first row whose SIZE is at most uploadLimit: a 200
     * MB item passes, a 350 MB one does not. A null cursor, an empty cursor or any exception
     * returns false.
     */
    private boolean isAvailableMedia(Uri mediaUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE};
            Cursor cursor = getContentResolver().query(
                    mediaUri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.getString(0);

                    long fSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    cursor.close();
                    if (this.uploadLimit >= fSize) {
                        return true;
                    }
                }
            }
        } catch (Exception ee) {
            Log.e("222", "" + ee);
        }

        return false;
    }

    /**
     * Fills slot attachIdx from uploadDataUri and shows its thumbnail, size text and delete icon.
     * It runs on the main thread from a runnable posted by onActivityResult; any exception is only
     * logged.
     */
    private void updateFileInfo() {
        // Clearing first means a query with no row leaves a null path; new File(null) then throws
        // into the catch and the slot stays empty.
        this.uploadFilePath[this.attachIdx] = null;
        this.uploadFileName[this.attachIdx] = null;
        this.uploadFileMimeType[this.attachIdx] = null;

        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE};
        try {
            Cursor cursor = getContentResolver().query(
                    this.uploadDataUri, proj, null, null, null);

            long fSize = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    this.uploadFilePath[this.attachIdx] = cursor.getString(0);
                    this.uploadFileName[this.attachIdx] = cursor.getString(1);

                    // For a camera photo the DATA value is joined to cameraSaveUrl and the type is
                    // guessed from the name's ending, e.g. ".jpg" gives "image/jpeg".
                    if (this.mFileType == 203) {
                        this.uploadFilePath[attachIdx] = this.cameraSaveUrl + "/" + this.uploadFilePath[this.attachIdx];
                        this.uploadFileMimeType[this.attachIdx] =
                                URLConnection.guessContentTypeFromName(this.uploadFilePath[this.attachIdx]);
                    } else {
                        this.uploadFileMimeType[this.attachIdx] = cursor.getString(2);
                    }

                    fSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                }
                cursor.close();
            }


            File fileStat = new File(this.uploadFilePath[this.attachIdx]);
            Date modifyDate = new Date(fileStat.lastModified());
            Bitmap mediaThum;
            String sMediaDesc;

            // With inJustDecodeBounds false, the first decodeFile below decodes the whole image;
            // only the outWidth and outHeight it sets are used.
            BitmapFactory.Options bmpOption = new BitmapFactory.Options();
            bmpOption.inJustDecodeBounds = false;
            if (this.uploadFileMimeType[this.attachIdx].contains("image")) {
                Bitmap originalBitmap;
                if (this.mFileType == 203) {
                    BitmapFactory.decodeFile(this.uploadFilePath[this.attachIdx], bmpOption);
                    int imgWidth = bmpOption.outWidth;
                    int imgHeight = bmpOption.outHeight;

                    // The size of slot 0's view is used for every slot.
                    int defWidth = imgThumnail[0].getWidth();
                    int defHeight = imgThumnail[0].getHeight();

                    // 썸네일 높이에 맞춰 비율을 유지한 채 축소
                    int nRatio = imgHeight / defHeight;
                    // The integer ratio of photo height to view height sets the thumbnail size,
                    // e.g. a 4000x3000 photo in a 300 px high view gives 3000 / 300 = 10 and a
                    // 400x300 thumbnail.
                    originalBitmap = ThumbnailUtils.extractThumbnail(
                            BitmapFactory.decodeFile(this.uploadFilePath[this.attachIdx]), imgWidth / nRatio, defHeight);
                } else {
                    // Gallery images use the system micro thumbnail, looked up by the numeric ID
                    // that ends the content URI.
                    originalBitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), ContentUris.parseId(this.uploadDataUri),
                            MediaStore.Images.Thumbnails.MICRO_KIND, bmpOption);
                }

                // Either thumbnail is stretched to this slot's view size without filtering, so the
                // shown shape follows the view.
                mediaThum = Bitmap.createScaledBitmap(originalBitmap,
                        this.imgThumnail[this.attachIdx].getWidth(),
                        this.imgThumnail[this.attachIdx].getHeight(), false);

                sMediaDesc = String.format(getResources().getString(R.string.report_contents_image_template),
                        Utils.convertSizeToString(fSize));
            } else if (this.uploadFileMimeType[this.attachIdx].contains("video")) {
                // Videos get a micro thumbnail made from the file path; any other type posts a
                // toast and returns before the views are touched.
                mediaThum = ThumbnailUtils.createVideoThumbnail(this.uploadFilePath[this.attachIdx], MediaStore.Video.Thumbnails.MICRO_KIND);
                sMediaDesc = String.format(getResources().getString(R.string.report_contents_movie_template),
                        Utils.convertSizeToString(fSize));
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PageReport.this,
                                getResources().getString(R.string.info_report_contents_invalidate),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            this.imgThumnail[this.attachIdx].setImageBitmap(mediaThum);
            this.txtFileInfo[this.attachIdx].setText(sMediaDesc);
            this.delThumnail[this.attachIdx].setVisibility(View.VISIBLE);
        } catch (Exception ee) {
            Log.e("111111", "" + ee);
        }
    }

    /**
     * Request 104 only stores report_contents. Media results arrive under 102, 103 and 201 to 204;
     * selectMedia passes mYreportType as the request code, so only those values reach the media
     * branch, and other codes are ignored.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        switch (reqCode) {
            case 104:
                if (resCode == RESULT_OK) {
                    try {
                        this.reportContents = data.getStringExtra("report_contents");
                    } catch (Exception err) {
                        Log.e("11111", "" + err);
                        this.ChoiceFileExist = false;
                    }
                }
                return;
            case 102:
            case 103:
            case 201:
            case 202:
            case 203:
            case 204:
                try {
                    // A cancelled camera leaves its file empty; it goes the picker's way below.
                    if (this.mFileType == 203 && resCode == RESULT_OK) {
                        this.uploadDataUri = uploadUriCamera;
                    } else {
                        // When data is null, getData throws and the catch below clears
                        // ChoiceFileExist.
                        this.uploadDataUri = data.getData();
                    }

                    // Stored before the size check, so a refused item still sets the value that
                    // later chooses yType.
                    this.uploadRqCode = reqCode;
                    if (isAvailableMedia(this.uploadDataUri)) {
                        this.ChoiceFileExist = true;

                        // Posting defers updateFileInfo to a later pass of the main loop, after
                        // this callback has returned.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateFileInfo();
                            }
                        });
                    } else {
                        // The refusal toast is delayed 100 ms and shows the limit in MB, here 300.
                        new Handler().postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          String sMsg = String.format(
                                                                  getResources().getString(R.string.info_upload_limit_template),
                                                                  uploadLimit / 1024 / 1024);
                                                          Toast.makeText(PageReport.this, sMsg, Toast.LENGTH_SHORT).show();
                                                      }
                                                  }, 100L
                        );
                    }
                } catch (Exception ee) {
                    Log.e("11111", "" + ee);
                    this.ChoiceFileExist = false;
                }
                return;
        }
    }

    /**
     * This handler is created with the activity on the main thread, so handleMessage runs there.
     * That allows dismissing the dialog and starting an activity. A report the server accepted
     * opens the finish page with the phone and name typed in the form.
     */
    private Handler uploadFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before either branch, so the dialog closes on failure as well as success.
            waitDialog.dismiss();
            // A non-zero code, or none, is a failed report: the server's message is shown and the
            // form stays filled to be sent again. The success text chosen by uploadRqCode is not
            // shown.
            if (uploadRunnable.getResultCode() != 0) {
                String failMessage = uploadRunnable.getResultMsg();
                Toast.makeText(PageReport.this, failMessage != null ? failMessage
                        : getResources().getString(R.string.info_report_failed), Toast.LENGTH_LONG).show();
                return;
            }

            String successMessage = null;
            switch (uploadRqCode) {
                case 102:
                    successMessage = getResources().getString(R.string.info_report_posting_complete);
                    break;
                case 103:
                    successMessage =
                            getResources().getString(R.string.info_private_report_posting_complete);
                    break;
                default:
                    break;
            }

            // 제보완료시 Webview 출력
            Intent intent = new Intent(PageReport.this, MainActivity.class);
            // Phone and name are trimmed and URI-encoded into the query, e.g. a name "a b" becomes
            // "a%20b".
            intent.putExtra("goFinishReport", "https://app.ytn.co.kr/jebo/app_report_fin.php?phone=" +
                    Uri.encode(editPhone.getText().toString().trim()) + "&user_nm=" +
                    Uri.encode(PageReport.this.editName.getText().toString().trim()));
            startActivity(intent);
            finish();
        }
    };


    /**
     * Only the phone is required here, and whitespace alone counts as empty. The dialog is shown
     * before the worker starts and stays up until uploadFinishHandler runs; UploadRunnable sends
     * that message on success and on exception alike.
     */
    private void upload() {
        if (this.editPhone.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.info_report_insufficient_contents_phoneNumber), Toast.LENGTH_SHORT).show();
            return;
        }
        this.waitDialog.show();
        this.uploadRunnable = new UploadRunnable();
        this.uploadRunnable.setHandler(this.uploadFinishHandler);
        this.uploadThread = new Thread(this.uploadRunnable);
        this.uploadThread.start();
    }

    /**
     * Camera needs both WRITE_EXTERNAL_STORAGE and CAMERA, while load needs only
     * WRITE_EXTERNAL_STORAGE. The request codes 206 (camera) and 205 (load) are also passed as
     * the dialog's kind.
     */
    @Override
    public void onClick(View view) {
        // Below API 23 permissions are granted at install, so the dialog opens at once. The camera
        // request lists READ, WRITE and CAMERA in that order, and onRequestPermissionsResult
        // relies on CAMERA being at index 2.
        switch (view.getId()) {
            case R.id._camera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean has_permission = false;
                    if ((ContextCompat.checkSelfPermission(PageReport.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
                        has_permission = false;
                    } else {
                        has_permission = true;
                    }
                    if ((ContextCompat.checkSelfPermission(PageReport.this,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)) {
                        has_permission = false;
                    }
                    if (has_permission == false) {
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                                206);
                    } else {
                        showSelectMediaDialog(206);
                    }
                } else {
                    showSelectMediaDialog(206);
                }
                break;

            case R.id._load:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean has_permission = false;
                    if ((ContextCompat.checkSelfPermission(PageReport.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
                        has_permission = false;
                    } else {
                        has_permission = true;
                    }

                    if (has_permission == false) {
                        ActivityCompat.requestPermissions(this, new String[]
                                        {Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                205);
                    } else {
                        showSelectMediaDialog(205);
                    }
                } else {
                    showSelectMediaDialog(205);
                }
                break;


            case R.id._deleteImage1:
            case R.id._deleteImage2:
            case R.id._deleteImage3:
                // Maps the delete icon to its slot, then empties that slot's views and arrays so
                // selectMedia can fill it again; the other slots keep their indexes.
                int index = 0;
                if (view.getId() == R.id._deleteImage1) {
                    index = 0;
                } else if (view.getId() == R.id._deleteImage2) {
                    index = 1;
                } else if (view.getId() == R.id._deleteImage3) {
                    index = 2;
                }

                PageReport.this.imgThumnail[index].setImageBitmap(null);
                PageReport.this.txtFileInfo[index].setText("");

                PageReport.this.uploadFilePath[index] = null;
                PageReport.this.uploadFileName[index] = null;
                PageReport.this.uploadFileMimeType[index] = null;

                PageReport.this.delThumnail[index].setVisibility(View.GONE);
                break;

            // The personal information consent is checked first, then the news use consent; the
            // phone check follows in upload.
            case R.id._send:
                //개인정보 이용동의 체크 여부 확인
                if (!checkInfoAgree.isChecked()) {
                    Toast.makeText(this, "개인 정보 이용에 대한 동의를 하셔야 제보가 가능합니다.", Toast.LENGTH_LONG).show();
                    return;
                }

                if (checkAgree.isChecked() == false) {
                    Toast.makeText(this, "뉴스활용 및 추후 연락 수신에 동의하셔야 제보가 가능합니다.", Toast.LENGTH_LONG).show();
                    return;
                }

                upload();
                break;

            //취소버튼
            case R.id.cancel_btn:
                // Same exit as onBackPressed: MainActivity opens with the main page in
                // cancel_report, and this screen finishes.
                Intent intent = new Intent(PageReport.this, MainActivity.class);
                intent.putExtra("cancel_report", "https://app.ytn.co.kr/app_news_main.html");
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * kind 205 (load) maps the image and video buttons to 201 and 202, and any other kind to
     * camera 203 and 204. Each button dismisses the dialog before calling selectMedia, whose
     * request code is mYreportType, not mFileType.
     */
    private void showSelectMediaDialog(final int kind) {
        dialog_event = new CustomDialog_Event(PageReport.this);
        dialog_event.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //닫기 버튼
        dialog_event.closeEvent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog_event.dismiss();
            }
        });

        // 이미지 불러오기
        dialog_event.loadImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (kind == 205) {
                    mFileType = 201;
                } else {
                    mFileType = 203;
                }
                dialog_event.dismiss();
                selectMedia(mYreportType);
            }
        });

        // 동영상 불러오기
        dialog_event.loadVideo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (kind == 205) {
                    mFileType = 202;
                } else {
                    mFileType = 204;
                }
                dialog_event.dismiss();
                selectMedia(mYreportType);
            }
        });

        dialog_event.show();
    }

    /**
     * Filled from the mTKdataIdx extra and sent as ymTKdataIdx.
     */
    private String mTKdataIdx; //회원구분값 추가

    /**
     * For 206 the dialog opens when no result is denied, which includes an empty result array. For
     * 205 it opens under the same rule, and on API 33 and above also after a denial; otherwise a
     * toast asks for the permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 206:
                boolean allGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;
                    }
                }


                if (allGranted) {
                    showSelectMediaDialog(requestCode);
                } else {
                    // On API 33 and above a granted CAMERA, third in the request, opens the dialog
                    // even when a storage permission was denied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                            showSelectMediaDialog(requestCode);
                        } else {
                            Toast.makeText(PageReport.this,
                                    "사진/동영상 제보를 위해 권한을 허용해주세요.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PageReport.this,
                                "사진/동영상 제보를 위해 권한을 허용해주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 205:
                boolean access_image = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        access_image = false;
                    }
                }

                if (access_image) {
                    showSelectMediaDialog(requestCode);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        showSelectMediaDialog(requestCode);
                    } else {
                        Toast.makeText(PageReport.this,
                                "사진/동영상 제보를 위해 권한을 허용해주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the index and shows the second value of that category pair; any exception is
     * swallowed, and categoryIndex keeps the new index.
     */
    @Override
    public void onItemSelected(int index) {
        try {
            this.categoryIndex = index;
            this.txtCategoryName.setText(this.reportCategories.get(index).second);
        } catch (Exception ee) {

        }
    }

    /**
     * Back leaves the same way as the cancel button instead of simply closing the screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PageReport.this, MainActivity.class);
        intent.putExtra("cancel_report", "https://app.ytn.co.kr/app_news_main.html");
        startActivity(intent);
        finish();
    }

    /**
     * Rotates about the centre; degrees 0 or a null bitmap returns the input unchanged. When a new
     * bitmap is made, the input is recycled, so callers must use only the returned bitmap. On
     * OutOfMemoryError the input comes back unrotated.
     */
    public static synchronized Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap
                    .getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
                // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG at quality 100; createNewFile leaves an existing file in place,
     * and FileOutputStream then truncates it. Errors are printed, not thrown.
     */
    private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;
        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds external storage root + "/" + folder + "/" + name + ".jpg", e.g. folder "a" and name
     * "b" give root + "/a/b.jpg". Writes at quality 95 and returns that path even when opening or
     * writing failed, since both exceptions are swallowed.
     */
    public static String saveBitmaptoJpeg(Bitmap bitmap, String folder,
                                          String name) {
        String ex_storage = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // Get Absolute Path in External Sdcard

        String file_name = name + ".jpg";
        String string_path = ex_storage + "/" + folder + "/";

        try {


            File file_path;


            file_path = new File(string_path);

            if (!file_path.isDirectory()) {
                file_path.mkdirs();
            }

            FileOutputStream out = new FileOutputStream(string_path + file_name);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);

            out.close();


        } catch (FileNotFoundException exception) {


        } catch (IOException exception) {
            // -200 저장 권한없는것 방지위해 FileNotFoundException 와 같이 잡음
        }

        return string_path + file_name;
    }


    // 게시물 등록시 text 요소를 이어 붙이는 함수
    private void putPostTextData(DataOutputStream os, String key, String value, String boundary) {
        // Writes one multipart text part: boundary line, Content-Disposition with the key,
        // Content-Type text/plain, a blank line, the value and CRLF. The value's bytes use the
        // default charset, UTF-8 on Android. IOException is printed; a null value throws
        // NullPointerException out to the caller.
        try {
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes(
                    "Content-Disposition: form-data; name=\""
                            + key + "\"\r\n");
            os.writeBytes("Content-Type: text/plain\r\n");
            os.writeBytes("\r\n");
            os.write(value.getBytes());
            os.writeBytes("\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a file part whose filename is the full path in value, with no Content-Type header,
     * then streams the file's bytes. A failure is logged and leaves whatever was already written
     * in the stream.
     */
    private void putPostFileData(DataOutputStream os, String key, String value, String boundary) {
        try {
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";filename=\"");
            os.write(value.getBytes());
            os.writeBytes("\"\r\n");
            os.writeBytes("\r\n");

            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            int maxBufferSize = 1 * 1024 * 1024;

            File file = new File(value);

            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            // The buffer is min(available, 1 MiB): a 5 MB file uses a 1,048,576-byte buffer over
            // about five reads, and a 200 KB file one buffer of its own size.
            bytesAvailable = fis.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];

// read file and write it into form...
            bytesRead = bis.read(buffer, 0, bufferSize);

            while (bytesRead != -1) {
                os.write(buffer, 0, bytesRead);
                bytesRead = bis.read(buffer, 0, bufferSize);
            }

            // Closing fis also ends the file that bis reads through.
            os.flush();
            fis.close();

            os.writeBytes("\r\n");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("3333333333", "" + e);
        }
    }

    /**
     * Runs on the upload thread. resultCode starts at -1 and changes only when the reply carries a
     * ResultCode, and the handler gets the current code in both the success and the exception
     * paths.
     */
    private class UploadRunnable implements Runnable {
        private int resultCode = -1;
        private String resultMsg = null;
        private Handler handler = null;

        public int getResultCode() {
            return this.resultCode;
        }

        public String getResultMsg() {
            return this.resultMsg;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        public void run() {
            try {
                RPreferences prefs = new RPreferences(PageReport.this.getApplicationContext());
                String sTKdata = prefs.getTokenDATA();
                String userToken = mUserID;

                // The boundary is "*****", the current milliseconds, then "*****"; the same value
                // goes into the Content-Type header and starts every part.
                String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";

                URL url = null;
                HttpURLConnection conn = null;

                url = new URL("https://yadmin.ytn.co.kr/mupload/mupload_report.php");
                conn = (HttpURLConnection) url.openConnection();  //url.openConnection()으로 연결 통로를 열고 각종 설정값을 세팅합니다.
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Streamed in chunks, so large videos are not held in memory.
                conn.setChunkedStreamingMode(0);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                DataOutputStream os = new DataOutputStream(conn.getOutputStream());

                if (!TextUtils.isEmpty(PageReport.this.uploadFileMimeType[0])) {
                    if (PageReport.this.uploadFileMimeType[0].contains("image")) {
                        PageReport.this.putPostTextData(os, "yFile1", "I", boundary);
                    } else {
                        PageReport.this.putPostTextData(os, "yFile1", "M", boundary);
                    }
                    PageReport.this.putPostFileData(os, "file1", PageReport.this.uploadFilePath[0], boundary);
                }

                if (!TextUtils.isEmpty(PageReport.this.uploadFileMimeType[1])) {
                    if (PageReport.this.uploadFileMimeType[1].contains("image")) {
                        PageReport.this.putPostTextData(os, "yFile2", "I", boundary);
                    } else {
                        PageReport.this.putPostTextData(os, "yFile2", "M", boundary);
                    }
                    PageReport.this.putPostFileData(os, "file2", PageReport.this.uploadFilePath[1], boundary);
                }


                if (!TextUtils.isEmpty(PageReport.this.uploadFileMimeType[2])) {
                    if (PageReport.this.uploadFileMimeType[2].contains("image")) {
                        PageReport.this.putPostTextData(os, "yFile3", "I", boundary);
                    } else {
                        PageReport.this.putPostTextData(os, "yFile3", "M", boundary);
                    }
                    PageReport.this.putPostFileData(os, "file3", PageReport.this.uploadFilePath[2], boundary);
                }


                // uploadRqCode 102 sends yType 1; every other code, 103 included, sends 0.
                if (PageReport.this.uploadRqCode == 102) {
                    PageReport.this.putPostTextData(os, "yType", "1", boundary);
                } else {
                    PageReport.this.putPostTextData(os, "yType", "0", boundary);
                }


                if (PageReport.this.checkAnonymous.isChecked()) {
                    PageReport.this.putPostTextData(os, "yAnonymous", "1", boundary);
                } else {
                    PageReport.this.putPostTextData(os, "yAnonymous", "0", boundary);
                }

                PageReport.this.putPostTextData(os, "yID", userToken, boundary);
                // ySID is always the fixed text "ddd".
                PageReport.this.putPostTextData(os, "ySID", "ddd", boundary);
                PageReport.this.putPostTextData(os, "yTitle", editTitle.getText().toString().trim(), boundary);
                PageReport.this.putPostTextData(os, "yText", editContentsDesc.getText().toString(), boundary);
                PageReport.this.putPostTextData(os, "yTel", editPhone.getText().toString(), boundary);
                PageReport.this.putPostTextData(os, "yMail", editMail.getText().toString(), boundary);

                // The extra is null when the starting intent did not carry it.
                putPostTextData(os, "ymTKdataIdx", mTKdataIdx, boundary);
                putPostTextData(os, "yWriter", editName.getText().toString().trim(), boundary);
                PageReport.this.putPostTextData(os, "yTKdata", sTKdata, boundary);
                PageReport.this.putPostTextData(os, "yOS", "A", boundary);


                // The closing boundary ends with two dashes; close then finishes the chunked body.
                os.writeBytes("--" + boundary + "--\r\n");
                os.flush();
                os.close();


                // 내용 응답받기
                BufferedReader stdReader = new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream(),
                                "UTF-8"));
                // Reads the whole reply, joining lines with "\n" and adding none after the last,
                // before any parsing starts.
                StringBuilder strBuilder = new StringBuilder();

                String readLine = null;
                while ((readLine = stdReader.readLine()) != null) {
                    if (strBuilder.length() > 0) {
                        strBuilder.append("\n");
                    }

                    strBuilder.append(readLine);
                }

                String strResult = strBuilder.toString();

                // Only ResultCode and ResultMsg start tags are read; every other event is passed
                // over until the document ends.
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(strResult));

                int parserEvent = parser.getEventType();
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    switch (parserEvent) {
                        case XmlPullParser.START_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            String strTagName = parser.getName();
                            // Tag names are matched ignoring case. If a tag appears more than
                            // once, the last value wins. A non-numeric ResultCode throws
                            // NumberFormatException, which goes to the outer catch; the handler
                            // is told there with the code still -1.
                            if (strTagName.compareToIgnoreCase("ResultCode") == 0) {
                                String strTrim = parser.nextText().trim();
                                this.resultCode = Integer.parseInt(strTrim);
                            } else if (strTagName.compareToIgnoreCase("ResultMsg") == 0) {
                                this.resultMsg = parser.nextText();
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;
                    }
                    parserEvent = parser.next();
                }


                // sendEmptyMessage puts the code in msg.what, but the handler reads it from the
                // runnable instead.
                if (this.handler != null) {
                    this.handler.sendEmptyMessage(this.resultCode);
                }
            } catch (Exception e) {
                // Any failure, from connecting to parsing, still reaches the handler, so the wait
                // dialog closes; the code is whatever was parsed so far, or -1 if nothing was.
                DebugHelper.showError(PageReport.this, e);
                if (this.handler != null) {
                    this.handler.sendEmptyMessage(this.resultCode);
                }
            }
        }
    }

    // 동의 웹뷰 안에서 스크롤할 때 부모 뷰가 터치를 가로채지 않도록 함
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean bRet = false;

            switch (view.getId() ) {
                case R.id.wb_agree:
                case R.id.wb_agree2:
                    // Every event on either consent view stops the parent from intercepting; only
                    // ACTION_UP lets the parent intercept again.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK drops the pointer index bits, so each event is compared by its
                    // action alone.
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);

                            break;

                        case MotionEvent.ACTION_DOWN:


                            break;

                        case MotionEvent.ACTION_MOVE:

                            break;
                    }
                    break;
            }

            return bRet;	// false로 리턴하면, touch event도 발생한다. 그러므로, 버튼을 눌렀을때의 표시 등을 확인할수 있다.
        }
    };


    /**
     * Loads every link in the same view and returns true, so the system neither opens another app
     * nor loads the link a second time.
     */
    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
