/*
 * Collects a name, phone number and email from three text fields and checks that none is empty. It
 * then builds a vCard inside a single NDEF record, byte by byte, and puts a 32-byte block with the
 * name's length and bytes in front of the record. The result is split by FrameUtil.splitFrames and
 * queued through the services of the hosting NDEFTagActivity. ButterKnife fills the fields in
 * onCreateView and clears them in onDestroyView, and a tv_mn click runs validation and then the
 * send.
 */
package com.aldaria.c6.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.c6.activity.NDEFTagActivity;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

import java.io.UnsupportedEncodingException;

public class MpFragment extends Fragment implements View.OnClickListener {
    @Bind(R.id.et_content)
    EditText etName;
    @Bind(R.id.ll_01)
    LinearLayout llName;
    @Bind(R.id.et_content2)
    EditText etPhone;
    @Bind(R.id.ll_02)
    LinearLayout llPhone;
    @Bind(R.id.et_content3)
    EditText etEmail;
    @Bind(R.id.ll_03)
    LinearLayout llEmail;
    @Bind(R.id.tv_jl)
    TextView tvJl;
    @Bind(R.id.list_web)
    ListView listWeb;
    @Bind(R.id.refresh_view)
    RelativeLayout refreshView;
    @Bind(R.id.tv_mn)
    TextView tvMn;

    private View rootView;

    /**
     * Fixed pieces of the record, each turned into bytes with HexUtil.hexToBytes in sendVCard; the
     * buffer size and every offset there add up their converted lengths, so changing one shifts
     * all later positions.
     */
    String headerHex="D20C";
    String mimeTypeHex="746578742F782D7643617264";
    String vcardHex="424547494E3A56434152440D0A56455253494F4E3A322E310D0A4E3A3B";

    String crlfHex="0D0A";

    String fnLabelHex="464E3A";
    String telLabelHex="54454C3B43454C4C3A";
    String emailLabelHex="454D41494C3B574F524B3A";
    String endHex="454E443A5643415244";

    /**
     * Checks name, then phone, then email, and shows a tip only for the first empty one. It
     * returns true only when all three are non-empty; TextUtils.isEmpty treats null and "" alike.
     */
    private boolean validateInput(String name, String phone, String email) {
        boolean isPass = false;
        if (TextUtils.isEmpty(name)) {
            TipUtil.showTip(getActivity(), 0, "请填写姓名");
            }else if (TextUtils.isEmpty(phone)) {
            TipUtil.showTip(getActivity(), 0, "请填写电话号码");
            }else if (TextUtils.isEmpty(email)) {
            TipUtil.showTip(getActivity(), 0, "请填写电邮");
            }else {
            isPass=true;
            }
return isPass;
    }

