/*
 * Shows the photo whose path arrives in the "imagePath" extra, uploads it on a worker thread and
 * acts on the server reply back on the main thread. uploadThread posts the file, stores the parsed
 * reply in map and a message in errorTip, then signals uploadHandler with 1 (success), 2 (server
 * refused) or -1 (no readable reply). On 1, the first "url" entry of the reply's data opens
 * ShanPaiWebActivity. On 2, a text form is revealed; submitting it runs SPupload, which posts the
 * text with the id kept from the refused upload and reports through handler.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.beans.FormFile;
import com.beans.PostData;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.common.SimplePost;
import com.model.Model;
import com.obmeren.ShanPaiMainActivity;
import com.view.TopMenuHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ShanPaiResultActivity extends MyActivity {
    EditText edt_shanpai_content;
    Button btn_upload, btn_end;
    ImageView imgTask;

    // 服务器端文件上传的URL地址。
    private static final String FILE_UPLOADER_URL = Common.getAccessUrl() + "Advert/uploadPhoto/";
    private ProgressDialog progressDialog;
    Model recModel;
    private Model insertModel;      // 插入，编辑数据
    protected AlertDialog.Builder builder;
    private File file = null;       // 上传成功后要删除的文件
    private String imagePath = "";

    /**
     * Set by the first Shandler run, so later queued retakes do nothing.
     */
    private boolean FILMING = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shanpai_result_activity);
        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());

        topMenu.topMenuTitle.setText("闪拍");

        topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
        topMenu.topMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topMenu.topMenuRight.setText("重拍");
        topMenu.topMenuRight.setVisibility(View.VISIBLE);
        topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
        topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retake runs as a Runnable posted 100 ms later on handler's queue. A posted
                // Runnable runs by itself on the main thread and does not pass through handler's
                // handleMessage, so no insert result is read.
                handler.postDelayed(new Shandler(), 100);
            }
        });

        imagePath = getIntent().getStringExtra("imagePath");
        // With no path, nothing is shown or uploaded and the two form buttons get no listeners,
        // which leaves the header buttons as the only actions.
        if (imagePath == null || imagePath.equals("")) {
            Log.d("nimei", "is null");
        } else {
            Log.d("nimei", "imagePath is: " + imagePath);

            // createFromPath decodes the file into a drawable, and the cast takes its bitmap for
            // imgTask.
            Drawable mDrawer = Drawable.createFromPath(imagePath);
            Bitmap bitmap = ((BitmapDrawable)mDrawer).getBitmap();
            Log.d("nimei", bitmap.getWidth() + " 宽高 " + bitmap.getHeight());

            imgTask = (ImageView) findViewById(R.id.imgTask);
            imgTask.setImageBitmap(bitmap);
            imgTask.setVisibility(View.VISIBLE);

            // The upload starts before the form views are looked up below. uploadHandler runs on
            // the main thread, which cannot handle its message until onCreate has returned, so
            // setViewVisibility finds these fields assigned.
            uploadPhoto();

            edt_shanpai_content = (EditText) findViewById(R.id.edt_shanpai_content);
            btn_upload = (Button) findViewById(R.id.activity_result_btn_upload);
            btn_end = (Button) findViewById(R.id.activity_result_btn_end);

            // Both buttons share one kind of listener, which tells them apart by view id.
            btn_upload.setOnClickListener(onClick());
            btn_end.setOnClickListener(onClick());
        }

    }

    // 上传文件的线程
    Runnable uploadThread = new Runnable() {
        // Runs on the thread made in uploadPhoto, so it only writes map and errorTip and leaves
        // all view work to uploadHandler, which reads those fields after its message arrives.
        @Override
        public void run() {
            try {
                // 上传文件
                FormFile formfile = new FormFile(imagePath, "photo");
                List<FormFile> fileList = new ArrayList<>();
                fileList.add(formfile);
                PostData postData = new PostData();
                postData.add("userid", Session.getUserInfo().getUid()).add("ukey", "YOUR_UKEY");

                String result = SimplePost.post(FILE_UPLOADER_URL, postData.getMap(), fileList);

                Log.d("ShanPai", "结果: " + result);
                // A null map means the reply could not be turned into a map, and the run falls
                // through to the -1 message.
                map = Common.stringToMap(result);
                if (map != null) {
                    // 获得状态是否成功
                    // 上传图片成功，就不需要在显示图片了，直接进入结果页面。
                    if (map.get("status") != null && map.get("status").toString().equals("1")) {
                        errorTip = map.get("info").toString();
                        // The stored file is removed only if one was set, and the field is cleared
                        // so it is not deleted twice.
                        if (file != null) {
                            file.delete();
                            file = null;
                        }
                        uploadHandler.sendEmptyMessage(1);
                        return;
                    } else {
                        errorTip = (map.get("info") != null) ? map.get("info").toString() : "图片上传失败!";
                        uploadHandler.sendEmptyMessage(2);
                        return;
                    }
                }

            } catch (IOException e) {
                Log.d("nimei", "噢，出错了!!");
                e.printStackTrace();
            }
            // Reached only when the upload failed or its reply could not be read.
            errorTip = "图片上传失败!";
            // 取消 progressdialog
            uploadHandler.sendEmptyMessage(-1);
        }
    };

    // 在主线程中执行ui操作
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every message, -1 included, first closes the progress dialog and toasts errorTip;
            // only 1 and 2 do more.
            hideDialogLoadView();
            // 提示错误信息
            Toast.makeText(ShanPaiResultActivity.this, errorTip, Toast.LENGTH_SHORT).show();

            if (msg.what == 1) {
                // 返回 json数据，转成可以查询的，看是否都符合条件。
                List<Map<String, Object>> list = new ArrayList<>();
                // The data entry is a JSON array string turned into a list of maps; if it fails to
                // parse, the list stays empty and no page opens.
                if (map.get("data") != null) {
                    Log.d("nimei", "data is:" + map.get("data"));
                    try {
                        list = Common.JSONArrayToList(new JSONArray(map.get("data").toString()), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("nimei", "list.size() is: " + list.size());
                } else {
                    Log.d("nimei", "list is null");
                }

                // 跳转，成功
                String url = "";
                // Takes the first entry whose type is "url": for data
                // [{"type":"text"},{"type":"url","url":"p"}] the loop stops at index 1 with url
                // "p".
                for (int i = 0; i < list.size(); i++) {
                    if ("url".equals(list.get(i).get("type").toString())) {
                        url = list.get(i).get("url").toString();
                        break;
                    }
                }
                // With no url entry, the screen stays as it is and shows only the toast.
                if (!"".equals(url)) {
                    Intent intent = new Intent(ShanPaiResultActivity.this, ShanPaiWebActivity.class);
                    // The value goes out as "code", which ShanPaiWebActivity splits on "|" into a
                    // page address and optional game fields.
                    intent.putExtra("code", url);
                    ShanPaiResultActivity.this.startActivity(intent);
                    ShanPaiResultActivity.this.finish();
                }

            } else if (msg.what == 2) {
                // 把上传内容多余的隐藏了，现在应该显示出来，让用户能够提交内容就行。
                setViewVisibility();
                // The id from the failed response is kept so SPupload can attach the text to that
                // record. A reply without one leaves srid as it was.
                if (map.get("id") != null) {
                    srid = map.get("id").toString();
                }
            }

        }

        ;
    };

    Map<String, Object> map;
    String errorTip;

    // 提交图片
    private void uploadPhoto() {
        // ProgressDialog 显示上传状态，上传完成取消。
        showDialogLoadView("图片识别中，请稍候...");
        // 上传图片
        Thread t = new Thread(uploadThread);
        t.start();  // 开始执行。
    }

    /**
     * Returns a new listener on each call; the switch sends the upload button to SPupload and the
     * end button to closing the screen.
     */
    private View.OnClickListener onClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.activity_result_btn_upload:
                        SPupload();
                        break;
                    case R.id.activity_result_btn_end:
                        finish();
                        break;
                }
            }
        };
    }

    private void SPupload() {
        // Length is counted after trimming and in Java chars, so ten CJK characters pass, while
        // nine characters padded with spaces are refused.
        String content = edt_shanpai_content.getText().toString().trim();
        if (content.length() < 10) {
            Toast.makeText(ShanPaiResultActivity.this, "字数必须10字以上", Toast.LENGTH_SHORT).show();
        } else {
            showDialogLoadView("图片上传中..");
            // A fresh Model is made for each submit, so handler reads the status and info of this
            // request only.
            insertModel = new Model(this, Common.netwrokChecking(this));
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            PostData insertPostData = new PostData();

                            // srid is "0" unless a refused upload supplied an id.
                            insertPostData.add("m", "Advert").add("a", "insert").add("content", content)
                                    .add("id", srid);
                            // select blocks this worker thread until the server answers; only then
                            // is message 0 sent, so handler can read insertModel's status and
                            // info.
                            insertModel.select(insertPostData);
                            handler.sendEmptyMessage(0);
                        }

                    }
            ).start();
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A reply that lands after the screen was closed has no window left to show in.
            if (isFinishing()) return;
            hideDialogLoadView();
            // Status 1 shows the server's info and closes the screen once confirmed. Any other
            // status keeps the screen open so the text can be sent again, with "未知错误" standing in
            // for an empty info.
            if (insertModel.getStatus() == 1) {
                builder = new AlertDialog.Builder(ShanPaiResultActivity.this);

                builder.setTitle("温馨提示");
                builder.setMessage(insertModel.getInfo());
                builder.setPositiveButton(R.string.Confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                builder.show();

            } else {
                String info = "";
                if (insertModel.getInfo().equals("")) {
                    info = "未知错误";
                } else {
                    info = insertModel.getInfo();
                }
                builder = new AlertDialog.Builder(ShanPaiResultActivity.this);

                builder.setTitle("温馨提示");
                builder.setMessage(info);
                builder.setPositiveButton(R.string.Confirm, null);
                builder.show();
            }
        }
    };

    public void showDialogLoadView(String msg) {
        // A new dialog is built on every call and replaces the reference, so hideDialogLoadView
        // only reaches the latest one.
        progressDialog = new ProgressDialog(ShanPaiResultActivity.this);
        // Cancelling the dialog, as with the back key, closes the whole screen rather than just
        // the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        progressDialog.setMessage(msg);

        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public void hideDialogLoadView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared so that a second hide call finds nothing to dismiss.
            progressDialog = null;
        }
    }

    class Shandler implements Runnable {
        @Override
        public void run() {
            // Guards against several queued retakes: only the first opens the capture screen and
            // finishes this one.
            if (!FILMING) {
                FILMING = true;
                Intent intent = new Intent(ShanPaiResultActivity.this, ShanPaiMainActivity.class);

                startActivity(intent);
                finish();
            }

        }


    }

    /**
     * Sent as "id" by SPupload, and replaced by the id from a refused upload.
     */
    private String srid = "0";  // 记录上传文件后返回的id

    // 把一些控件设置显示出来
    private void setViewVisibility() {
        btn_upload.setVisibility(View.VISIBLE);
        btn_end.setVisibility(View.VISIBLE);

        edt_shanpai_content.setVisibility(View.VISIBLE);
        findViewById(R.id.shanpai_result_activity_text).setVisibility(View.VISIBLE);

    }
}
