/*
 * Collects an idea entry (a title, free text and an optional image or video) and posts it to a
 * server as multipart form data, then hands control back to MainActivity. onCreate reads the user
 * and token details from the launching Intent, wires the buttons and loads a banner on a
 * background thread. Picking or capturing media goes out through selectMedia and comes back in
 * onActivityResult, which checks the file size and then fills the upload fields in updateFileInfo.
 * Sending checks the agree box, title and text, then UploadRunnable posts the fields on a worker
 * thread, parses the XML reply and signals uploadFinishHandler, which opens a finish page and
 * closes this screen. The steps share state only through fields such as uploadDataUri,
 * uploadFilePath, uploadRqCode and ChoiceFileExist.
 */
package com.dorvira.android.ytn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvira.android.ytn.common.RPreferences;
import com.dorvira.android.ytn.data.SerializablePair;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * onItemSelected is the callback required by CustomContextMenu.CustomContextMenuClickListener; the
 * other listener, onClick, serves every button on the form.
 */
public class EventIdeaPage extends Activity implements View.OnClickListener, CustomContextMenu.CustomContextMenuClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult treats the two UPLOAD codes like
     * the media codes, and UploadRunnable checks uploadRqCode against UPLOAD_REPORT_CODE to choose
     * the yType field.
     */
    private static final int UPLOAD_REPORT_CODE = 102;
    private static final int UPLOAD_PRIVATE_CODE = 103;
    private static final int PICK_CONTENTS = 104;

    /**
     * Each FILE_TYPE value is both the media kind stored in mFileType and the request code passed
     * to startActivityForResult, so onActivityResult receives these same numbers back.
     */
    private static final int FILE_TYPE_IMAGE_STORE = 201;
    private static final int FILE_TYPE_VIDEO_STORE = 202;
    private static final int FILE_TYPE_IMAGE_CAPTURE = 203;
    private static final int FILE_TYPE_VIDEO_CAPTURE = 204;

    private int uploadRqCode = 0;
    private String uploadFileMimeType = null;
    private String uploadFilePath = null;
    private String uploadFileName = null;
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes, which fits in int before it is widened to long;
     * isAvailableMedia accepts a file up to and including this size.
     */
    private long uploadLimit = 300 * 1024 * 1024;
    /**
     * Content Uri of the chosen media; selectMedia sets it before launch only for image capture,
     * and otherwise onActivityResult takes it from the result Intent.
     */
    private Uri uploadDataUri = null;

    private ArrayList<SerializablePair<String, String>> reportCategories = null;
    private String reportInfoMessage = null;
    private Thread requestThread = null;
    private TextView txtInfo = null;
    private int categoryIndex = 0;
    private Button btnPosting = null;

    private Button btnInputContents = null;
    private UploadRunnable uploadRunnable = null;
    private CategoriesRunnable mCategoriesRun = null;
    private Thread uploadThread = null;
    private Thread mCategoriesThread = null;
    private EditText editId = null;
    private TextView txtCategoryName = null;
    private TextView txtFileInfo1 = null;
    private TextView txtFileInfo2 = null;
    private Button btnSelectCategory = null;
    private View lastSeperator = null;
    private ViewGroup areaCategory = null;
    private String reportContents = null;
    private ProgressDialog waitDialog = null;
    private Button btnChoiceFile = null;
    /**
     * Set true only after the size check passes; the delete button and failed results clear it,
     * and UploadRunnable adds the file part only while it is true and uploadFilePath is not null.
     */
    private boolean ChoiceFileExist = false;
    private TextView TxtReportType = null;
    private ImageView eventIdeaBannerImg=null;
    private String eventIdeaBannerURL=null;


    private EditText editTitle = null;
    private EditText editContentsDesc = null;

    private ImageButton btnSend = null;
    private CheckBox checkPrivate = null;
    private CheckBox checkAnonymous = null;
    private CheckBox checkAgree = null; //동의
    private ImageButton cancelBtn = null;
    private CustomDialog_Event dialog_event=null;
    private WebView webview2;
    private WebView webview3;
    private TabHost tabHost;
    private String mUserID;
    private String mUserName;
    private String mUserPhone;
    private String mUserMail;
    private String mTKdataIdx;
    private int mYreportType;
    /**
     * Chosen in the source dialog before selectMedia runs; selectMedia picks its Intent from this
     * field, and its own argument only becomes the request code.
     */
    private int mFileType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_idea_page);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        TelephonyManager telephonyManager  = ((TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
        // getLine1Number can return null, so the check below tests for null before it replaces a
        // "+82" prefix with a leading "0".
        String phoneNumber = telephonyManager.getLine1Number();

        if (phoneNumber != null && phoneNumber.indexOf("+82") > -1) {
            phoneNumber = phoneNumber.replace("+82", "0");
        }

        // Absent string extras come back as null and YREPORT_TYPE defaults to 0; mUserID and
        // mTKdataIdx go into the upload and the finish page address as they are.
        Intent ints = getIntent();
        eventIdeaBannerURL= ints.getStringExtra("EventIdeaBannerURL");
        mYreportType = ints.getIntExtra("YREPORT_TYPE",0);
        mTKdataIdx = ints.getStringExtra("mTKdataIdx");
        mUserID = ints.getStringExtra("mUserID");
        mUserMail = ints.getStringExtra("mUserMail");
        mUserName = ints.getStringExtra("mUserName");
        mUserPhone = ints.getStringExtra("mUserPhone");

        eventIdeaBannerImg=(ImageView)findViewById(R.id.event_banner);
        editTitle=(EditText)findViewById(R.id.editEventTitle);
        editContentsDesc=(EditText)findViewById(R.id.editEventContentsDesc);
        // Html.fromHtml renders the hint in a smaller font than the typed text.
        editContentsDesc.setHint(Html.fromHtml("<small> 나만의 아이디어를 작성해 주세요.</small>"));
        checkAgree=(CheckBox)findViewById(R.id.checkBox01);
        cancelBtn=(ImageButton)findViewById(R.id.cancel_event_btn);
        cancelBtn.setOnClickListener(this);
        btnSend=(ImageButton)findViewById(R.id.event_send);
        btnSend.setOnClickListener(this);
        findViewById(R.id.event_load).setOnClickListener(this);
        findViewById(R.id.event_capture).setOnClickListener(this);
        findViewById(R.id._deleteImage).setOnClickListener(this);
        // One wait dialog is created here and reused: upload shows it, and uploadFinishHandler
        // dismisses it.
        waitDialog = YTNApp.createWaitDialog(EventIdeaPage.this, getResources().getString(R.string.info_report_waiting));

        // loads the banner and scales it to the display width
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A missing EventIdeaBannerURL extra makes new URL throw, and the empty catch
                    // below leaves the banner blank; any network or decode failure ends the same
                    // way.
                    URL url = new URL(eventIdeaBannerURL);
                    InputStream bannerStream = url.openStream();
                    Bitmap bm = BitmapFactory.decodeStream(bannerStream);
                    bannerStream.close();
                    float bmWidth = bm.getWidth();
                    float bmHeight = bm.getHeight();

                    DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
                    int displayWidth = metrics.widthPixels;

                    // bmWidth is a float, so this is float division; for example a 720 x 200
                    // banner on a 1080-pixel-wide display gives a scale of 1.5 and a height of 300
                    // pixels, keeping the aspect ratio.
                    float displayScale = displayWidth / bmWidth;
                    float fBmHeight = bmHeight * displayScale;
                    int iBmHeight = (int) fBmHeight;

                    final Bitmap scaledbmp = Bitmap.createScaledBitmap(bm, displayWidth, iBmHeight, true);
                    // Views may only be changed on the UI thread, so the scaled bitmap is handed
                    // to it from this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            eventIdeaBannerImg.setImageBitmap(scaledbmp);
                        }
                    });

                } catch (Exception e) {

                }
            }
        }).start();

    }
    /**
     * Returning true after loading the URL in the same WebView keeps link navigation inside the
     * view instead of handing it to another app.
     */
    class WebClient extends WebViewClient
    {
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
    }
    /**
     * Launches the gallery picker or the camera for the kind held in mFileType; type is passed
     * through as the request code that onActivityResult switches on.
     */
    private void selectMedia(int type) {
        Intent intent = null;

        // Cleared first so that a Uri from an earlier pick is not reused when the new activity
        // returns no data.
        uploadDataUri = null;
        if(mFileType== FILE_TYPE_IMAGE_STORE) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
        }
        else if(mFileType== FILE_TYPE_VIDEO_STORE) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("video/*");
        }
        else if(mFileType== FILE_TYPE_IMAGE_CAPTURE) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the photo into a new media row and returns no data Uri.
            ContentValues photo = new ContentValues();
            photo.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // The new row's Uri is kept in uploadDataUri because onActivityResult keeps it, rather
            // than reading the result Intent, for a successful image capture.
            uploadDataUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uploadDataUri);
        }
        else if(mFileType== FILE_TYPE_VIDEO_CAPTURE) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }
        startActivityForResult(intent, type);
    }

    /**
     * Returns true only when the query yields a row whose SIZE is at most uploadLimit; a null
     * cursor, an empty result or any exception gives false. For example 314,572,800 bytes passes
     * and one byte more fails.
     */
    private boolean isAvailableMedia(Uri uri) {
        boolean isAvaiable = false;

        try {
            String[] from = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
            Cursor c = getContentResolver().query(uri, from, null, null, null);

            if (c != null && c.moveToFirst()) {
                String filePath = c.getString(0);
                long fileSize = c.getLong(1);
                if (fileSize <= uploadLimit) {
                    isAvaiable = true;
                }
            }
            // Closed on both the found and the empty path; only the exception path skips it.
            if (c != null) c.close();
        }
        catch(Exception e) {
            isAvaiable = false;
        }
        return isAvaiable;
    }

    /**
     * Runs after a size check passes: it clears the upload fields, then reloads path, display
     * name, MIME type and size from uploadDataUri. If any step throws, such as a query with no row
     * leaving uploadFilePath null for new File, the catch stops it silently and the fields keep
     * whatever was set so far.
     */
    private void updateFileInfo() {
        uploadFilePath = null;
        uploadFileName = null;
        uploadFileMimeType = null;

        File mFile = null;
        long fileSize = 0;

        String[] from = new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE };
        try {
            Cursor c = getContentResolver().query(uploadDataUri, from, null, null, null);
            if (c != null && c.moveToFirst()) {
                uploadFilePath = c.getString(0);
                uploadFileName = c.getString(1);
                uploadFileMimeType = c.getString(2);
                fileSize = c.getLong(3);
            }
            if (c != null) c.close();

            mFile = new File(uploadFilePath);
            BitmapFactory.Options bitOption = new BitmapFactory.Options();

            // inJustDecodeBounds false means the thumbnail call decodes real pixels, not just the
            // dimensions.
            bitOption.inJustDecodeBounds = false;
            Bitmap bitmap = null;

            if (uploadFileMimeType.contains("image")) {
                ExifInterface ei = new ExifInterface(uploadFilePath);
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), ContentUris.parseId(uploadDataUri), MediaStore.Images.Thumbnails.MINI_KIND, bitOption);
                String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

                // EXIF orientation 6 means the stored pixels must turn 90 degrees clockwise to
                // appear upright; only this value triggers a rotation here.
                if (orientString.equals("6")) {
                    // The full image is decoded and rotated, not just the thumbnail, because the
                    // rotated copy replaces the file that is uploaded.
                    Bitmap ORBitmap = BitmapFactory.decodeFile(uploadFilePath);

                    Matrix matrix = new Matrix();
                    matrix.setRotate(90);
                    Bitmap Mbitmap = Bitmap.createBitmap(ORBitmap, 0, 0, ORBitmap.getWidth(), ORBitmap.getHeight(), matrix, false);

                    // uploadFilePath now points at the rotated JPEG copy, so UploadRunnable sends
                    // that file rather than the original; the fixed name means each rotated pick
                    // overwrites the last copy.
                    uploadFilePath = saveBitmaptoJpeg(Mbitmap, ".YTN", "report_flie");

                    // The thumbnail is turned by the same 90 degrees so it matches the saved copy;
                    // GetRotatedBitmap recycles the unrotated one.
                    bitmap = GetRotatedBitmap(bitmap, 90);
                }
                String contentString = String.format(getResources().getString(R.string.report_contents_image_template), Utils.convertSizeToString(fileSize));
            }
            else if (uploadFileMimeType.contains("video")) {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), ContentUris.parseId(uploadDataUri), MediaStore.Video.Thumbnails.MINI_KIND, bitOption);
                String contentString = String.format(getResources().getString(R.string.report_contents_movie_template), Utils.convertSizeToString(fileSize));
            }
            else {
                // Reached when the MIME type names neither image nor video; the toast is posted
                // through a Handler rather than shown inline.
                new Handler().post(new Runnable() {
                    public void run() {
                        Toast.makeText(EventIdeaPage.this, getResources().getString(R.string.info_report_contents_invalidate), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        catch(Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // The picked contents text is read from the report_contents extra; if reading throws,
            // ChoiceFileExist is cleared.
            case PICK_CONTENTS:
                if (resultCode == RESULT_OK) {
                    try {
                        reportContents = data.getStringExtra("report_contents");
                    } catch (Exception ex) {
                        ChoiceFileExist = false;
                    }
                }
                break;
            case FILE_TYPE_IMAGE_STORE:
            case FILE_TYPE_VIDEO_STORE:
            case FILE_TYPE_IMAGE_CAPTURE:
            case FILE_TYPE_VIDEO_CAPTURE:
            case UPLOAD_PRIVATE_CODE:
            case UPLOAD_REPORT_CODE:
                try {

                    // When the picker or camera is cancelled, data is null. The exception is
                    // caught and ChoiceFileExist is cleared. A photo the camera took is in the row
                    // given as its output.
                    if (requestCode != FILE_TYPE_IMAGE_CAPTURE || resultCode != RESULT_OK)
                        uploadDataUri = data.getData();
                    // Stored for UploadRunnable's yType choice and uploadFinishHandler's message
                    // choice; a gallery pick stores 201, for example.
                    uploadRqCode = requestCode;

                    if (isAvailableMedia(uploadDataUri)) {
                        ChoiceFileExist = true;
                        // updateFileInfo is posted to run after onActivityResult returns, so the
                        // result handling finishes first.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                updateFileInfo();
                            }
                        });
                    }
                    else {
                        // A file that is too large, or a Uri whose size cannot be read, shows a
                        // dialog about 100 ms later, and ChoiceFileExist keeps its earlier value.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                String dialogMsg
                                        = String.format(getResources().getString(R.string.info_upload_limit_template), uploadLimit / 1024 / 1024);
                                AlertDialog.Builder dlg = new AlertDialog.Builder(EventIdeaPage.this);
                                dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                dlg.setMessage("300MB 미만 파일로 등록해주세요.");
                                dlg.show();
                            }
                        }, 100);
                    }
                }
                catch(Exception e) {
                    ChoiceFileExist = false;
                }
                break;
        }
    }

    /**
     * Validates on the UI thread, then starts the post on a worker thread. The title is trimmed,
     * so a title of only spaces fails, while the text check counts raw characters, so spaces alone
     * pass.
     */
    private void upload() {
        if(editTitle.getText().toString().trim().length() <= 0) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(EventIdeaPage.this);
            dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dlg.setMessage("제목을 입력해 주세요.");
            dlg.show();
            return;
        }else if(editContentsDesc.length() <= 0) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(EventIdeaPage.this);
            dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dlg.setMessage("내용을 입력해 주세요.");
            dlg.show();
            return;
        }
        waitDialog.show();
        uploadRunnable = new UploadRunnable();
        // The handler must be set before the thread starts so that run has a target to signal on
        // success or failure.
        uploadRunnable.setHandler(uploadFinishHandler);
        uploadThread = new Thread(uploadRunnable);
        uploadThread.start();
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there even though the
     * worker thread sends the message. Both branches open MainActivity with the finish page
     * address built from mUserID and ResultID; a non-zero result code leaves eKind empty, and zero
     * sends OP16. The default -1 from a failed request takes the first branch with ResultID 0.
     */
    private Handler uploadFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            waitDialog.dismiss();
            if(uploadRunnable.getResultCode() != 0) {
                Intent intent = new Intent(EventIdeaPage.this, MainActivity.class);
                intent.putExtra("goFinishReport", "https://app.newsportal.example/event/event_fin_app.php?data=" + mUserID + "&id=" + uploadRunnable.getResultID() + "&eKind=");
                startActivity(intent);
                finish();
            }
            else {
                String dialogMsg = null;
                switch (uploadRqCode) {
                    case UPLOAD_REPORT_CODE:
                        dialogMsg = getResources().getString(R.string.info_report_posting_complete);
                        break;
                    case UPLOAD_PRIVATE_CODE:
                        dialogMsg = getResources().getString(R.string.info_private_report_posting_complete);
                        break;
                }
                Intent intent = new Intent(EventIdeaPage.this, MainActivity.class);
                intent.putExtra("goFinishReport", "https://app.newsportal.example/event/event_fin_app.php?data=" + mUserID + "&id=" + uploadRunnable.getResultID() + "&eKind=OP16");
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The load and capture buttons open the same dialog; its two buttons set mFileType to
            // the gallery or camera kind, close the dialog, then call selectMedia.
            case R.id.event_load:
                dialog_event=new CustomDialog_Event(this);
                dialog_event.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_event.closeEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_event.dismiss();
                    }
                });
                dialog_event.loadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFileType=FILE_TYPE_IMAGE_STORE;
                        dialog_event.dismiss();
                        selectMedia(mFileType);
                    }
                });
                dialog_event.loadVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFileType=FILE_TYPE_VIDEO_STORE;
                        dialog_event.dismiss();
                        selectMedia(mFileType);
                    }
                });
                dialog_event.show();
                break;
            case R.id.event_capture:
                dialog_event=new CustomDialog_Event(this);
                dialog_event.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_event.closeEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_event.dismiss();
                    }
                });
                dialog_event.loadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFileType=FILE_TYPE_IMAGE_CAPTURE;
                        dialog_event.dismiss();
                        selectMedia(mFileType);
                    }
                });
                dialog_event.loadVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFileType=FILE_TYPE_VIDEO_CAPTURE;
                        dialog_event.dismiss();
                        selectMedia(mFileType);
                    }
                });
                dialog_event.show();
                break;
            // Clears only the flag; uploadFilePath is kept, but UploadRunnable skips the file part
            // while the flag is false.
            case R.id._deleteImage:
                ChoiceFileExist=false;
                break;
            // Leaving through the cancel button opens MainActivity on the idea list page and
            // closes this form.
            case R.id.cancel_event_btn:
                Intent intent = new Intent(EventIdeaPage.this, MainActivity.class);
                intent.putExtra("cancel_report", "https://app.newsportal.example/event/event_main_idea.php?gubun=A");
                startActivity(intent);
                finish();
                break;
            case R.id.event_send:
                // The agree box must be ticked before upload runs its own title and text checks.
                if(!checkAgree.isChecked()){
                    Toast.makeText(EventIdeaPage.this,"뉴스활용 및 추후 연락 수신에 동의하셔야 제보가 가능합니다.",Toast.LENGTH_LONG).show();
                }else
                    upload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(int position) {
        try {
            categoryIndex = position;
            SerializablePair<String, String> item = reportCategories.get(categoryIndex);
            txtCategoryName.setText(item.second);
        }
        catch(Exception e) {
        }
    }

    /**
     * Does the network post off the UI thread. Its result fields are written here and read by
     * uploadFinishHandler after the message arrives, and resultCode stays -1 if the request fails
     * before a ResultCode tag is parsed.
     */
    private class UploadRunnable implements Runnable {
        private int resultCode = -1;
        private String resultMsg = null;
        private int resultID = 0;
        private Handler handler = null;

        public int getResultCode() {
            return resultCode;
        }

        public String getResultMsg() {
            return resultMsg;
        }

        public int getResultID() {
            return resultID;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        public void run() {
            try {
                RPreferences prefs = new RPreferences(getApplicationContext());
                String yID = mUserID;

                // The boundary, for example *****<millis>*****, must not appear inside any part;
                // the current time makes each request's boundary differ.
                String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
                /************************** 실제 서버로 업로드*************************************/

                URL url=new URL("https://admin.newsportal.example/mupload/mupload_idea.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Streamed in chunks, so a large video is not held in memory.
                conn.setChunkedStreamingMode(0);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // Opening the output stream starts the request, so every header must be set before
                // this line.
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // Only the request code UPLOAD_REPORT_CODE (102) sends yType "1". Every other code
                // stored by onActivityResult, including the FILE_TYPE_* codes, sends "0".
                if (uploadRqCode == UPLOAD_REPORT_CODE) {
                    putPostTextData(dos, "yType", "1", boundary);
                } else {
                    putPostTextData(dos, "yType", "0", boundary);
                }
                putPostTextData(dos, "yID", yID, boundary);
                putPostTextData(dos, "ySID", "", boundary); //제보하는 기자 sid APP에서는 "" 값으로 넣어줌
                putPostTextData(dos, "yTitle", editTitle.getText().toString().trim(), boundary); //제목
                putPostTextData(dos, "yText", editContentsDesc.getText().toString(), boundary);
                putPostTextData(dos, "ymTKdataIdx", mTKdataIdx, boundary);
                // The stored token goes with each post along with the form's own values.
                putPostTextData(dos, "yTKdata", prefs.getTokenDATA(), boundary);
                putPostTextData(dos, "yOS", "A", boundary);
                // The chosen media goes as the "file" part, as on the event story form.
                if (ChoiceFileExist && uploadFilePath != null) {
                    putPostFileData(dos, "file", uploadFilePath, boundary);
                }
                // The closing delimiter ends the multipart body.
                dos.writeBytes("--" + boundary + "--\r\n");
                dos.flush();

                //요청한다
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder builder = new StringBuilder();
                String line = null;
                // Lines are joined with \n and no trailing newline, which is enough for the pull
                // parser.
                while((line = reader.readLine()) != null) {
                    if(builder.length() > 0) builder.append("\n");
                    builder.append(line);
                }
                String xmlString = builder.toString();
                reader.close();
                conn.disconnect();

                //xmlparser 셋팅
                XmlPullParser xpp = Xml.newPullParser();
                xpp.setInput(new StringReader(xmlString));
                int eventType = xpp.getEventType();

                //xml파싱
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = xpp.getName();
                        if (name.compareToIgnoreCase("ResultCode") == 0) {
                            resultCode = Integer.parseInt(xpp.nextText().trim());
                        }
                        else if (name.compareToIgnoreCase("ResultMsg") == 0) {
                            resultMsg = xpp.nextText();
                        }
                        else if (name.compareToIgnoreCase("ResultID") == 0) {
                            resultID = Integer.parseInt(xpp.nextText().trim());
                        }
                    }
                    eventType = xpp.next();
                }

                // sendEmptyMessage queues the message on the main thread's looper;
                // uploadFinishHandler reads the result fields from this object, not from the
                // message.
                if(handler != null) {
                    handler.sendEmptyMessage(resultCode);
                }
            }
            catch(Exception e) {
                // The handler is still signalled after an error so the wait dialog is dismissed
                // and the screen moves on.
                DebugHelper.showError(EventIdeaPage.this, e);
                if(handler != null) {
                    handler.sendEmptyMessage(resultCode);
                }
            }
        }
    }

    /**
     * Fetches the category list for id 1012 and rebuilds reportCategories from catecode and
     * catename pairs, then shows the name at categoryIndex.
     */
    private class CategoriesRunnable implements Runnable {
        private int resultCode = -1;
        private String resultMsg = null;
        private String cateCode = null;
        private String cateName = null;

        public void run() {
            try {
                URL url = new URL(YTNApp.instance.getCategoryURL(1012));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                //요청한다
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder builder = new StringBuilder();
                String line = null;
                while((line = reader.readLine()) != null) {
                    if(builder.length() > 0) builder.append("\n");
                    builder.append(line);
                }
                String xmlString = builder.toString();

                //xmlparser 셋팅
                XmlPullParser xpp = Xml.newPullParser();
                xpp.setInput(new StringReader(xmlString));
                int eventType = xpp.getEventType();

                //xml파싱
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String name = xpp.getName();
                        if (name.compareToIgnoreCase("ResultCode") == 0) {
                            // The list is cleared when the ResultCode tag is read, so the reply
                            // must put ResultCode before its items or they are dropped.
                            reportCategories.clear();
                            resultCode = Integer.parseInt(xpp.nextText().trim());
                        }
                        else if (name.compareToIgnoreCase("ResultMsg") == 0) {
                            resultMsg = xpp.nextText();
                        }
                        else if (name.compareToIgnoreCase("catecode") == 0) {
                            cateCode = xpp.nextText();
                        }
                        else if (name.compareToIgnoreCase("catename") == 0) {
                            cateName = xpp.nextText();
                            // Each catename completes a pair with the most recent catecode; a
                            // catename seen before any catecode pairs with null.
                            SerializablePair<String, String> item = new SerializablePair<String, String>(cateCode, cateName);
                            reportCategories.add(item);
                        }
                    }
                    eventType = xpp.next();
                }
                SerializablePair<String, String> item = reportCategories.get(categoryIndex);
                txtCategoryName.setText(item.second);
            }
            catch(Exception e) {
                DebugHelper.showError(EventIdeaPage.this, e);
            }
        }
    }

    /**
     * Writes one text part: delimiter, disposition and content-type headers, a blank line, then
     * the value and CRLF. For name yOS and value A the part body is the single line A. writeBytes
     * keeps only the low byte of each char, so header text must be ASCII, while value.getBytes
     * keeps non-ASCII text encoded. Only IOException is caught here, so a null value throws out to
     * run's catch.
     */
    private void putPostTextData(DataOutputStream dos, String name, String value, String boundary) {
        try {
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
            dos.writeBytes("Content-Type: text/plain\r\n");
            dos.writeBytes("\r\n");

            dos.write(value.getBytes());
            dos.writeBytes("\r\n");
        }
        catch(IOException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Writes one file part whose filename is the full local path and which has no Content-Type
     * header, then streams the file's bytes.
     */
    private void putPostFileData(DataOutputStream dos, String name, String filePath, String boundary) {
        try {
            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\";filename=\"");
            dos.write(filePath.getBytes()); dos.writeBytes("\"\r\n"); dos.writeBytes("\r\n");

            File srcFile = new File(filePath);
            FileInputStream fis = new FileInputStream(srcFile);
            BufferedInputStream bis = new BufferedInputStream(fis);

            int bytesAvailable = fis.available();
            int maxBufferSize = 1024 * 1024;
            // The buffer is the smaller of the available bytes and 1 MB: a 300 KB file gets a
            // 307,200-byte buffer and a 5 MB file gets 1,048,576 bytes, read in several passes.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = -1;

            while((bytesRead = bis.read(buffer, 0, bufferSize)) != -1) {
                dos.write(buffer, 0, bytesRead);
            }
            dos.flush();
            fis.close();

            // The CRLF ends the part's data before the next delimiter or the closing one.
            dos.writeBytes("\r\n");
        }
        catch(IOException exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(EventIdeaPage.this, MainActivity.class);
        intent.putExtra("cancel_report", "https://app.newsportal.example/app_news_main.html");
        startActivity(intent);
        finish();
    }
    /**
     * Rotates around the bitmap's centre with filtering. If a new bitmap is made, the input is
     * recycled and must not be used again. A zero angle, a null bitmap or an OutOfMemoryError
     * returns the input unchanged. static synchronized means calls from any thread run one at a
     * time.
     */
    public static synchronized Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {
        if ( degrees != 0 && bitmap != null ) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }

        return bitmap;
    }


    /**
     * Creates the file if needed and writes the bitmap as JPEG at quality 100; errors are printed
     * and not passed to the caller.
     */
    private void saveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;
        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                out.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes bitmap as <external storage>/<folder>/<name>.jpg at quality 95, creating the folder
     * first. For folder .YTN and name report_flie this gives <external>/.YTN/report_flie.jpg. The
     * path is returned even when the write fails, because both exceptions are swallowed.
     */
    public static String saveBitmaptoJpeg(Bitmap bitmap, String folder, String name){
        String ex_storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Get Absolute Path in External Sdcard
        String folder_name = "/"+folder+"/";
        String file_name = name+".jpg";
        String string_path = ex_storage+folder_name;

        FileOutputStream out = null;
        try{
            File file_path;
            file_path = new File(string_path);
            if(!file_path.isDirectory()){
                file_path.mkdirs();
            }
            out = new FileOutputStream(string_path+file_name);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();

        }catch(FileNotFoundException exception){

        }catch(IOException exception){

        }
        return string_path+file_name;
    }

}
