/*
 * Lets the user type text, checks its byte length, packs it into a byte frame and hands it to the
 * hosting NDEFTagActivity to push. Below the editor it keeps a stored list of texts pushed before.
 * That list lives in tagList, which is read from and saved to TAG_URL_TXT_DATA.xml through
 * TagXmlHelper and shown by TagListAdapter in a swipeable recycler. onCreateView must bind the
 * views before initEditText and initRecyclerView run, because both use the bound fields. A
 * successful push calls addContent, which appends the text held in the content field. The
 * adapter's delete action, swipe and drag all change tagList in place.
 */
package com.aldaria.c6.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.TagXmlHelper;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.view.SwipeMenuRecyclerView;
import com.aldaria.c6.listener.BaseView;
import com.aldaria.c6.listener.PushCallback;
import com.aldaria.c6.activity.NDEFTagActivity;
import com.aldaria.c6.adapter.TagListAdapter;
import com.aldaria.c6.bean.TagDataBean;
import com.aldaria.c6.touch.ItemMoveListener;
import com.aldaria.c6.widget.DefaultItemDecoration;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * BaseView supplies onItemClick, which the recycler calls for taps on list rows.
 */
public class TxtFragment extends Fragment implements View.OnClickListener, BaseView {

    private View rootView;

    @Bind(R.id.et_content)
    EditText etContent;
    @Bind(R.id.tv_length)
    TextView tvLength;
    @Bind(R.id.ll_01)
    LinearLayout llContent;
    @Bind(R.id.tv_jl)
    TextView tvJl;
    @Bind(R.id.tv_mn)
    TextView tvMn;
    @Bind(R.id.refresh_view)
    RelativeLayout refreshView;
    @Bind(R.id.recycler_view)
    SwipeMenuRecyclerView recyclerView;

    private TagListAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.ItemDecoration itemDecoration;
    byte tagByteA = (byte) 0xd1;
    byte tagByteB = 0x01;
    byte tagByteC = (byte) 0x54;
    byte tagByteD = 0x02;
    byte tagByteE = (byte) 0x65;
    byte tagByteF = (byte) 0x6e;

    /**
     * The text watcher sets this on every edit and onViewClicked reads it; it starts true because
     * the editor starts empty.
     */
    boolean lengthValid = true;

    /**
     * initRecyclerView replaces this with the list read from storage, and the adapter receives it
     * again through setItems after each change.
     */
    List<TagDataBean> tagList = new ArrayList<>();
    ReadWriteLock dataLock = new ReentrantReadWriteLock();
    /**
     * The adapter calls this as its delete action. It removes the entry at position, rewrites the
     * file with the remaining entries and gives the adapter the updated list.
     */
    public TagListAdapter.OnTagClickListener removeListener = new TagListAdapter.OnTagClickListener() {

        @Override
        public void click(int position) {

            dataLock.readLock().lock();
            tagList.remove(position);
            saveTags(tagList);
            adapter.setItems(getContext(), tagList);
            dataLock.readLock().unlock();
        }
    };

