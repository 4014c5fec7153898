/*
 * Shows one album category as a grid of images, loaded page by page from the GetAlbum API.
 * onCreateView creates a Presenter, requests page 1 and sets up a pull-to-refresh layout: a pull
 * down reloads page 1 and a pull up asks for the next page. Each response is kept in pageData as
 * one list per page, and the grid gets a new adapter over all pages flattened in order. The
 * category id comes from newInstance and is saved and restored with the instance state.
 */
package com.aldaria.c6.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.aldaria.c6.adapter.ImageGridAdapter;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.ImageBean;
import com.aldaria.app.util.PrefsUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.util.LanguageUtils;
import com.aldaria.app.view.PullToRefreshLayout1;
import com.aldaria.app.view.MessageDialog;
import com.aldaria.library.base.api.ApiRoute;
import com.aldaria.library.base.log.L;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.vlawatch.citya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFragment extends Fragment {
    /**
     * Built in onCreateView, once the fragment is attached and has its activity.
     */
    Presenter presenter;
    private PullToRefreshLayout1 refreshLayout;
    private MessageDialog loadingDialog;
    private int typeId;
    private int pageIndex = 1;
    private String stateKey = "fragmentpage";
    ImageGridAdapter imageAdapter;

    GridView gridView;

    List<List<ImageBean.DataBean>> pageData = new ArrayList<>();

    /**
     * On message 10 it closes the loading dialog if it is showing and shows a timeout tip. If
     * dismiss throws, the dialog reference is dropped, but the tip is still shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            loadingDialog = null;
                        }
                        TipUtil.showTip(MyFragment.this.getContext(), R.string.main_commind, R.string.wait_out_time);
                    }
                    break;
            }
        }
    };

    /**
     * Sends the current pageIndex and typeId, so callers must set pageIndex first. bt is the saved
     * LAST_ADDRESS with colons removed, e.g. "AA:BB" becomes "AABB"; it is empty when nothing is
     * saved.
     */
    private void loadAlbum() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("bt", PrefsUtil.getString2(getActivity(), "LAST_ADDRESS", "").replace(":", ""));
        paramsMap.put("guid", MyApplication.getInstance().getGuid());
        paramsMap.put("page", pageIndex + "");
        paramsMap.put("tid", typeId + "");
        paramsMap.put("lang", LanguageUtils.getLanguage(getActivity()));

        presenter.post(ApiRoute.GetAlbum, paramsMap, ImageBean.class, new IView() {
            @Override
            public void onSuccess(Object object) {
                showAlbum((ImageBean) object);
            }

            public void showAlbum(ImageBean bean) {
                L.d("---请求成功" + bean.getMsg());
                hideLoading();
                refreshLayout.finishRefresh(0);
                refreshLayout.finishLoadMore(0);
                // Page 1 replaces all stored pages, so a pull down starts the grid over; any other
                // page is appended after the pages already held.
                if (pageIndex == 1) {
                    if (pageData.size() > 0) {
                        pageData.clear();
                    }
                    pageData.add(bean.getData());
                } else {
                    pageData.add(bean.getData());
                    }

                // Pages are flattened in the order they arrived, e.g. pages of 20 and 15 items
                // give 35 entries. A new adapter over the full list then replaces the old one.
                List<ImageBean.DataBean> fileList = new ArrayList<>();

                if (pageData.size() > 0) {
                    for (int i = 0; i < pageData.size(); i++) {
                        for (int j = 0; j < pageData.get(i).size(); j++) {
                            fileList.add(pageData.get(i).get(j));
                            }
                        }
                    }
                imageAdapter = new ImageGridAdapter(MyFragment.this.getContext(), fileList);
                gridView.setAdapter(imageAdapter);
                imageAdapter.notifyDataSetChanged();
                }

            //处理异常
            @Override
            public void onFail(String msg) {
                // Failure passes 1 where success passes 0, ending both the refresh and load-more
                // states. A failed page is asked for again on the next pull up.
                pageIndex = Math.max(1, pageIndex - 1);
                refreshLayout.finishRefresh(1);
                refreshLayout.finishLoadMore(1);
                hideLoading();
                }

            @Override
            public void onError(String msg) {
                // Takes back the increment from onLoadMore; Math.max keeps a failed reload of page
                // 1 at 1 rather than 0.
                pageIndex = Math.max(1, pageIndex - 1);
                refreshLayout.finishRefresh(1);
                refreshLayout.finishLoadMore(1);
                hideLoading();
                }
        });
    }

    private void initRefresh(View view) {
        refreshLayout = (PullToRefreshLayout1) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout1.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout1 pullToRefreshLayout) {
                // Reset before loadAlbum, so the response is handled as page 1 and replaces what
                // was shown.
                pageIndex = 1;
                loadAlbum();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout1 pullToRefreshLayout) {
                // Incremented before the request, so the response is appended as the next page. A
                // failure takes it back.
                pageIndex += 1;
                loadAlbum();
            }
        });
    }


    /**
     * typeId is set on the field, not in arguments, so it survives recreation only through
     * onSaveInstanceState and onCreate.
     */
    public static MyFragment newInstance(int type) {
        MyFragment fragment = new MyFragment();
        fragment.typeId = type;
        return fragment;
        }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.viewpage_layout, null);
        gridView = (GridView) view.findViewById(R.id.gridview);
        presenter = new Presenter(getActivity());
        // The response callbacks use refreshLayout, which initRefresh assigns right after this
        // request is started.
        loadAlbum();
        initRefresh(view);

        return view;

    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            }
        }

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps "fragmentpage" and the type id unless the bundle is non-null and holds the key.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("TestFragment:Content")) {

            stateKey = savedInstanceState.getString("TestFragment:Content");
            typeId = savedInstanceState.getInt("typeId");

            }

        }

    @Override

    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Uses the same keys that onCreate() reads back.
        outState.putString("TestFragment:Content", stateKey);
        outState.putInt("typeId", typeId);
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
    }
}
