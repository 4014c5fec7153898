/*
 * Shows a six-title pager with a sliding underline, and starts a picture push over the watch link
 * from the bar's right button. That button sends an empty 0xE5 frame, and replies arrive in
 * apducallback, which collects frames until the count carried in each frame's first byte is
 * reached. An 0xE6 reply of "OK" opens a progress dialog and sends the asset test1.txt, converted
 * from hex, as 0x46 frames. iBigBmpUpCall then drives the dialog, and an 0x66 reply shows a
 * success or failure tip. setListen installs all of these handlers from onResume, and onPause
 * detaches the progress callback and closes the dialog.
 */
package com.aldaria.c6.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.callback.BigBmpUpCallback;
import com.aldaria.c6.fragment.MyFragmentManager;
import com.aldaria.app.util.DensityUtil;
import com.aldaria.app.util.DisplayUtil;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.view.MyIndicator;
import com.aldaria.app.view.ProgressDialogHelper;
import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.presenter.Presenter;
import com.vlawatch.citya.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Dial2DesignActivity extends BaseActivity {
    @Bind(R.id.indicator)
    MyIndicator indicator;
    @Bind(R.id.pager)
    ViewPager pager;
    @Bind(R.id.view_tablines)
    View viewTabline;
    Presenter presenter = new Presenter(this);
    String add = "";
    /**
     * Width of one tab slot, which is also the underline width; it is set in onCreate and is the
     * unit for every margin computed in onPageScrolled.
     */
    int tabWidth;
    /**
     * Frames of the reply being received; the list is emptied as soon as the expected count is
     * reached.
     */
    List<byte[]> response = new ArrayList<>();
    /**
     * 当前页卡编号
     */
    private int mCurrentPageIndex;
    /**
     * Created with the activity on the main thread, so runnables posted here update the dialog on
     * the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Built lazily by initDialog and reused for later pushes.
     */
    private ProgressDialogHelper bmpDialog;


    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    private void dismissBmpDialog() {
        if (bmpDialog != null && bmpDialog.isShowing()) {
            bmpDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design);
        MyApplication.getInstance().setDialData("");
        // Binding must come before viewTabline and pager are used below.
        ButterKnife.bind(this);
        // Example: a 1080 px screen at density 3 loses 60 px for the 20 dp, giving (1080 - 60) / 5
        // = 204 px per slot.
        tabWidth = (DisplayUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 20.0F)) / 5;
        // The underline is one slot wide and 3 dp tall, and gets RelativeLayout params here
        // because onPageScrolled casts to that type.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tabWidth, DensityUtil.dip2px(this, 3.0F));
        viewTabline.setLayoutParams(layoutParams);
        getTitles();

    }

    private void getTitles() {
        // Page positions follow this array order, from index 0 to index 5.
        String[] titles = new String[]{getResources().getString(R.string.title_all),
                getResources().getString(R.string.title_fj),
                getResources().getString(R.string.title_rw),
                getResources().getString(R.string.title_mh),
                getResources().getString(R.string.title_dz),
                getResources().getString(R.string.title_wz)};
        MyFragmentManager myFragmentManager = new MyFragmentManager(getSupportFragmentManager(),
                titles);
        pager.setAdapter(myFragmentManager);
        // Attaching the indicator after the adapter is set lets it read the pager's pages.
        indicator.setViewPager(pager);

    }

    /**
     * Runs on every resume, so each call replaces the page, broadcast, response and progress
     * handlers with new ones.
     */
    private void setListen() {
        indicator.setMyOnPageChangeListener(new MyIndicator.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("TAG", position + "," + mCurrentPageIndex + " , " + positionOffset + " , " + positionOffsetPixels);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewTabline
                        .getLayoutParams();
                // Margin is slot index times tabWidth plus the drag fraction; with tabWidth 204,
                // page 0 dragged halfway (offset 0.5) gives 102.
                if (mCurrentPageIndex == 0 && position == 0) {
                    params.leftMargin = (int) (positionOffset * tabWidth + mCurrentPageIndex
                            * tabWidth);
                } else if (mCurrentPageIndex == 1 && position == 0) {
                    // Dragging back from page 1 toward page 0: 1 * 204 + (0.5 - 1) * 204 = 102,
                    // the same midpoint reached from the other side.
                    params.leftMargin = (int) (mCurrentPageIndex * tabWidth
                            + (positionOffset - 1) * tabWidth);
                } else if (mCurrentPageIndex == 1 && position == 1) {
                    params.leftMargin = (int) (mCurrentPageIndex * tabWidth
                            + tabWidth * positionOffset);
                } else if (mCurrentPageIndex == 3 && position == 3) {
                    // From page 3 on, the margin is based on index - 1, so at offset 0 page 3 sits
                    // at 2 * 204 = 408.
                    params.leftMargin = (int) ((mCurrentPageIndex - 1) * tabWidth
                            + tabWidth * positionOffset);
                    L.d("TAG1" + params.leftMargin);
                } else if (mCurrentPageIndex == 4 && position == 4) {
                    params.leftMargin = (int) ((mCurrentPageIndex - 1) * tabWidth
                            + tabWidth * positionOffset);
                    L.d("TAG2" + params.leftMargin);
                } else if (mCurrentPageIndex == 2 && position == 1) {
                    params.leftMargin = (int) (mCurrentPageIndex * tabWidth
                            + (positionOffset - 1) * tabWidth);
                } else if (mCurrentPageIndex == 4 && position == 3) {
                    // For any pair not listed, the margin keeps its previous value.
                    params.leftMargin = (int) ((mCurrentPageIndex - 1) * tabWidth
                            + (positionOffset - 1) * tabWidth);
                } else if (mCurrentPageIndex == 5 && position == 4) {
                    params.leftMargin = (int) ((mCurrentPageIndex - 1) * tabWidth
                            + (positionOffset - 1) * tabWidth);
                }

                // Setting the params again makes the underline lay out at the new margin.
                viewTabline.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // When the link reports a GATT disconnect, any open push dialog is closed.
        callback = new Callback() {
            @Override
            public void onAction(Intent intent) {
                if (intent.getAction().equals("com.cityband.c6.ACTION_GATT_DISCONNECTED")) {
                    dismissBmpDialog();
                }
            }
        };


        apducallback = new APDUCallback() {
            @Override
            public void onResponse(byte[] bytes) {

                // Each frame's first byte is the total frame count; with a count of 3, the third
                // arrival triggers assembly.
                int count = bytes[0];
                response.add(bytes);
                if (response.size() == count) { //接收完毕
                    byte frameType = FrameUtil.getFrameType(response);
                    byte[] data = FrameUtil.assembleFrames(response);
                    // Cleared before the switch, so the next reply starts from an empty list.
                    response.clear();
                    switch (frameType) {
                        case 0x66:
                            // Payload bytes go to hex, then to ASCII text, which is compared with
                            // "OK".
                            String tipmsg = HexUtil.hexToAscii(HexUtil.bytesToHex(data));
                            if (tipmsg.equals("OK")) {
                                // Posted with runOnUiThread so the tip is shown on the UI thread
                                // whatever thread delivers the response.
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
                        case (byte) 0xe6:
                            String reply = HexUtil.hexToAscii(HexUtil.bytesToHex(data));
                            if (reply.equals("OK")) {
                                initDialog(mContext);
                                if (MyApplication.getInstance().isLinkReady()) {
                                    // The progress callback is registered before the frames are
                                    // queued, so progress from the first packet reaches the
                                    // dialog.
                                    mService.setIBigBmpUpCall(iBigBmpUpCall);
                                    String hex = getFromAssets("test1.txt");
                                    byte[] bmp = HexUtil.hexToBytes(hex);
                                    // Prefixes byte 1 to the picture data; a 4-byte picture
                                    // becomes 5 bytes, with sub[0] = 1 and the picture copied to
                                    // indexes 1 to 4.
                                    byte[] sub = new byte[bmp.length + 1];
                                    sub[0] = 1;
                                    System.arraycopy(bmp, 0, sub, 1, bmp.length);
                                    List<byte[]> sendBytes = FrameUtil.splitFramesWithSub(sub, (byte) 0x46, (byte) 1);
                                    // A false return means the frames were not queued, which is
                                    // reported as no connection.
                                    boolean sent = mService.sendQueneCommand(mContext, sendBytes);
                                    if (!sent) {
                                        TipUtil.showTip(mContext, 0, getResources().getString(R.string.ble_not_connect));
                                    }
                                } else {
                                    // When the link is not ready, nothing is sent, and the dialog
                                    // opened just above is closed again.
                                    TipUtil.showTip(mContext, 0, R.string.ble_not_connect);
                                    if (bmpDialog != null && bmpDialog.isShowing()) {
                                        bmpDialog.dismiss();
                                    }
                                }
                            }
                            break;
                        default:
                            break;

                    }
                }
            }

            @Override
            public void onResponseApdu(byte[] bytes) {

            }
        };
        iBigBmpUpCall = new BigBmpUpCallback() {
            @Override
            public void call(final int progress) {
                L.d("--call" + progress);
                // Progress is scaled against the service's 342 big-picture packets. For example,
                // 171 gives 171 / 342 * 100 = 50.
                final int showProgress = (int) ((double) progress / 342 * 100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // showProgress goes into both the bar value and the text, so the text
                        // reads as the push-forward string followed by the percent.
                        bmpDialog.updateProgress(showProgress, getResources().getString(R.string.bmp_push_forward) + showProgress + "%");
                        // Progress 341 only reaches 99 by scaling, so the dialog is forced to 100
                        // and closed 200 ms later.
                        if (progress == 341) {
                            bmpDialog.updateProgress(100, getResources().getString(R.string.bmp_push_success));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissBmpDialog();
                                }
                            }, 200);
                        }
                    }
                });
            }

            public void success(byte[] bytes) {
            }

        };
    }

    BigBmpUpCallback iBigBmpUpCall;

    @Override
    public void findView() {

    }

    /**
     * Reads an asset as text and joins its lines with no separator, so lines "0A1B" and "2C" give
     * "0A1B2C"; any exception makes it return "".
     */
    public String getFromAssets(String filename) {
        String read;
        InputStreamReader inputStreamReader = null;
        String resultString = "";
        try {
            inputStreamReader = new InputStreamReader(getResources().getAssets().open(filename));

        BufferedReader bufReader = new BufferedReader(inputStreamReader);
        while ((read = bufReader.readLine()) != null) {
            resultString += read;
        }
        bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            resultString = "";
        }

        return resultString;
    }

    /**
     * The dialog is built once with progress type 1, and every call posts a reset to 0 with the
     * waiting text.
     */
    public void initDialog(Context context) {
        if (bmpDialog == null) {
            bmpDialog = new ProgressDialogHelper.Builder(context)
                    .setProgressType(1)
                    .build();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                bmpDialog.updateProgress(0, getResources().getString(R.string.waiting));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        // Detaching the progress callback stops a running push from updating this screen while it
        // is paused.
        mService.setIBigBmpUpCall(null);
        dismissBmpDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handlers are installed here and not in onCreate, so they are renewed each time the
        // screen returns.
        setListen();
    }

    @Override
    public void initView() {

    }

    @Override
    public void setActionBar() {
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setBarTitle(R.string.bpsj);
        // The right button sends an empty frame of type 0xE5 when the link is ready, and
        // apducallback takes the 0xE6 reply.
        setBarRightText(getResources().getString(R.string.bwl_go_sync), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.getInstance().isLinkReady()) {
                    List<byte[]> bytes = FrameUtil.splitFrames(null, (byte) 0xE5);
                    boolean sent = mService.sendQueneCommand(mContext, bytes);
                    if (!sent) {
                        TipUtil.showTip(mContext, 0, getResources().getString(R.string.ble_not_connect));
                    }
                } else {
                    // When the link is not ready, a toast is shown and nothing is sent.
                    ToastUtil.show(Dial2DesignActivity.this, R.string.ble_not_connect);
                }
            }
        });
    }

}
