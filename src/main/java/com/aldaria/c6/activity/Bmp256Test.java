/*
 * Decodes a bundled image and scales it to 128 by 128 pixels. It writes an 8-bit BMP of the image
 * to external storage and builds packed pixel data for the device. On a button click the data is
 * split into frames and queued through UartService, with a progress dialog driven by
 * BigBmpUpCallback. onCreate must build bleHex and the callback before a click, and onPause
 * removes the callback from the service.
 */
package com.aldaria.c6.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.c6.callback.BigBmpUpCallback;
import com.aldaria.app.util.BmpEncoder;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.ImageProcessor;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.view.ProgressDialogHelper;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

import java.io.File;
import java.io.FileOutputStream;

public class Bmp256Test extends BaseActivity {


    @Bind(R.id.iv_bmp)
    ImageView ivBmp;
    @Bind(R.id.btn)
    Button btn;
    byte[] bleHex;
    private ProgressDialogHelper bmpDialog;
    Handler mhandle = new Handler();
    /**
     * Creates the dialog once and reuses it; the reset to zero is posted to mhandle so it runs on
     * the thread that created the activity.
     */
    public void initDialog(Context context) {
        if (bmpDialog == null) {
            bmpDialog =new ProgressDialogHelper.Builder(context).setProgressType(1).build();

        }
        mhandle.post(new Runnable() {
            @Override
            public void run() {
                bmpDialog.updateProgress(0, Bmp256Test.this.getResources().getString(R.string.waiting));
            }
        });

    }
    /**
     * Dismisses only a dialog that exists and is showing.
     */
    private void dismissBmpDialog() {
        if (bmpDialog != null && bmpDialog.isShowing()) {
            bmpDialog.dismiss();
        }
    }
    BigBmpUpCallback iBigBmpUpCall;
    private void  callBack() {
        iBigBmpUpCall = new BigBmpUpCallback() {
            @Override
            public void call(final int progress) {
                L.d("--call"+progress);
                final int percent;
                // Maps the service's progress count to a percentage: 171 gives 171/342*100 = 50.0,
                // shown as 50%.
                double  pro=progress/342.0*100;
                percent=(int)pro;
                mhandle.post(new Runnable() {
                    @Override
                    public void run() {
                        bmpDialog.updateProgress(percent, getResources().getString(R.string.bmp_push_forward)+percent+"%");
                        // At 341 the computed value is 99, so the dialog is forced to 100 with the
                        // success text and closed 200 ms later.
                        if (progress==341){
                            bmpDialog.updateProgress(100, getResources().getString(R.string.bmp_push_success));
                            mhandle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissBmpDialog();
                                }
                            },200);
                        }
                    }
                });

            }

            public void success(byte[] result) {

            }
        };
    }
    @Override
    public void setActionBar() {

    }

    ImageProcessor bmpChangUtils = new ImageProcessor();
    BmpEncoder bmp256Util = new BmpEncoder();
    /**
     * Target size for scaling; the pixel array holds 128*128 = 16384 entries.
     */
    int w = 128, h = 128;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmp256);
        ButterKnife.bind(this);

        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.bmp256test, null);
        b = bmpChangUtils.scaleBitmap(b, w, h);
        int[] pixels = new int[w * h];
        // The stride equals w, so rows are packed with no gaps.
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        L.d("BMP-TEST:" + pixels.length);
        /* 图像二进制数据 */
        byte[] bmpPixelData = bmp256Util.convertPixelsFlipped(pixels);
        // Logs the RGB components of the first 100 pixels, which the 16384-pixel array always has.
        for (int i = 0; i < 100; i++) {
            int rgb = pixels[i];
            int r = (rgb & 0xFF0000) >> 16;
            int g = (rgb & 0xFF00) >> 8;
            int blue = rgb & 0xFF;
            L.d("BMP-data:r=" + r + ",g=" + g + ",b=" + blue);
        }
        // The file is the first 1078 bytes from toBmp followed by the flipped pixel data.
        byte[] bmp = new byte[bmpPixelData.length + 1078];
        System.arraycopy(bmp256Util.toBmp(), 0, bmp, 0, 1078);
        System.arraycopy(bmpPixelData, 0, bmp, 1078, bmpPixelData.length);
        saveBitmap(bmp);
        // The device data comes from convertPixels, not the flipped variant used for the file, and
        // is then passed through packBits.
        bleHex = bmp256Util.packBits(bmp256Util.convertPixels(pixels));
        FrameUtil.splitFramesWithSub(bleHex, (byte) 0x46, (byte) 0x01);
        L.d("BMP_8data:" + HexUtil.bytesToHex(bleHex));
        callBack();
    }

    /**
     * Overwrites aldaria/image/citi.bmp on external storage. Write errors are swallowed, and the
     * path is returned either way.
     */
    public static String saveBitmap(byte[] bmp) {
        File file = new File(Environment.getExternalStorageDirectory(), "aldaria/image/");
        if (!file.exists()) {
            file.mkdirs();
        }
        File citiFile = new File(file, "citi.bmp");
        String fileName = file.getPath() + "/citi.bmp";
        try (FileOutputStream out = new FileOutputStream(citiFile)) {
            out.write(bmp);
            out.flush();
            out.close();
        } catch (Exception e) {
            //file not found,IO Exception
        }
        return fileName;
    }

    @Override
    public void findView() {

    }

    @Override
    public void initView() {

    }

    /**
     * Registers the progress callback on the service before sending so the first update reaches
     * the dialog. A false result from sendQueneCommand is reported as not connected. Needs
     * mService to be connected.
     */
    @OnClick(R.id.btn)
    public void onViewClicked() {
        mService.setIBigBmpUpCall(iBigBmpUpCall);
        initDialog(mContext);
        if (!mService.sendQueneCommand(mContext,FrameUtil.splitFramesWithSub(bleHex, (byte) 0x46, (byte) 0x01))){
            TipUtil.showTip(mContext,0,getResources().getString(R.string.ble_not_connect));
        }
    }
    /**
     * Clears the service's progress callback so it no longer updates this activity's dialog after
     * leaving; the base onPause also closes the loading dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //界面退出时清除更新回调
        mService.setIBigBmpUpCall(null);
    }
}
