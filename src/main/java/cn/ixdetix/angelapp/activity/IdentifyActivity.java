/*
 * Collects identity details for courier verification: a photo from the camera or gallery, the
 * user's name, the city held by the application object, and an express company chosen from a list
 * fetched at startup. onCreate fills the spinner through a Volley request whose listener builds
 * both the display list and a name-to-id map. onActivityResult records the chosen image in file
 * and shows a one-fifth preview in mSmallBitmap. The confirm button validates every field, then
 * uploadImageFile posts them on a worker thread and reports the outcome through mHandler, which
 * shows a toast and frees the preview on the main thread.
 */
package cn.ixdetix.angelapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdetix.angelapp.AppManager;
import cn.ixdetix.angelapp.R;
import cn.ixdetix.angelapp.file.FileImageUpload;
import cn.ixdetix.angelapp.util.ImageTools;
import cn.ixdetix.angelapp.util.MyApplication;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyActivity extends Activity {
	
	public static final String SUCESS = "success";
	public static final String FAIL = "fail";
	public static final String KEY = "identify_upload_picture";
	/**
	 * Preview shrink factor: both sides are integer-divided by it, so a 4000x3000 photo becomes an
	 * 800x600 preview.
	 */
	private static final int SCALE = 5; 
	/**
	 * Request codes passed to startActivityForResult and matched again by the switch in
	 * onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private RequestQueue mQueue;
	private LinearLayout mSendLinearLayout;
	private ImageView mPhotoIv;
	private int type;
	private boolean isOnce;
	private File file;
	private Uri uri;
	private String mCityName;
	private String account;
	private TextView mCity;
	private TextView mName;
	private Spinner mSpinnerCompany;
	private String mCompanyName;
	private String mRealName;
	private Handler mHandler;
	/**
	 * Message codes for mHandler; each one selects a case in handleMessage that shows a toast and
	 * releases the preview.
	 */
	private final int UPLOAD_SUCCESS = 0x111;
	private final int UPLOAD_FAIL = 0x112;
	private final int TAKE_PICTURE_ERROR = 0x113;
	private final int CHOOSE_PICTURE_ERROR = 0x114;
	/**
	 * Preview shown in mPhotoIv; every handler case recycles it once it is no longer needed.
	 */
	private Bitmap mSmallBitmap;
	/**
	 * Spinner entries: index 0 holds the prompt text, followed by company names in the order the
	 * server returned them.
	 */
	private List<String> mExpressCompanyList;
	ArrayAdapter<String> adapter;
	//快递id
	private Map<String,String> mExpressCompanyToIdMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.addActivity(this );
		setContentView(R.layout.activity_parent_identify);
		mQueue = Volley.newRequestQueue(this);
		mSendLinearLayout = (LinearLayout) findViewById(R.id.layout_comeraId);
		mPhotoIv = (ImageView) findViewById(R.id.id_IDImg);
		mSpinnerCompany = (Spinner) findViewById(R.id.ParcelCompanyId_Identify);
		mCity = (TextView) findViewById(R.id.tv_cityId_identify);
		mName = (TextView) findViewById(R.id.et_nameId_identify);
		mExpressCompanyList = new ArrayList<String>();
		// click compares the selected text against this exact prompt string, so the two literals
		// must stay identical.
		mExpressCompanyList.add("请选择您所在的快递公司");
		// click later keeps only the text after the last full-width colon to recover the city, so
		// this prefix must keep that colon.
		mCity.setText("您所在的城市：" + ((MyApplication)getApplication()).getCity());
		getExpressCompanyList();
		// Created on the main thread, so messages sent from the upload thread are handled here on
		// the UI thread, where toasts and view changes are allowed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPLOAD_SUCCESS:
		    		Toast.makeText(IdentifyActivity.this,IdentifyActivity.this.getResources().getString(R.string.info_upload_success), Toast.LENGTH_LONG).show();
		    		// Removes the uploaded image file and releases the preview before closing the
		    		// screen.
		    		if (file != null) {
				    	file.delete();
		    		}
		    		if (mSmallBitmap != null)
		    			mSmallBitmap.recycle();
		    		finish();
					break;
				case UPLOAD_FAIL:
		    		Toast.makeText(IdentifyActivity.this,IdentifyActivity.this.getResources().getString(R.string.info_upload_fail), Toast.LENGTH_LONG).show();
		    		mPhotoIv.setImageResource(R.drawable.btn_photo); // 预览图回收前先移出视图
		    		if (mSmallBitmap != null)
		    			mSmallBitmap.recycle();
				    break;
				case TAKE_PICTURE_ERROR:
		    		Toast.makeText(IdentifyActivity.this,IdentifyActivity.this.getResources().getString(R.string.into_take_picture_error), Toast.LENGTH_LONG).show();
		    		mPhotoIv.setImageResource(R.drawable.btn_photo);
		    		if (mSmallBitmap != null)
		    			mSmallBitmap.recycle();
		    		break;
				case CHOOSE_PICTURE_ERROR:
		    		Toast.makeText(IdentifyActivity.this,IdentifyActivity.this.getResources().getString(R.string.into_choose_picture_error), Toast.LENGTH_LONG).show();
		    		mPhotoIv.setImageResource(R.drawable.btn_photo);
		    		if (mSmallBitmap != null)
		    			mSmallBitmap.recycle();
		    		break;
				default:
					break;
				}
			}
		};
		if (isOnce) {
			switch(type) {
			case TAKE_PICTURE:
				
				break;
			case CHOOSE_PICTURE:
				break;
			}
		}
	}
	
	/**
	 * Shows the panel holding the source choices a1, a2 and a3; getCameraType hides it again.
	 */
	public void getComeraType(View v) {
		mSendLinearLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Click handler for those choices: a1 opens any app that returns an image, a2 launches the
	 * camera, a3 only hides the panel and resets type. Picker results come back in
	 * onActivityResult under the matching request code.
	 */
	public void getCameraType(View v){
		switch (v.getId()) {
		case R.id.a1:
			mSendLinearLayout.setVisibility(View.GONE);
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
			break;
		case R.id.a2:
			mSendLinearLayout.setVisibility(View.GONE);
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 拍照结果写入外部存储根目录下的 image.jpg
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
			// With EXTRA_OUTPUT set, the camera writes the full-size picture to that file instead
			// of returning a thumbnail, which is why onActivityResult reads the same fixed path
			// rather than the intent data.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
			break;
		case R.id.a3:
			mSendLinearLayout.setVisibility(View.GONE);
			type = 0;
			break;
		}
	}
	
	/**
	 * Loads the company list once per screen creation. Without an account it stops after a toast,
	 * leaving adapter null, which click later reports as a failed company list.
	 */
	private void getExpressCompanyList() {
		//获取账号
		String acount = ((MyApplication)getApplication()).getAccount();
		if (acount == null || acount.equals("")) {
			Toast.makeText(this, "请重新登陆", Toast.LENGTH_LONG).show();
			return;
		}
		final String url = "http://api.courier-app.example/app/base/query_express_list.html?account=" + acount;
		Log.d("url", url);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                //获取成功：resultCode=00000， 运输公司列表在data中，id表示公司编号，text表示公司名称。
            	try {
            		// Any other resultCode is ignored: adapter stays null, so submission stays
            		// blocked.
            		if (jsonObject.getString("resultCode").equals("00000")) {
            			
            			//获取成功
            			Log.d("Identify","获取快递公司列表成功");
            			JSONArray dataArray = jsonObject.getJSONArray("data");
            			
            			// A fresh map per response, while the list is appended to, so the prompt
            			// stays at index 0.
            			mExpressCompanyToIdMap = new HashMap<String,String>();
            			 
            			for (int i = 0; i < dataArray.length(); i++) {
            				JSONObject object = dataArray.getJSONObject(i);
            				mExpressCompanyToIdMap.put(object.getString("text"),object.getString("id"));
            				mExpressCompanyList.add(object.getString("text"));
            			}
            			// The adapter wraps mExpressCompanyList directly, and assigning it is what
            			// lets click accept a submission.
            			adapter = new ArrayAdapter<String>(IdentifyActivity.this,android.R.layout.simple_spinner_item,mExpressCompanyList); 
        				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        				mSpinnerCompany.setAdapter(adapter);
        				// Selects the prompt entry, so the user must actively pick a company
        				// before click will pass validation.
        				mSpinnerCompany.setSelection(0, true);
            		}
            	} catch (JSONException e) {
            		e.printStackTrace();
            		Log.d("数据段错误", "获取快递公司列表失败");
            	}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("网络异常", "获取快递公司列表失败");
            }
        });
        
        //将其加入RequestQueue中
        mQueue.add(jsonObjectRequest);
	}
	
	
	/**
	 * Handles back, settings and confirm. For confirm the checks run in this order, each failure
	 * showing a toast and returning: file present, extension allowed, company list loaded, account
	 * non-empty, name non-empty, a real company chosen, city non-empty.
	 */
	public void click(View v) throws IOException, JSONException {
		switch (v.getId()) {
		case R.id.iv_backId_identify:
			IdentifyActivity.this.finish();
			break;
		case R.id.iv_setting_identify:
			Intent intent = new Intent(IdentifyActivity.this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_identifyOk_identify:
			Log.d("Identify", "提交认证信息");
			if (file != null) {
				String fileName = file.getName();
				// Takes the text after the last dot, lowercased: "photo.JPG" gives "jpg"; a name
				// with no dot yields the whole name, which then fails the check.
				String extension = fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
				if (!extension.equals("jpg") && !extension.equals("gif") && !extension.equals("jpeg") && !extension.equals("png")) {
					Toast.makeText(IdentifyActivity.this, "请上传jpg|gif|jpeg|png格式的图片", Toast.LENGTH_LONG).show();
					return;
				}
				mRealName = mName.getText().toString();
				mCityName = mCity.getText().toString();
				// "您所在的城市：Shanghai" becomes "Shanghai".
				mCityName = mCityName.substring(mCityName.lastIndexOf("：")+1);
				account = ((MyApplication)getApplication()).getAccount();
				// A non-null adapter means the list response succeeded, which also guarantees
				// mExpressCompanyToIdMap exists when uploadImageFile reads it.
				if (adapter == null) {
					Toast.makeText(IdentifyActivity.this, "获取快递公司列表失败", Toast.LENGTH_LONG).show();
					return;
				} 
				mCompanyName = mSpinnerCompany.getSelectedItem().toString();
				if (account == null || account.equals("")) {
					Toast.makeText(IdentifyActivity.this, "账号为空，请重新登陆", Toast.LENGTH_LONG).show();
					return;
				}
				if (mRealName == null || mRealName.equals("")) {
					Toast.makeText(IdentifyActivity.this, "请输入您的姓名", Toast.LENGTH_LONG).show();
					return;
				}
				if (mCompanyName == null || mCompanyName.equals("请选择您所在的快递公司")) {
					Toast.makeText(IdentifyActivity.this, "请选择您所在的快递公司", Toast.LENGTH_LONG).show();
					return;
				}
				if (mCityName == null || mCityName.equals("")) {
					Toast.makeText(IdentifyActivity.this, "未能获取您所在的城市信息", Toast.LENGTH_LONG).show();
					return;
				}

				// Every field uploadImageFile reads has been assigned above.
				uploadImageFile();
			} else {
				Toast.makeText(this,getResources().getString(R.string.info_upload_fail), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			Log.i("TAG","Undefined click event occurd on IdentifyActivity");
		}
	}
	
	/**
	 * Runs the multipart POST off the main thread, since network access is not allowed there. Text
	 * fields and the picture go through FileImageUpload.post, and the response must be JSON whose
	 * resultCode is "00000" to count as success. An IOException, an unparsable body, a missing
	 * resultCode or any other code sends UPLOAD_FAIL.
	 */
	private void uploadImageFile(){  
        new Thread(new Runnable(){
			@Override
			public void run() {
				String requestURL = "http://192.168.1.68:8083/courier/auth.html";
				Map<String, String> params = new HashMap<String, String>();
	        	params.put("account", account);
	        	params.put("name", mRealName);
	        	// Resolves the selected display name to its company id via the map built from the
	        	// list response.
	        	params.put("organizationId", mExpressCompanyToIdMap.get(mCompanyName));
	        	params.put("address", mCityName);
	        	
	        	Map<String, File> files = new HashMap<String, File>();
	        	Log.i("PATH+++++++++++NAME", 
	        	file.getPath() + "," + file.getName());
	        	 // The picture travels under the form field name "picture".
	        	 files.put("picture", file);
	        	try {
					String request = FileImageUpload.post(requestURL, params, files);
					Log.i("TAg", "=======request===========" + request);
					JSONObject obj;
					try {
						obj = new JSONObject(request);
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(UPLOAD_FAIL);
						e.printStackTrace();
						return;
					}
					try {
						if (obj.getString("resultCode").equals("00000")) {
							//认证成功
			            	mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
			            	
			            	Log.d("UploadImage", "上传成功"+ "resultMessage:" + obj.getString("resultMessage"));
			            } else {
			            	//认证失败
			            	mHandler.sendEmptyMessage(UPLOAD_FAIL);
			            	Log.d("UploadImage", "上传失败");
			            }
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(UPLOAD_FAIL);
						Log.d("UploadImage网络异常", "上传失败");
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(UPLOAD_FAIL);
				}
			}
        	
        }).start();
        
	}
  
	/**
	 * Handles results from both pickers; a cancelled or failed pick gives a single toast. For each
	 * source it decodes the image, rejects files of 2 MB or more by clearing file, and otherwise
	 * shows a one-fifth preview; decode failures post the matching error code to mHandler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
	             BitmapFactory.Options opts = new BitmapFactory.Options();                    
	             // RGB_565 takes 2 bytes per pixel, half of the default, which lowers the memory
	             // needed for the full-size decode that only serves to build the preview.
	             opts.inPreferredConfig = Bitmap.Config.RGB_565;  
	             opts.inPurgeable = true;                    
	             opts.inInputShareable = true;        
	             Bitmap bitmap = null;
	             String path = null;
				switch(requestCode) {
				case TAKE_PICTURE:
					// Same fixed path the camera was told to write to in getCameraType.
					path = Environment.getExternalStorageDirectory() + "/image.jpg" ;
					 try {
						 // Decoding a large photo can exhaust the heap; the error is caught so it
						 // becomes a toast instead of a crash.
						 bitmap = BitmapFactory.decodeFile(path, opts);   
					} catch (OutOfMemoryError e) {
						Log.d("内存", "内存溢出");
						mHandler.sendEmptyMessage(TAKE_PICTURE_ERROR);
						break;
					}
					if (bitmap == null) {
						mHandler.sendEmptyMessage(TAKE_PICTURE_ERROR);
						break;
					}
					
					//inPreferredConfig：为图片色彩模式，默认是 ARGB_8888(32-bit)   
					file = new File(path);
					// Integer division in whole megabytes: 2,097,151 bytes gives 1 and is
					// accepted, while 2,097,152 gives 2 and is rejected.
					long fileSize = file.length() / (1024 * 1024);
					if (fileSize >= 2) {
						// Clearing file blocks submission, since click requires a file.
						file = null;
						Toast.makeText(IdentifyActivity.this, "上传图片大于2M，请重新上传", Toast.LENGTH_LONG).show();
						break;
					}
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					 //使用函数zoomBitmap对图片进行缩放  
					mSmallBitmap = ImageTools.zoomBitmap(bitmap, w/SCALE, h/SCALE);
					// The full-size bitmap is released as soon as the preview exists.
					bitmap.recycle();
					mPhotoIv.setImageBitmap(mSmallBitmap);
					path = Environment.getExternalStorageDirectory().getAbsolutePath();
					// Saves the preview as a separate file in the storage root, named by the
					// current time in milliseconds; the upload still sends the full-size file.
					ImageTools.savePhotoToSDCard(mSmallBitmap,path,String.valueOf(System.currentTimeMillis()));
					break;
				case CHOOSE_PICTURE:
					      //照片的原始资源地址                                                                      
				      Uri originalUri = data.getData();
				      //使用ContentProvider通过URI获取原始图片
				      if(originalUri.getScheme().equals("file")) {
				    	  // file URIs already carry the filesystem path.
				    	  path = originalUri.getPath();
				      } else if(originalUri.getScheme().equals("content")) {
				    	  // For content URIs the path is read from the media store DATA column of
				    	  // the first row.
				    	  String[] proj = {MediaStore.Images.Media.DATA};  
				            //好像是android多媒体数据库的封装接口，具体的看Android文档  
				            Cursor cursor = managedQuery(originalUri, proj, null, null, null);      
				            //按我个人理解 这个是获得用户选择的图片的索引值                                                          
				            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
				            //将光标移至开头 ，这个很重要，不小心很容易引起越界    
				            cursor.moveToFirst();      
				            //最后根据索引值获取图片路径                                                               
				           path = cursor.getString(column_index);  
				      }
				      // path stays null for schemes other than file or content, or when the media
				      // store row has no DATA value.
				      if (path == null) {
				    	  mHandler.sendEmptyMessage(CHOOSE_PICTURE_ERROR);
				    	  break;
				      }
					Bitmap photo = null;
				      try {
						photo = BitmapFactory.decodeFile(path,opts);
				      } catch (OutOfMemoryError e) {
				    	  Log.d("内存", "内存溢出");
				    	  mHandler.sendEmptyMessage(CHOOSE_PICTURE_ERROR);
				    	  break;
					}
				      // file is set from the path before the size check, and the preview is
				      // replaced only when decoding produced a bitmap.
				      file = new File(path);
				      Log.d("FileSize=", String.valueOf(file.length()));
				      long chooseFileSize = file.length() / (1024 * 1024);
				      if (chooseFileSize >= 2) {
				    	  file = null;
				    	  Toast.makeText(IdentifyActivity.this, "上传图片大于2M，请重新上传", Toast.LENGTH_LONG).show();
				    	  break;
						}
				      if (photo != null) {
				    	  int wc = photo.getWidth();
				    	  int hc = photo.getHeight();
				    	  mSmallBitmap = ImageTools.zoomBitmap(photo, wc/SCALE, hc/SCALE);
				    	  photo.recycle();
				    	  mPhotoIv.setImageBitmap(mSmallBitmap);
						}
						break;
				}		
				
			} else {
				// A cancelled pick from either source lands here as well.
				Toast.makeText(IdentifyActivity.this, "图片获取失败", Toast.LENGTH_LONG).show();
			}
	}

}
