/*
 * Shows a paged list of documents whose type comes from the intent's "flag" extra, with pull-down
 * to reload and pull-up to load the next page. Each getData call sends page, row (15) and type.
 * The callback parses the reply into documentList and signals the main-thread handler, which
 * appends the items to documentDataList, moves pageNum forward and hands the list to the adapter.
 * Empty or failed replies show the no-data text on the first page and a toast on later pages.
 * Tapping a row opens a PDF screen for type "2" or a web screen for type "4".
 */
package com.ixtavo.wuhan.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bean.Document;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.ixtavo.wuhan.MainApplication;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.adapter.DocumentAdapter;
import com.ixtavo.wuhan.base.BaseActivity;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.tools.MyToast;
import com.tools.Tools;
import com.norvivia.httpsurface.VolleyTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView pullToRefreshListView;

    /**
     * The flag sets both the screen title and the type request parameter; only 2 and 4 have
     * titles, and any other value leaves the title empty.
     */
    private int flag = 0;
    private VolleyTools volleyTools;
    private Document documentList;
    private DocumentAdapter adapter;
    /**
     * Holds every page loaded so far; the adapter is given this same list after each change.
     */
    private List<Document.DocumentData> documentDataList = new ArrayList<>();
    private Context context;
    /**
     * pageNum is the next page to request and moves forward only after a non-empty reply.
     */
    private int pageNum = 1, rowNum = 15;
    private TextView tv_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        MainApplication.listAcitivity.add(this);
        setContentView(R.layout.activity_live_list);
        fillView(findViewById(R.id.layout_bar));
        initView();
    }

    /**
     * 初始化View
     */
    public void initView() {
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        flag = getIntent().getIntExtra("flag", 0);
        String title = "";
        if (flag == 2) {
            title = "气象科普";
        }
        if (flag == 4) {
            title = "生活资讯";
        }
        setTitleText(title, null);
        setBack();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_live_weather);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        // The adapter starts with no data until the first reply arrives.
        adapter = new DocumentAdapter(this, null);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = null;
                // Positions are shifted down by one to index documentDataList, e.g. position 1
                // reads item 0. The item's type string chooses the target screen.
                switch (documentDataList.get(position - 1).getType()) {
                    // Types "1", "3" and "5", and unknown types, leave the intent null, so tapping
                    // those rows does nothing.
                    case "1":
                        break;
                    case "2":   //PDF
                        intent = new Intent(LiveListActivity.this, ShowPdfActivity.class);
                        intent.putExtra("title", "气象科普");
                        intent.putExtra("pdf_title", documentDataList.get(position - 1).getTitle());
                        intent.putExtra("time", documentDataList.get(position - 1).getTime());
                        intent.putExtra("url", documentDataList.get(position - 1).getUrl());
                        break;
                    case "3":
                        break;
                    case "4":   //纯文本网页
                        intent = new Intent(LiveListActivity.this, WebDocumentActivity.class);
                        intent.putExtra("title", "生活资讯");
                        intent.putExtra("pdf_title", documentDataList.get(position - 1).getTitle());
                        intent.putExtra("time", documentDataList.get(position - 1).getTime());
                        intent.putExtra("url", documentDataList.get(position - 1).getUrl());
                        break;
                    case "5":
                        break;

                    default:
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        getData();
    }

    /**
     * 获取网络数据
     */
    private void getData() {
        if (volleyTools == null) {
            volleyTools = new VolleyTools(this);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("page", pageNum + "");
        map.put("row", rowNum + "");
        // The flag value is sent unchanged as the document type.
        map.put("type", flag + "");
        volleyTools.getJsonDate(ConfigUrl.getDocumentURL(), map, 1);
        volleyTools.setTag("HTTP");
        volleyTools.setListener(new VolleyTools.VolleyRequestHttpListener() {
            @Override
            public void getRequestData(Message msg) {
                Tools.showLog(msg.obj);
                // The refresh indicator is ended on every reply, success or failure, before the
                // result is dispatched.
                pullToRefreshListView.onRefreshComplete();
                switch (msg.what) {
                    case VolleyTools.HTTP_RETURN_OK:
                        // Each reply replaces documentList; the items build up only in
                        // documentDataList.
                        documentList = new Gson().fromJson(msg.obj.toString(), Document.class);
                        handler.sendEmptyMessage(VolleyTools.HTTP_RETURN_OK);
                        break;

                    default:
                        handler.sendEmptyMessage(VolleyTools.HTTP_NO_DATA);
                        break;
                }
            }
        });
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VolleyTools.HTTP_RETURN_OK:

                    // The no-data text is hidden first and shown again only if the first page
                    // turns out empty.
                    tv_nodata.setVisibility(View.GONE);
                    if (documentList != null && documentList.getData() != null && documentList.getData().size() != 0) {
                        documentDataList.addAll(documentList.getData());
                        // After the first non-empty page, pageNum becomes 2, so the next pull-up
                        // asks for page 2.
                        pageNum++;
                        adapter.setData(documentDataList);
                    } else {
                        // pageNum above 1 means at least one page is already shown, so an empty
                        // reply gives a "no more data" toast instead of hiding the list behind the
                        // no-data text.
                        if (pageNum > 1) {
                            new MyToast(context, "没有更多数据", 500);
                        } else {
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                // A failed request follows the same rule: a toast after the first page, the
                // no-data text before it.
                case VolleyTools.HTTP_NO_DATA:
                    if (pageNum > 1) {
                        new MyToast(context, "没有更多数据", 500);
                    } else {
                        tv_nodata.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (documentList != null) {
            if (documentList.getData() != null) {
                // The parsed page and the accumulated list are both emptied through
                // Tools.cleanListData before the activity goes.
                Tools.cleanListData(documentList.getData());
            }
            documentList = null;
        }
        if (volleyTools != null) {
            // Requests still in flight are cancelled before the reference is dropped.
            volleyTools.cancelAll();
            volleyTools = null;
        }
        if (documentDataList != null) {
            Tools.cleanListData(documentDataList);
        }
        MainApplication.listAcitivity.remove(this);
        // Drops queued handler messages so no adapter or view update runs after destroy.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting the page and clearing the list before the request makes the reply replace the
        // list instead of appending to it. The adapter is cleared with it, so no row is left that
        // the list no longer holds.
        pageNum = 1;
        documentDataList.clear();
        adapter.setData(documentDataList);
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up reuses the current pageNum, which already points past the last page loaded.
        getData();
    }
}
