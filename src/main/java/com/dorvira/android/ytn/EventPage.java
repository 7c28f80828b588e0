/*
 * Runs an event entry screen: it shows a banner image fetched on a background thread, lets the
 * user attach one photo or video from the gallery or camera, and posts it with a title and
 * description as a multipart form to an upload server. The event_load and event_capture buttons
 * open CustomDialog_Event, whose buttons set mFileType and call selectMedia. onActivityResult then
 * stores uploadDataUri and uploadRqCode, checks the size with isAvailableMedia and posts
 * updateFileInfo, which fills the path, name and MIME fields and draws a thumbnail. Sending needs
 * ChoiceFileExist plus a title and a description. upload() runs UploadRunnable on a new thread,
 * and that thread reads those shared fields and hands its parsed result to uploadFinishHandler on
 * the main thread.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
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

public class EventPage extends Activity
    implements OnClickListener,
               CustomContextMenu.CustomContextMenuClickListener
{
    /**
     * Request codes. The 10x codes are matched in onActivityResult, upload and the finish handler.
     * The 20x codes serve both as the value of mFileType and as the request code that selectMedia
     * passes on. 1012 is only handed to getCategoryURL.
     */
    private static final int REQUEST_ATTACH_REPORT         = 102;
    private static final int REQUEST_ATTACH_PRIVATE        = 103;
    private static final int REQUEST_SELECT_THEME          = 104;
    private static final int REQUEST_ATTACH_GALLERY_PHOTO  = 201;
    private static final int REQUEST_ATTACH_GALLERY_VIDEO  = 202;
    private static final int REQUEST_ATTACH_CAMERA_PHOTO   = 203;
    private static final int REQUEST_ATTACH_CAMERA_VIDEO   = 204;
    private static final int REQUEST_REPORT_CATEGORY_EVENT = 1012;

    private TabHost               tabHost;
    private WebView               webview2;
    private WebView               webview3;
    private int                   uploadRqCode             = 0;
    private String                uploadFileMimeType       = null;
    private String                uploadFilePath           = null;
    private String                uploadFileName           = null;
    /**
     * Upload ceiling in bytes: 300 * 1024 * 1024 = 314,572,800. isAvailableMedia compares the
     * media SIZE column against it, and the limit message divides it by 1024 twice to show 300.
     */
    private long                  uploadLimit              = 300 * 1024 * 1024;
    private Uri                   uploadDataUri            = null;
    /**
     * Holds (catecode, catename) pairs in server order. CategoriesRunnable fills it and
     * onItemSelected reads it by index.
     */
    private ArrayList<SerializablePair<String,String>> reportCategories = null;
    private String                reportInfoMessage        = null;
    private Thread                requestThread            = null;
    private TextView              txtInfo                  = null;
    private int                   categoryIndex            = 0;
    private Button                btnPosting               = null;
    private Button                btnInputContents         = null;
    private UploadRunnable        uploadRunnable           = null;
    private CategoriesRunnable    mCategoriesRun           = null;
    private Thread                uploadThread             = null;
    private Thread                mCategoriesThread        = null;

    private EditText              editId                   = null;
    private TextView              txtCategoryName          = null;
    private TextView              txtFileInfo1             = null;
    private TextView              txtFileInfo2             = null;
    private Button                btnSelectCategory        = null;
    private ImageView             imgThumnail              = null;
    private ImageView             delThumnail              = null;
    private View                  lastSeperator            = null;
    private ViewGroup             areaCategory             = null;
    private String                reportContents           = null;
    private ProgressDialog        waitDialog               = null;
    private Button                btnChoiceFile            = null;
    /**
     * True once a picked item passes the size check. The delete icon and a failed result clear it,
     * and event_send refuses to post while it is false.
     */
    private boolean 		  ChoiceFileExist 	   = false;
    private TextView 		  TxtReportType 	   = null;
    private ImageView 			eventBannerImg 			 = null;
    private String 				eventBannerURL		 = null;
    
	private ImageButton			btnLoad 				= null;			
	private ImageButton 		btnCamera				= null;
	private EditText 			editPhone				= null;
	private EditText 			editTitle				= null;
	private EditText 			editContentsDesc		= null;
	private EditText 			editName				= null;
	private EditText 			editMail				= null;
	private ImageButton 		btnSend					= null;
	private CheckBox 			checkPrivate			= null;	
	private CheckBox 			checkAnonymous			= null;	
	private CheckBox 			checkAgree				= null;	
	private ImageButton 		cancelBtn				= null;	
	
	/**
	 * Holds one of the four REQUEST_ATTACH_GALLERY/CAMERA codes set by the dialog buttons.
	 * selectMedia switches on it to build the picker or camera intent.
	 */
	private int 		mFileType 				= 0;
	/**
	 * These values come from the launching intent. mUserID is sent as yID and also appended to the
	 * finish page address, and mTKdataIdx is sent as ymTKdataIdx.
	 */
	private String 		mTKdataIdx 				= null;	
	private int 		mYreportType	 		= 0;
	private String 		mUserID 				= null;	
	private String 		mUserMail 				= null;	
	private String 		mUserName 				= null;	
	private String 		mUserPhone 				= null;
	
	private CustomDialog_Event 	dialog_event 			= null;

    /**
     * Created as a field of the activity, so it is bound to the main thread and handleMessage may
     * touch views. The message's what value is the result code, but the code here reads
     * uploadRunnable's getters directly.
     */
    private Handler uploadFinishHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            // The wait dialog that upload() showed is closed on both the success path and the
            // failure path.
            waitDialog.dismiss();

			// A non-zero code, or none, is a failed upload: the server's message is shown and the
			// form stays filled to be sent again. Otherwise reportInfoMessage is set and
			// MainActivity opens a goFinishReport page built from mUserID and the server's
			// ResultID, then this screen finishes. A null mUserID is concatenated as "null".
			if(uploadRunnable.getResultCode() != 0){				
				String failMessage = uploadRunnable.getResultMsg();
				Toast.makeText(EventPage.this, failMessage != null ? failMessage
						: getResources().getString(R.string.info_report_failed), Toast.LENGTH_LONG).show();
			}else{
				// selectMedia passes mFileType as the request code, so uploadRqCode holds 201 to
				// 204 in these flows. Neither case then matches, and reportInfoMessage keeps its
				// previous value.
				switch(uploadRqCode) {
					case REQUEST_ATTACH_REPORT:
						reportInfoMessage = getResources().getString(
							R.string.info_report_posting_complete);
					break;
	
					case REQUEST_ATTACH_PRIVATE:
						reportInfoMessage = getResources().getString(
							R.string.info_private_report_posting_complete);
	
					break;
				}
				
				Intent intent = new Intent(EventPage.this,MainActivity.class);
				intent.putExtra("goFinishReport", "https://app.newsapp.example/event/event_fin_app.php?data="+mUserID+"&id="+uploadRunnable.getResultID() );
				startActivity(intent);
				finish();
				
			}
			
			

        }
    };

	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_page);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // Reads the device's line number and rewrites the country prefix "+82" to "0". For example
        // "+821012345678" becomes "01012345678". replace acts on every occurrence, not just the
        // leading one.
        TelephonyManager tMgr =(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();

        if(mPhoneNumber!=null){
	            if(mPhoneNumber.indexOf("+82")>-1) {
	                mPhoneNumber =mPhoneNumber.replace("+82","0");
	            }
        }
        

    	// The banner address, report type (0 when the extra is absent) and user data all arrive as
    	// extras of the launching intent.
    	final Intent intent = getIntent();
        

    	eventBannerURL =  intent.getStringExtra("EventBannerURL");
    	mYreportType = intent.getIntExtra("YREPORT_TYPE",0);
    	mTKdataIdx = intent.getStringExtra("mTKdataIdx");
    	mUserID = intent.getStringExtra("mUserID");
    	mUserMail = intent.getStringExtra("mUserMail");
    	mUserName = intent.getStringExtra("mUserName");
    	mUserPhone = intent.getStringExtra("mUserPhone");
        

    	eventBannerImg = (ImageView) findViewById(R.id.event_banner);


    	btnLoad = (ImageButton) findViewById(R.id.event_load);
        btnLoad.setOnClickListener(this);

        btnCamera = (ImageButton) findViewById(R.id.event_capture);
        btnCamera.setOnClickListener(this);
        
        imgThumnail = (ImageView) findViewById(R.id._loadedEventImage);
        delThumnail = (ImageView) findViewById(R.id._deleteImage);
        delThumnail.setOnClickListener(this);
                
        editTitle = (EditText) findViewById(R.id.editEventTitle);
        editContentsDesc = (EditText) findViewById(R.id.editEventContentsDesc);
        editContentsDesc.setHint(Html.fromHtml("<small> 사연을 간단하게 적어주세요.</small>"));

        
        
        cancelBtn= (ImageButton) findViewById(R.id.cancel_event_btn);
        cancelBtn.setOnClickListener(this);
        
        btnSend = (ImageButton) findViewById(R.id.event_send);
        btnSend.setOnClickListener(this);


        // Created once and reused: upload() shows it and uploadFinishHandler dismisses it.
        waitDialog = YTNApp.createWaitDialog(this, getResources()
                .getString(R.string.info_report_waiting));

        
        
        // Download the banner and scale it to the screen width
        new Thread(new Runnable() { public void run() {
        	
        	 // Runs on its own thread because opening a URL stream on the main thread is not
        	 // allowed. Any failure, such as a null address or a stream that decodes to a null
        	 // bitmap, is swallowed and the banner stays empty.
        	 try {
        		 	InputStream bannerStream = new URL(eventBannerURL).openStream();
        		 	final Bitmap bitmap = BitmapFactory.decodeStream(bannerStream);
        		 	bannerStream.close();
        			float imgWidth = bitmap.getWidth();
        			float imgHeight = bitmap.getHeight();
        			
        			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        			int devWidth = dm.widthPixels;
        			// Scales by screen width over image width so the aspect ratio is kept. A
        			// 720x200 banner on a 1080-pixel-wide screen gives a ratio of 1.5 and a size
        			// of 1080x300.
        			float ratio = devWidth/imgWidth;
        			imgHeight *= ratio;

        			final Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, devWidth,(int) imgHeight, true);
        			// The bitmap is decoded off the UI thread, but an ImageView may only be
        			// changed on the UI thread, so the set is posted back.
        			runOnUiThread(new Runnable() { public void run() {
        				eventBannerImg.setImageBitmap(resizedBitmap);
        			}});
        			
        		} catch (Exception e) {
        			
        		}
	     }}).start();
        

	    }

    
	
	/**
	 * Builds the intent for the kind in mFileType and starts it with rqCode, which callers pass as
	 * that same value. uploadDataUri is reset so an earlier pick is not reused. Only the camera
	 * photo case gives it a value before the result arrives.
	 */
	private void selectMedia(final int rqCode) {
        Intent intent = null;
        uploadDataUri = null;
        
        switch(mFileType) {
            case REQUEST_ATTACH_GALLERY_PHOTO:
                intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
            break;

            case REQUEST_ATTACH_GALLERY_VIDEO:
                intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
            break;

            case REQUEST_ATTACH_CAMERA_PHOTO:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the photo into a new media row and returns no data Uri.
                ContentValues photo = new ContentValues();
                photo.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                uploadDataUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uploadDataUri);
            break;

            // No output Uri is supplied for video capture, so the recorder's own Uri comes back
            // through data.getData() in onActivityResult.
            case REQUEST_ATTACH_CAMERA_VIDEO:
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
              
            break;
        }


        startActivityForResult(intent, rqCode);
    }


    /**
     * Queries the DATA and SIZE columns for srcUri and returns true only when a first row exists
     * and its size is at most uploadLimit. A null cursor, an empty cursor or any exception from
     * the query gives false, so a failed lookup is treated the same as an oversized file.
     */
    private boolean isAvailableMedia(final Uri srcUri) {
        try {
            final String[] columns = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
            };
            Cursor cursor = getContentResolver().query(srcUri, columns, null, null, null);

            if(cursor != null && cursor.moveToFirst()) {
                String filePath = cursor.getString(0);
                long   fileSize = cursor.getLong(1);
                cursor.close();
                if(fileSize <= uploadLimit)
                    return true;
            }
        } catch(Exception ex) {}

        return false;
    }

    /**
     * Clears the three upload fields first. If the query fails, new File(null) throws into the
     * catch and leaves them null. upload() then sees an empty MIME type and sends no file part.
     */
    private void updateFileInfo() {
        uploadFilePath = null;
        uploadFileName = null;
        uploadFileMimeType = null;

        final String[] columns = {
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
        };

        try {
            Cursor cursor = getContentResolver().query(uploadDataUri, columns, null, null, null);
            long fileSize = 0;
            Bitmap thumbnail;

            if(cursor != null && cursor.moveToFirst()) {
                uploadFilePath = cursor.getString(0);
                uploadFileName = cursor.getString(1);
                uploadFileMimeType = cursor.getString(2);
                fileSize = cursor.getLong(3);
            }
            if(cursor != null) cursor.close();

            File inputFile = new File(uploadFilePath);
            BitmapFactory.Options opt = new BitmapFactory.Options();

            // inJustDecodeBounds is false, so getThumbnail decodes real pixels rather than only
            // measuring the image.
            opt.inJustDecodeBounds = false;

            String infoMsg;
            if(uploadFileMimeType.contains("image")) {
                    ExifInterface exif = new ExifInterface(uploadFilePath);
                    // ContentUris.parseId takes the numeric last path segment of the media Uri as
                    // the row id that the thumbnail lookup needs.
                    Bitmap picture = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), ContentUris.parseId(uploadDataUri), MediaStore.Images.Thumbnails.MINI_KIND, opt);

                    // Orientation "6": the photo was taken rotated by 90 degrees
                    if("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                        // The full-size photo is decoded, turned 90 degrees and rewritten through
                        // saveBitmaptoJpeg. uploadFilePath then points at that upright copy, so
                        // the upload sends it instead of the original. Each rotated pick
                        // overwrites the same file.
                        Bitmap src = BitmapFactory.decodeFile(uploadFilePath);
                        Matrix m = new Matrix();
                        m.setRotate(90);
                        Bitmap dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
                        uploadFilePath = saveBitmaptoJpeg(dest,".YTN","report_flie");
                        // The rotated thumbnail keeps the MINI_KIND size, while the other branches
                        // scale it to the ImageView.
                        thumbnail = GetRotatedBitmap(picture,90);
                    }else{
                    	// Scales the thumbnail to the ImageView's current size. A view that has
                    	// not been measured yet reports 0, which createScaledBitmap rejects, and
                    	// the catch then leaves the view without a thumbnail.
                    	thumbnail = Bitmap.createScaledBitmap(picture, imgThumnail.getWidth(), imgThumnail.getHeight(), false);
                    }

                infoMsg = String.format(getResources().getString(R.string.report_contents_image_template),
                        Utils.convertSizeToString(fileSize));

            } else if(uploadFileMimeType.contains("video")) {
            	Bitmap picture = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),ContentUris.parseId(uploadDataUri), MediaStore.Video.Thumbnails.MINI_KIND, opt);
                thumbnail = Bitmap.createScaledBitmap(picture, imgThumnail.getWidth(), imgThumnail.getHeight(), false);

                infoMsg = String.format(getResources().getString(R.string.report_contents_movie_template),
                        Utils.convertSizeToString(fileSize));

            } else {
                // A MIME type that is neither image nor video only gets a toast, and the method
                // returns before any thumbnail is set.
                new Handler().post(new Runnable() {public void run() {
                    Toast.makeText(EventPage.this,
                    		getResources().getString(R.string.info_report_contents_invalidate),
                            Toast.LENGTH_SHORT).show();
                }});
				
             return;
            }

            // The delete icon appears only after a thumbnail has been drawn. The icon's handler
            // hides it again.
            imgThumnail.setImageBitmap(thumbnail);
            delThumnail.setVisibility(View.VISIBLE);


            
        } catch(Exception ex) {
        }
    }


    /**
     * All six attach codes share one path. REQUEST_SELECT_THEME only stores the returned
     * report_contents text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case REQUEST_ATTACH_REPORT:
            case REQUEST_ATTACH_PRIVATE:
            case REQUEST_ATTACH_GALLERY_PHOTO:
            case REQUEST_ATTACH_GALLERY_VIDEO:
            case REQUEST_ATTACH_CAMERA_PHOTO:
            case REQUEST_ATTACH_CAMERA_VIDEO:
                try {
                    // A cancelled picker normally returns null data. The resulting
                    // NullPointerException lands in the catch, which marks no file as chosen.
                    // A photo the camera took is in the row given as its output.
                    if(requestCode != REQUEST_ATTACH_CAMERA_PHOTO || resultCode != RESULT_OK)
                        uploadDataUri = data.getData();
                    // Remembered for upload(), which sends yType 1 only when it equals
                    // REQUEST_ATTACH_REPORT.
                    uploadRqCode = requestCode;

                    // A data Intent with no Uri, or a query that fails, also ends in the oversized
                    // branch and shows the size message.
                    if(isAvailableMedia(uploadDataUri)) {
                    	
                    	ChoiceFileExist = true;
                        // Posted to the main looper instead of being called directly, so
                        // updateFileInfo runs after onActivityResult has returned.
                        new Handler().post(new Runnable(){
                            public void run() { updateFileInfo(); }
                        });

                    } else {
                            // The alert is delayed by 100 ms and shows a fixed 300MB text.
                            // msgLimit, built from uploadLimit, would give 300 for the default
                            // limit.
                            new Handler().postDelayed(new Runnable() { public void run() {

                                final String msgTemplate = getResources().getString(
                                        R.string.info_upload_limit_template);
                                String     msgLimit = String.format(msgTemplate, uploadLimit / 1024 / 1024);

                                AlertDialog.Builder builder = 
							 new AlertDialog.Builder(EventPage.this); 
											 builder.setPositiveButton("확인", 
												 new DialogInterface.OnClickListener() { 
													 @Override
													 public void onClick(DialogInterface dialog, int which) { 
													
													 } 
											 }); 
											 builder.setMessage("300MB 미만 파일로 등록해주세요."); 
											 builder.show();

                             
                            }}, 100);

                    }
                } catch(Exception ex) {
                	ChoiceFileExist = false;
                }
            break;

            case REQUEST_SELECT_THEME:
                try {
                    if(resultCode == RESULT_OK) {
                        reportContents = data.getStringExtra("report_contents");


                    }
                } catch(Exception ex) {
                    ChoiceFileExist = false;
                }
            break;
        }
    }

    /**
     * Needs a trimmed title that is not empty and a description longer than 0 characters. The
     * description is not trimmed, so a title of "  " is refused while a description of " " is
     * accepted. Each call builds a fresh UploadRunnable, so no result code carries over from an
     * earlier attempt.
     */
    private void upload() {
    	
    	if(editTitle.getText().toString().trim().length() > 0   && editContentsDesc != null  && (editContentsDesc == null ? 0 : editContentsDesc.length()) > 0  ){
    	
	        waitDialog.show();
	
	        uploadRunnable = new UploadRunnable();
	        uploadRunnable.setHandler(uploadFinishHandler);
	
	        uploadThread = new Thread(uploadRunnable);
	        uploadThread.start();
	        
		}else{
		 AlertDialog.Builder builder = 
		 new AlertDialog.Builder(EventPage.this); 
					 builder.setPositiveButton("확인", 
						 new DialogInterface.OnClickListener() { 
							 @Override
							 public void onClick(DialogInterface dialog, int which) { 
							
							 } 
					 }); 
					 builder.setMessage("사연 제목과 내용을 모두 기입해주세요."); 
					 builder.show();
		}

    }

    @Override
    public void onClick(View view) {

        switch(view.getId()) {
        


		// Clearing the flag makes event_send refuse to post again until a new item passes the size
		// check.
		case R.id._deleteImage:
			
			ChoiceFileExist = false;
            imgThumnail.setImageBitmap(null);
            delThumnail.setVisibility(View.GONE);
			
        break;

		// Returns to MainActivity with a "cancel_report" extra holding the event main page, then
		// finishes so this screen leaves the back stack.
		case R.id.cancel_event_btn:
			
			Intent intent = new Intent(EventPage.this,MainActivity.class);
			intent.putExtra("cancel_report", "https://app.newsapp.example/event/event_main_app.php");
			startActivity(intent);	
			finish();
			
			
			
        break;
		
		// Both capture and load open the same CustomDialog_Event. Here its loadImage and loadVideo
		// buttons choose camera photo and camera video, and under event_load they choose the
		// gallery. Each button dismisses the dialog before starting the intent.
		case R.id.event_capture:
			
			dialog_event = new CustomDialog_Event(EventPage.this);
      	  	dialog_event.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      	  	dialog_event.closeEvent.setOnClickListener(new OnClickListener(){    //다이얼로그 닫기 버튼
              @Override
              public void onClick(View v){
              	dialog_event.dismiss(); 
              }
          	 });
      	  	dialog_event.loadImage.setOnClickListener(new OnClickListener(){
                  @Override
                  public void onClick(View v){
                	  
                  		mFileType = REQUEST_ATTACH_CAMERA_PHOTO;
                  		dialog_event.dismiss();
                  		selectMedia(mFileType);
                  	
                  }
              });
              dialog_event.loadVideo.setOnClickListener(new OnClickListener(){
                  @Override
                  public void onClick(View v){
                	  
                  		mFileType = REQUEST_ATTACH_CAMERA_VIDEO;
                  		dialog_event.dismiss();
                  		selectMedia(mFileType);
                  	
                  }
              });
              dialog_event.show();
			
        break;
		
		case R.id.event_load:
		            dialog_event = new CustomDialog_Event(EventPage.this);
		          dialog_event.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		          dialog_event.closeEvent.setOnClickListener(new OnClickListener(){    //다이얼로그 닫기 버튼
		              @Override
		              public void onClick(View v){
		            	dialog_event.dismiss(); 
		              }
		           });
		          dialog_event.loadImage.setOnClickListener(new OnClickListener(){
		              @Override
		              public void onClick(View v){
		                
		                  mFileType = REQUEST_ATTACH_GALLERY_PHOTO;
		                  dialog_event.dismiss();
		                  
		                  selectMedia(mFileType);
		                 
		              }
		          });
		          dialog_event.loadVideo.setOnClickListener(new OnClickListener(){
		              @Override
		              public void onClick(View v){
		                  
		                  mFileType = REQUEST_ATTACH_GALLERY_VIDEO;
		                  dialog_event.dismiss();
		                  
		                  selectMedia(mFileType);  	
		                  
		              }
		          });
		          dialog_event.show();

        break;    

        case R.id.event_send:

				// A post needs an attached file. Only after that check does upload() check the
				// title and description.
				if(ChoiceFileExist == false){
				 AlertDialog.Builder builder = 
				 new AlertDialog.Builder(EventPage.this); 
							 builder.setPositiveButton("확인", 
								 new DialogInterface.OnClickListener() { 
									 @Override
									 public void onClick(DialogInterface dialog, int which) { 
									
									 } 
							 }); 
							 builder.setMessage("사진 또는 영상을 첨부해 주세요."); 
							 builder.show();
					return;
				}
	
				upload();


        break;

        }
    }

    /**
     * Called by CustomContextMenu with the chosen position. A null list or an out-of-range index
     * is swallowed, and categoryIndex keeps the new value even then.
     */
    @Override
    public void onItemSelected(int index) {
        try {
            categoryIndex = index;
            txtCategoryName.setText(reportCategories.get(index).second);
        } catch(Exception ex) {}
    }


    /**
     * super is not called. This screen closes through finish() after MainActivity is started with
     * a "cancel_report" extra that differs from the one the cancel button sends.
     */
    public void onBackPressed () {

		Intent intent = new Intent(EventPage.this,MainActivity.class);
		intent.putExtra("cancel_report", "https://app.newsapp.example/app_news_main.html");
		startActivity(intent);	
		finish();

    }

    
    /**
     * Runs off the main thread and keeps the server's parsed reply in its fields. resultCode
     * starts at -1, so any failure before a ResultCode tag is parsed reaches the handler as a
     * failure.
     */
    private class UploadRunnable implements Runnable {
        private int     resultCode = -1;
        private String  resultMsg  = null;
        private int resultID = 0;
        private Handler handler = null;

        public int getResultCode() { return resultCode; }
        public String getResultMsg() { return resultMsg;  }
        public int getResultID() { return resultID;  }
        public void setHandler(Handler handler) { this.handler = handler; }


        public void run() {
            final String LINE_FEED  = "\r\n";
            // The boundary is "*****" + current milliseconds + "*****", so successive uploads use
            // different separators. It has to match the one declared in Content-Type below.
            final String BOUNDARY   = "*****" + Long.toString(System.currentTimeMillis()) + "*****";

            // Supplies the token sent as yTKdata.
            RPreferences pref = new RPreferences(getApplicationContext());

            String userId = mUserID;

            try {
                URL url = new URL("https://upload.newsapp.example/mupload/mupload_e.php");
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                DataOutputStream dos = null;


                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Streamed in chunks, so a large video is not held in memory.
                conn.setChunkedStreamingMode(0);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);


                dos = new DataOutputStream(conn.getOutputStream());

                // The file part is written only when updateFileInfo found a MIME type. yFile is
                // "I" for an image and "M" for anything else, and it goes ahead of the file
                // itself.
                if(!TextUtils.isEmpty(uploadFileMimeType)) {
                    if(uploadFileMimeType.contains("image"))
                        putPostTextData(dos, "yFile", "I", BOUNDARY);
                    else
                        putPostTextData(dos, "yFile", "M", BOUNDARY);

                    putPostFileData(dos, "file", uploadFilePath, BOUNDARY);
                }

                // Sends "1" only for REQUEST_ATTACH_REPORT. Every other value of uploadRqCode
                // sends "0".
                if(uploadRqCode==REQUEST_ATTACH_REPORT){
                	putPostTextData(dos, "yType", "1",BOUNDARY);
                }else{
                	putPostTextData(dos, "yType", "0",BOUNDARY);
                }
                
                putPostTextData(dos, "yID", userId,BOUNDARY);
                // ySID is always sent as an empty field.
                putPostTextData(dos, "ySID", "",BOUNDARY);
                putPostTextData(dos, "yTitle", editTitle.getText().toString().trim(),BOUNDARY);
                putPostTextData(dos, "yText", editContentsDesc.getText().toString(),BOUNDARY);
                // Every value passed to putPostTextData must be non-null. A null makes getBytes
                // throw, putPostTextData catches only IOException, and run() ends in its catch,
                // which messages the handler with the code still -1.
                putPostTextData(dos, "ymTKdataIdx", mTKdataIdx,BOUNDARY);
                putPostTextData(dos, "yTKdata", pref.getTokenDATA(),BOUNDARY);
                putPostTextData(dos, "yOS", "A",BOUNDARY);
           
                // The closing boundary ends with an extra "--" and must follow the last part. The
                // output is flushed and closed before the reply is read.
                dos.writeBytes("--" + BOUNDARY + "--" + LINE_FEED);
                dos.flush();
                dos.close();

                String result = null;
                BufferedReader reader = null;
                StringBuilder resultOutput = null;

                // READ THE INPUT STREAM
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                resultOutput = new StringBuilder();
                String line;
                while((line = reader.readLine()) != null){
                    if(resultOutput.length() > 0) resultOutput.append("\n");
                    resultOutput.append(line);
                }
                result = resultOutput.toString();
                reader.close();
                conn.disconnect();

			
                // Tags are matched case-insensitively. Non-numeric ResultCode or ResultID text
                // throws NumberFormatException into the catch below.
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(result));

                String elementName;
                int eventType = parser.getEventType();

                while(eventType != XmlPullParser.END_DOCUMENT) {
                    if(eventType == XmlPullParser.START_TAG) {
                        elementName = parser.getName();
                        if(elementName.compareToIgnoreCase("ResultCode") == 0)
                            resultCode = Integer.parseInt(parser.nextText().trim());
                        else if(elementName.compareToIgnoreCase("ResultMsg") == 0) {
                            resultMsg = parser.nextText();
                        }else if(elementName.compareToIgnoreCase("ResultID") == 0) {
                            resultID = Integer.parseInt(parser.nextText().trim());
                        }
                    }

                    eventType = parser.next();
                }
				
                // Sent on both paths so that uploadFinishHandler always dismisses the wait dialog.
                if(handler != null) handler.sendEmptyMessage(resultCode);

            } catch(Exception ex) {
				
                // The error is shown through DebugHelper, and then the handler is messaged as on
                // success, with whatever resultCode was reached.
                DebugHelper.showError(EventPage.this, ex);
                if(handler != null) handler.sendEmptyMessage(resultCode);
            }
        }
    }

    /**
     * Fetches the category list for code 1012 and parses an XML reply in which each catename tag
     * adds a pair with the most recently seen catecode. It then labels txtCategoryName with the
     * entry at categoryIndex. Any exception is passed to DebugHelper.showError.
     */
    private class CategoriesRunnable implements Runnable {
        private int     resultCode = -1;
        private String  resultMsg  = null;
        private String  cateCode = null;
        private String  cateName = null;

        public void run() {
            try {
                URL url = new URL(YTNApp.instance.getCategoryURL(REQUEST_REPORT_CATEGORY_EVENT));
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();

                String result = null;
                BufferedReader reader = null;
                StringBuilder resultOutput = null;

                // READ THE INPUT STREAM
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                resultOutput = new StringBuilder();
                String line;
                while((line = reader.readLine()) != null){
                    if(resultOutput.length() > 0) resultOutput.append("\n");
                    resultOutput.append(line);
                }
                result = resultOutput.toString();

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(result));

                String elementName;
                int eventType = parser.getEventType();

                while(eventType != XmlPullParser.END_DOCUMENT) {
                    if(eventType == XmlPullParser.START_TAG) {
                        elementName = parser.getName();
                        if(elementName.compareToIgnoreCase("ResultCode") == 0) {
                            // Each ResultCode tag empties the list, so parsing a reply again does
                            // not append duplicates.
                            reportCategories.clear();
                            resultCode = Integer.parseInt(parser.nextText().trim());
                        } else if(elementName.compareToIgnoreCase("ResultMsg") == 0) {
                            resultMsg = parser.nextText();
                        } else if(elementName.compareToIgnoreCase("catecode") == 0) {
                            cateCode = parser.nextText();
                        } else if(elementName.compareToIgnoreCase("catename") == 0) {
                            cateName = parser.nextText();
                            // The pair uses the last catecode read. If a catename came before any
                            // catecode, the pair would carry null or the previous code.
                            reportCategories.add(new SerializablePair<String,String>(cateCode, cateName));
                        }
                    }

                    eventType = parser.next();
                }

                // SET INITIALIZE TEXT
                txtCategoryName.setText(reportCategories.get(categoryIndex).second);
            } catch(Exception ex) {
				
                DebugHelper.showError(EventPage.this, ex);
            }
        }
    }


    /**
     * Rotates around the bitmap's center with filtering. When a new bitmap results, the input is
     * recycled, so callers must use only the returned bitmap. For 0 degrees, a null bitmap or
     * OutOfMemoryError, the input comes back unchanged.
     */
    public static synchronized Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) { 

        if ( degrees != 0 && bitmap != null ) { 
            Matrix m = new Matrix(); 
            m.setRotate( degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2 ); 
            
            try { 
                Bitmap converted = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if( bitmap != converted ) { 
                    bitmap.recycle(); 
                    bitmap = converted; 
                } 
            } 
            catch( OutOfMemoryError ex ) { 
                // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
            } 
        } 
        return bitmap; 
    }
    
  	/**
  	 * Writes bitmap as a quality-100 JPEG to strFilePath, creating the file if needed. Errors are
  	 * printed, not thrown.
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
  	 * Builds <external storage>/<folder>/<name>.jpg, creates the folder when absent and writes a
  	 * quality-95 JPEG. With ".YTN" and "report_flie" the path ends in /.YTN/report_flie.jpg. I/O
  	 * errors are swallowed and the built path is returned regardless.
  	 */
  	public static String saveBitmaptoJpeg(Bitmap bitmap, String folder, String name){
        String ex_storage =Environment.getExternalStorageDirectory().getAbsolutePath();
        // Get Absolute Path in External Sdcard
        String folder_name = "/"+folder+"/";
        String file_name = name+".jpg";
        String string_path = ex_storage+folder_name;
         
        try{
            File file_path;
            file_path = new File(string_path);
            if(!file_path.isDirectory()){
                file_path.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(string_path+file_name);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();

            
        }catch(FileNotFoundException exception){
           
        }catch(IOException exception){
            
        }
        return string_path+file_name;
    }

    
    /**
     * Writes one text part: boundary line, name header, text/plain header, blank line, value,
     * CRLF. writeBytes keeps only the low byte of each char, so the header strings must be ASCII.
     * The value goes through getBytes, which uses the default charset (UTF-8 on Android), so
     * Korean text keeps its bytes.
     */
    private void putPostTextData(DataOutputStream dos, String name, String value, String boundary) {
        final String LINE_FEED  = "\r\n";
        try {
            dos.writeBytes("--" + boundary + LINE_FEED);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
            dos.writeBytes("Content-Type: " + "text/plain" + LINE_FEED);
            dos.writeBytes(LINE_FEED);

            dos.write(value.getBytes());
            dos.writeBytes(LINE_FEED);
        } catch(IOException ioex) {
            ioex.printStackTrace();
        }
    }

    /**
     * Writes the file part headers, with the full device path as filename and uploadFileMimeType
     * as Content-Type, then copies the file. The trailing CRLF ends the part before the next
     * boundary.
     */
    private void putPostFileData(DataOutputStream dos, String name, String filepath, String boundary) {
        final String LINE_FEED  = "\r\n";
        final int    BUFF_SIZE  = 1024 * 1024;
        try {
            dos.writeBytes("--" + boundary + LINE_FEED);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\";filename=\"");
            dos.write(filepath.getBytes());
            dos.writeBytes("\"" + LINE_FEED);
            dos.writeBytes("Content-Type: " + uploadFileMimeType + LINE_FEED);
            dos.writeBytes(LINE_FEED);

            File f = new File(filepath);
            FileInputStream fInputStream = new FileInputStream(f);
            BufferedInputStream bfile = new BufferedInputStream(fInputStream);
            int bytesAvailable = fInputStream.available();
            int maxBufferSize = BUFF_SIZE;
            // The buffer is the smaller of the bytes available and 1 MiB. A 300 KB file gets a 300
            // KB buffer and a 50 MB file gets 1 MiB, which the loop refills until EOF.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int length = -1;
            while((length = bfile.read(buffer, 0, bufferSize)) != -1)
                dos.write(buffer, 0, length);
            dos.flush();
            fInputStream.close();
            dos.writeBytes(LINE_FEED);
        } catch(IOException ioex) {
            ioex.printStackTrace();
        }
    }

    
    /**
     * Returning true after loadUrl keeps each followed link inside the same WebView instead of
     * handing it to another app.
     */
    class WebClient extends WebViewClient 
	{ 
		 public boolean shouldOverrideUrlLoading(WebView view, String url)
		     { 
		     view.loadUrl(url);
		     return true;
		     }
	} 

}
