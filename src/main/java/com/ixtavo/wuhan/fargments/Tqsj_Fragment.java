/*
 * Shows reported disaster items in a two-column pull-to-refresh grid, loaded six per page from
 * ConfigUrl.getListDisastersURL. A pull down resets mPageNum to 1 and calls httpData, while a pull
 * up calls it with the current page. The reply is parsed with Gson into ShiJingBean and either
 * replaces or extends disasterList, which the adapter shares. The reply also advances mPageNum
 * when items remain and switches the grid between pull-down-only and both directions. Tapping an
 * item opens DisasterDetailsActivity with that item's fields, and the add icon opens
 * DisasterReportActivity.
 */
package com.ixtavo.wuhan.fargments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bean.ShiJingBean;
import com.config.ConfigUrl;
import com.google.gson.Gson;
import com.ixtavo.wuhan.R;
import com.ixtavo.wuhan.activitys.DisasterDetailsActivity;
import com.ixtavo.wuhan.activitys.DisasterReportActivity;
import com.ixtavo.wuhan.adapter.TQSJAdapter;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshGridView;
import com.tools.MyToast;
import com.tools.Tools;
import com.norvivia.httpsurface.VolleyTools;

import java.util.ArrayList;

public class Tqsj_Fragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private Context context;
    private View view;
    private VolleyTools mVolleyTools;
    private PullToRefreshGridView pullToRefreshGridView;
    private GridView mGridView;
    private TQSJAdapter mItemShiJingAdapter;
    private ArrayList<ShiJingBean.DisasterListBean> disasterList;
    private TextView tv_nodata;
    /**
     * Page sent with the next request. It is advanced when a reply arrives, not when the request
     * goes out, so a pull up asks for the page after the last one loaded.
     */
    private int mPageNum = 1;
    /**
     * Page size; with a total of 20, pages 1 to 4 are fetched and the last holds 2 items.
     */
    private int row = 6;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tqsj, null);
            initView();
        }
        // Page 1 comes from the refresh the handler starts 500 ms after initView.
        return view;
    }

    private void initView() {
        tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
        view.findViewById(R.id.image_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DisasterReportActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in,
                        R.anim.base_slide_remain);
            }
        });
        pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.gridView_shiJing);
        pullToRefreshGridView.setOnRefreshListener(this);
        // pullToRefreshGridView is assigned just above, so the message handled 500 ms later finds
        // it set; onDestroy removes the message if the fragment goes first.
        handler.sendEmptyMessageDelayed(123, 500);
        mGridView = pullToRefreshGridView.getRefreshableView();
        mGridView.setOnItemClickListener(this);
        // The adapter holds this same list instance; httpData changes it in place and then
        // notifies, so the list object must not be replaced.
        disasterList = new ArrayList<ShiJingBean.DisasterListBean>();
        mItemShiJingAdapter = new TQSJAdapter(context, disasterList);
        mGridView.setAdapter(mItemShiJingAdapter);
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Removed on its first call, so the width is computed once, after the grid has
                // been measured.
                mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Two columns share the width left after twice the left padding and a 6 dp gap.
                // For example, width 720, padding 12 and a gap of 18 px give (720 - 24 - 18) / 2 =
                // 339.
                int columnWidth = (mGridView.getMeasuredWidth() - mGridView.getPaddingLeft() * 2 - (int) Tools.dip2px(context, 6F)) / 2;
                mItemShiJingAdapter.setItemSzie(columnWidth);
                mItemShiJingAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the adapter's count are ignored.
        if (position < mItemShiJingAdapter.getCount()) {
            ShiJingBean.DisasterListBean disasterListBean = mItemShiJingAdapter.getItem(position);
            Intent intent = new Intent();
            intent.setClass(getActivity(), DisasterDetailsActivity.class);
            intent.putExtra("loc", disasterListBean.getInfoAddress());
            intent.putExtra("time", disasterListBean.getInfoTime());
            intent.putExtra("content", disasterListBean.getInfoContent());
            // Both phoneNum and tel carry the same getInfoPhone value.
            intent.putExtra("phoneNum", disasterListBean.getInfoPhone());
            intent.putExtra("imgList", disasterListBean.getDisasterImageModels());
            intent.putExtra("title", disasterListBean.getInfoTitle());
            intent.putExtra("tel", disasterListBean.getInfoPhone());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);
        }
    }

    private void httpData() {

        if (mVolleyTools == null) {
            // Created on the first load and reused for every later page.
            mVolleyTools = new VolleyTools(context);
        }
        mVolleyTools.getJsonDate(ConfigUrl.getListDisastersURL(mPageNum, row));
        mVolleyTools.setTag("HTTP");
        mVolleyTools.setListener(new VolleyTools.VolleyRequestHttpListener() {
            @Override
            public void getRequestData(Message msg) {
                try {
                    // Each reply first hides the empty text; the branches below show it again only
                    // for an empty first page or a failed request.
                    tv_nodata.setVisibility(View.GONE);
                    // code stays 1 unless items remain beyond this page. It decides whether the
                    // list is cleared and which pull modes stay on.
                    int code = 1;
                    if (msg.what == VolleyTools.HTTP_RETURN_OK) {
                        if (msg.obj == null) {
                            if (mPageNum == 1) {
                                tv_nodata.setVisibility(View.VISIBLE);
                            } else {
                                new MyToast(context, "没有更多数据", 500);
                            }
                        } else {
                            ShiJingBean successBean = new Gson().fromJson(msg.obj.toString(), ShiJingBean.class);
                            if (successBean != null && successBean.success) {
                                // Trace with row 6 and total 20: the page 1 reply sets mPageNum
                                // and code to 2, page 2 sets them to 3, page 3 to 4. Page 4 leaves
                                // code at 1, since 24 is not below 20.
                                if ((mPageNum * row) < successBean.total) {
                                    mPageNum += 1;
                                    code = mPageNum;
                                }
                                if (successBean.getDisasterList() != null && successBean.getDisasterList().size() != 0) {
                                    // Clears only for the first page's reply: either more pages
                                    // exist and code became 2, or everything fit on page 1 and
                                    // mPageNum is still 1. Every later page is appended.
                                    if (code == 2 || mPageNum == 1) {
                                        disasterList.clear();
                                    }
                                    disasterList.addAll(successBean.getDisasterList());
                                    mItemShiJingAdapter.notifyDataSetChanged();
                                } else {
                                    if (mPageNum == 1) {
                                        tv_nodata.setVisibility(View.VISIBLE);
                                    } else {
                                        new MyToast(context, "没有更多数据", 500);
                                    }
                                }
                            } else {
                                if (mPageNum == 1) {
                                    tv_nodata.setVisibility(View.VISIBLE);
                                } else {
                                    new MyToast(context, "没有更多数据", 500);
                                }
                            }
                        }
                    } else {
                        // A failed request keeps the items already shown and only adds the toast
                        // and empty text.
                        new MyToast(context, "网络异常", 500);
                        tv_nodata.setVisibility(View.VISIBLE);
                    }
                    pullToRefreshGridView.onRefreshComplete();
                    // code 1 means no further page is known, including after an error, so only
                    // pull down stays on. Otherwise pull up will load the page now in mPageNum.
                    if (code == 1) {
                        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } catch (Exception e) {
                    // A body that cannot be read still closes the pull indicator.
                    pullToRefreshGridView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Reset before the call so the request asks for page 1 and its reply clears the list.
        mPageNum = 1;
        httpData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the page that the previous reply advanced mPageNum to.
        httpData();
    }


    /**
     * 模拟刷新操作
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is ignored; any message puts the grid into its refreshing state.
            pullToRefreshGridView.setRefreshing();
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the delayed message so handleMessage cannot touch the grid after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        Tools.showLog("神奇6");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Tools.showLog("神奇7");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Tools.showLog("神奇8");
    }
}
