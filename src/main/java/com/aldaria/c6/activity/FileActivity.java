package com.aldaria.c6.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldaria.app.util.FilePathUtil;
import com.aldaria.app.util.FileUtil;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.view.ProgressDialogHelper;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.callback.FileCallback;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a file and pushes its bytes to the band as frames, the way
 * PictureTransActivity pushes a picture: the progress comes from the service's file callback
 * (59 packets) and the band's 0x66 "OK" reply gives the result.
 */
public class FileActivity extends BaseActivity {

    /**
     * Request code for the file pick.
     */
    private static final int RESULT_LOAD_FILE = 1;

    /**
     * Packets the service counts for a file push.
     */
    private static final int FILE_PACKETS = 59;

    private TextView tvFileName;
    private TextView tvFilePush;

    /**
     * Path of the picked file; null until a pick succeeds.
     */
    private String filePath = null;

    /**
     * Result of the last sendQueneCommand call.
     */
    private boolean isCommand = false;

    private ProgressDialogHelper fileDialog;

    FileCallback iFileCall;

    /**
     * Frames of the current device reply, collected until the count in the first byte is reached.
     */
    List<byte[]> response = new ArrayList<>();

    private void dissmissDial() {
        if (fileDialog != null && fileDialog.isShowing()) {
            fileDialog.dismiss();
        }
    }

    /**
     * The dialog is built once and reused; each push resets it to 0 through the handler.
     */
    public void initDialog(Context context) {
        if (fileDialog == null) {
            fileDialog = new ProgressDialogHelper.Builder(context)
                    .setProgressType(1)
                    .build();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                fileDialog.updateProgress(0, getResources().getString(R.string.waiting));
            }
        });
    }

    @Override
    public void setActionBar() {
        setBarTitle(R.string.file_title);
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void findView() {
        tvFileName = (TextView) findViewById(R.id.tv_file_name);
        tvFilePush = (TextView) findViewById(R.id.tv_file_push);
    }

    @Override
    public void initView() {
        tvFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, RESULT_LOAD_FILE);
            }
        });
        tvFilePush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        getCall();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and a missing intent are ignored.
        if (requestCode == RESULT_LOAD_FILE && resultCode == RESULT_OK && null != data && data.getData() != null) {
            String path = FilePathUtil.getPath(this, data.getData());
            L.d("--file:" + path);
            if (!TextUtils.isEmpty(path)) {
                filePath = path;
                tvFileName.setText(new File(path).getName());
            }
        }
    }

    /**
     * Message 1 starts a push: it needs a file, attaches the progress listener, shows the dialog,
     * then reads and sends on a worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (filePath == null) {
                        TipUtil.showTip(mContext, 0, R.string.file_not_choice);
                        return;
                    }
                    mService.setIFileCall(iFileCall);
                    initDialog(mContext);
                    final String path = filePath;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            final byte[] bytes = FileUtil.readFile(mContext, path);
                            if (bytes.length == 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dissmissDial();
                                        TipUtil.showTip(mContext, 0, R.string.file_not_choice);
                                    }
                                });
                                return;
                            }
                            // The file is framed as type 0x46, the type the band answers with 0x66.
                            isCommand = mService.sendQueneCommand(mContext, FrameUtil.splitFrames(bytes, (byte) 0x46));
                            if (!isCommand) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dissmissDial();
                                        TipUtil.showTip(mContext, 0, R.string.file_push_fail);
                                    }
                                });
                            }
                        }
                    }.start();
                    break;
            }
        }
    };

    private void getCall() {
        apducallback = new APDUCallback() {
            @Override
            public void onResponse(byte[] data) {
                byte count = data[0];
                response.add(data);
                if (response.size() == count) {
                    byte type = FrameUtil.getFrameType(response);
                    byte[] payload = FrameUtil.assembleFrames(response);
                    response.clear();
                    switch (type) {
                        // Only an exact "OK" counts as a successful push.
                        case (byte) 0x66:
                            final String result = HexUtil.hexToString(HexUtil.bytesToHex(payload));
                            L.d("--file reply:" + result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TipUtil.showTip(mContext, 0, "OK".equals(result)
                                            ? R.string.file_push_success : R.string.file_push_fail);
                                }
                            });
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
                // No further progress arrives after a disconnect.
                if ("com.cityband.c6.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {
                    dissmissDial();
                }
            }
        };
        iFileCall = new FileCallback() {
            @Override
            public void call(final int progress) {
                L.d("--file call" + progress);
                final int percent = (int) ((double) progress / (double) FILE_PACKETS * 100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileDialog.updateProgress(percent, getResources().getString(R.string.bmp_push_forward) + percent + "%");
                        // The service reports at most FILE_PACKETS - 1: the last packet is the
                        // end of the push.
                        if (progress == FILE_PACKETS - 1) {
                            fileDialog.updateProgress(100, getResources().getString(R.string.file_push_success));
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

    /**
     * Sends nothing unless the band is connected; the push itself runs through handler message 1.
     */
    public void onViewClicked() {
        if (!MyApplication.getInstance().isLinkReady()) {
            TipUtil.showTip(this, 0, R.string.ble_not_connect);
            return;
        }
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onPause() {
        // Detaches the progress listener and closes the dialog when leaving.
        if (mService != null) {
            mService.setIFileCall(null);
        }
        dissmissDial();
        super.onPause();
    }
}
