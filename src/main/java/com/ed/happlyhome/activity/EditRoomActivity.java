/*
 * Lets the user create a new room or edit an existing one: its name, its icon and the devices
 * assigned to it. initView reads the "falg" extra to pick the mode; in edit mode it fills the
 * fields from the passed room and requests that room's devices. Devices are shown in a swipe list
 * whose delete action removes rows, and a picker screen returns more devices through
 * onActivityResult. Every UserAPI request answers through the one shared handler, which uses the
 * flag field, set just before each request, to tell list loads, saves and device removals apart.
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.DeviceMagAdapter;
import com.ed.happlyhome.adapter.IconAdapter;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.PictureEnity;
import com.ed.happlyhome.entity.RoomEnity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.GetResourcesUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.viewHolder.RecyclerViewDivider;
import com.ed.happlyhome.viewHolder.SpaceItemDecoration;
import com.google.android.flexbox.FlexboxLayout;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.ConfirmListener;
import com.widgetlibrary.dialog.CustomDialog;
import com.widgetlibrary.dialog.GlobalDialog;
import com.widgetlibrary.flexboxLayout.DensityUtils;
import com.widgetlibrary.flexboxLayout.FlexRadioGroup;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.OnSwipeMenuItemClickListener;
import com.widgetlibrary.pulltorefresh.library.sideslip.Openable;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenu;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuCreator;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuItem;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditRoomActivity extends BaseActivity {
	@BindView(R.id.iv_left)
	ImageView ivBack;
	@BindView( R.id.tv_title_bar )
	TextView tvTitle;
	@BindView(R.id.iv_right)
	TextView ivRight;
	@BindView(R.id.rl_icon)
	RelativeLayout rlIcon;
	@BindView(R.id.iv_icon)
	ImageView ivIcon;
	@BindView(R.id.fbl_room_type)
	FlexRadioGroup fblRoomType;
	@BindView(R.id.ed_room_name)
	EditText edRoomName;

	@BindView( R.id.prv_msg )
	PullToRefreshSwipeRecyclerView prvMsg;
	@BindView( R.id.ll_not_device )
	LinearLayout llNotDevice;
	@BindView( R.id.iv_next )
	ImageView ivNext;//下一步
	@BindView(R.id.tv_count_device)
	TextView tvCountDevice;
	@BindView(R.id.tv_add_room_device)
	TextView tvAddRoomDevice;
	/**
	 * Backing list shared with DeviceMagAdapter, so any change must be followed by
	 * notifyDataSetChanged; it is also handed to the add-device screen, and saveRoom reads its
	 * udids.
	 */
	private ArrayList<DeviceEntity> deviceList = null;
	/**
	 * Room-name labels built in initView; createRadioButton turns each into one radio button.
	 */
	private String[] filterPrices;
	private SwipeMenuRecyclerView rvSwipe;

	private DeviceMagAdapter adapter;
	private RoomEnity rEnity;

	//1：有上个页面传递过来的值 为编辑模式  0：为新建
	private int ckeck = 0;
	/**
	 * Index of the row whose server-side removal is pending in edit mode; the handler removes a
	 * row only when this is not -1.
	 */
	private int positions = -1;
	/**
	 * Alias name of the chosen icon, sent as "icon" on save; set from the "data" extra, the edited
	 * room or a pick in chooseIcon, and left null in new mode if none of these happens.
	 */
	private String icon;
	/**
	 * getRoomDevice sends this and pageSize unchanged, so the device list is loaded as one request
	 * for page 1 holding up to 100 entries.
	 */
	private int pageNum=1;
	private int pageSize=100;
	/**
	 * Must be set before each UserAPI call, because the handler reads it to decide how to treat
	 * REQUEST_SUCCESS.
	 */
	private int flag = 0;//0 获取房间设备列表 1 保存房间 2 删除房间设备
	/**
	 * Request code for the add-device screen, matched again in onActivityResult.
	 */
	private final int RES_CODE=10100;

	private CustomDialog dialog;

	/**
	 * Static so a caller can register it through setUpdateData before this screen starts; it is
	 * told 1 after a save and 2 after a device removal.
	 */
	private static UpdateData updateData;

	/**
	 * Created with the no-argument constructor on the main thread, so its messages run on the UI
	 * thread and may touch views; any what other than REQUEST_SUCCESS is treated as an error code
	 * and turned into text by ErrorCodeUtils.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case HttpRequestCode.REQUEST_SUCCESS:
					// For a list load, obj is a JSON array of devices that is appended to the
					// rows; the count is refreshed whenever the string is non-empty, e.g. 3 parsed
					// devices give "3" followed by the a_devices text.
					if(flag == 0) {
						String msgs = (String) msg.obj;
						if (!TextUtils.isEmpty(msgs)) {
							List<DeviceEntity> list = JSON.parseArray(msgs, DeviceEntity.class);
							if (null != list && list.size() > 0) {
								deviceList.addAll(list);
								adapter.notifyDataSetChanged();
							}
							tvCountDevice.setText(deviceList.size() + getString(R.string.a_devices));
						}
					}else if(1 == flag){
						if(updateData != null){
							updateData.update(1);
						}
                        if(ckeck == 0) {
                            T.show(EditRoomActivity.this, getString(R.string.add_success), 3);
                        }else{
                            T.show(EditRoomActivity.this, getString(R.string.modify_success), 3);
                        }
                        CloudEvent updateRoomList = new CloudEvent(CloudEvent.REFRESH_HOME_DATA);
                        EventBus.getDefault().post(updateRoomList);
						setResult(RESULT_OK);
						finish();
					}else if(2 == flag){
						if(updateData != null){
							updateData.update(2);
						}
						T.show(EditRoomActivity.this, getString(R.string.del_success), 3);
						if(-1 != positions){
							deviceList.remove(positions);
						}
						adapter.notifyDataSetChanged();
						tvCountDevice.setText(deviceList.size() + getString(R.string.a_devices));
					}
					break;
				default:
					String errorCode = ErrorCodeUtils.getErrorCode(EditRoomActivity.this, msg.what);
					T.show(EditRoomActivity.this, errorCode, 10);
					break;
			}
			// Runs after both success and error so the empty-state view always matches the list.
			setNotDevice();
		}
	};

	/**
	 * Closes the swipe menu first, then asks for confirmation; status 1 means the user confirmed.
	 */
	private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {

		@Override
		public void onItemClick(final Openable closeable, final int position, int direction) {
			closeable.smoothCloseMenu();
			ConfirmListener confirmListener = new ConfirmListener() {
				@Override
				public void isConfirm(int status) {
					if (1 == status) {
						// In new mode nothing has been saved yet, so the row is simply dropped
						// from the list that saveRoom will send; in edit mode the removal goes to
						// the server and the row stays until the handler sees success.
						if(ckeck == 0){
							deviceList.remove(position);
							adapter.notifyDataSetChanged();
						}else{
							positions = position;
							int udid = deviceList.get(position).getUdid();
							flag = 2;
							UserAPI.delRoomDevice(EditRoomActivity.this, handler, udid);
						}
					}
				}
			};
			GlobalDialog.DeleteDialog(EditRoomActivity.this, getString(R.string.is_del_dev), confirmListener);
		}
	};

	/**
	 * Gives every row one delete item whose width and height both come from the d80 dimension.
	 */
	SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

		@Override
		public void onCreateMenu(SwipeMenu menu, int position) {
			int size = getResources().getDimensionPixelSize( R.dimen.d80 );
			SwipeMenuItem todoItem = new SwipeMenuItem( EditRoomActivity.this )
				.setBackgroundDrawable( R.color.left_sliding_bg_color )
				.setImage( R.drawable.icon_delete )
				.setTextColor( getResources().getColor( R.color.text_color_9 ) )
				.setText( getString( R.string.delete ) )
				.setTextSize( 16 )
				.setWidth( size )
				.setHeight( size );
			//调用addMenuItem方法给SwipeMenu增加菜单，
			menu.addMenuItem( todoItem );
	   }
	};

	/**
	 * 选择图标
	 */
	private void chooseIcon() {
		// Shows a dialog with a 4-column grid of the icons from initData; tapping one updates
		// ivIcon and the icon alias, then dismisses the dialog.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_room_icon, null);
		PullToRefreshSwipeRecyclerView prv  = (PullToRefreshSwipeRecyclerView) view.findViewById( R.id.prv_room );
		final ArrayList<PictureEnity> icons = initData();
		int spaceSize = ScreenUtils.dip2px( this, 20 );
		GridLayoutManager manager = new GridLayoutManager( this, 4 );//列数
		// This local deviceList is the icon grid view and hides the field of the same name inside
		// this method.
		SwipeMenuRecyclerView deviceList = prv.getRefreshableView();
		deviceList.setLayoutManager( manager );
		deviceList.addItemDecoration( new SpaceItemDecoration( spaceSize, 4) );
		IconAdapter adapter = new IconAdapter(this, icons);
		adapter.setClickListener(new IconAdapter.ClickListener() {
			@Override
			public void OnClick(int position) {
				PictureEnity iconEntity = icons.get( position );
				ivIcon.setImageResource(iconEntity.getDrawable1());
				icon = iconEntity.getAliasName();
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		deviceList.setAdapter( adapter );
		// Kept in the field so the icon click listener can dismiss it.
		dialog = new CustomDialog(this,0,0,view, R.style.DialogTheme);
		dialog.setCancelable(true);
		//获取window的LayoutParams
		int height =  ScreenUtils.dip2px(this,330);
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.gravity = Gravity.CENTER;//设置对齐方式
		double scale= 0.85;
		//设置长宽
		attributes.width = (int)(scale* ScreenUtils.getScreenWidth( this ));
		attributes.height = height;
		dialog.getWindow().setAttributes(attributes);
		dialog.show();
	}

	/**
	 * 创建单选RadioGroup
	 * @param radioButtonTexts 文本集合
	 * @param radioGroup 容器
	 */
	private void createRadioButton(String[] radioButtonTexts, FlexRadioGroup radioGroup) {
		// Each label is sized so four fit on a row: (screen width − 85 dp) / 4, e.g. 1080 px at
		// density 3 gives (1080 − 255) / 4 = 206 px, plus 5 dp margins on every side.
		ViewGroup.MarginLayoutParams layoutParams;
		float radioGroupPadding = DensityUtils.dp2px( this,85);
		int margin = DensityUtils.dp2px( this,5);
		float screenWidth = DensityUtils.getWidth(EditRoomActivity.this);
		for (String text : radioButtonTexts) {
			final RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.item_label, null);
			radioButton.setText(text);
			layoutParams = new FlexboxLayout.LayoutParams((int)(screenWidth - radioGroupPadding) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(margin, margin, margin, margin);
			radioButton.setLayoutParams(layoutParams);
			radioGroup.addView(radioButton);
			radioGroup.setOnCheckedChangeListener(new FlexRadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(@IdRes int checkedId) {

				}
			});
			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tapped label copies its text into the name field, except in edit mode for
					// a default room, whose name is locked.
					if(ckeck == 0){
						edRoomName.setText(  radioButton.getText().toString() );
					}else{
						if(null != rEnity && !rEnity.isDefault()){
							edRoomName.setText(  radioButton.getText().toString() );
						}
					}
				}
			});
		}
	}

	/**
	 * 房间图标列表数据
	 */
	public ArrayList<PictureEnity> initData(){
		// Fixed list of twelve icons in grid order; each alias string matches the drawable name
		// and is the value saved as the room's icon.
		ArrayList<PictureEnity> enityArrayList = new ArrayList<PictureEnity>();
		PictureEnity picture0 = new PictureEnity(R.drawable.icon_room_custom_shower, R.drawable.icon_room_custom_shower,null, getString(R.string.bathroom),"icon_room_custom_shower");
		PictureEnity picture1 = new PictureEnity(R.drawable.icon_room_custom_toilet,R.drawable.icon_room_custom_toilet, null, getString(R.string.toilet),"icon_room_custom_toilet");
		PictureEnity picture2 = new PictureEnity(R.drawable.icon_room_custom_study, R.drawable.icon_room_custom_study,null, getString(R.string.study),"icon_room_custom_study");
		PictureEnity picture3 = new PictureEnity(R.drawable.icon_room_custom_studio, R.drawable.icon_room_custom_studio,null, getString(R.string.studio),"icon_room_custom_studio");
		PictureEnity picture4 = new PictureEnity(R.drawable.icon_room_custom_balcony, R.drawable.icon_room_custom_balcony,null, getString(R.string.balcony),"icon_room_custom_balcony");
		PictureEnity picture5 = new PictureEnity(R.drawable.icon_room_custom_dining, R.drawable.icon_room_custom_dining,null, getString(R.string.restaurant),"icon_room_custom_dining");
		PictureEnity picture6 = new PictureEnity(R.drawable.icon_room_custom_fitness, R.drawable.icon_room_custom_fitness,null, getString(R.string.gym),"icon_room_custom_fitness");
		PictureEnity picture7 = new PictureEnity(R.drawable.icon_room_custom_sl, R.drawable.icon_room_custom_sl,null, getString(R.string.second_lie),"icon_room_custom_sl");
		PictureEnity picture8 = new PictureEnity(R.drawable.icon_room_custom_children, R.drawable.icon_room_custom_children,null, getString(R.string.children_room),"icon_room_custom_children");
		PictureEnity picture9 = new PictureEnity(R.drawable.icon_room_custom_kitchen, R.drawable.icon_room_custom_kitchen,null, getString(R.string.kitchen),"icon_room_custom_kitchen");
		PictureEnity picture10 = new PictureEnity(R.drawable.icon_room_custom_mb, R.drawable.icon_room_custom_mb,null, getString(R.string.master_bedroom),"icon_room_custom_mb");
		PictureEnity picture11 = new PictureEnity(R.drawable.icon_room_custom_lr, R.drawable.icon_room_custom_lr,null,getString( R.string.sitting_room),"icon_room_custom_lr");
		enityArrayList.add(picture0);
		enityArrayList.add(picture1);
		enityArrayList.add(picture2);
		enityArrayList.add(picture3);
		enityArrayList.add(picture4);
		enityArrayList.add(picture5);
		enityArrayList.add(picture6);
		enityArrayList.add(picture7);
		enityArrayList.add(picture8);
		enityArrayList.add(picture9);
		enityArrayList.add(picture10);
		enityArrayList.add(picture11);
		return enityArrayList;
	}

	@Override
	protected void initView() {
		ivBack.setOnClickListener( this );
		tvTitle.setText( getString( R.string.room_set ) );
		ivRight.setVisibility( View.VISIBLE );
		ivRight.setTextColor( getResources().getColor( R.color.font_text_blue ) );
		ivRight.setOnClickListener( this );
		//房间名称初始化数据
		filterPrices = new String[]{
			getString( R.string.sitting_room),getString( R.string.restaurant),
				getString( R.string.toilet),
				getString( R.string.studio ),
				getString( R.string.kitchen ),
				getString( R.string.bathroom ),
				getString( R.string.study ),
				getString( R.string.children_room ),
		};
		rlIcon.setOnClickListener( this);
		deviceList = new ArrayList<>();
		prvMsg.setMode( PullToRefreshBase.Mode.DISABLED);
		rvSwipe =  prvMsg.getRefreshableView();
		rvSwipe.setLayoutManager( new LinearLayoutManager( this ) );// 布局管理器。
		int height = ScreenUtils.dip2px( this, 10 );
		rvSwipe.addItemDecoration( new RecyclerViewDivider(
			this, LinearLayoutManager.VERTICAL, height, ContextCompat.getColor( this, R.color.white) ) );
		rvSwipe.setSwipeMenuItemClickListener( menuItemClickListener );
		rvSwipe.setSwipeMenuCreator( menuCreator );
		adapter = new DeviceMagAdapter(this,deviceList);
		rvSwipe.setAdapter( adapter);
		adapter.setDeviceOper(0);
		createRadioButton(filterPrices,fblRoomType);
		tvAddRoomDevice.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// The extras bundle is required; 0 selects new mode and any other value selects edit mode.
		ckeck = bundle.getInt("falg");
		if(ckeck == 0){
			ivRight.setText( getString( R.string.save ) );
			PictureEnity enity = (PictureEnity) bundle.getSerializable("data");
			if(null != enity){
				ivIcon.setImageResource( enity.getDrawable1() );
				icon = enity.getAliasName();
				edRoomName.setText( enity.getImgName() );
			}
		}else{
			ivRight.setText( getString( R.string.modify ) );
			// Edit mode needs the "room" extra; its icon name is turned back into a drawable by
			// GetResourcesUtils.
			rEnity = (RoomEnity) bundle.getSerializable("room");
			icon = rEnity.getIcon();
			ivIcon.setImageResource( GetResourcesUtils.getDrawable(this,rEnity.getIcon()) );
			edRoomName.setText(rEnity.getName());
			// Default rooms keep save, icon choice and name editing disabled, and the add-device
			// entry hidden; swipe removal of devices is left as it is.
			if(rEnity.isDefault()){//不可编辑
				ivRight.setEnabled( false );
				rlIcon.setEnabled( false );
				edRoomName.setEnabled( false );
				tvAddRoomDevice.setVisibility( View.GONE );
			}
			getRoomDevice();
		}
		// Starts at zero; because the device request is asynchronous, the handler replaces this
		// text once the list arrives.
		tvCountDevice.setText("0"+ getString(R.string.a_devices));
	}

	@Override
	public void onClick(View v) {
		super.onClick( v );
		switch (v.getId()){
			case R.id.iv_left:
				exitEditRoom();
				break;
			case R.id.iv_right:
				saveRoom();
				break;
			case R.id.rl_icon:
				chooseIcon();
				break;
			case R.id.tv_add_room_device://添加房间设备
				Intent intent = new Intent(this,AddRoomDeciceActivity.class);
				Bundle bundle = new Bundle();
				// Passes the current rows so the picker sees what is already assigned, and id 0
				// when no room exists yet.
				bundle.putSerializable("elist",deviceList);
				intent.putExtras(bundle);
				if(null == rEnity){
					intent.putExtra("id",0);
				}else{
					intent.putExtra("id",rEnity.getId());
				}
				startActivityForResult(intent,RES_CODE);
				break;
			default:break;
		}
	}

	public static void setUpdateData(UpdateData data){
		updateData = data;
	}

	/**
	 * 保存房间
	 */
	private void saveRoom(){
		// Quietly does nothing without a logged-in user and shows a toast for an empty name;
		// otherwise it sends uid, name, icon and the device udids to addRoom, or to roomUpdate
		// with the room id in edit mode.
		if(GlobalApplication.getInstance().user==null){
			return;
		}
		flag = 1;
		String roomName = edRoomName.getText().toString();
		if(TextUtils.isEmpty(roomName)){
			T.show(this, getString(R.string.input_room_name), 10);
			return;
		}
		ArrayList<Integer> list = new ArrayList<>();
		if(deviceList != null){
			// Collects only udids, e.g. rows with udids 5 and 9 send [5, 9].
			for(DeviceEntity entity:deviceList){
				list.add(entity.getUdid());
			}
		}
		String url = GlobalConfig.getServiceUrl("addRoom");
		HashMap<String,Object> result = new HashMap<>();
		result.put("uid",GlobalApplication.getInstance().user.getUid()+"");
		result.put("name",roomName);
		result.put("icon",icon);
		// An empty selection is sent as null rather than as an empty list.
		if(list.size() < 1){
			result.put("deviceList",null);
		}else {
			result.put("deviceList",list);
		}
		if(ckeck == 1){
			url = GlobalConfig.getServiceUrl("roomUpdate");
			result.put("id",rEnity.getId()+"");
		}
		UserAPI.saveRoom(this,handler,url,result);
	}

	/**
	 * 获取房间设备列表
	 */
	private void getRoomDevice(){
		// Sends uid, plus rid when a room was passed in; with no logged-in user no request is made
		// and the list stays empty.
		if(GlobalApplication.getInstance().user==null){
			return;
		}
		flag = 0;
		String url = GlobalConfig.getServiceUrl("deviceList");
		HashMap<String,Object> result = new HashMap<>();
		result.put("uid",GlobalApplication.getInstance().user.getUid()+"");
		if(rEnity != null){
			result.put("rid",rEnity.getId()+"");
		}
		result.put("pageNum",pageNum+"");
		result.put("pageSize",pageSize+"");
		UserAPI.getRoomDevice(this,handler,url,result);

	}

	/**
	 * 设置提示
	 */
	private void setNotDevice(){
		// Shows the empty-state layout instead of the list when there are no devices.
		if(deviceList == null || !(1<= deviceList.size())){
			llNotDevice.setVisibility( View.VISIBLE );
			prvMsg.setVisibility(View.GONE);
		}else{
			llNotDevice.setVisibility( View.GONE );
			prvMsg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit_room;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same confirmation as the back icon instead of closing at
		// once.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			exitEditRoom();
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Devices returned by the picker are appended after the existing rows; when the picker
		// returns no data, only the empty-state check runs.
		if(RES_CODE == requestCode){
			if(data != null){
				ArrayList<DeviceEntity> deviceEntityList = (ArrayList<DeviceEntity>) data.getExtras().getSerializable("deviceList");
				ArrayList<DeviceEntity> list = new ArrayList<>();
				for(DeviceEntity e:deviceEntityList){
					list.add(e);
				}
				deviceList.addAll(list);
				adapter.notifyDataSetChanged();
			}
			setNotDevice();
		}
	}

	/**
	 * Callback for other screens; type 1 means a room was saved, 2 means a device was removed from
	 * the room.
	 */
	public interface UpdateData{
		void update(int type);
	}

	/**
	 * Asks for confirmation and closes only when status is 1; nothing is saved on this path.
	 */
	private void exitEditRoom(){
		ConfirmListener confirmListener = new ConfirmListener() {
			@Override
			public void isConfirm(int status) {
				if(1 == status){
					finish();
				}
			}
		};
		GlobalDialog.DeleteDialog(this, getString(R.string.save_scene_exit_tips), confirmListener);
	}
}
