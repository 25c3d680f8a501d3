/*
 * The second registration step collects one ID-card image and up to three skill images, uploads
 * them in a single multipart request, and passes the server's references to zhuceThreeActivity
 * inside the User. Tapping an image view records in pickSlot which of four slots it fills, then a
 * dialog offers camera or gallery. Both paths return through onActivityResult, which stores the
 * file path with putSlotPath and shows a preview. The skill slots stay locked until an ID-card
 * result has arrived, and submit is refused while slot one is empty. For camera shots, the target
 * path and slot are written to shared preferences before the camera starts and are read back when
 * it returns.
 */
package com.dalnonix.administrator.supai2.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.example.administrator.supai2.R;
import com.dalnonix.administrator.supai2.utils.Address;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalnonix.administrator.supai2.bean.User;
import com.dalnonix.administrator.supai2.utils.BitmapUtil;
import com.dalnonix.administrator.supai2.utils.UpLoad;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class zhuceTwoActivity extends AppCompatActivity {

    /**
     * These request codes are how onActivityResult tells gallery results from camera results.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    private Button button;
    private User user;
    private File mCurrentPhotoFile;
    private String photoPath;//保存相机得到的图片的绝对路径
    private File newFile;//保存相机拍摄的图片
    private SharedPreferences sharedPreferences;
    private ImageView idcard;
    private ImageView skilcard1;
    private ImageView skilcard2;
    private ImageView skilcard3;
    /**
     * Set only when a result for slot 1 arrives; it gates the three skill-card pickers.
     */
    private boolean is_checked_id_card=false;
    /**
     * Slot being filled: 1 is the ID card and 2 to 4 are the skill cards. Each image view's click
     * sets it before the picker opens, and putSlotPath uses pickSlot - 1 as the index into
     * slotPaths.
     */
    private int pickSlot = 0;
    /**
     * putSlotPath rebuilds this list from the non-null slot paths in slot order, so the ID card
     * always comes first when present.
     */
    private List<String> upimgpath;
    private String[] slotPaths = new String[4];//每个位置最后选的图片，身份证在前

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register2);

            // The User must be read before initView, because initView attaches the upload list to
            // it.
            user= (User) getIntent().getSerializableExtra("user");
        Log.e("user",user.toString());
            initView();
            setLisener();
    }

    public void initView(){
        button = (Button) findViewById(R.id.submit);

        upimgpath =new ArrayList<>();
        user.setUploadimgpath(upimgpath);


        idcard = (ImageView) findViewById(R.id.idcard);

        skilcard1 = (ImageView) findViewById(R.id.skilcard1);

        skilcard2 = (ImageView) findViewById(R.id.skilcard2);

        skilcard3 = (ImageView) findViewById(R.id.skilcard_3);

    }

    /*
            使用xutils库的上传方式。一次性上传所有数据不再进行逐个上传。
     */
    public void setLisener(){

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // slotPaths[0] holds the ID card, so skill images cannot be submitted on their
                // own.
                if (slotPaths[0] == null) {
                    Toast.makeText(zhuceTwoActivity.this,"请先选择身份证",Toast.LENGTH_LONG).show();
                    return;
                }

                RequestParams params=new RequestParams();
                params.addHeader("token",user.getToken());
                params.addBodyParameter("msg","上传图片");


                // Part indices follow the order of the list that user returns. For example, with
                // ID card a and only the second skill card c chosen, the parts are attachment[0]=a
                // and attachment[1]=c. i still advances when adding a file throws.
                int i=0;

                for (String filename : user.getUploadimgpath()) {


                    try{
                        Log.e("e",filename);
                        params.addBodyParameter("attachment[" + i + "]", new File(filename), "multipart/form-data");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    i++;
                }
                String uploadHost=Address.API + "/appserver/api/fs/upload";
                HttpUtils http=new HttpUtils();


               // The send is asynchronous; only onSuccess moves the flow on, while onFailure just
               // logs the message.
               http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try{
                            // The reply's datum object must hold an attachment[i] key for each
                            // uploaded part. One key is read per upimgpath entry, so two parts
                            // fill a two-element array with the ID card first. A missing key
                            // throws JSONException, which is printed and stops the move to the
                            // next step.
                            JSONObject jsonObject=new JSONObject(responseInfo.result).getJSONObject("datum");
                            String[] serverImgPath=new String[upimgpath.size()];

                            for(int i=0;i<serverImgPath.length;i++){
                                serverImgPath[i]=jsonObject.getString("attachment["+i+"]");
                            }

                            // The references travel inside the serialized User; zhuceThreeActivity
                            // sends element 0 as id_img.
                            user.setServerImg(serverImgPath);
                            Intent intent=new Intent(zhuceTwoActivity.this,zhuceThreeActivity.class);
                            intent.putExtra("user",user);
                            startActivity(intent);

                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        Log.e("e",responseInfo.result);//返回服务器传来的字符串数据，是一个json数据
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("e",msg);
                    }
                });
            }
        });
        // 点击获取选取图片的方式
        idcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID-card slot has no prerequisite; the other three check is_checked_id_card
                // first and otherwise show a toast.
                pickSlot = 1;
                doPickPhotoAction();
            }
        });

        skilcard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickSlot = 2;
                if (is_checked_id_card){
                    doPickPhotoAction();
                }else
                    Toast.makeText(zhuceTwoActivity.this,"请先选择身份证",Toast.LENGTH_LONG).show();
            }
        });

        skilcard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickSlot = 3;
                if (is_checked_id_card){
                    doPickPhotoAction();
                }else
                    Toast.makeText(zhuceTwoActivity.this,"请先选择身份证",Toast.LENGTH_LONG).show();
            }
        });

        skilcard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickSlot = 4;
                if (is_checked_id_card){
                    doPickPhotoAction();
                }else
                    Toast.makeText(zhuceTwoActivity.this,"请先选择身份证",Toast.LENGTH_LONG).show();
            }
        });

    }

    // 打开相册的方法
    public void openAlbum(int requestCode) {
        // Issues the same GET_CONTENT image request as getPhotoPickIntent, but with a
        // caller-chosen request code. On return, only PHOTO_PICKED_WITH_DATA and CAMERA_WITH_DATA
        // are handled.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(intent, requestCode);//相册
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored, which leaves the slots and previews unchanged.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA:// 相册
                    {
                        Bitmap bm = data.getParcelableExtra("data");
                        String path=null;
                        try{
                            // The content URI is resolved to a file path through its MediaStore
                            // DATA column, read from the first row. Any failure, including a null
                            // cursor, is logged and leaves path null, so putSlotPath is skipped
                            // for that result.
                            Uri uri = data.getData();
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = managedQuery(uri, proj, null, null, null);
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                             path = cursor.getString(column_index);

                            putSlotPath(path);

                        }catch(Exception e){
                            Log.e("zhuceTwoAcivity'",e.toString());
                        }

                        // The slot chosen before the picker opened decides which view shows the
                        // image; only slot 1 unlocks the skill cards.
                        if (pickSlot == 1) {

                            BitmapUtil.setImageViewBitmap(path,idcard);

                            is_checked_id_card = true;
                        }

                        if (pickSlot == 2) {
                            BitmapUtil.setImageViewBitmap(path,skilcard1);
                        }
                        if (pickSlot == 3) {
                            BitmapUtil.setImageViewBitmap(path,skilcard2);
                        }
                        if (pickSlot == 4) {
                            BitmapUtil.setImageViewBitmap(path,skilcard3);
                        }

                    }
                    break;
                case CAMERA_WITH_DATA:
                    // 照相机
                    if (resultCode == RESULT_OK) {

                         // The path and slot come from the preferences written by saveFullImage
                         // rather than from fields. The stored slot wins, and the current pickSlot
                         // is only the fallback.
                         sharedPreferences=getSharedPreferences("login",MODE_PRIVATE);
                         String fileName = sharedPreferences.getString("PHOTOPATH","");
                         pickSlot = sharedPreferences.getInt("PICKSLOT",pickSlot);

                        putSlotPath(fileName);

                        if (pickSlot == 1) {
                            BitmapUtil.setImageViewBitmap(fileName, idcard);
                            is_checked_id_card = true;
                        }


                        if (pickSlot == 2) {
                            BitmapUtil.setImageViewBitmap(fileName,skilcard1);
                        }
                        if (pickSlot == 3) {
                            BitmapUtil.setImageViewBitmap(fileName,skilcard2);
                        }
                        if (pickSlot == 4) {
                            BitmapUtil.setImageViewBitmap(fileName,skilcard3);
                        }
                    }
                    break;

            }
        }
    }


    /**
     * Records the path for the current slot, replacing any earlier choice there, then rebuilds
     * upimgpath from all four slots, skipping nulls. Example: picking slot 1 then slot 3 gives
     * slotPaths [a, null, c, null] and upimgpath [a, c]; picking slot 1 again with b gives [b, c].
     * pickSlot must be between 1 and 4, or the index falls outside the array.
     */
    private void putSlotPath(String path) {
        slotPaths[pickSlot - 1] = path;
        upimgpath.clear();
        for (String p : slotPaths) {
            if (p != null) {
                upimgpath.add(p);
            }
        }
    }

    /**
     * Starts the camera under CAMERA_WITH_DATA without an output file, so the result is handled
     * with whatever path and slot the preferences last held.
     */
    public void doTakePhoto(){
        // Launch camera to take photo
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    /**
     * Prepares a file for the full-size photo and starts the camera writing into it through
     * EXTRA_OUTPUT. Nothing happens when external storage is not mounted.
     */
    private void saveFullImage(){
        sharedPreferences=getSharedPreferences("login",MODE_PRIVATE);

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent cIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    String sdPath = Environment.getExternalStorageDirectory().getPath();

                    File file = new File(sdPath + "/UserPhoto");

                    if (!file.exists()) {
                        file.mkdirs();//文件的递归创建
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_hhmmss"); // 设置时间格式
                    // The name is the current time in the yyMMdd_hhmmss pattern plus .jpg, placed
                    // in the UserPhoto directory created above if needed.
                    String fileName = sdf.format(new Date(System.currentTimeMillis())) + ".jpg"; // 格式化当前系统时间
                    newFile = new File(file, fileName);
                    newFile.createNewFile();
                    photoPath = newFile.getPath(); // 文件的绝对路径


                    // commit writes synchronously, so the path and slot are stored before the
                    // camera activity starts; onActivityResult reads them back under the same
                    // keys.
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putString("PHOTOPATH",photoPath);
                    editor.putInt("PICKSLOT",pickSlot);
                    editor.commit();

                    Log.e("REQUEST_PICK_PIC",photoPath);
                    Uri u = Uri.fromFile(newFile);
                    cIntent.putExtra(MediaStore.EXTRA_OUTPUT,u);
                } catch (Exception e) {
                    // If preparing the file fails, a toast shows the exception and the camera
                    // still starts, without EXTRA_OUTPUT.
                    e.printStackTrace();
                    Toast.makeText(this,e+"异常", Toast.LENGTH_SHORT).show();
                }
                Log.e("REQUEST_PICK_PIC","111111111111111111111111111");
                startActivityForResult(cIntent, CAMERA_WITH_DATA);

            }
    }


    public void uploadImg(){
        String uploadHost=Address.API + "/appserver/api/fs/upload";
        RequestParams params=new RequestParams();
        // Unlike the submit upload, this request sends the token as a body field rather than a
        // header, and img1 carries the string form of an asset stream; UpLoad.uploadMethod
        // performs the send.
        params.addBodyParameter("token",user.getToken()); // 正规token
        params.addBodyParameter("msg","上传图片");
        try{
            params.addBodyParameter("img1",this.getResources().getAssets().open("location_map_gps_3d")+"");
        }catch (IOException e){
            e.printStackTrace();
        }

        UpLoad.uploadMethod(params,uploadHost);
    }

    // 从点击可获取到的数据。直接传递到onActivityResult（）重写的方法中去进行处理。
    private void doPickPhotoAction(){


        // The dialog uses a light-themed context; its rows map to index 0 for the camera and 1 for
        // the gallery in the handler below.
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        String cancel = "返回";
        String[] choices ;
        choices = new String[2];
        // 使用照相机拍摄图片。然后上传
        choices[0] = getString(R.string.take_photo);
        // 从系统相册中获取图片
        choices[1] = getString(R.string.pick_photo);
        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
                android.R.layout.simple_list_item_1, choices);

        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(R.string.attachToContact);
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                    {
                        // The camera choice does nothing when external storage is not mounted.
                        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // 直接使用相机启动获取到全尺寸图片来提交服务器
                            saveFullImage();
                        }
                    }

                    break;
                    case 1:
                    {
                        doPickPhotoFromGallery(); // 从本地相册获取文件传入内存中
                    }
                    break;
                }
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 文件名格式设定
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The pattern gives a literal IMG, the date and the 24-hour time, followed by .jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Opens the gallery picker; the result arrives in onActivityResult.
     */

    protected void doPickPhotoFromGallery() {
        try {
            // Launch picker to choose photo
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Intent for picking an image from the gallery.
     * @return
     */
    public static Intent getPhotoPickIntent() {
        // The chosen item comes back as a content URI in data.getData(), which onActivityResult
        // resolves to a path.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }
}
