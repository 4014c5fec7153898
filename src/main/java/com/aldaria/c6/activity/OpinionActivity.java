/*
 * Collects a feedback message with a phone number and a contact name and posts it to the Snotes
 * route. A TextWatcher on the content keeps a count/240 label and the flay flag up to date.
 * checkEt reads that flag together with the three fields before onViewClicked sends anything. The
 * request also carries the app's guid, the last saved device address, the language and the
 * version, and the loading dialog closes on every outcome.
 */
package com.aldaria.c6.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.PostDayBean;
import com.aldaria.app.util.LanguageUtils;
import com.aldaria.app.util.PrefsUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.util.VersionUtils;
import com.aldaria.library.base.api.ApiRoute;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.vlawatch.citya.R;

import java.util.HashMap;

public class OpinionActivity extends BaseActivity {

    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.et_pepple)
    EditText etPepple;
    @Bind(R.id.et_content)
    EditText etContent;
    @Bind(R.id.tv_commit)
    TextView tvCommit;
    @Bind(R.id.tv_command)
    TextView tvCommand;


    @Override
    public void setActionBar() {

        setBarTitle(R.string.opinion);
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
        setContentView(R.layout.activity_opinion);
        ButterKnife.bind(this);
        listenerEdit();
    }

    private void listenerEdit() {
        // Only afterTextChanged does any work; the other two callbacks are empty.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s!=null){
                    if(TextUtils.isEmpty(s.toString())) {
                        tvCommand.setText("0/240");
                    } else {
                        tvCommand.setText(s.toString().length() + "/240");
                    }
                    // A length of exactly 240 is allowed; 241 characters clear flay, so checkEt
                    // rejects the submit.
                    if(s.toString().length()>240){
                        flay=false;
                    }else{
                        flay=true;
                    }
                }
            }
        });
    }

    /**
     * Starts true and is changed only by the content watcher; false means the content is longer
     * than 240 characters.
     */
    boolean flay=true;

    /**
     * Checks run in the order phone, contact, content, length, and only the first failure is
     * shown; the result is true only when all of them pass.
     */
    private boolean checkEt(String phone, String pepple, String comtent) {
        boolean isSuccess = false;
        if (TextUtils.isEmpty(phone)) {
            TipUtil.showTip(mContext, 0, R.string.lxfs);
        } else if (TextUtils.isEmpty(pepple)) {
            TipUtil.showTip(mContext, 0, R.string.lxr);
        } else if (TextUtils.isEmpty(comtent)) {
            TipUtil.showTip(mContext, 0, R.string.myj);
        } else if(!flay) {
            TipUtil.showTip(mContext,0,R.string.bwl_content_too_long);
        }else{
            isSuccess = true;
        }
        return isSuccess;
    }

    @OnClick(R.id.tv_commit)
    public void onViewClicked() {
        String phone = etPhone.getText().toString();
        String pepple = etPepple.getText().toString();
        String content = etContent.getText().toString();
        // Nothing is sent when a check fails; the tip from checkEt is the only feedback.
        if (checkEt(phone, pepple, content)) {
            showLoadingDialog(true, getResources().getString(R.string.up_ing));
            Presenter presenter = new Presenter(mContext);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("contacts", pepple);    //联系人
            hashMap.put("contactm", phone);   //手机号码
            hashMap.put("notes", content);     //反馈意见
            hashMap.put("guid", MyApplication.getInstance().getGuid());
            // The last saved device address is read with an empty default and sent with its colons
            // removed.
            hashMap.put("btadd", PrefsUtil.getString2(mContext, "LAST_ADDRESS", "").replace(":", ""));
            hashMap.put("sver", "1.0");
            hashMap.put("lang", LanguageUtils.getLanguage(mContext));
            hashMap.put("cver", VersionUtils.getVersionName(getApplicationContext()));
            presenter.post(ApiRoute.Snotes, hashMap, PostDayBean.class, new IView<PostDayBean>() {
                @Override
                public void onError(String error) {
                    dismissLoadingDialog();

                }

                @Override
                public void onFail(String message) {
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(PostDayBean bean) {
                    TipUtil.showTip(mContext, 0, R.string.up_success);
                    // Clearing the content fires the watcher, which resets the counter to 0/240.
                    etPhone.setText("");
                    etPepple.setText("");
                    etContent.setText("");
                    dismissLoadingDialog();
                }
            });
        }


    }
}
