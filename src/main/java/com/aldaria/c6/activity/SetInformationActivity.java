/*
 * Lets the user edit a profile (name, sex, age, height, weight, step target) and exchanges it with
 * a Bluetooth device through the inherited mService. On resume it either scans for the saved
 * device address or, when the link is ready, requests the device's profile with a type 55 frame.
 * Replies arrive in pieces at the APDU callback, which reassembles them and dispatches on frame
 * type, either filling the labels or advancing a save chain. The save chain sends the profile as a
 * type 54 frame. On a type 86 "OK" it sends the step target, and on a type 96 "OK" it posts sex
 * and age to a server. Separately, a gallery pick or camera shot is cropped, shown as the avatar
 * and written to external storage.
 */
package com.aldaria.c6.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.UserInforBean;
import com.aldaria.app.util.PrefsUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.LanguageUtils;
import com.aldaria.app.view.PickerView;
import com.aldaria.app.view.RippleView;
import com.aldaria.c6.view.dialog.DialogUtil;
import com.aldaria.app.util.BitmapUtil;
import com.aldaria.library.base.api.ApiRoute;
import com.aldaria.library.base.log.L;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.vlawatch.citya.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetInformationActivity extends BaseActivity {
    @Bind(R.id.iv_headportrait)
    ImageView ivHeadportrait;
    @Bind(R.id.iv_headview)
    ImageView ivHeadview;
    /**
     * Unlike the other tv fields, this one is an EditText: the name is typed, while the other
     * labels are set by pickers, toggles or device replies.
     */
    @Bind(R.id.tv_user_name)
    EditText tvUserName;
    @Bind(R.id.rv_user_sex)
    RippleView rvUserSex;
    @Bind(R.id.tv_user_ages)
    TextView tvUserAge;
    @Bind(R.id.rv_user_age)
    RippleView rvUserAge;
    @Bind(R.id.tv_user_hight)
    TextView tvUserHight;
    @Bind(R.id.rv_user_hight)
    RippleView rvUserHight;
    @Bind(R.id.tv_user_weight)
    TextView tvUserWeight;
    @Bind(R.id.rv_user_weight)
    RippleView rvUserWeight;
    @Bind(R.id.tv_user_target)
    TextView tvUserTarget;
    @Bind(R.id.rv_user_target)
    RippleView rvUserTarget;
    @Bind(R.id.tv_user_phone)
    TextView tvUserPhone;
    @Bind(R.id.rv_user_phone)
    RippleView rvUserPhone;
    @Bind(R.id.rv_complete)
    RippleView rvComplete;
    @Bind(R.id.tv_user_sex)
    TextView tvUserSex;
    @Bind(R.id.tv_user_mage)
    TextView tvUserMage;
    @Bind(R.id.tv_bundin_type)
    TextView tvBundinType;
    /**
     * Request codes matched in onActivityResult. Both a gallery pick and a camera shot lead into
     * the crop step, which returns under CROP_SMALL_PICTURE.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    /**
     * Holds the Uri of the image being processed. It is set when the camera starts and again in
     * startPhotoZoom, and it is read after cropping to fix orientation, so it must survive across
     * all three activity results.
     */
    private Uri tempUri = null;
    private Bitmap photo = null;
    public static File tempFile = null;
    /**
     * Path returned by BitmapUtil.saveBitmap for the last cropped avatar.
     */
    private String imagePath = null;
    /**
     * Collects reply frames until their number equals the count carried in a frame's first byte.
     * The onResponse parameter of the same name shadows it, which is why that method qualifies it
     * with SetInformationActivity.this.
     */
    List<byte[]> response = new ArrayList<>();
    /**
     * Saved device address used for every scan; it is an empty string when none was stored.
     */
    String add;
    String phone;
    String email;
    Dialog dialog;
    /**
     * The initializer is replaced in onCreate by the intent extra, whose default there is false.
     */
    boolean isRegisterToInfor = true;
    Presenter presenter = new Presenter(this);
    boolean syncService = false;
    /**
     * Handler for the 500 ms delayed scan and sync posts.
     */
    Handler handler = new Handler();

    @Override
    public void findView() {
    }

    @Override
    public void initView() {

    }

    /**
     * Picker entries for the row tapped last. The list is emptied at the start of every click so
     * that ranges never mix.
     */
    List<String> grade = new ArrayList<>();
    /**
     * Defaults that the picker updates along with the labels; the save path parses the labels, not
     * these fields.
     */
    int age = 18;
    int height = 175;
    int weight = 60;
    int step = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_information);
        // Binding has to come first, because onResume and the callbacks all read the bound views.
        ButterKnife.bind(this);
        add = PrefsUtil.getString2(mContext, "LAST_ADDRESS", "");
        phone = PrefsUtil.getString2(this, "USER_PHONE", "");

        email = PrefsUtil.getString2(this, "USER_EMAIL", "");
        isRegisterToInfor = getIntent().getBooleanExtra("isRegisterToInfor", false);
        // Installs the connection and data callbacks before onResume can start a scan whose events
        // they handle.
        getCallBack();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chinese locales show the stored phone and other locales the stored email. In both cases
        // an empty value shows the setinfor_not_bind text instead.
        if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals(
                "zh")) {
            tvBundinType.setText(R.string.user_phone);
            tvUserPhone.setText(TextUtils.isEmpty(phone) ? getResources()
                    .getString(R.string.setinfor_not_bind) : phone);
        } else {
            tvBundinType.setText(R.string.user_email);
            tvUserPhone.setText(TextUtils.isEmpty(email) ? getResources()
                    .getString(R.string.setinfor_not_bind) : email);
        }


        // With no ready link, a loading dialog appears and a scan for the saved address starts
        // after 500 ms. The profile sync then starts from the services-discovered callback instead
        // of here.
        if (!MyApplication.getInstance().isLinkReady()) {
            showLoadingDialog(false, getResources().getString(R.string.ble_connecting));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mService may still be null at this point, in which case no scan starts and
                    // nothing here retries.
                    if (mService != null) {
                        mService.scanningDevice(10, add);
                    }

                }
            }, 500);

        } else {
            syncData();
        }
    }

    @OnClick({R.id.iv_headportrait, R.id.rv_user_sex, R.id.rv_user_age, R.id.rv_user_hight, R.id.rv_user_weight,
            R.id.rv_user_target, R.id.rv_user_phone, R.id.rv_complete})
    public void onViewClicked(View view) {
        if (grade.size() > 0) {
            grade.clear();
        }
        switch (view.getId()) {
            case R.id.iv_headportrait:
                showChoosePicDialog();
                break;
            case R.id.rv_user_sex:
                if (tvUserSex.getText().toString().equals(getResources().getString(R
                        .string.user_sex_nan))) {
                    tvUserSex.setText(R.string.user_sex_nv);
                } else {
                    tvUserSex.setText(R.string.user_sex_nan);
                }
                break;
            case R.id.rv_user_age:
                // Ages run from 1 to 200, giving 200 entries. unitLength is 0 because the age
                // label holds a bare number.
                for (int i = 1; i <= 200; i++) {
                    grade.add(i + "");
                }
                showMDialog(R.string.choose_age, R.string.choose_type_age, tvUserAge, 0);
                break;
            case R.id.rv_user_hight:
                // Heights run from 140 to 250 (111 entries). unitLength 2 strips the two-character
                // unit suffix the height label carries.
                for (int i = 140; i <= 250; i++) {
                    grade.add(i + "");
                }
                showMDialog(R.string.choose_hight, R.string.choose_type_hight, tvUserHight, 2);
                break;
            case R.id.rv_user_weight:
                // Weights run from 30 to 200 (171 entries), and the label uses the same
                // two-character suffix as height.
                for (int i = 30; i <= 200; i++) {
                    grade.add(i + "");
                }
                showMDialog(R.string.choose_weight, R.string.choose_type_weight, tvUserWeight, 2);
                break;
            case R.id.rv_user_target:
                // Targets run from 2000 to 100000 in steps of 2000, giving 50 entries, and the
                // label is a bare number.
                for (int i = 2000; i <= 100000; i = i + 2000) {
                    grade.add(i + "");
                }
                showMDialog(R.string.user_target, R.string.user_type_target, tvUserTarget, 0);
                break;
            case R.id.rv_user_phone:
                showIsBundinDialog();
                break;
            case R.id.rv_complete:
                // Save path: the labels are parsed back into numbers, so age must be a bare number
                // and height and weight must end in exactly two unit characters. For example,
                // "175" followed by a two-character unit parses to 175. Integer.parseInt throws if
                // a label does not hold a number.
                String name = tvUserName.getText().toString();

                String sex = tvUserSex.getText().toString();
                // Sex is 1 when the label equals the user_sex_nan string and 2 for any other text.
                int sexInt = 0;
                if (sex.equals(getResources().getString(R.string.user_sex_nan))) {
                    sexInt = 1;
                } else {
                    sexInt = 2;
                }

                String age = tvUserAge.getText().toString();
                int ageInt = Integer.parseInt(age);

                String hight = tvUserHight.getText().toString();
                int hightInt = Integer.parseInt(hight.substring(0, (hight.length() -
                        2)));


                String weight = tvUserWeight.getText().toString();
                int weightInt = Integer.parseInt(weight.substring(0, (weight.length() - 2)));


                // An empty name shows a tip through isAllEmpty and sends nothing. A non-empty name
                // that fails HexUtil.isValidName shows a length tip and also sends nothing.
                if (!isAllEmpty(name)) {
                    if (!HexUtil.isValidName(name)) {
                        TipUtil.showTipWithDuration(mContext, getResources().getString(R.string
                                        .setinfor_name_len),
                                getResources().getString(R.string.setinfor_name_len_content), 3000L);
                    } else {
                        try {
                            byte[] names = name.getBytes("UTF-8");
                            // The payload is five fixed bytes followed by the UTF-8 name, so the
                            // name "Al" gives 7 bytes. Each number is narrowed to a byte: height
                            // 250 is stored as -6, and the & 0xff in the type 87 branch reads it
                            // back as 250.
                            byte[] datas = new byte[5 + names.length];
                            datas[0] = (byte) sexInt;
                            datas[1] = (byte) ageInt;
                            datas[2] = (byte) hightInt;
                            datas[3] = (byte) weightInt;
                            datas[4] = (byte) LanguageUtils.getLanguageCode(mContext);
                            System.arraycopy(names, 0, datas, 5, names.length);

                            // FrameUtil splits the payload into type 54 frames for the queued
                            // send. The loading dialog opened next is dismissed only by a later
                            // reply branch or by the server result in myInforTest.
                            mService.sendQueneCommand(mContext, FrameUtil.splitFrames
                                    (datas, (byte) 54));
                            showLoadingDialog(true, getResources().getString(R.string.syncing));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                    }
                }

                break;
        }
    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED, which means it can be read and
     * written.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Below Android N the camera gets a file Uri for image.jpg. From N on, it gets a MediaStore
     * row inserted for that path, and the method returns without launching when storage-write
     * permission is missing. Without mounted storage, the intent is launched with no output Uri.
     */
    public void openCamera(Activity activity) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            tempFile = new File(Environment.getExternalStorageDirectory(),
                    "image.jpg");

            if (currentapiVersion < Build.VERSION_CODES.N) {
                // 从文件中创建uri
                tempUri = Uri.fromFile(tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    TipUtil.showTip(this, 0, R.string.setinfor_not_permisson);
                    return;
                }
                tempUri = activity.getContentResolver().insert(MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            }
        }
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    public void setActionBar() {
        setBarTitle(R.string.setinfor_title_name);
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right-hand action leaves without saving. When the screen was reached from
        // registration, it also opens MainActivity and finishes the registration screen held in a
        // static field.
        setBarRightText(getResources().getString(R.string.tv_pass), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRegisterToInfor) {
                    Intent intent = new Intent(SetInformationActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    if (RegisterActivity.rgsActivity != null) {
                        RegisterActivity.rgsActivity.finish();
                    }
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Both callbacks are stored in fields inherited from BaseActivity: the first receives
     * connection events by intent action, the second receives raw device frames.
     */
    private void getCallBack() {
        this.callback = new BaseActivity.Callback() {
            @Override
            public void onAction(Intent intent) {
                switch (intent.getAction()) {
                    // Connecting stops the scan and a disconnect restarts it. Only service
                    // discovery counts as ready, so only that event closes the dialog and starts
                    // the profile sync.
                    case "com.cityband.c6.ACTION_GATT_CONNECTED":
                        mService.stopScanDevice();
                        break;
                    case "com.cityband.c6.ACTION_GATT_DISCONNECTED":
                        mService.scanningDevice(10, add);
                        break;
                    case "com.cityband.c6.ACTION_GATT_SERVICES_DISCOVERED":
                        // 显示已连接
                        TipUtil.showTip(mContext, 0, R.string.ble_connected);
                        dismissLoadingDialog();
                        syncData();
                        break;
                    default:
                        break;
                }
            }
        };

        this.apducallback = new BaseActivity.APDUCallback() {
            @Override
            public void onResponseApdu(byte[] apdu) {
            }

            @Override
            public void onResponse(final byte[] response) {
                // 处理蓝牙传过来的数据
                L.d("---Infor" + HexUtil.toHexString(response));
                // The first byte of each frame is read as the total frame count. Each frame is
                // stored, and the batch is processed only when the list reaches that count, so a
                // three-frame reply is handled on the third call.
                byte countFrames = response[0];

                SetInformationActivity.this.response.add(response);
                if (SetInformationActivity.this.response.size() == countFrames) {
                    // The type is read from the stored frames before assembly, and the list is
                    // cleared only after both calls have used it, so the next reply starts from an
                    // empty list.
                    byte type = FrameUtil.getFrameType(SetInformationActivity.this.response);

                    final byte[] data = FrameUtil.assembleFrames(SetInformationActivity.this
                            .response);
                    SetInformationActivity.this.response.clear();

                    switch (type) {
                        case 86:
                            // The payload is compared as text with "OK". On success the step
                            // target label is parsed and converted by HexUtil.intToBytes into a
                            // type 64 frame.
                            if (HexUtil.hexToString(HexUtil.toHexString(data)).equals("OK")) {
                                String target = tvUserTarget.getText().toString();
                                int steps = Integer.parseInt(target);
                                mService.sendQueneCommand(mContext, FrameUtil.splitFrames
                                        (HexUtil.intToBytes(steps), (byte) 64));
                            } else {
                                TipUtil.showTip(mContext, 0, R.string.set_fail);
                            }

                            break;
                        case 96:
                            // On "OK", sex is encoded as the string "1" or "2" by the same rule as
                            // the save path, then sent to the server together with the raw age
                            // label.
                            if (HexUtil.hexToString(HexUtil.toHexString(data)).equals("OK")) {
                                String sex = tvUserSex.getText().toString();
                                String sexType = "2";
                                if (sex.equals(getResources().getString(R.string.user_sex_nan))) {
                                    sexType = "1";
                                } else {
                                    sexType = "2";
                                }
                                String age = tvUserAge.getText().toString();

                                myInforTest(sexType, age);
                            } else {
                                TipUtil.showTip(mContext, 0, R.string.set_fail);
                            }


                            break;
                        case 97:
                            dismissLoadingDialog();
                            L.d("--获取步数:" + HexUtil.toHexString(data));
                            // Step target reply: byte 0 is skipped, and bytes 1 to 4 are copied
                            // out and decoded by HexUtil.bytesToInt from offset 0 of the copy.
                            byte[] sbytes = new byte[4];

                            System.arraycopy(data, 1, sbytes, 0, sbytes.length);


                            tvUserTarget.setText(HexUtil.bytesToInt(sbytes, 0) + "");

                            break;
                        case 87:
                            dismissLoadingDialog();
                            // Profile reply layout: byte 0 is sex (1 shows user_sex_nan, anything
                            // else user_sex_nv), bytes 1 to 3 are age, height and weight read
                            // unsigned, byte 4 is not read, and bytes from 5 on are the UTF-8
                            // name. Replies shorter than 5 bytes only close the dialog.
                            if (data != null) {
                                if (data.length >= 5) {
                                    L.d("---个人信息:" + HexUtil.toHexString(data));
                                    TipUtil.showTip(mContext, 0, R.string.sync_success);

                                    tvUserSex.setText(data[0] == 1 ? getResources().getString(R.string.user_sex_nan) :
                                            getResources().getString(R.string.user_sex_nv));
                                    tvUserAge.setText((data[1] & 0xff) + "");
                                    tvUserHight.setText((data[2] & 0xff) + getResources().getString(R.string.choose_type_hight));
                                    tvUserWeight.setText((data[3] & 0xff) + getResources().getString(R.string.choose_type_weight));
                                    byte[] names = new byte[data.length - 5];
                                    System.arraycopy(data, 5, names, 0, data.length - 5);


                                    try {
                                        tvUserName.setText(new String(names, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // Once the profile is shown, a type 65 frame with a single
                                    // zero byte is queued next.
                                    mService.sendQueneCommand(mContext, FrameUtil.splitFrames
                                            (new byte[]{0x00}, (byte) 65));
                                }
                            }

                            break;
                    }
                }
            }
        };
    }

    /**
     * Posts sex and age as fields to ApiRoute.SBody. Every outcome closes the loading dialog. On
     * success the screen exits the same way as the skip action, but MainActivity is also given
     * isInfor set to true.
     */
    private void myInforTest(String sex, String age) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sex", sex);
        map.put("age", age);
        presenter.post(ApiRoute.SBody, map, UserInforBean.class, new IView<UserInforBean>() {
            @Override
            public void onSuccess(UserInforBean bean) {
                L.d("----on个人信息请求结束：" + isRegisterToInfor);

                dismissLoadingDialog();
                TipUtil.showTip(mContext, 0, R.string.set_success);
                if (isRegisterToInfor) {
                    Intent intent = new Intent(SetInformationActivity.this,
                            MainActivity.class);
                    intent.putExtra("isInfor", true);
                    startActivity(intent);
                    if (RegisterActivity.rgsActivity != null) {
                        RegisterActivity.rgsActivity.finish();
                    }
                    finish();
                } else {
                    finish();
                }
                syncService = true;
            }

            @Override
            public void onFail(String req) {
                dismissLoadingDialog();
            }

            @Override
            public void onError(String req) {
                dismissLoadingDialog();
            }
        });

    }

    /**
     * Returns true and shows a tip for a null or zero-length name; a whitespace-only name counts
     * as non-empty.
     */
    private boolean isAllEmpty(String name) {
        if (TextUtils.isEmpty(name)) {
            TipUtil.showTip(mContext, 0, R.string.setinfor_name_empty);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A gallery pick carries its Uri in the result, while a camera shot is found through the
        // Uri kept in tempUri. Both go on to the crop step, whose result carries the bitmap
        // itself.
        switch (requestCode) {
            case CHOOSE_PICTURE:
                startPhotoZoom(data.getData());
                break;
            case TAKE_PICTURE:
                L.i("------------我进入了嘛？");
                startPhotoZoom(tempUri);
                break;
            case CROP_SMALL_PICTURE:
                if (data != null) {
                    setImageToView(data);
                }
                break;
        }
    }

    /**
     * 裁剪图片方法实现
     */
    protected void startPhotoZoom(Uri uri) {

        // A null uri is only logged; the crop intent is still started with it.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }

        // Kept so that setImageToView can correct the cropped bitmap's orientation against the
        // source image.
        tempUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 开启裁剪：打开的Intent所显示的View可裁剪
        intent.putExtra("crop", "true");
        // 裁剪宽高的比例:1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪输出大小
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // Asks the crop activity to put the 200 by 200 bitmap into the result extras under "data",
        // which setImageToView reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    protected void setImageToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            photo = BitmapUtil.fixOrientation(photo, tempUri);
            ivHeadportrait.setImageBitmap(photo);

            uploadPic(photo);
        }
    }

    private void uploadPic(Bitmap bitmap) {
        // 将头像保存到外部存储根目录，文件名为当前时间戳
        imagePath = BitmapUtil.saveBitmap(bitmap, Environment.getExternalStorageDirectory()
                .getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 选择提示对话框
     */
    protected void showChoosePicDialog() {

        final Dialog dialog = new Dialog(this, R.style.style_dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.diglog_choose_image, null);
        dialog.setContentView(inflate);
        DialogUtil.adjustDialog(dialog);
        TextView tvXc = (TextView) inflate.findViewById(R.id.tv_infor_xc);
        TextView tvPz = (TextView) inflate.findViewById(R.id.tv_infor_pz);

        tvXc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, CHOOSE_PICTURE);
                dialog.dismiss();
            }
        });
        tvPz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera always targets image.jpg in the storage root. Above Android M, a
                // FileProvider content Uri with the app's authority replaces the file Uri, and the
                // read grant lets the camera app open it.
                File file = new File(Environment.getExternalStorageDirectory(),
                        "image.jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 从文件中创建uri
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    tempUri = FileProvider.getUriForFile(mContext,
                            "com.aldaria.c6.file_provider", file);
                } else {
                    tempUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "image.jpg"));
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                startActivityForResult(intent, TAKE_PICTURE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected void showIsBundinDialog() {
        dialog = new Dialog(this, R.style.style_dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.diglog_set_hf, null);
        dialog.setContentView(inflate);
        DialogUtil.adjustDialog(dialog);
        TextView tvNo = (TextView) inflate.findViewById(R.id.tv_bwl_no);
        TextView tvSure = (TextView) inflate.findViewById(R.id.tv_bwl_sure);
        TextView tvTip = (TextView) inflate.findViewById(R.id.tv_infor_xc);
        // The dialog layout is shared with other prompts, so its tv_infor_xc text is replaced with
        // the reBundin prompt.
        tvTip.setText(R.string.reBundin);

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming resets the binding. The old address is copied into the intent before
                // it is cleared, so the order of these lines matters. The stored address, phone
                // and email are then emptied and the first-run flag is set before RegisterActivity
                // starts.
                MyApplication.getInstance().setConnected(true);
                if (MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.finish();
                }
                Intent intent = new Intent(SetInformationActivity.this, RegisterActivity.class);
                intent.putExtra("mac", PrefsUtil.getString2(mContext, "LAST_ADDRESS", ""));
                PrefsUtil.putDefaultBoolean(mContext, "isfrist", true);
                PrefsUtil.putString(mContext, "LAST_ADDRESS", "");
                PrefsUtil.putString(mContext, "USER_PHONE", "");
                PrefsUtil.putString(mContext, "USER_EMAIL", "");
                startActivity(intent);
                finish();

            }
        });
        dialog.show();
    }

    /**
     * Shows a picker over grade, which the caller must fill first. The current label minus its
     * last unitLength characters preselects an entry, so unitLength must equal the label's unit
     * suffix length. type selects which branch runs on selection: the label is rewritten (with the
     * unit added for height and weight) and the matching numeric field is updated.
     */
    private void showMDialog(final int title, final int type, final TextView textView, final
    int unitLength) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_picker, null);
        final Dialog dialog = new Dialog(this, R.style.style_dialog);
        dialog.setContentView(inflate);
        DialogUtil.adjustDialog(dialog);
        PickerView picker = (PickerView) inflate.findViewById(R.id.picker);
        TextView tvDia = (TextView) inflate.findViewById(R.id.tv_dialog_type);
        TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);
        tvDia.setText(type);
        picker.setData(grade);
        picker.setSelected(textView.getText().toString().substring(0, textView.getText().toString
                ().length() - unitLength));
        picker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                switch (type) {
                    case R.string.user_type_target:
                        textView.setText(text);
                        step = Integer.parseInt(text);
                        break;
                    case R.string.choose_type_age:
                        textView.setText(text);
                        age = Integer.parseInt(text);
                        break;
                    case R.string.choose_type_hight:
                        textView.setText(text + getResources().getString(R.string.choose_type_hight));
                        height = Integer.parseInt(text);
                        break;
                    case R.string.choose_type_weight:
                        textView.setText(text + getResources().getString(R.string.choose_type_weight));
                        weight = Integer.parseInt(text);
                        break;
                }
            }
        });

        dialog.show();
    }

    private void syncData() {
        // After 500 ms, if the service exists, shows the syncing dialog and requests the device's
        // profile with an empty type 55 frame, whose replies arrive at onResponse. With no
        // service, nothing is sent and no dialog appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mService != null) {
                    showLoadingDialog(true, getResources().getString(R.string.syncing));
                    mService.sendQueneCommand(mContext, FrameUtil.splitFrames
                            (null, (byte) 55));
                }
            }
        }, 500);
    }
}
