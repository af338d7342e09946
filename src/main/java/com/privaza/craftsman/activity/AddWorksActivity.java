/*
 * Lets the user name and describe a work, pick up to five gallery images and publish them. Picked
 * images are decoded into bitmaps and added to list, which the grid adapter shares and redraws
 * after each addition. Publishing first uploads the images one at a time, each upload started from
 * the previous one's success callback, and collects the returned server paths in pictures. Only
 * after the last upload succeeds does addWorks send the stored user id, name, introduction and
 * those paths. A successful publish returns RESULT_OK with a "status" extra and closes the screen.
 */
package com.privaza.craftsman.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.adapter.AddPhotoAdapter;
import com.privaza.craftsman.bean.WorksData;
import com.privaza.craftsman.util.MethodConst;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加作品（最多5张图片）
 */
public class AddWorksActivity extends MyActivity {
    /**
     * Request code for the gallery pick; onActivityResult only handles results that carry it.
     */
    private static final int PICK_PHOTO = 1;
    private Context context;
    private SharedPreferences sp;
    private EditText worksName;
    private EditText worksIntroduce;
    private GridView gridView;
    private Button publish;
    // 选择的图片
    private List<WorksData> list;
    /**
     * Built over the same list object, so adding to list and calling notifyDataSetChanged is
     * enough to show a new image.
     */
    private AddPhotoAdapter adapter;
    // 上传后的图片路径
    private List<String> pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_works);
        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        worksName = (EditText) findViewById(R.id.activity_add_works_name);
        worksIntroduce = (EditText) findViewById(R.id.activity_add_works_introduce);
        gridView = (GridView) findViewById(R.id.activity_add_works_grid_view);
        publish = (Button) findViewById(R.id.activity_add_works_publish);
    }

    @Override
    protected void initField() {
        super.initField();
        context = this;
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        list = new ArrayList<>();
        adapter = new AddPhotoAdapter(context, list);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 最后一格选择图片
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the cell just past the last picked image opens the gallery; clicks on image
                // cells do nothing here. With 2 images picked, position 2 is that cell.
                if (position == list.size()) {
                    // Caps the selection at five, so list.size() never exceeds 5 and addWorks
                    // sends at most pic1 to pic5.
                    if (list.size() < 5) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, PICK_PHOTO);
                    } else {
                        Toast.makeText(context, "最多只能添加5张图片", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (worksName.getText().toString().trim().length() == 0) {
                    Toast.makeText(context, "请输入作品名称", Toast.LENGTH_SHORT).show();
                } else if (list.size() == 0) {
                    Toast.makeText(context, "请添加作品图片", Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh list on every publish, so paths from an earlier, interrupted upload
                    // chain are never sent twice.
                    pictures = new ArrayList<>();
                    // Starts the chain at the first image; the earlier checks guarantee index 0
                    // exists.
                    uploadPicture(0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent adds nothing.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // Input that cannot be decoded gives a null bitmap and is dropped without a
                // message; only a read failure shows a toast.
                if (bitmap != null) {
                    WorksData worksData = new WorksData();
                    worksData.setBitmap(bitmap);
                    list.add(worksData);
                    adapter.notifyDataSetChanged();
                }
            } catch (IOException e) {
                Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 返回
    public void onAddWorksBack(View view) {
        finish();
    }

    // 依次上传图片，全部上传后发布作品
    private void uploadPicture(final int index) {
        // Recompresses the held bitmap as JPEG at quality 80 and sends the bytes as a multipart
        // "file" part named works.jpg.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        list.get(index).getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, out);
        RequestParams params = new RequestParams();
        params.put("file", new ByteArrayInputStream(out.toByteArray()), "works.jpg", "image/jpeg");
        new AsyncHttpClient().post(context, MethodConst.URL + MethodConst.UPLOAD_FILE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.e("上传图片", new String(bytes));
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // The server marks success with err equal to "1"; any other value stops the
                    // chain and the remaining images are not uploaded.
                    if (jsonObject.getString("err").equals("1")) {
                        pictures.add(jsonObject.getString("result"));
                        // Example with 3 images: index 0 and 1 start the next upload, and at index
                        // 2, 2 + 1 is not below 3, so publishing follows. The paths end up in
                        // pictures in the same order as list.
                        if (index + 1 < list.size()) {
                            uploadPicture(index + 1);
                        } else {
                            addWorks();
                        }
                    } else {
                        Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addWorks() {
        RequestParams params = new RequestParams();
        // The user id comes from the "userInfo" preferences and is sent as an empty string when
        // none is stored.
        params.put("user_id", sp.getString("id", ""));
        params.put("name", worksName.getText().toString().trim());
        params.put("title", worksIntroduce.getText().toString().trim());
        // Paths are sent as pic1, pic2 and so on, numbered from 1 in upload order; three paths
        // give pic1 to pic3.
        for (int i = 0; i < pictures.size(); i++) {
            params.put("pic" + (i + 1), pictures.get(i));
        }
        new AsyncHttpClient().post(context, MethodConst.URL + MethodConst.USER_WORKS_ADD, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.e("发布作品", new String(bytes));
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    if (jsonObject.getString("err").equals("1")) {
                        // The caller receives RESULT_OK with status "update" and can use it to
                        // reload the works.
                        Intent intent = new Intent();
                        intent.putExtra("status", "update");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
