/*
 * Lets the user pick a gallery image, scales it to a fixed 128 x 128 dp size, and shows the
 * original next to an ImageProcessor result that can be pushed to a connected device. Four seek
 * bars set the processor's offset, gain, scale and threshold, and each change redraws the result.
 * Tapping the push view posts message 1 to handler. The handler checks that a picture is loaded,
 * registers the progress callback, opens the dialog and sends the packed frames from a worker
 * thread. Progress callbacks drive the dialog, and collected reply frames decide the success or
 * failure tip.
 */
package com.aldaria.c6.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.callback.Bmp128Callback;
import com.aldaria.app.util.DensityUtil;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.ImageProcessor;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.view.ProgressDialogHelper;
import com.aldaria.app.view.RippleView;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Picture128TransActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    @Bind(R.id.buttonLoadPicture)
    ImageView buttonLoadPicture;
    @Bind(R.id.imgView2)
    ImageView imgView2;
    @Bind(R.id.ll_image)
    LinearLayout llImage;
    @Bind(R.id.tv_ld)
    TextView tvLd;
    @Bind(R.id.seek_bar)
    SeekBar seekBar;
    @Bind(R.id.rl_seekbar)
    RelativeLayout rlSeekbar;
    @Bind(R.id.tv_tuisong)
    TextView tvTuisong;
    @Bind(R.id.rv_tuisong)
    RippleView rvTuisong;
    @Bind(R.id.tv_bitmap_picker)
    TextView tvBitmapPicker;
    @Bind(R.id.seek_bar1)
    SeekBar seekBar1;
    @Bind(R.id.seek_bar2)
    SeekBar seekBar2;
    @Bind(R.id.seek_bar3)
    SeekBar seekBar3;


    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Holds whether the service queued the frames of the last push; it is written on the worker
     * thread.
     */
    private boolean isCommand = false;

    /**
     * Built on the first push in initDialog and reused afterwards, so it is null until then;
     * dissmissDial checks for that.
     */
    private ProgressDialogHelper bmpDialog;

    private int blackCode = 150;
    String path;

    /**
     * Target size in dp. y is passed as the width and x as the height, both to setImgSize and to
     * the ImageProcessor constructor, which keeps the displayed and processed sizes matched.
     */
    private int x = 128;
    private int y = 128;



    /**
     * Closes only a dialog that exists and is showing, so onPause, a disconnect and the
     * finished-push runnable can all call it safely even when no push ever started.
     */
    private void dissmissDial() {
        if (bmpDialog != null && bmpDialog.isShowing()) {
            bmpDialog.dismiss();
        }
    }

    /**
     * Reply frames in arrival order, kept until the count carried in each frame's first byte is
     * reached.
     */
    List<byte[]> response = new ArrayList<byte[]>();

    /**
     * Assigns the response, broadcast and progress callbacks this screen reacts with; iBmpUpCall
     * reaches the service only when a push starts.
     */
    private void getCall() {
        apducallback = new APDUCallback() {

            @Override
            public void onResponseApdu(byte[] data) {

            }

            @Override
            public void onResponse(byte[] data) {
                L.d("--onResponse:success");
                // Every frame of a reply carries the total frame count in byte 0; for a
                // three-frame reply the combine step runs after the third add, when the size
                // equals 3.
                byte count = data[0];
                response.add(data);
                if (response.size() == count) {
                    byte backCommand = FrameUtil.getFrameType(response);
                    byte[] combineByte = FrameUtil.assembleFrames(response);
                    // The list is emptied before the type is examined, so the next reply starts
                    // fresh even when this one matches no case.
                    response.clear();
                    L.d("backCommand:" + backCommand);
                    switch (backCommand) {
                        // Only frame type 102 is acted on. Its combined payload is turned into hex
                        // and back into text, and only the exact text "OK" counts as success.
                        case 102:
                            String result = HexUtil.hexToString(HexUtil.toHexString(combineByte));
                            L.d("--b-" + result);
                            if (result.equals("OK")) {
                                // The tip is posted with runOnUiThread because the response may
                                // arrive off the main thread.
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

                    }
                }

            }
        };
        callback = new Callback() {


            @Override
            public void onAction(Intent intent) {

                // Only the disconnect broadcast is handled; it closes the progress dialog so the
                // dialog does not stay open after the link drops.
                if (intent.getAction().equals("com.cityband.c6.ACTION_GATT_DISCONNECTED")) {
                    dissmissDial();
                }
            }
        };
        iBmpUpCall = new Bmp128Callback() {

            @Override
            public void success(byte[] response) {

            }

            @Override
            public void call(final int progress) {
                L.d("--call" + progress);
                // Progress is scaled against the 114 packets of a 128 x 128 picture; 113 gives 99.
                final int percent = (int) ((double) progress / 114 * 100);
                // handler belongs to the main thread, so the dialog is updated there whichever
                // thread reports progress.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        bmpDialog.updateProgress(percent, getResources().getString(R.string.bmp_push_forward) + percent + "%");
                        // Packet 113 is the last one, so the dialog switches to the success text
                        // at 100 and closes 600 ms later.
                        if (progress == 113) {
                            bmpDialog.updateProgress(100, getResources().getString(R.string.bmp_push_success));
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    dissmissDial();
                                }
                            }, 600);

                        }
                    }
                });

            }
        };
    }

    ImageProcessor bmpChangUtils;//位图处理工具类
    Bmp128Callback iBmpUpCall;

    @Override
    public void findView() {

    }

    /**
     * 从assets文件夹获取文件并读取数据
     */
    public String getFromAssets(String filename) {
        // Lines are joined without separators. If reading fails, any partial text is thrown away
        // and an empty string is returned; try-with-resources closes the reader in both cases.
        String result = "";
        try (InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(filename))) {
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Builds the dialog once with progress type 1. Every push then resets it to 0 with the waiting
     * text, posted through handler so the reset runs on the main thread.
     */
    public void initDialog(Context context) {
        if (bmpDialog == null) {
            bmpDialog = new ProgressDialogHelper.Builder(context)
                    .setProgressType(1).build();
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                bmpDialog.updateProgress(0, getResources().getString(R.string.waiting));
            }
        });
    }

    @Override
    public void initView() {


    }


    Bitmap bitmap = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful gallery pick that returns data goes on; a cancelled pick keeps the
        // current picture and sliders.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            // Hides the pick hint once a picture has been chosen.
            tvBitmapPicker.setVisibility(View.GONE);
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // Recycles the previous picture before decoding the new one, so two full-size bitmaps
            // are not held at once.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = BitmapFactory.decodeFile(picturePath);


            // Width and height are scaled separately, so a non-square photo is stretched to the
            // square target rather than cropped.
            bitmap = setImgSize(bitmap, DensityUtil.dpToPx(this, y), DensityUtil.dpToPx(this, x));

            buttonLoadPicture.setImageBitmap(bitmap);

            // From here on bitmap is non-null, which is the condition onProgressChanged needs
            // before the sliders redraw the result.
            imgView2.setImageBitmap(bmpChangUtils.process(bitmap));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitmap);
        ButterKnife.bind(this);

        // The processor gets the same width-then-height order as setImgSize.
        bmpChangUtils = new ImageProcessor(y, x);
        // All four bars share one listener, and onProgressChanged tells them apart by view id.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);


        buttonLoadPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });
        // The callbacks are created here, before any push can start or any reply can arrive.
        getCall();
    }




    @Override
    protected void onPause() {
        // Unregisters the progress callback so a paused screen gets no updates; the next push
        // registers it again.
        mService.setIBmp128Call(null);
        dissmissDial();
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (bitmap != null) {
            switch (seekBar.getId()) {
                case R.id.seek_bar://偏移
                    bmpChangUtils.setOffset(progress);
                    break;
                case R.id.seek_bar1://增益
                    bmpChangUtils.setGain(progress + 1);
                    break;
                case R.id.seek_bar2://比例
                    bmpChangUtils.setScale(progress * 0.01);
                    break;
                case R.id.seek_bar3://阈值
                    bmpChangUtils.setThreshold(progress + 100);
                    break;
            }
            imgView2.setImageBitmap(bmpChangUtils.buildResultBitmap());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setActionBar() {
        setBarTitle(R.string.tpts);
        setBarLeftText(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Created while the activity is constructed on the main thread, so messages run there. Message
     * 1 starts a push; message 2 is accepted and does nothing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    if (bitmap == null) {
                        TipUtil.showTip(mContext, 0, R.string.bmp_not_choice);
                    } else {
                        mService.setIBmp128Call(iBmpUpCall);
                        initDialog(mContext);
                        // Packing the bitmap and queueing the frames run off the main thread; the
                        // frames are split by FrameUtil with the argument 70.
                        new Thread() {
                            public void run() {
                                super.run();
                                byte[] data = bmpChangUtils.toPackedBytes();
                                if (data == null) {
                                    TipUtil.showTip(mContext, 0, R.string.bmp_not_choice);
                                } else {
                                    isCommand = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(data, (byte) 70));
                                    // If the service refuses the frames, the dialog opened just
                                    // before is closed and a failure tip replaces it.
                                    if (isCommand == false) {
                                        dissmissDial();
                                        TipUtil.showTip(mContext, 0, R.string.bmp_push_fail2);
                                    }
                                }

                            }
                        }.start();
                    }


                    break;
                case 2:
                    break;
            }
        }
    };


    /**
     * 重新设置图片大小
     *
     * @param bitmap
     * @param newWidth  新图片的宽
     * @param newHeight 新图片的高
     * @return new Bitmap
     */
    public Bitmap setImgSize(Bitmap bitmap, int newWidth, int newHeight) {
        // A pick with no path or an undecodable file gives null, which leaves no picture chosen.
        if (bitmap == null) {
            return null;
        }
        // 获得图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // For a 512 x 256 source and a 256 x 256 target, the scales are 0.5 and 1.0; the true flag
        // turns on filtering when the matrix is applied.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Runs through the click listener set in the view binder. Posting message 1 puts the push
     * start into the main thread's queue.
     */
    @OnClick(R.id.rv_tuisong)
    public void onViewClicked() {
        // The push starts only when isLinkReady() is true; otherwise a not-connected tip is shown.
        if (!MyApplication.getInstance().isLinkReady()) {
            TipUtil.showTip(this, 0, R.string.ble_not_connect);
        } else {
            handler.sendEmptyMessage(1);
        }

    }
}
