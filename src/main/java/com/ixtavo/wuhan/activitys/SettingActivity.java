/*
 * Settings screen showing a phone number and a text fetched from ConfigUrl.getAppInfo(), with rows
 * that dial that number or open AboutUsActivity. getData sends the request through VolleyTools
 * with an empty parameter map. Its listener fills tv_tel and tv_name from the "appInfoView" object
 * of a successful reply.
 */
package com.ixtavo.wuhan.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.config.ConfigUrl;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.Tools;
import com.norvivia.httpsurface.VolleyTools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//设置界面
public class SettingActivity extends BaseActivity {
    private TextView tv_tel,tv_name;
    private VolleyTools volleyTools;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.listAcitivity.add(this);
        setContentView(R.layout.activity_setting);
        fillView(findViewById(R.id.layout_bar));
        initView();
    }

    private void initView() {
        setBack();
        setTitleText("系统设置",null);
        findViewById(R.id.layout_tel).setOnClickListener(clickListener);
        findViewById(R.id.layout_gywm).setOnClickListener(clickListener);
        tv_tel= (TextView) findViewById(R.id.tv_tel);
        tv_name= (TextView) findViewById(R.id.tv_name);
        getData();
    }
    private void getData() {
        // Reuses one VolleyTools instance if getData runs again.
        if (volleyTools == null) {
            volleyTools = new VolleyTools(this);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        volleyTools.getJsonDate(ConfigUrl.getAppInfo(), map, 1);
        volleyTools.setTag("HTTP");
        volleyTools.setListener(new VolleyTools.VolleyRequestHttpListener() {
            @Override
            public void getRequestData(Message msg) {
                Tools.showLog(msg.obj);
                // Only HTTP_RETURN_OK is handled; any other result code leaves both text views
                // unchanged. A reply without "appInfoView" also leaves them unchanged. One that
                // fails to parse has its JSONException printed, and the views keep their text.
                switch (msg.what) {
                    case VolleyTools.HTTP_RETURN_OK:
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject != null&&jsonObject.has("appInfoView")) {//应急电话,软信息
                                jsonObject=jsonObject.getJSONObject("appInfoView");
                                tv_tel.setText(Tools.getJsonString(jsonObject,"phone"));
                                tv_name.setText(Tools.getJsonString(jsonObject,"mes"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.layout_tel:
					//打开拨号界面
					Intent intentPhone = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:"+tv_tel.getText().toString()));
					// The dialer opens with whatever tv_tel shows at that moment. Before the reply
					// arrives, that is the layout's initial text.
					startActivity(intentPhone);
                    break;
                case R.id.layout_gywm:
                    intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the shared list, so the main screen's exit routine no longer
        // reaches it.
        MainApplication.listAcitivity.remove(this);
    }
}
