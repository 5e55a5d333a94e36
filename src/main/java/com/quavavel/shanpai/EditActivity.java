/*
 * Lets the user sign in against an item by first uploading a photo and then submitting text tied
 * to the srid that the server returns. Tapping the image starts the camera. onActivityResult
 * compresses the picture with compressPictures, writes it to uploadFile through saveBitmap, shows
 * it and calls uploadPhotos, which runs postThread on a worker thread. postThread stores srid and
 * errorTip, then messages handler on the UI thread, which reacts to the upload outcome and unlocks
 * typing on success. Submit is refused while srid is still "0". Its worker thread ends with
 * message 3, and handler uses that result to decide whether the screen closes with result code 1.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.beans.FormFile;
import com.beans.PostData;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.common.SimplePost;
import com.model.Model;
import com.view.TopMenuHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EditActivity extends MyActivity{

	/**
	 * Built once, when the class loads, from whatever Common.getAccessUrl() returns at that
	 * moment.
	 */
	private static final String FILE_UPLOADER_URL = Common.getAccessUrl()+ "Signin/uploadPhoto";
	
	private AlertDialog.Builder 	builder;
	private Model insertModel;
	private ProgressDialog 		progressDialog;
	private AlertDialog 		photoUploadDialog;
	/**
	 * Target of saveBitmap and source of postThread. It is named once and reused until handler
	 * sets it to null after a successful upload, so the next photo gets a new timestamped name.
	 */
	private File 				uploadFile;
	/**
	 * Camera output path set by startCamera. It is deleted after a successful upload, or when
	 * decoding runs out of memory.
	 */
	private File 		   		file= null;	
	EditText 					editText;
	String						content;
	ImageView 					imageView;
	/**
	 * Text that handler shows as a toast. The upload worker thread writes it before sending its
	 * message.
	 */
	String 						errorTip;
	/**
	 * Server id of the recognised photo. "0" means no upload has succeeded yet, and submit is
	 * blocked while it holds that value.
	 */
	private String 				srid="0";
	private static final int 	TAKE_PHOTO_ID = 1;//拍照
	private static final int 	RESULT_LOAD_IMAGE = 2;//从相册中选择
	
	/**
	 * The launching intent's "id" extra, sent with both the photo upload and the final insert. It
	 * is null when the extra is absent.
	 */
	String item_id;	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
        setContentView(R.layout.activity_edit);
		TopMenuHeader topMenu=new TopMenuHeader(this.getWindow().getDecorView());
		topMenu.topMenuTitle.setText("签到");
		topMenu.topMenuRight.setText("提交");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuRight.setOnClickListener(submit());
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		
		this.item_id=this.getIntent().getStringExtra("id");

		
		editText=(EditText)this.findViewById(R.id.editText);
		imageView=(ImageView)this.findViewById(R.id.imageView);
		// Typing stays disabled until an upload succeeds; handler re-enables it on message 1.
		editText.setFocusableInTouchMode(false);
		imageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				startCamera();
			}
		});
	}

	/**
	 * Checks the photo first, then the text. content is not trimmed, so text made only of spaces
	 * passes. The insert runs off the UI thread and reports back through handler with message 3;
	 * handler reads the outcome from insertModel.
	 */
	public View.OnClickListener submit(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("0".equals(srid)){
					Toast.makeText(EditActivity.this, "请拍摄照片后再签到", Toast.LENGTH_SHORT).show();
				}else{
					content=editText.getText().toString();
					if("".equals(content)){
						Toast.makeText(EditActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					}else{
						 progressDialog = new ProgressDialog(EditActivity.this);
			        		progressDialog.setMessage("数据处理中..");
			        	    progressDialog.show();
			        	    insertModel=new Model(EditActivity.this,Common.netwrokChecking(EditActivity.this));
		        	    	new Thread(new Runnable(){

		        				@Override
		        				public void run() {
		        					PostData insertPostData=new PostData();
		        					insertPostData.add("m", "Signin").add("a", "insert").add("content",content).add("srid",srid).add("item_id", item_id);
		        					insertModel.select(insertPostData);
		        			    	handler.sendEmptyMessage(3);
		        				}
		        	    		
		        	    	}).start();

					}
				}
				
			}
		};
	}
	
	
	
	//上传照片
	private void uploadPhotos(){

		// uploadFile is set by saveBitmap. When it is null, nothing is uploaded.
		if(uploadFile != null){
    		
    			// handler dismisses this dialog first, whichever message postThread sends.
    			progressDialog = new ProgressDialog(EditActivity.this);
        		progressDialog.setMessage("数据处理中..");
        	    progressDialog.show();       	    
				Thread t=new Thread(postThread);  
				t.start();
    		}
		}
	
	
	
	/****
	 * 
	 * 拍照上传
	 * 
	 */
	
	Runnable postThread = new Runnable(){
		
		@Override
		public void run() {
			
		    // Runs on a worker thread. It posts uploadFile as the multipart field "photo" together
		    // with item_id, userid and ukey, then parses the reply into a map through
		    // Common.stringToMap.
		    List<FormFile> fileList=new ArrayList<FormFile>();//定义上传文件表单参数
		    if( uploadFile != null)
				fileList.add(new FormFile(uploadFile.toString(),"photo"));		    
		    PostData postData=new PostData().add("item_id", item_id) ; 
		    postData.add("userid", Session.getUserInfo().getUid());
		    postData.add("ukey", "YOUR_UKEY");
			
		    try {
				String result = SimplePost.post(FILE_UPLOADER_URL, postData.getMap(), fileList);
		    	Log.d("nimei", "结果: "+result);
				Map<String,Object> map= Common.stringToMap(result);
				if(map!=null){
					Log.d("nimei", "status="+map.get("status"));
					// Only a status of exactly "1" counts as success. srid then comes from the
					// reply, which unlocks submit, and info, or a default text, becomes the toast.
					// Any other status sends 2 with the server's info or a default.
					if(map.get("status")!=null && map.get("status").toString().equals("1")){
						errorTip=map.get("info")!=null?map.get("info").toString():"识别成功!";
						srid=map.get("srid").toString();
						handler.sendEmptyMessage(1);
					}else{
						errorTip=map.get("info")!=null?map.get("info").toString():"出错了!";
						handler.sendEmptyMessage(2);
					}
					
				}else{
					handler.sendEmptyMessage(2);
				}
			} catch (IOException e) {
				Log.d("nimei","噢，出错了!!");
				errorTip="噢，出错了!!";
				// -1 has no case of its own in handler and falls through to its last branch.
				handler.sendEmptyMessage(-1); 
				e.printStackTrace();
			}

					
		}//run		
	
	};
	
	
	
	/**
	 * 拍照返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		
			
        Bitmap tmpBitMap = null ;
        // Camera branch. The camera wrote its picture to file, which startCamera set. A cancelled
        // shot returns here without changing anything.
        if(TAKE_PHOTO_ID == requestCode){  
            if(resultCode != RESULT_OK){  
                return ;  
            }  
            if( file != null ){  
                try{  
                	tmpBitMap = compressPictures(file.getPath());//压缩图片  
                	saveBitmap(tmpBitMap);                
                    Log.d("nimei", "图片保存成功");
                }catch(OutOfMemoryError error){                    
                	Toast.makeText(this, "内存不足，请释放后再重试!!", Toast.LENGTH_LONG).show();
                    file.delete(); 
                    file = null ;
                }                     
            }                      
        }else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            // Gallery branch. The picked content Uri is resolved to a file path through the
            // MediaStore DATA column.
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
 
            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            cursor.moveToFirst();
 
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            
            if( picturePath == null || picturePath.equals("") ){
    			Toast.makeText(this, "您选择的图片不存在，请换个相册试试!!", Toast.LENGTH_LONG).show();
                cursor.close();
                return ;
            }
            // The chosen file itself is only read. The following saveBitmap writes the compressed
            // image to the upload target, a file of the app's own, never to the user's photo.
            Log.d("nimei","图片路径： " +picturePath );
            cursor.close();
            tmpBitMap = compressPictures(picturePath);//压缩图片
            saveBitmap(tmpBitMap); 
          }
				            
        // Both branches meet here. A picture wider than widthOfScreen is scaled by
        // Common.resizeBitmap and saved again. saveBitmap reuses the same uploadFile, so the
        // resized version is what gets uploaded.
        if( tmpBitMap != null ){	      
			if( tmpBitMap.getWidth() > widthOfScreen){
				tmpBitMap = Common.resizeBitmap(tmpBitMap, widthOfScreen);
                saveBitmap(tmpBitMap);  
			}			
			imageView.setImageBitmap(tmpBitMap);
			imageView.setVisibility(View.VISIBLE);
			// Each decoded shot or pick starts an upload at once.
			uploadPhotos();
        }  
    }  
	
	/*****
	 * 显示拍照上传Dialog框window
	 */
	void showPhotoUploadDialog(){
		 
		 // Offers camera or gallery in a plain ListView. Each item closes the dialog after
		 // starting its activity. The result returns with TAKE_PHOTO_ID or RESULT_LOAD_IMAGE and
		 // is handled in onActivityResult.
		 AlertDialog.Builder  photoUploadBuilder = new AlertDialog.Builder(this);
		 photoUploadBuilder.setTitle("上传图片");
		 String[] photoUploadItems={"拍照上传", "选择手机中的相片"};

		 ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_expandable_list_item_1,photoUploadItems);                 
		 
		 ListView listView=new ListView(this);		
		 listView.setBackgroundColor(getResources().getColor(R.color.white));
		 
		 listView.setAdapter(adapter);
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 	
   				@Override
   				public void onItemClick(AdapterView<?> parent, View view, int position,
   						long id) {
   					switch(position){
   					case 0:
   						startCamera();    
   						closePhotoUploadDialog();
   						break;  
   					case 1:
   						Intent i = new Intent(
   								 Intent.ACTION_PICK,
   								 android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
   						 try{
   						 		startActivityForResult(i, RESULT_LOAD_IMAGE);
   						 }catch(ActivityNotFoundException e){
   							// When no app handles ACTION_PICK, a toast is shown instead, and the
   							// dialog is still closed below.
   							Toast.makeText(EditActivity.this, "相册不可用!!", Toast.LENGTH_LONG).show();  
   						 }
   						closePhotoUploadDialog(); 
   						
   						break;
   					}
   				}   				
   		});	 
		 
		 photoUploadBuilder.setView(listView);
		 photoUploadBuilder.setNegativeButton(R.string.Cancel,
				 new DialogInterface.OnClickListener() {
            	 	@Override
            		public void onClick(DialogInterface dialog,
            		int which) { 
            		dialog.dismiss();    
            	  }
            	 });	
		 
		 // Kept in photoUploadDialog so that closePhotoUploadDialog can dismiss it.
		 photoUploadDialog = photoUploadBuilder.show();	
	}
	
	/**
	 * 打开系统自带相机程序
	 */
	void startCamera(){
		 
        // The camera is told to write to a file under /obar/tmp/ on external storage, so that
        // storage must be mounted; otherwise only a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
            Log.d("nimei"," File.separator "+File.separator);
            // yyMMddHHmmss gives a twelve-digit file name taken from the current time, down to the
            // second.
            SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		    String dateSfx = df.format(new Date());
            file = new File(Common.getsdCardPath("/obar/tmp/").toString()+File.separator+dateSfx+".jpg"); 
            Log.d("nimei","file is : "+file.toString());
	        // EXTRA_OUTPUT makes the camera write the full-size picture to file instead of
	        // returning a thumbnail. That is why onActivityResult reads file and not the returned
	        // intent.
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));  
	        startActivityForResult(intent, TAKE_PHOTO_ID);        	
        }else{
        	Toast.makeText(this, "请插入SD卡", Toast.LENGTH_LONG).show();
        }
	}
	/****
	 * 保存图片
	 * 
	 * @param bitmap 图片
	 */
	void saveBitmap(Bitmap bitmap){  

	    // A picture that could not be decoded leaves nothing to save or upload.
	    if( bitmap == null ){
	    	return;
	    }
	    try {  
	        // Encodes the bitmap as JPEG at quality 100 in memory, then writes the bytes to
	        // uploadFile, overwriting whatever an earlier save left there.
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  // 将Bitmap压缩成JPEG编码，质量为100%存储
	        byte[] photoBytes = baos.toByteArray();  
	        // The file is named only when uploadFile is null. This lets the resize re-save in
	        // onActivityResult overwrite the first save.
	        if( uploadFile == null ){
				SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
			    String dateSfx = df.format(new Date());
			    uploadFile = new File(Common.getsdCardPath("/obar/tmp/").toString()+File.separator+dateSfx+".jpg");		        
	        }
			FileOutputStream fos = new FileOutputStream(uploadFile);  
			try {
				fos.write(photoBytes);  
			} finally {
				fos.close();  
			}
			Log.d("info","onPictureTaken - wrote bytes: " + photoBytes.length);  
			
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e){		        
	    		e.printStackTrace(); 
	    }  
	    
	}	
	
	/**
	 * 关闭 选项选项Dialog框window
	 */
   void closePhotoUploadDialog(){
     	// showPhotoUploadDialog must have run first, since photoUploadDialog is set only there.
     	if( photoUploadDialog.isShowing()){
     		photoUploadDialog.dismiss();
     	}
   }
   
   
	
	
	
	/*******
	 * 压缩地址为path 的图片；按长边约200像素取采样比
	 * 
	 * @param path
	 * @return
	 */
	private Bitmap compressPictures (String path) {
	    Bitmap bm=null;
	    //BitmapFactory.Options可以高效加载大图
	    BitmapFactory.Options opts = new BitmapFactory.Options();  
	    //设置为true,decodeFile先不创建内存返回，但是可以获得图片大小
	    opts.inJustDecodeBounds = true;
	
	    BitmapFactory.decodeFile(path, opts);    
	 
	    float realWidth = opts.outWidth;
	    float realHight = opts.outHeight; 
	    Log.d("nimei", "真实高度="+realHight+"宽度="+realWidth);
	    // 缩放比：长边 / 200
	    float ratio = realHight > realWidth ? realHight / 200: realWidth / 200;
	    
		// Truncates the ratio. A 3000x4000 photo gives 4000/200 = 20; the decoder may round
		// inSampleSize down to a power of two, 16, which yields about 188x250. A 150x100 image
		// gives 0.75, truncated to 0 and raised to 1 below, so it loads at full size.
		int scale = (int) ( ratio);
	
	    if( scale <=0 ){
			scale = 1;
	    }
	    
	    opts.inJustDecodeBounds=false;
	    opts.inSampleSize=scale;
	    // Returns null when the file cannot be decoded. Both callers pass the result to
	    // saveBitmap, which ignores null.
	    bm = BitmapFactory.decodeFile(path, opts);//真正解析图片
	 
	    
	    // After the real decode, outWidth and outHeight hold the sampled size, which is logged for
	    // comparison.
	    realWidth = opts.outWidth;
	    realHight = opts.outHeight; 
	    Log.d("nimei", "压缩后高度="+realHight+"宽度="+realWidth+"  scale="+scale);
		return  bm;
	}
	
	/**
	 * 上传照片后台返回结果
	 */
	private Handler handler = new Handler(){      
        @Override
        public void handleMessage (Message msg) {//此方法在ui线程运行
     	   // A reply that lands after the screen was closed has no window left to show in.
     	   if (isFinishing()) return;
     	   Log.d("nimei","msg.what ="+msg.what);
     	   // progressDialog is the one created by the latest submit or upload, and it is closed
     	   // before any result is shown.
     	   if(progressDialog.isShowing()){
     		   progressDialog.dismiss();
     	   } 
     	   // Insert result. On status 1 the activity returns result code 1 and closes once the
     	   // dialog is confirmed. Otherwise the dialog only shows the server's info, and the user
     	   // can submit again.
     	   if(msg.what==3){//插入数据库结果
    			builder = new AlertDialog.Builder(EditActivity.this);   			
    	    	if(insertModel.getStatus()==1){
    	    		setResult(1);
    	    		
    	    		
					builder.setTitle("温馨提示");
					builder.setMessage(insertModel.getInfo());
					builder.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();	 
						}
					});
    	    		builder.create().show();
    	    	}else{
    	    		builder.setTitle("温馨提示");
					builder.setMessage(insertModel.getInfo());  
					builder.setPositiveButton(R.string.Confirm, null);
 					builder.create().show();
    	    	}
    	    }else if(msg.what==1){//上传照片
    	    	// Upload success. The camera file is no longer needed, uploadFile is cleared so
    	    	// the next photo gets a fresh name, and typing becomes possible.
    	    	if( file != null ){//清空临时图片  
    	    		file.delete(); 
    	        	file = null ;    	     
    	        }
    	    	uploadFile = null ;
    	    	Toast.makeText(EditActivity.this, errorTip, Toast.LENGTH_SHORT).show();            
                Log.d("nimei","识别成功");
                editText.setFocusableInTouchMode(true);
            }else if(msg.what==2){
				// Failed upload. srid keeps its earlier value, so submit stays blocked only if no
				// earlier upload succeeded.
				Toast.makeText(EditActivity.this, errorTip, Toast.LENGTH_SHORT).show();
			}else{
        	   // Reached through -1, which postThread sends after an IOException.
        	   Toast.makeText(EditActivity.this, errorTip, Toast.LENGTH_SHORT).show();
           }
        }
   };
}