    /**
     * Writes in one fixed order: header, type, vcard constant, name, name terminator, CRLF, FN
     * label, name again, CRLF, tel label, phone, CRLF, email label, email, CRLF, end constant,
     * CRLF. Each offset is the sum of the lengths of everything written before it.
     */
    private void sendVCard(String nameContent, String phoneContent, String emailContent){
        byte[] tnfHex=HexUtil.hexToBytes(headerHex);
        byte[] mimeTypeHex0=HexUtil.hexToBytes(mimeTypeHex);

        byte[] vcardHex0=HexUtil.hexToBytes(vcardHex);

        // getBytes() uses the platform default charset, so all name lengths below are byte counts;
        // a multi-byte character counts as several bytes.
        byte[] nameContentHex=nameContent.getBytes();
        byte[] nameFieldEnd=new byte[]{0x3B,0x3B,0x3B};
        byte[] crlfHex0=HexUtil.hexToBytes(crlfHex);
        byte[] fnLabelHex0=HexUtil.hexToBytes(fnLabelHex);
        byte[] telLabelHex0=HexUtil.hexToBytes(telLabelHex);
        byte[] phoneContentHex= null;
        try {
            // US-ASCII must be supported by every Java platform; characters outside it are
            // replaced, so the phone bytes always match the phone's character count.
            phoneContentHex = phoneContent.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] emailLabelHex0=HexUtil.hexToBytes(emailLabelHex);
        byte[] emailContentHex=emailContent.getBytes();
        byte[] endHex0=HexUtil.hexToBytes(endHex);

        // The constants 2+1+3+13 = 19 cover the two header bytes, the length byte, the three
        // name-terminator bytes, the three FN label bytes and five CRLFs. The name is counted
        // twice because it is written twice. Example: a 3-byte name, 3-byte phone and 5-byte email
        // add 6+3+5 = 14 bytes to the 19 and the converted constants' lengths.
        int ndefLen0=2+1+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length*2+3+emailLabelHex0.length
                +emailContentHex.length+endHex0.length+phoneContentHex.length+telLabelHex0.length
                +13;

        byte[] ndefBuffer = new byte[ndefLen0];

        ndefBuffer[0]=tnfHex[0];
        ndefBuffer[1]=tnfHex[1];
        // payload length: everything after the 3 header bytes and the type
        ndefBuffer[2]= (byte) (ndefLen0-3-mimeTypeHex0.length);
        System.arraycopy(mimeTypeHex0,0,ndefBuffer,3,mimeTypeHex0.length);
        System.arraycopy(vcardHex0,0,ndefBuffer,3+mimeTypeHex0.length,vcardHex0.length);
        System.arraycopy(nameContentHex,0,ndefBuffer,3+mimeTypeHex0.length+vcardHex0.length,nameContentHex.length);
        System.arraycopy(nameFieldEnd,0,ndefBuffer,3+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length,nameFieldEnd.length);
        // From here on the offsets use literal 6, 8, 11, 13, 15 and 17, derived from
        // nameFieldEnd = 3, CRLF = 2 and FN label = 3 bytes.
        System.arraycopy(crlfHex0,0,ndefBuffer,6+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length,crlfHex0.length);
        System.arraycopy(fnLabelHex0,0,ndefBuffer,8+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length,fnLabelHex0.length);
        System.arraycopy(nameContentHex,0,ndefBuffer,11+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length,nameContentHex.length);
        System.arraycopy(crlfHex0,0,ndefBuffer,11+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length*2,crlfHex0.length);

        System.arraycopy(telLabelHex0,0,ndefBuffer,13+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length*2,telLabelHex0.length);
        System.arraycopy(phoneContentHex,0,ndefBuffer,13+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length*2+telLabelHex0.length,phoneContentHex.length);
        System.arraycopy(crlfHex0,0,ndefBuffer,13+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length*2+telLabelHex0.length+phoneContentHex.length,crlfHex0.length);

        System.arraycopy(emailLabelHex0,0,ndefBuffer,15+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length*2+telLabelHex0.length+phoneContentHex.length,emailLabelHex0.length);
        System.arraycopy(emailContentHex,0,ndefBuffer,15+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length*2+telLabelHex0.length+phoneContentHex.length+emailLabelHex0.length,emailContentHex.length);
        System.arraycopy(crlfHex0,0,ndefBuffer,15+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length*2+telLabelHex0.length+phoneContentHex.length+emailLabelHex0.length+emailContentHex.length,crlfHex0.length);

        System.arraycopy(endHex0,0,ndefBuffer,17+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length*2+telLabelHex0.length+phoneContentHex.length+emailLabelHex0.length+emailContentHex.length,endHex0.length);
        System.arraycopy(crlfHex0,0,ndefBuffer,17+mimeTypeHex0.length+vcardHex0.length+nameContentHex.length*2+telLabelHex0.length+phoneContentHex.length+emailLabelHex0.length+emailContentHex.length+endHex0.length,crlfHex0.length);
        L.d("[NDEF]:"+HexUtil.bytesToHex(ndefBuffer));


        // first 32 bytes: name length and name, then the NDEF record
        int length=32+ndefBuffer.length;
        // Example: a 5-byte name gives byteData[0] = 5, the name at offsets 1 to 5, zeros at 6 to
        // 31 and the record from offset 32 on.
        byte[] byteData= new byte[length];
        // This leaves room for a name of at most 31 bytes, so a longer name is cut there. Bytes
        // the name does not use, up to offset 31, stay zero.
        byteData[0]= (byte) Math.min(nameContentHex.length,31);
        System.arraycopy(nameContentHex,0,byteData,1,Math.min(nameContentHex.length,31));

        // The buffer is then split by FrameUtil.splitFrames with 0x48 and queued through the
        // activity's services. getActivity() is cast to NDEFTagActivity, so this fragment must be
        // hosted by that activity.
        System.arraycopy(ndefBuffer,0,byteData,32,ndefBuffer.length);

        ((NDEFTagActivity) getActivity()).getServices().sendQueneCommand(getActivity(), FrameUtil.splitFrames(byteData, (byte) 0x48));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means layout parameters on the root of fragment_mp are not
        // resolved against a container; ButterKnife.bind then fills each @Bind field from this
        // view.
        rootView = inflater.inflate(R.layout.fragment_mp, null);
        ButterKnife.bind(this, rootView);
        return rootView;

        }

    @Override
    public void onDestroyView() {
        // Drops ButterKnife's view references after super.onDestroyView().
        super.onDestroyView();
        ButterKnife.unbind(this);
        }

    @Override
    public void onClick(View view) {

        }

    @OnClick(R.id.tv_mn)
    public void onViewClicked() {
        // The text is read fresh on each click and is not trimmed, so a field holding only spaces
        // passes validation.
        String nameContent = etName.getText().toString();
        String phoneContent = etPhone.getText().toString();
        String emailContent = etEmail.getText().toString();
        if (validateInput(nameContent,phoneContent,emailContent)){
            sendVCard(nameContent,phoneContent,emailContent);
            }
        }
}
