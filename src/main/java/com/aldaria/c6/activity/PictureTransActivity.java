/*
 * Lets the user pick a gallery picture, tune how it is converted with four seek bars, and push the
 * result to the connected device. A pick returns through onActivityResult, which stretches the
 * image to 144×168 dp and shows both the original and the processed preview; each seek-bar move
 * updates the shared ImageProcessor and redraws the preview. Tapping rv_tuisong posts message 1 to
 * handler, which registers the progress callback, shows a progress dialog and sends the packed
 * bytes as frames from a worker thread. Progress, device replies and disconnects come back through
 * the callbacks built in getCall, and onPause unregisters the progress callback and closes the
 * dialog.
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

import com.aldaria.c6.callback.BmpUpCallback;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.app.util.DensityUtil;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.ImageProcessor;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.view.ProgressDialogHelper;
import com.aldaria.app.view.RippleView;
import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.ToastUtil;
import com.vlawatch.citya.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PictureTransActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Request code for the gallery pick; onActivityResult handles only results carrying this code.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    @Override
    public void findView() {
    }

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
     * Result of the last sendQueneCommand call, written on the push worker thread.
     */
    private boolean isCommand = false;

    /**
     * process, buildResultBitmap and toPackedBytes are all called on this one instance, so the
     * seek-bar settings carry into both the preview and the bytes sent.
     */
    ImageProcessor bmpChangUtils;
    /**
     * Built lazily by initDialog and reused for later pushes; stays null until the first push.
     */
    private ProgressDialogHelper bmpDialog;


    /**
     * Checks both null and showing, so onPause, the disconnect callback and the failure path can
     * call it whether or not a dialog exists.
     */
    private void dissmissDial() {
        if (bmpDialog != null && bmpDialog.isShowing()) {
            bmpDialog.dismiss();
        }
    }


    /**
     * Reads the asset line by line; any exception, such as a missing file, returns an empty result
     * instead of throwing.
     */
    public String getFromAssets(String fileName) {
        String Result = "";
        try (InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName))) {
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Lines are joined with no separator, so an asset holding "ab" and "cd" on two lines
            // comes back as "abcd".
            while ((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            e.printStackTrace();
            Result = "";
        }
        return Result;
    }

    public void initDialog(Context context) {
        if (bmpDialog == null) {
            bmpDialog = new ProgressDialogHelper.Builder(context)
                    .setProgressType(1)
                    .build();

        }
        // The reset to 0 with the waiting text is posted through handler, which runs on the main
        // thread.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass; a cancelled pick or null data keeps the previous picture and
        // its settings.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            tvBitmapPicker.setVisibility(View.GONE);
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Resolves the picked Uri to a file path through the DATA column of the first result
            // row.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // The previous picture is recycled before decoding the new one so two full images are
            // not held at once.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            bitmap = BitmapFactory.decodeFile(picturePath);
            bitmap = setImgSize(bitmap, DensityUtil.dip2px(this, 144.0F), DensityUtil.dip2px(this, 168.0F));
            buttonLoadPicture.setImageBitmap(bitmap);
            // The processor receives the already scaled bitmap, so later seek-bar changes and the
            // packed bytes work at this size.
            imgView2.setImageBitmap(bmpChangUtils.process(bitmap));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bitmap);
        ButterKnife.bind(this);

        bmpChangUtils = new ImageProcessor();
        seekBar.setOnSeekBarChangeListener(this);

        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        buttonLoadPicture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });
        getCall();
    }

    /**
     * 将图片缩放到指定的宽和高
     *
     * @return 最终所需分辨率的图片资源
     */
    public Bitmap setImgSize(Bitmap bgimage, int newWidth, int newHeight) {
        // A pick with no path or an undecodable file gives null, which leaves no picture chosen.
        if (bgimage == null) {
            return null;
        }
        // 获取这个图片的宽和高
        int width = bgimage.getWidth();
        int height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // Width and height scale independently, so the aspect ratio is not kept: a 1080×1920 photo
        // scaled to 288×336 px uses 0.267 across and 0.175 down.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // The filter flag smooths the result; a new bitmap is returned and bgimage itself is left
        // as it is.
        return Bitmap.createBitmap(bgimage, 0, 0, width, height,
                matrix, true);
    }

    /**
     * The current scaled picture; null means nothing is chosen, which blocks both preview updates
     * and pushes.
     */
    Bitmap bitmap = null;

    /**
     * Created during construction on the main thread, so posted runnables and message 1 run there;
     * message 1 is the only case handled.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if (bitmap == null) {
                        TipUtil.showTip(mContext, 0, R.string.bmp_not_choice);
                        return;
                    }
                    // Registered before sending so that progress for the first frames already
                    // reaches iBmpUpCall.
                    mService.setIBmpUpCall(iBmpUpCall);//增加监听
                    initDialog(mContext);//启动进度条
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Packing and sending run on a worker thread to keep the main thread
                            // free during the upload.
                            byte[] toPackedBytes = bmpChangUtils.toPackedBytes();
                            if (toPackedBytes == null) {
                                TipUtil.showTip(mContext, 0, R.string.bmp_not_choice);
                                return;
                            }
                            // The packed bytes are cut into frames tagged with type byte 0x46 and
                            // queued; a false return closes the dialog and shows the push-failed
                            // toast.
                            isCommand = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(toPackedBytes, (byte) 0x46));//发送方法
                            if (!isCommand) {
                                dissmissDial();
                                ToastUtil.show(mContext, R.string.bmp_push_fail2);
                            }
                        }
                    }.start();
                    break;
            }
        }
    };

    /**
     * Collects reply frames until the count carried in the first byte is reached, then is cleared
     * for the next reply.
     */
    List<byte[]> response = new ArrayList<>();

    @Override
    public void setActionBar() {
        setBarTitle(R.string.tpts);
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private int blackCode = 150;

    /**
     * Builds the three callbacks this screen reacts to; apducallback and callback are inherited
     * fields, iBmpUpCall is this class's own, and it runs once from onCreate.
     */
    private void getCall() {
        apducallback = new APDUCallback() {
            @Override
            public void onResponse(byte[] response) {
                L.d("--onResponse:success");

                // 第一个字节是总帧数
                byte count = response[0];

                PictureTransActivity.this.response.add(response);
                // The count comes from the frame just received: if the frames say 3, nothing
                // happens on the first two, and the third triggers assembly and clearing.
                if (PictureTransActivity.this.response.size() == count) {
                    byte type = FrameUtil.getFrameType(PictureTransActivity.this.response);
                    final byte[] data = FrameUtil.assembleFrames(PictureTransActivity.this.response);
                    PictureTransActivity.this.response.clear();
                    switch (type) {
                        // Only frame type 0x66 is acted on; the assembled data is read as text and
                        // exactly "OK" counts as success.
                        case (byte) 0x66:

                            String reply = HexUtil.hexToString(HexUtil.bytesToHex(data));
                            L.d("--b-"+reply);
                            if (reply.equals("OK")) {
                                // The success and failure tips are posted to the UI thread.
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

            @Override
            public void onResponseApdu(byte[] response) {

            }
        };
        callback = new Callback() {

            @Override
            public void onAction(Intent intent) {
                final String action = intent.getAction();
                // A disconnect only closes the dialog; no retry is made.
                if (action.equals("com.cityband.c6.ACTION_GATT_DISCONNECTED")) {
                    dissmissDial();
                }
            }

        };
        iBmpUpCall = new BmpUpCallback() {
            @Override
            public void call(final int progress) {
                L.d("--call" + progress);
                // Step 84 gives 84/169×100 = 49.7, truncated to 49 %; step 168 gives 99 %, which
                // the branch below replaces with 100 % and the success text.
                final int percent = (int) ((double) progress / 169 * 100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bmpDialog.updateProgress(percent, getResources().getString(R.string.bmp_push_forward) + percent + "%");
                        if (progress == 168) {
                            bmpDialog.updateProgress(100, getResources().getString(R.string.bmp_push_success));
                            // The finished dialog stays up for 600 ms so the success text can be
                            // seen before it closes.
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

            @Override
            public void success(byte[] data) {

            }
        };
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int pro, boolean fromUser) {
        // Moves made before a picture is chosen never reach the processor.
        if (bitmap == null){
            return;
        }
        switch (seekBar.getId()) {
            case R.id.seek_bar:
                //偏移
                bmpChangUtils.setOffset(pro);
                break;
            case R.id.seek_bar1:
                //对比度
                bmpChangUtils.setGain(pro + 1);
                break;
            case R.id.seek_bar2:
                //缩放
                bmpChangUtils.setScale(pro * 0.01);
                break;
            case R.id.seek_bar3:
                //阈值
                bmpChangUtils.setThreshold(pro + 100);
                break;
        }
        // The preview is redrawn for every change, whether the user or code moved the slider.
        imgView2.setImageBitmap(bmpChangUtils.buildResultBitmap());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends nothing unless MyApplication reports isLinkReady(). Otherwise it shows a not-connected
     * tip; the push itself runs through handler message 1.
     */
    @OnClick(R.id.rv_tuisong)
    public void onViewClicked() {
        if (!MyApplication.getInstance().isLinkReady()) {
            TipUtil.showTip(this, 0, R.string.ble_not_connect);
            return;
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Set in getCall, registered with the service on each push and cleared in onPause.
     */
    BmpUpCallback iBmpUpCall;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // After this, upload progress no longer reaches this screen; the next push registers it
        // again through message 1.
        mService.setIBmpUpCall(null);
        dissmissDial();
        super.onPause();
    }
}
