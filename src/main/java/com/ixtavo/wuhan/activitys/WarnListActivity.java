/*
 * Shows a list of warnings and opens the tapped warning's PDF in ShowPdfActivity. The "from"
 * intent extra picks the source: 100 fetches the list over HTTP through VolleyTools, with an
 * optional "areaId" parameter, and any other value (default -1) shows the serializable "warnList"
 * extra as given. onCreate builds the views and calls getData, and pull-to-refresh calls getData
 * again. In the HTTP path the listener parses the response into warnBeanList, and a Handler
 * message then hands that list to the adapter. The activity adds itself to
 * MainApplication.listAcitivity on create and removes itself on destroy.
 */
package com.ixtavo.wuhan.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.WarnBean;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.adapter.WarnAdapter;
import com.ixtavo.wuhan.base.BaseActivity;
import com.tools.Tools;
import com.norvivia.httpsurface.VolleyTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 预警列表
 */
public class WarnListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;

    private ListView list_warn;

    private TextView tv_nodata;

    private SwipeRefreshLayout refresh_view;

    private VolleyTools volleyTools;

    /**
     * Filled only by the HTTP path; in the intent path it stays null, so item clicks there read
     * rows from the adapter instead.
     */
    private List<WarnBean> warnBeanList;

    private WarnAdapter adapter;

    /**
     * Read from the intent in getData, which runs in initView, so it is set before any item can be
     * clicked.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_warn_list);

        context = WarnListActivity.this;

        MainApplication.listAcitivity.add(this);

        fillView(findViewById(R.id.layout_bar));

        setBack();

        setTitleText(getIntent().getStringExtra("title"), null);

        initView();
    }


    private void initView() {

        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

        list_warn = (ListView) findViewById(R.id.list_live_weather);

        refresh_view = (SwipeRefreshLayout) findViewById(R.id.refresh_view);

        refresh_view.setOnRefreshListener(this);

        // warnBeanList is still null here; rows arrive later through adapter.setData.
        adapter = new WarnAdapter(context, warnBeanList);

        list_warn.setAdapter(adapter);

        list_warn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(context, ShowPdfActivity.class);

                // For the HTTP source the tapped row is taken from warnBeanList, the same list the
                // handler gave the adapter, so both index the same rows.
                if (from == 100) {

                    intent.putExtra("url", warnBeanList.get(position).getPdfUrl());
                    intent.putExtra("title", warnBeanList.get(position).getName());

                }else {
                    intent.putExtra("url", adapter.getItem(position).getPdfUrl());
                    intent.putExtra("title", adapter.getItem(position).getName());
                }


                startActivity(intent);
            }
        });

        getData();
    }

    private void getData() {

        from = getIntent().getIntExtra("from", -1);

        if (from != 100) {
            // This local shadows the field, so the intent's list goes only to the adapter and the
            // field keeps its value.
            List<WarnBean> warnBeanList = (ArrayList<WarnBean>)getIntent().getSerializableExtra("warnList");
            // A null or empty list hides the list and shows the no-data text; a refresh reads the
            // same extra again and repeats this check.
            if (warnBeanList != null && warnBeanList.size() != 0){

                refresh_view.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
                adapter.setData(warnBeanList);
                // Ends the spinner when this call came from a pull-to-refresh.
                refresh_view.setRefreshing(false);
            }else {
                refresh_view.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
            }
        }else {

            String areaId = getIntent().getStringExtra("areaId");
            if (volleyTools == null)
                volleyTools = new VolleyTools(context);

            HashMap<String, String> params = new HashMap<>();
            // An empty or missing area id is left out of the parameters entirely.
            if (!TextUtils.isEmpty(areaId))
                params.put("areaId", areaId);

            MainApplication.openPragressDialog(this, null, "");
            volleyTools.getJsonDate(ConfigUrl.getWarnListURL(), params, 1);
            volleyTools.setTag("HTTP");
            volleyTools.setListener(new VolleyTools.VolleyRequestHttpListener() {
                @Override
                public void getRequestData(Message msg) {

                    refresh_view.setRefreshing(false);

                    Tools.showLog(msg.obj);
                    switch (msg.what) {
                        case VolleyTools.HTTP_RETURN_OK:

                            try {
                                // If parsing throws, the exception is dropped and warnBeanList
                                // keeps whatever it held before, and that value is what the
                                // handler passes on.
                                warnBeanList = new Gson().fromJson(msg.obj.toString(), new TypeToken<List<WarnBean>>() {
                                }.getType());
                            } catch (Exception ignored) {

                            }
                            handler.sendEmptyMessage(VolleyTools.HTTP_RETURN_OK);
                            break;
                        // Failed responses also post HTTP_RETURN_OK, so the adapter is reset to
                        // the current warnBeanList in either case.
                        default:
                            handler.sendEmptyMessage(VolleyTools.HTTP_RETURN_OK);
                            break;
                    }
                    MainApplication.closePragressDialog(false);
                }
            });
        }
    }

    /**
     * Created while the activity is constructed on the UI thread, so handleMessage runs there and
     * touches the adapter from that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VolleyTools.HTTP_RETURN_OK:
                    adapter.setData(warnBeanList);
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (warnBeanList != null)
            Tools.cleanListData(warnBeanList);
        if (volleyTools != null){
            volleyTools.cancelAll();
            volleyTools = null;
        }
        MainApplication.listAcitivity.remove(this);
        // Drops pending messages so the adapter is not updated after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }

}
