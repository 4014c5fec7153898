/*
 * Edits a list of BwlDataBean entries, each a title plus optional content, and shows it both in a
 * swipe-and-drag RecyclerView and in a ListView. The list is stored through BwlDataStore and sent
 * to a connected device one entry at a time. Added or edited entries get type "1". The device's
 * "OK" for the entry being sent sets it to "0" and saves the list. The sync button resets Index,
 * saves and calls syncBWL, and the reply handler from getBackCall calls syncBWL again after each
 * "OK" until the last entry. Both adapters receive the same list after every change, and leaving
 * the screen asks for confirmation while any type "1" entry remains.
 */
package com.aldaria.c6.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldaria.app.util.BwlDataStore;
import com.aldaria.app.util.EditTextHelper;
import com.aldaria.app.util.FrameUtil;
import com.aldaria.app.util.HexUtil;
import com.aldaria.app.util.TipUtil;
import com.aldaria.app.view.FreeExerciseDialog;
import com.aldaria.app.view.RippleView;
import com.aldaria.app.view.SwipeMenuRecyclerView;
import com.aldaria.c6.view.dialog.DialogUtil;
import com.aldaria.c6.listener.BaseView;
import com.aldaria.c6.listener.SwipeMenuItemClickListener;
import com.aldaria.c6.adapter.BwlListAdapter;
import com.aldaria.c6.adapter.BwlSimpleAdapter;
import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.BwlDataBean;
import com.aldaria.c6.bean.SwipeMenuBridge;
import com.aldaria.c6.touch.ItemMoveListener;
import com.aldaria.c6.touch.SelectionListener;
import com.aldaria.c6.widget.DefaultItemDecoration;
import com.aldaria.c6.widget.SwipeMenu;
import com.aldaria.c6.widget.SwipeMenuCreator;
import com.aldaria.c6.widget.SwipeMenuItem;
import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BwlActivity extends BaseActivity implements BaseView
{

	@Bind(R.id.rv_bwl_ts)
	RippleView		rvBwlTs;
	/**
	 * Upper limit on entries. Adding is refused at size >= maxEntries, and syncing is refused above
	 * it.
	 */
	private int	maxEntries					= 10;	
	/**
	 * Confirmation dialog for leaving; showUnsavedDialog builds a new one on each call.
	 */
	private Dialog	dialog;

	@Override
	public void onBackPressed()
	{
		// An entry of type "1" was added or edited here and has not been acknowledged by the
		// device. While any exists, leaving needs confirmation through showUnsavedDialog.
		isFinish = true;
		// The scan stops at the first unsynced entry, so the dialog opens once however many such
		// entries there are.
		for (int i = 0; i < mDataList.size(); i++) {
			if (mDataList.get(i).getType().equals("1")) {
				isFinish = false;
				showUnsavedDialog();
				break;
			}
		}
		if (isFinish) {
			finish();
		}
	}

	@Override
	public void setActionBar()
	{
		setBarTitle(R.string.bwl);
		// The left bar button repeats onBackPressed's check, so both ways out behave the same.
		setBarLeftText(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				isFinish = true;
				for (int i = 0; i < mDataList.size(); i++) {
					if (mDataList.get(i).getType().equals("1")) {
						isFinish = false;
						showUnsavedDialog();
						break;
					}
				}
				if (isFinish) {
					finish();
				}
			}
		});
		setBarRightText(getResources().getString(R.string.bwl_go_sync), new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// With no link, nothing is saved, changed or sent.
				if (!MyApplication.getInstance().isLinkReady()) {
					TipUtil.showTip(mContext, 0, R.string.ble_not_connect);
					return;

				}
				// Sync is allowed only for 1 to maxEntries entries. Index restarts at 0 and the list
				// is saved before the first entry is sent. Each later entry is sent from the reply
				// handler after an "OK".
				if (mDataList.size() > 0 && mDataList.size() <= maxEntries) {
					Index = 0;
					saveData(mDataList);
					syncBWL();

				}
				else if (mDataList.size() == 0) {

					// An empty list is sent as a 23-byte zeroed body, the header size syncBWL
					// uses, with an entry count of 0. On "OK" the reply handler's empty-list
					// branch clears, saves and dismisses the loading dialog.
					byte[] cmd = new byte[23];
					mService.sendQueneCommand(mContext, FrameUtil.splitFrames(cmd, (byte) 0x44));
					showLoadingDialog(true, getResources().getString(R.string.bwl_delete_data));
				}
				else if (mDataList.size() > maxEntries) {
					// Reached only when the list is above the cap, for example 11 entries against
					// a maxEntries of 10.
					TipUtil.showTip(BwlActivity.this, R.string.main_commind, R.string.bwl_upto5);
				}
			}
		});
	}
	
	@Bind(R.id.recycler_view)
	SwipeMenuRecyclerView		recyclerView;

	@Bind(R.id.tv_add)
	ImageView					tvAdd;
	@Bind(R.id.rv_add_bwl)
	RippleView					rvAddBwl;

	/**
	 * Prompt shown in the entry dialog when a title fails HexUtil.isValidTitle; read from
	 * resources in onCreate.
	 */
	private String				titleCommand;

	/**
	 * The working list. onCreate replaces this empty list with the stored one, and each change
	 * hands it to both adapters.
	 */
	List<BwlDataBean>			mDataList		= new ArrayList<>();
	List<String>				mDataContentList	= new ArrayList<>();

	protected RecyclerView.LayoutManager		mLayoutManager;
	protected RecyclerView.ItemDecoration	mItemDecoration;
	BwlListAdapter				mAdapter;
	BwlSimpleAdapter			mBAdapter;
	@Bind(R.id.iv_bwlbg)
	ImageView					ivBwlbg;

	@Override
	public void findView()
	{

	}

	@Override
	public void initView()
	{
	}

	/**
	 * Dragging gives the row the white_pressed colour, and returning to idle restores the
	 * select_white drawable. Swiping changes nothing.
	 */
	private SelectionListener mOnItemStateChangedListener = new SelectionListener()
														  {

														  	@Override
														  	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
														  	{
														  		if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
														  			viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(BwlActivity.this, R.color.white_pressed));
														  		}
														  		else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

														  		}
														  		else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
														  			ViewCompat.setBackground(viewHolder.itemView, ContextCompat.getDrawable(BwlActivity.this, R.drawable.select_white));
														  		}
														  	}
														  };

	/**
	 * Each row gets a single right-side delete item that fills the row's width and height.
	 */
	private SwipeMenuCreator	swipeMenuCreator	= new SwipeMenuCreator()
												{

													@Override
													public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType)
													{
														SwipeMenuItem deleteItem = new SwipeMenuItem(BwlActivity.this).setBackground(R.drawable.selector_red).setImage(R.mipmap.delete).setText("删除").setTextColor(Color.WHITE).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

														rightMenu.addMenuItem(deleteItem);
													}
												};

	/**
	 * Taken only in menuClick, and only as a read lock.
	 */
	ReadWriteLock				rwl					= new ReentrantReadWriteLock();

	/**
	 * A right-menu click (direction -1) removes the row at its adapter position and refreshes both
	 * adapters. This path does not call saveData, unlike menuClick and onItemDismiss.
	 */
	private SwipeMenuItemClickListener	mMenuItemClickListener	= new SwipeMenuItemClickListener()
																{

																	@Override
																	public void onItemClick(SwipeMenuBridge menuBridge)
																	{

																		menuBridge.closeMenu();

																		int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
																		int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
																		int menuPosition = menuBridge.getPosition();// 菜单在RecyclerView的Item中的Position。

																		if (direction == -1) {// 删除按钮被点击。
																			mDataList.remove(adapterPosition);

																			mAdapter.setItems(BwlActivity.this, mDataList);
																			mBAdapter.setItems(mDataList);

																		}
																	}
																};
	/**
	 * Given to BwlListAdapter in onCreate. It removes the entry, saves the list at once and
	 * refreshes both adapters.
	 */
	public BwlListAdapter.ItemClickListener	menuClick	= new BwlListAdapter.ItemClickListener()
	{

		@Override
		public void click(int position)
		{
			rwl.readLock().lock();
			mDataList.remove(position);
			saveData(mDataList);
			mAdapter.setItems(BwlActivity.this, mDataList);
			mBAdapter.setItems(mDataList);
			rwl.readLock().unlock();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bwl);
		// Binding must come first because recyclerView, listView and ivBwlbg are used right after
		// it.
		ButterKnife.bind(this);
		titleCommand = getResources().getString(R.string.bwl_title_prompt);
		// The loaded list replaces the field's initial empty list, so the adapters set up below
		// show the stored entries.
		mDataList = BwlDataStore.loadBwlData(this);
		mLayoutManager = new LinearLayoutManager(this);

		mItemDecoration = new DefaultItemDecoration(ContextCompat.getColor(this, R.color.divider_color));

		mAdapter = new BwlListAdapter(BwlActivity.this, menuClick);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addItemDecoration(mItemDecoration);
		// 监听item的Click事件。
		recyclerView.setSwipeItemClickListener(this);
		recyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// 监听拖拽和侧滑删除，更新UI和数据源。
		recyclerView.setOnItemMoveListener(getItemMoveListener());
		recyclerView.setLongPressDragEnabled(true);
		mBAdapter = new BwlSimpleAdapter(BwlActivity.this, mDataList);
		listView.setAdapter(mBAdapter);
		mAdapter.setItems(BwlActivity.this, mDataList);
		mBAdapter.setItems(mDataList);
		// Installs the reply handler that drives the sync chain; replies that arrive before this
		// are not handled here.
		getBackCall();

	}

	/**
	 * 监听拖拽和侧滑删除的，改变Adapter的数据。
	 */
	protected ItemMoveListener getItemMoveListener()
	{
		return new ItemMoveListener()
		{

			@Override
			public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder)
			{
				// 不同的ViewType不能拖拽换位置。
				if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) return false;

				// Header rows are subtracted so positions index mDataList. With one header,
				// adapter position 3 maps to list index 2.
				int fromPosition = srcHolder.getAdapterPosition() - recyclerView.getHeaderItemCount();
				int toPosition = targetHolder.getAdapterPosition() - recyclerView.getHeaderItemCount();

				// The new order is not saved here; it is stored at the next saveData, for example
				// when a sync starts.
				Collections.swap(mDataList, fromPosition, toPosition);
				mAdapter.notifyItemMoved(fromPosition, toPosition);
				mBAdapter.setItems(mDataList);
				return true;// 返回true表示处理了并可以换位置，返回false表示你没有处理并不支持换位置。
			}

			@Override
			public void onItemDismiss(RecyclerView.ViewHolder srcHolder)
			{
				// Same header offset as in onItemMove. A swipe-dismissal is saved at once.
				int position = srcHolder.getAdapterPosition() - recyclerView.getHeaderItemCount();
				mDataList.remove(position);
				saveData(mDataList);
				mAdapter.notifyItemRemoved(position);
				mBAdapter.setItems(mDataList);
			}
		};
	}

	/**
	 * 接收应答帧的容器
	 */
	List<byte[]>	response	= new ArrayList<>();

	/**
	 * 应答接收，解析数据
	 */
	private void getBackCall()
	{
		apducallback = new APDUCallback()
		{

			@Override
			public void onResponseApdu(byte[] responseAPDU)
			{
			}

			@Override
			public void onResponse(byte[] responseByte)
			{
				// The first byte of each frame holds the total frame count. A reply split into 3
				// frames is assembled only when the third frame arrives.
				byte totalFrame = responseByte[0];
				response.add(responseByte);
				if (response.size() == totalFrame) {
					byte cmdType = FrameUtil.getFrameType(response);
					byte[] responseData = FrameUtil.assembleFrames(response);
					// The buffer is cleared after assembly so the next reply starts counting from
					// zero.
					response.clear();
					switch (cmdType) {
						case 0x64:
							// The payload is turned into hex and back into text, then compared
							// with "OK".
							String info = HexUtil.hexToString(HexUtil.bytesToHex(responseData));
							if (info.equals("OK")) {
								// An empty list here means the delete command from the sync button
								// was acknowledged.
								if (mDataList.size() == 0) {
									TipUtil.showTip(mContext, 0, R.string.sync_success);
									mDataList.clear();
									saveData(mDataList);
									dismissLoadingDialog();
								}
								else {
									// Index still points at the entry just sent, so marking it "0"
									// and saving records that the device holds it.
									mDataList.get(Index).setType("0");
									saveData(mDataList);
									mAdapter.setItems(BwlActivity.this, mDataList);
									// 是否是最后一个
									if (Index == mDataList.size() - 1) {
										TipUtil.showTip(mContext, 0, R.string.sync_success);
										dismissLoadingDialog();
									}
									else {
										// With 3 entries, the "OK" for index 0 and for index 1
										// each send the next entry. The "OK" for index 2 takes the
										// branch above and ends the sync.
										Index++;
										syncBWL();
									}
								}

							}
							else {
								// Any other reply stops the chain, and entries from Index onward
								// keep type "1".
								dismissLoadingDialog();
								TipUtil.showTip(mContext, 0, "同步失败");
							}
							break;
						default:
							break;
					}
				}
			}
		};

	}

	/**
	 * Save errors are logged, not thrown, so after a failure the stored copy can differ from the
	 * list in memory.
	 */
	private void saveData(List<BwlDataBean> list)
	{
		try {
			BwlDataStore.saveBwlData(this, list);
		} catch (IOException e) {
			e.printStackTrace();
			L.d("--保存数据失败：" + e.toString());
		}

	}

	@OnClick(R.id.rv_add_bwl)
	public void onViewClicked(View view)
	{
		switch (view.getId()) {
			default:
				break;
		}
	}

	/**
	 * Adding is checked against the list size here, before the dialog opens, not again when the
	 * dialog's yes button is pressed.
	 */
	@OnClick(R.id.rv_add_bwl)
	public void onViewClicked()
	{

		// Adding is refused once the list holds maxEntries entries.
		if (mDataList != null && mDataList.size() >= maxEntries) {
			TipUtil.showTip(mContext, R.string.main_commind, R.string.bwl_upto5);
		}
		else {
			showEnterDialog(-1);
		}
	}

	@Bind(R.id.viewpage)
	ListView	listView;
	private FreeExerciseDialog			selfDialog;
	private BwlDataBean					bwlDataBean;

	/**
	 * item -1 adds a new entry, and an index of 0 or more replaces the entry there. In the dialog
	 * text the first line is the title and the rest is the content.
	 */
	private void showEnterDialog(final int item)
	{
		selfDialog = new FreeExerciseDialog(this);
		bwlDataBean = new BwlDataBean();

		if (item >= 0) {
			String content = mDataList.get(item).getContent();
			final String titleP = mDataList.get(item).getTitle();
			// The prefilled text is "title\ncontent", or "title\n" when there is no content, so an
			// unchanged submit takes the newline branch with empty content.
			selfDialog.setMessageText((TextUtils.isEmpty(content)) ? (mDataList.get(item).getTitle() + "\n") : (mDataList.get(item).getTitle() + "\n" + mDataList.get(item).getContent()));
			selfDialog.setYesClickListener(getResources().getString(R.string.bwl_completion), new FreeExerciseDialog.YesClickListener()
			{
				@Override
				public void onYesClick()
				{
					String contentString = selfDialog.getMessageEdit().getText().toString();
					// The text is split at the first newline: "Buy\nmilk\neggs" gives the title
					// "Buy" and the content "milk\neggs".
					if (contentString.contains("\n")) {
						String titleName = contentString.substring(0, contentString.indexOf("\n"));
						try {
							// The limit counts UTF-8 bytes. 2000 ASCII characters pass, while 667
							// three-byte characters (2001 bytes) are refused.
							if (contentString.substring(contentString.indexOf("\n") + 1, contentString.length()).getBytes("UTF-8").length > 2000) {
								selfDialog.setRemindText(true, getResources().getString(R.string.bwl_content_too_long));
								return;
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (!HexUtil.isValidTitle(titleName)) {
							selfDialog.setRemindText(true, titleCommand);
							return;
						}
						bwlDataBean.setTitle(titleName);
						bwlDataBean.setType("1");
						bwlDataBean.setContent(contentString.substring(contentString.indexOf("\n") + 1, contentString.length()));

						selfDialog.setRemindText(false, titleCommand);
						// The entry is replaced by a new bean of type "1", so even unchanged text
						// counts as unsynced. The list is not saved here.
						mDataList.set(item, bwlDataBean);
						mAdapter.setItems(BwlActivity.this, mDataList);
						mBAdapter.setItems(mDataList);
						selfDialog.dismiss();

					}
					else {
						// Without a newline the whole text is the title and the content stays
						// unset, so syncBWL sends no content bytes.
						if (!HexUtil.isValidTitle(contentString)) {
							selfDialog.setRemindText(true, titleCommand);
							return;
						}
						bwlDataBean.setTitle(contentString);
						bwlDataBean.setType("1");

						selfDialog.setRemindText(false, titleCommand);

						mDataList.set(item, bwlDataBean);
						mAdapter.setItems(BwlActivity.this, mDataList);
						mBAdapter.setItems(mDataList);
						selfDialog.dismiss();
					}
					if (TextUtils.isEmpty(titleP)) {
						selfDialog.dismiss();
					}

				}
			});

		}
		else {
			selfDialog.setYesClickListener(getResources().getString(R.string.bwl_completion), new FreeExerciseDialog.YesClickListener()
			{

				@Override
				public void onYesClick()
				{

					String contentString = selfDialog.getMessageEdit().getText().toString();
					// Empty text closes the dialog without adding anything.
					if (TextUtils.isEmpty(contentString)) {
						selfDialog.dismiss();
					}
					else {

						if (contentString.contains("\n")) {
							String titleName = contentString.substring(0, contentString.indexOf("\n"));
							try {
								if (contentString.substring(contentString.indexOf("\n") + 1, contentString.length()).getBytes("UTF-8").length > 2000) {
									selfDialog.setRemindText(true, getResources().getString(R.string.bwl_content_too_long));
									return;
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							if (!HexUtil.isValidTitle(titleName)) {
								selfDialog.setRemindText(true, titleCommand);
								return;
							}
							bwlDataBean.setTitle(titleName);
							bwlDataBean.setContent(contentString.substring(contentString.indexOf("\n")
									+ 1, contentString.length()));
							bwlDataBean.setType("1");
							selfDialog.setRemindText(false, titleCommand);
							// The new entry is kept in memory only until a later saveData, for
							// example at sync start or on a deletion.
							mDataList.add(bwlDataBean);
							mAdapter.setItems(BwlActivity.this, mDataList);
							mBAdapter.setItems(mDataList);
							selfDialog.dismiss();
						}
						else {
							if (!HexUtil.isValidTitle(contentString)) {
								selfDialog.setRemindText(true, titleCommand);
								return;
							}
							bwlDataBean.setTitle(contentString);

							selfDialog.setRemindText(false, titleCommand);
							bwlDataBean.setType("1");
							mDataList.add(bwlDataBean);
							mAdapter.setItems(BwlActivity.this, mDataList);
							mBAdapter.setItems(mDataList);
							selfDialog.dismiss();
						}
						if (TextUtils.isEmpty(bwlDataBean.getTitle())) {
							selfDialog.dismiss();
						}
					}

				}
			});

		}
		selfDialog.setNoClickListener(getResources().getString(R.string.bwl_cancel), new FreeExerciseDialog.NoClickListener()
		{

			@Override
			public void onNoClick()
			{
				selfDialog.dismiss();

			}
		});

		// Input mode is turned off on every dismissal, whichever button closed the dialog.
		selfDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				EditTextHelper.setInputMode(selfDialog.getMessageEdit(), "off");
			}
		});

		selfDialog.show();
	}

	List<BwlDataBean>	mList	= new ArrayList<>();

	/**
	 * tvNo (tv_bwl_no) only closes the dialog and stays on this screen. tvSure (tv_bwl_sure)
	 * closes it and leaves without syncing.
	 */
	protected void showUnsavedDialog()
	{
		// A new dialog is built each time, and the dialog field is pointed at it.
		dialog = new Dialog(BwlActivity.this, R.style.style_dialog);
		View contentView = LayoutInflater.from(BwlActivity.this).inflate(R.layout.diglog_bwl_save, null);
		dialog.setContentView(contentView);
		DialogUtil.adjustDialog(dialog);
		TextView tvNo = (TextView) contentView.findViewById(R.id.tv_bwl_no);
		TextView tvSure = (TextView) contentView.findViewById(R.id.tv_bwl_sure);

		tvNo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Position of the entry being sent. The sync button sets it to 0 and the reply handler
	 * advances it.
	 */
	int	Index	= 0;

	/**
	 * 当目前内容在修改时，点击返回键弹出dialog选择是否保存信息
	 */
	boolean	isFinish	= true;

	/**
	 * Sends the entry at Index as one 0x44 command and does nothing when Index is past the end.
	 * The loading dialog opens only for the first entry and is closed by the reply handler.
	 */
	private void syncBWL()
	{
		mIndex = Index;
		if (mDataList.size() > Index) {
			if (Index == 0) showLoadingDialog(true, getResources().getString(R.string.bwl_saving));
			int mListLength = mDataList.size();

			try {
				byte[] mTitle = null;
				byte[] mContent = null;
				if (!TextUtils.isEmpty(mDataList.get(Index).getTitle()))
					mTitle = mDataList.get(Index).getTitle().getBytes("UTF-8");
				else
					mTitle = new byte[0];
				if (!TextUtils.isEmpty(mDataList.get(Index).getContent()))
					mContent = mDataList.get(Index).getContent().getBytes("UTF-8");
				else
					mContent = new byte[0];

				// Layout: byte 0 is the entry count, byte 1 is Index, byte 2 is the title's byte
				// length, bytes 3 to 22 hold the title, and the content starts at byte 23. Title
				// "Hi" with content "abc" gives 26 bytes: count, index, 2, the two title bytes, 18
				// zero bytes, then the three content bytes.
				byte[] frameBuf = new byte[mContent.length + 23];
				// Count and index go in single bytes. The maxEntries cap keeps both small.
				frameBuf[0] = (byte) mListLength;
				frameBuf[1] = (byte) Index;

				frameBuf[2] = (byte) mTitle.length;
				System.arraycopy(mTitle, 0, frameBuf, 3, mTitle.length);
				System.arraycopy(mContent, 0, frameBuf, 23, mContent.length);

				// The body is split into frames tagged 0x44 and queued on the service.
				List<byte[]> sendBuf = FrameUtil.splitFrames(frameBuf, (byte) 0x44);
				mService.sendQueneCommand(mContext, sendBuf);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	private int	mIndex	= 0;

	/**
	 * Runs on every resume, so the background follows the current locale each time the screen
	 * returns.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Only the "zh" language gets bwl_bg; every other language gets bwl_bg2.
		if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("zh")) {
			ivBwlbg.setBackground(getResources().getDrawable(R.mipmap.bwl_bg));
		}
		else {
			ivBwlbg.setBackground(getResources().getDrawable(R.mipmap.bwl_bg2));
		}
	}

	/**
	 * The tapped position is used directly as the list index of the entry to edit.
	 */
	@Override
	public void onItemClick(View itemView, int position)
	{

		showEnterDialog(position);

	}
}
