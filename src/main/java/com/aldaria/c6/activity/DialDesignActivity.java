/*
 * Shows six titled pager pages with a sliding underline, and pushes the chosen dial image to the
 * connected device. The sync button reads the hex dial data held by MyApplication, puts 15 leading
 * bytes before it, splits the result into frames and queues them on mService. iBmpUpCall turns the
 * progress counts into a percentage in a dialog. Replies come back through apducallback, which
 * gathers frames in the response list until the count carried in their first byte is reached.
 * onResume installs the page, broadcast and reply listeners, and onPause detaches the progress
 * callback and closes the dialog.
 */
package com.aldaria.c6.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.callback.BmpUpCallback;
import com.aldaria.c6.fragment.MyFragmentManager;
import com.aldaria.app.util.DensityUtil;
import com.aldaria.app.util.DisplayUtil;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.view.MyIndicator;
import com.aldaria.app.view.ProgressDialogHelper;
import com.aldaria.library.base.log.L;
import com.aldaria.library.net.presenter.Presenter;
import com.vlawatch.citya.R;

import java.util.ArrayList;
import java.util.List;

public class DialDesignActivity extends BaseActivity {


    @Bind(R.id.indicator)
    MyIndicator indicator;
    @Bind(R.id.pager)
    ViewPager pager;
    @Bind(R.id.view_tablines)
    View viewTabline;

    private int mCurrentPageIndex;//当前Page索引（滑动前）
    /**
     * Width in pixels of one tab and of the underline, set in onCreate; every margin computed in
     * onPageScrolled is built from multiples of it.
     */
    int tabWidth;
    Presenter presenter = new Presenter(this);

    String add = "";
    /**
     * Frames of the reply now arriving, filled by apducallback.onResponse and cleared once the
     * full count has arrived and been assembled.
     */
    List<byte[]> response = new ArrayList<>();

    /**
     * Created together with the activity, so posted work runs on the main thread; the callbacks
     * use it to update the progress dialog.
     */
    Handler handler = new Handler();
    /**
     * Built lazily by initDialog and reused for later syncs.
     */
    private ProgressDialogHelper bmpDialog;

    @Override
    public void setActionBar() {
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setBarTitle(R.string.bpsj);
        setBarRightText(getResources().getString(R.string.bwl_go_sync), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial data is cleared in onCreate, so sync is refused until a choice sets
                // it again.
                if (TextUtils.isEmpty(MyApplication.getInstance().getDialData())) {
                    TipUtil.showTip(mContext, 0, R.string.choose_image);
                    return;
                }
                if (!MyApplication.getInstance().isLinkReady()) {
                    TipUtil.showTip(mContext, 0, R.string.ble_not_connect);
                    return;
                }
                // The progress callback is registered on each tap and cleared again in onPause.
                mService.setIBmpUpCall(iBmpUpCall);
                initDialog(mContext);
                String bmpString = MyApplication.getInstance().getDialData();
                byte[] bmpBytes = HexUtil.hexToBytes(bmpString);
                // The image bytes start at index 15. Of the 15 bytes before them only the first is
                // set, to 1, and the rest stay zero. Example: 1000 image bytes give a 1015-byte
                // buffer.
                byte[] dests = new byte[15 + bmpBytes.length];
                dests[0] = 1;
                System.arraycopy(bmpBytes, 0, dests, 15, bmpBytes.length);
                // The buffer is split into frames of type 70 and queued; a false result is
                // reported as not connected, and the dialog is closed after initDialog's post.
                if (!mService.sendQueneCommand(mContext, FrameUtil.splitFrames(dests, (byte) 70))) {
                    TipUtil.showTip(mContext, 0, getResources().getString(R.string.ble_not_connect));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissBmpDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the dialog only once, then posts its reset to 0% on the handler, so the reset runs
     * after any update already queued there.
     */
    public void initDialog(Context context) {
        if (bmpDialog == null)
            bmpDialog = new ProgressDialogHelper.Builder(context)
                    .setProgressType(1).build();
        handler.post(new Runnable() {
            @Override
            public void run() {
                bmpDialog.updateProgress(0, getResources().getString(R.string.bmp_push_forward) + 0 + "%");
            }
        });

    }


    @Override
    public void initView() {

    }

    @Override
    public void findView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design);
        MyApplication.getInstance().setDialData("");
        ButterKnife.bind(this);
        // Example: on a 1080 px wide screen where 20 dp is 60 px, each tab is (1080 - 60) / 5 =
        // 204 px; the underline gets that width and a height of 3 dp.
        tabWidth = (DisplayUtil.getScreenWidth(this) - DensityUtil.dpToPx(this, 20)) / 5;//根据数量
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tabWidth, DensityUtil.dpToPx(this, 3));
        viewTabline.setLayoutParams(layoutParams);
        getTitles();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregisters the progress callback and closes the dialog; onResume builds a new callback
        // through setListen, and the next sync tap registers it.
        mService.setIBmpUpCall(null);
        dismissBmpDialog();
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setListen();
    }


    //获取标题
    private void getTitles() {
        // The six titles go to MyFragmentManager, which serves as the pager adapter; the indicator
        // is then attached to the pager.
        String[] titles = new String[]{getResources().getString(R.string.title_all),
                getResources().getString(R.string.title_fj), getResources().getString(R.string.title_rw), getResources().getString(R.string.title_mh),
                getResources().getString(R.string.title_dz),getResources().getString(R.string.title_wz)
        };
        MyFragmentManager fragmentManager = new MyFragmentManager(getSupportFragmentManager(), titles);
        pager.setAdapter(fragmentManager);
        indicator.setViewPager(pager);
    }