    /**
     * Writes the whole list to TAG_URL_TXT_DATA.xml. An IOException is only printed, so the list
     * on screen can differ from the file until the next save succeeds.
     */
    private void saveTags(List<TagDataBean> tags) {
        try {
            TagXmlHelper.saveTags(getActivity(), "TAG_URL_TXT_DATA.xml", tags);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is created before the list is read, so the setItems call at the end is what
     * fills it. The fragment itself receives row taps through setSwipeItemClickListener.
     */
    private void initRecyclerView() {

        adapter = new TagListAdapter(getActivity(), removeListener);
        tagList = TagXmlHelper.readTags(getActivity(), "TAG_URL_TXT_DATA.xml");
        layoutManager = new LinearLayoutManager(getActivity());
        itemDecoration = new DefaultItemDecoration(ContextCompat.getColor(getActivity(), R.color.divider_color));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setSwipeItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemMoveListener(createItemMoveCallback());
        // The move callback's drag (reorder) and swipe (remove) act only once enabled.
        recyclerView.setLongPressDragEnabled(true);
        recyclerView.setItemViewSwipeEnabled(true);
        adapter.setItems(getActivity(), tagList);
    }

    private void initEditText() {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // This counts bytes in the default charset (UTF-8 on Android), not characters.
                // "abc" shows 3/141. Forty-seven three-byte CJK characters make 141 bytes and stay
                // valid, while 48 make 144 and set lengthValid to false.
                byte[] bytes = text.getBytes();
                int length = bytes.length;
                tvLength.setText(length + "/141");
                lengthValid = !(length > 141);
            }
        });
    }

    /**
     * Holds the text of the latest tap on tv_mn. addContent reads it later, from the push
     * callback.
     */
    String content = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_txt, null);
        // Binding must come first, because both init methods below use the bound fields.
        ButterKnife.bind(this, rootView);
        initEditText();
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onClick(View view) {

    }

    @OnClick(R.id.tv_mn)
    public void onViewClicked() {
        // The checks run in order: empty text stops with a tip before the length flag is even
        // read.
        content = etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            TipUtil.showTip(getActivity(), 0, "内容不能为空");
            return;
        }

        if (!lengthValid) {
            TipUtil.showTip(getActivity(), 0, "内容太长");
            return;
        }
        // For "hello" the payload is 5 bytes, so buffer is 38 bytes long. Byte 0 is 0x06, bytes 1
        // to 5 hold "hello" as the title, bytes 6 to 31 stay zero, byte 32 is 0xF0, and bytes 33
        // to 37 hold the payload.
        byte[] dataBuffer = content.getBytes();
        // header: type byte, up to 6 chars of title, marker at 32, payload from 33
        byte[] buffer = new byte[dataBuffer.length + 33];
        buffer[0] = 0x06;
        buffer[32] = (byte) 0xF0;
        // The title takes the first 6 characters, not bytes. Six characters encode to at most 18
        // UTF-8 bytes, so the copy at offset 1 always ends before the marker at 32.
        String temp = content.length() >= 6 ? content.substring(0, 6) : content;
        byte[] title = temp.getBytes();
        System.arraycopy(title, 0, buffer, 1, title.length);
        System.arraycopy(dataBuffer, 0, buffer, 33, dataBuffer.length);

        L.d("---Txt[ndef]" + HexUtil.bytesToHex(buffer));

        ((NDEFTagActivity) getActivity()).push(buffer, new PushCallback() {
            // Only a successful push records the text; on failure the list and the editor are left
            // as they were.
            @Override
            public void onSuccess() {
                addContent();
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Scans the whole list for an entry equal to the pushed text, so the same text is never stored
     * twice. The editor is cleared either way: with the list ["a","b"], pushing "b" leaves the
     * list unchanged but empties the field.
     */
    private void addContent() {
        boolean flag = true;
        for (int i = 0; i < tagList.size(); i++) {
            if (tagList.get(i).getContent().equals(content)) {
                flag = false;
            }
        }
        if (flag) {
            TagDataBean bean = new TagDataBean();
            bean.setContent(content);
            tagList.add(bean);
            saveTags(tagList);
            adapter.setItems(getActivity(), tagList);
        }
        etContent.setText("");
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // position indexes tagList directly. The tapped entry is copied back into the editor so it
        // can be pushed again.
        etContent.setText(tagList.get(position).getContent());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the view fields through the binder, so no code may use them after this
        // point.
        ButterKnife.unbind(this);
    }

    /**
     * Each callback turns adapter positions into tagList indices by subtracting the recycler's
     * header count.
     */
    protected ItemMoveListener createItemMoveCallback() {
        return new ItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Rows of different view types are never swapped; returning false rejects the
                // move.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }
                // With one header row, holders at adapter positions 3 and 4 swap list entries 2
                // and 3.
                int headerItemCount = recyclerView.getHeaderItemCount();
                final int fromPosition = srcHolder.getAdapterPosition() - headerItemCount;
                final int toPosition = targetHolder.getAdapterPosition() - headerItemCount;
                Collections.swap(tagList, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                final int headerItemCount = recyclerView.getHeaderItemCount();
                final int adapterPosition = srcHolder.getAdapterPosition() - headerItemCount;
                // A swipe removal is saved at once, and the adapter is then told about only that
                // one removed row.
                tagList.remove(adapterPosition);
                saveTags(tagList);
                adapter.notifyItemRemoved(adapterPosition);
            }
        };
    }

}
