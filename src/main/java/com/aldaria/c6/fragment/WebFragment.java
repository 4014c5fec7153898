/*
 * Takes text from the editor, packs it into a byte frame and hands it to the hosting
 * NDEFTagActivity to push. It keeps a list of texts pushed before, stored in TAG_URL_DATA.xml. The
 * list is held in tagList, read through TagXmlHelper when the view is created, and saved again
 * after each addition or removal. Unlike the text screen it has no length counter or length limit,
 * and it writes 0x00 at byte 32 of the frame. A successful push calls addContent, which appends
 * the text from the content field unless an equal entry already exists.
 */
package com.aldaria.c6.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
 * onItemClick, from BaseView, receives taps on list rows through setSwipeItemClickListener.
 */
public class WebFragment extends Fragment implements View.OnClickListener, BaseView {

    private View rootView;

    @Bind(R.id.et_content)
    EditText etContent;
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
    byte tagByteC = (byte) 0x55;

    /**
     * initRecyclerView replaces this with the stored list; later changes edit it in place and hand
     * it to the adapter again.
     */
    List<TagDataBean> tagList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web, null);
        // The views must be bound before initRecyclerView runs, because it uses recyclerView.
        ButterKnife.bind(this, rootView);
        NDEFTagActivity activity = (NDEFTagActivity) getActivity();
        initRecyclerView();
        return rootView;
    }

    ReadWriteLock dataLock = new ReentrantReadWriteLock();
    /**
     * Passed to the adapter as its delete action. It drops the entry at position, saves the
     * shorter list and gives it to the adapter.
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
     * Rewrites TAG_URL_DATA.xml with the whole list. A failure is only logged, so the screen and
     * the file can differ until a later save succeeds.
     */
    private void saveTags(List<TagDataBean> tags) {
        try {
            TagXmlHelper.saveTags(getActivity(), "TAG_URL_DATA.xml", tags);
        } catch (IOException e) {
            L.d("----IOException", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The adapter starts empty, and the final setItems call is what shows the stored entries.
     */
    private void initRecyclerView() {

        adapter = new TagListAdapter(getActivity(), removeListener);
        tagList = TagXmlHelper.readTags(getActivity(), "TAG_URL_DATA.xml");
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

    @Override
    public void onClick(View view) {

    }

    /**
     * Set by each tap on tv_mn and read later by addContent when the push reports success.
     */
    String content = "";

    @OnClick(R.id.tv_mn)
    public void onViewClicked(View view) {
        // Only tv_mn is routed here, but the switch ignores any other id.
        switch (view.getId()) {
            case R.id.tv_mn:
                content = etContent.getText().toString();
                // Empty text stops with a tip from a string resource. Any non-empty length is
                // accepted, since no byte limit is checked here.
                if (TextUtils.isEmpty(content)) {
                    TipUtil.showTip(getActivity(), 0, R.string.web_empty);
                    return;
                }
                // For "example.org" the payload is 11 bytes and buffer is 44 bytes long. Byte 0 is
                // 0x06, bytes 1 to 6 hold the title "exampl", bytes 7 to 31 stay zero, byte 32 is
                // 0x00, and bytes 33 to 43 hold the payload.
                byte[] dataBuffer = content.getBytes();
                // header: type byte, up to 6 chars of title, marker at 32, payload from 33
                byte[] buffer = new byte[dataBuffer.length + 33];
                buffer[0] = 0x06;
                buffer[32] = 0x00;
                // The title is cut by characters, so 6 characters give at most 18 UTF-8 bytes and
                // stay inside bytes 1 to 31.
                String temp = content.length() >= 6 ? content.substring(0, 6) : content;
                byte[] title = temp.getBytes();
                System.arraycopy(title, 0, buffer, 1, title.length);
                System.arraycopy(dataBuffer, 0, buffer, 33, dataBuffer.length);

                L.d("---Txt[ndef]" + HexUtil.bytesToHex(buffer));

                ((NDEFTagActivity) getActivity()).push(buffer, new PushCallback() {
                    // The text is recorded only after a successful push; a failure is just logged.
                    @Override
                    public void onSuccess() {
                        addContent();
                        L.d("----onSuccess");
                    }

                    @Override
                    public void onFail() {
                        L.d("----onFail");

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Compares the pushed text with every stored entry and adds it only if none is equal. The
     * editor is cleared in both cases.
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
        // position is used as a tagList index without an offset.
        etContent.setText(tagList.get(position).getContent());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null.
        ButterKnife.unbind(this);
    }


    /**
     * Adapter positions are shifted by the recycler's header count to get list indices; with two
     * headers, position 5 maps to tagList index 3.
     */
    protected ItemMoveListener createItemMoveCallback() {
        return new ItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Rows of different view types cannot be swapped, so such a drag is refused.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }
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
                // A swiped row is removed from the list and saved before the adapter is told about
                // the removal.
                tagList.remove(adapterPosition);
                saveTags(tagList);
                adapter.notifyItemRemoved(adapterPosition);
            }
        };
    }
}
