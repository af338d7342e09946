/*
 * Lets the user view and save a daily working time window. At start-up it fetches any saved start
 * and end times, fills them in and sets hasHours. Tapping either time opens a 24-hour picker that
 * writes "HH:mm" into that view. Saving posts both times to the update path if a fetch found
 * existing hours, and to the add path otherwise. On err "1" it closes the screen.
 */
package com.privaza.craftsman.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置工作时间
 */
public class SetWorkTimeActivity extends MyActivity {
    private Context context;
    private SharedPreferences sp;
    private TextView startTime;
    private TextView endTime;
    private Button save;
    // 是否已设置过工作时间
    private boolean hasHours = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_work_time);
        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        startTime = (TextView) findViewById(R.id.activity_set_work_time_start);
        endTime = (TextView) findViewById(R.id.activity_set_work_time_end);
        save = (Button) findViewById(R.id.activity_set_work_time_save);
    }

    @Override
    protected void initField() {
        super.initField();
        context = this;
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        // The fetch runs once at start-up; saveHours reads hasHours when clicked, so a save made
        // before the reply arrives uses the add path.
        getHours();
    }

    @Override
    protected void initViews() {
        super.initViews();
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime(startTime);
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime(endTime);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHours();
            }
        });
    }

    //返回
    public void onSetWorkTimeBack(View view) {
        finish();
    }

    /**
     * The picker opens at the current time in 24-hour mode, not at the time already shown.
     */
    private void selectTime(final TextView timeText) {
        Calendar cal = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Pads both parts to two digits; 9 and 5 become "09:05", so every saved time has
                // the same five-character form.
                timeText.setText(String.format("%02d:%02d", hourOfDay, minute));
            }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
    }

    //获取工作时间
    private void getHours() {
        RequestParams params = new RequestParams();
        params.put("id", sp.getString("id", ""));
        new AsyncHttpClient().post(context, MethodConst.URL + MethodConst.GET_HOURS, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.e("工作时间", new String(bytes));
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    if (jsonObject.getString("err").equals("1")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        startTime.setText(result.getString("STARTTIME"));
                        endTime.setText(result.getString("ENDTIME"));
                        // hasHours changes only after both times were read; a reply without
                        // STARTTIME or ENDTIME throws before this line and leaves it false.
                        hasHours = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    //保存工作时间，未设置过为添加，否则为修改
    private void saveHours() {
        // Both times must be picked; the views start empty and are filled only by the fetch or the
        // picker.
        if (startTime.getText().length() == 0) {
            Toast.makeText(context, "请选择开始时间", Toast.LENGTH_SHORT).show();
        } else if (endTime.getText().length() == 0) {
            Toast.makeText(context, "请选择结束时间", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("id", sp.getString("id", ""));
            // The times are sent exactly as shown, in the "HH:mm" form the picker writes or as the
            // server returned them.
            params.put("starttime", startTime.getText().toString());
            params.put("endtime", endTime.getText().toString());
            String path = hasHours ? MethodConst.UPDATE_HOURS : MethodConst.ADD_HOURS;
            new AsyncHttpClient().post(context, MethodConst.URL + path, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    Log.e("保存工作时间", new String(bytes));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        if (jsonObject.getString("err").equals("1")) {
                            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