    /**
     * Called from onResume, so each resume replaces the page listener and builds new broadcast,
     * reply and progress callbacks.
     */
    private void setListen() {
        indicator.setMyOnPageChangeListener(new MyIndicator.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("TAG", position + "," + mCurrentPageIndex + " , " + positionOffset + " , " + positionOffsetPixels);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTabline.getLayoutParams();
                // Each branch pairs the page selected before the drag with the page at the left
                // edge, and sets the underline's left margin from the offset. Example with
                // tabWidth 100 and offset 0.5: selected 0 with position 0 gives 50, and selected 1
                // with position 0 gives 100 + (0.5 - 1) * 100 = 50. Pairs not listed keep the
                // previous margin.
                if (mCurrentPageIndex == 0 && position == 0) {
                    layoutParams.leftMargin = (int) (positionOffset * tabWidth + mCurrentPageIndex * tabWidth);
                } else if (mCurrentPageIndex == 1 && position == 0) {
                    layoutParams.leftMargin = (int) (mCurrentPageIndex * tabWidth + (positionOffset - 1) * tabWidth);
                } else if (mCurrentPageIndex == 1 && position == 1) {
                    layoutParams.leftMargin = (int) (mCurrentPageIndex * tabWidth + tabWidth * positionOffset);
                } else if (mCurrentPageIndex == 3 && position == 3) {
                    // From page 3 on, the base is (index - 1) tabs. Example: selected 3, position
                    // 3, offset 0.5 and tabWidth 100 give 200 + 50 = 250.
                    layoutParams.leftMargin = (int) ((mCurrentPageIndex - 1) * tabWidth + tabWidth * positionOffset);
                    L.d("TAG1" + layoutParams.leftMargin);
                } else if (mCurrentPageIndex ==4 && position == 4) {
                    layoutParams.leftMargin = (int) ((mCurrentPageIndex - 1) * tabWidth + tabWidth * positionOffset);
                    L.d("TAG2" + layoutParams.leftMargin);
                } else if (mCurrentPageIndex == 2 && position == 1) {
                    layoutParams.leftMargin = (int) (mCurrentPageIndex * tabWidth + (positionOffset - 1) * tabWidth);
                } else if (mCurrentPageIndex == 4 && position == 3) {
                    layoutParams.leftMargin = (int) ((mCurrentPageIndex - 1) * tabWidth + (positionOffset - 1) * tabWidth);
                }else if (mCurrentPageIndex ==5 && position == 4) {
                    layoutParams.leftMargin = (int) ((mCurrentPageIndex - 1) * tabWidth + (positionOffset - 1) * tabWidth);
                }
                // Setting the params again makes the layout apply the new margin.
                viewTabline.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                // mCurrentPageIndex changes only here, when the pager reports a newly selected
                // page.
                mCurrentPageIndex = position;
            }
        });

        callback = new Callback() {
            @Override
            public void onAction(Intent intent) {
                // Only the GATT disconnect action is handled, and it closes the progress dialog.
                if (intent.getAction().equals("com.cityband.c6.ACTION_GATT_DISCONNECTED")) {
                    dismissBmpDialog();
                }
            }
        };
        apducallback = new APDUCallback() {
            @Override
            public void onResponse(byte[] response) {
                // Each frame carries the total frame count in its first byte, and the reply is
                // complete when the list holds that many frames. Example: three frames that each
                // start with 3 are assembled on the third call.
                byte frameCount = response[0];
                DialDesignActivity.this.response.add(response);
                if (DialDesignActivity.this.response.size() == frameCount) {
                    byte type = FrameUtil.getFrameType(DialDesignActivity.this.response);
                    byte[] payload = FrameUtil.assembleFrames(DialDesignActivity.this.response);
                    // Cleared before the payload is handled, so the next reply starts from an
                    // empty list.
                    DialDesignActivity.this.response.clear();
                    switch (type) {
                        case 102:
                            // The payload is turned into hex and then back into text. Only the
                            // exact text OK counts as success, and either tip is shown on the UI
                            // thread.
                            if (HexUtil.hexToString(HexUtil.bytesToHex(payload)).equals("OK")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TipUtil.showTip(mContext, 0, R.string.bmp_push_success);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TipUtil.showTip(mContext, 0, R.string.bmp_push_fail);
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onResponseApdu(byte[] response) {

            }
        };


        iBmpUpCall = new BmpUpCallback() {
            @Override
            public void call(final int progress) {
                L.d("--call" + progress);
                // Progress counts are scaled against 169. Example: 84 gives 84 / 169 * 100 = 49.7,
                // which is truncated to 49.
                final int percent = ((int) ((progress / 169D) * 100));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bmpDialog.updateProgress(percent, getResources().getString(R.string.bmp_push_forward) + percent + "%");
                        // At 168 the computed 99 is replaced by 100 with the success text, and the
                        // dialog closes after 200 ms.
                        if (progress==168){
                            bmpDialog.updateProgress(100, getResources().getString(R.string.bmp_push_success));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissBmpDialog();
                                }
                            },200);
                        }
                    }
                });
            }

            @Override
            public void success(byte[] response) {

            }
        };
    }

    BmpUpCallback iBmpUpCall;

    /**
     * Does nothing when the dialog was never built or is not showing.
     */
    private void dismissBmpDialog() {
        if (bmpDialog != null && bmpDialog.isShowing())
            bmpDialog.dismiss();
    }


}
