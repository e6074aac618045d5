/*
 * Creates or edits a scheduled scene: a name, a description, a device type with one of its
 * commands, weekdays, a time of day and an icon. initView reads "isUpdate", "checkRes" and a
 * serializable "entity" from the intent, fills the form through parseStep, then asks DeviceAPI for
 * the device types. mHandler receives both that reply and the later save reply and tells them
 * apart by isOper, which is set just before each request. Weekday picks live in tList while the
 * time dialog is open and are committed to sBuffer as comma-joined day numbers, while hour and
 * minute are zero-padded by formatData before being shown or sent. addScene checks the form and
 * posts to the "addScene" or "updateScene" service URL; on success the activity posts a CloudEvent
 * or sets a result, then finishes.
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.RequiresApi;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.api.SceneAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.CommandEntity;
import com.ed.happlyhome.entity.DeviceTypeEntity;
import com.ed.happlyhome.entity.SceneEntity;
import com.ed.happlyhome.entity.TextViewEntity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.GetResourcesUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.utils.TimePickerUtils;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.PopupWindow.SpinerPopWindow;
import com.widgetlibrary.dialog.CustomDialog;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @ClassName: SetSceneActivity
 * @Description: 预约场景
 */
public class SetSceneActivity extends BaseActivity {
	
	@BindView(R.id.iv_left)
	ImageView ivBack;
	
	@BindView(R.id.ed_scene_name)
	EditText edSceneName;
	
	@BindView(R.id.ed_describe)
	EditText edDescribe;
	
	@BindView(R.id.tv_spiner)
	TextView tvSpiner;
	
	@BindView(R.id.tv_oper)
	TextView tvOper;
	
	@BindView(R.id.iv_right)
	TextView ivRight;
	
	@BindView(R.id.tv_title_bar)
	TextView tvTitle;
	
	@BindView(R.id.rl_oper)
	RelativeLayout rlOper;
	
	@BindView(R.id.rl_calendar)
	RelativeLayout rlCalendar;
	
	@BindView(R.id.rl_spiner)
	RelativeLayout rlSpiner;
	
	@BindView(R.id.iv_adds)
	ImageView ivAdds;
	
	@BindView(R.id.tv_calendar)
	TextView tvCalendar;
	
	@BindView(R.id.iv_down)
	ImageView ivDown;
	
	@BindView(R.id.iv_oper)
	ImageView ivOper;
	
	@BindView(R.id.iv_icon)
	ImageView ivIcon;
	
	@BindView(R.id.tv_modify)
	TextView tvModify;
	
	@BindView(R.id.iv_choose_icon)
	ImageView ivChooseIcon;
	
	/**
	 * Drop-down shown by setDialog; a new one is built on each open and is dismissed by
	 * itemClickListener after a pick.
	 */
	private SpinerPopWindow<String> mSpinerPopWindow;
	private TimePicker timePicker;
	/**
	 * Selected task time in 24-hour form. It is set from the entity's tasktime in parseStep, from
	 * the device clock when a new time is added, and live by the TimePicker listener.
	 */
	private int hour = 0;
	private int minute = 0;
	/**
	 * Weekday labels inside the time dialog; reassigned each time setTime inflates a new dialog,
	 * and onClick routes their clicks to chooseWeek.
	 */
	private TextView tvMon = null;
	private TextView tvTue = null;
	private TextView tvWed = null;
	private TextView tvThu = null;
	private TextView tvFri = null;
	private TextView tvSat = null;
	private TextView tvSun = null;
	/**
	 * Seven entries, Monday to Sunday, each holding its label view, a day number 1..7 and an
	 * isShow flag of 0 or 1; rebuilt by setTaskTime's caller setTime and read by setTaskTime.
	 */
	private List<TextViewEntity> tList = null;
	private List<DeviceTypeEntity> lists = null;     // 设备类型集合
	private List<String> list;                     // 设备类型名称集合
	private List<String> operList;                 //  指令列表集合
	/**
	 * Index into lists of the chosen device type; -1 in edit mode means the entity's dtid and dcid
	 * are kept until the user picks a type. operId indexes that type's command list.
	 */
	private int positions = 0;
	private int operId = 0;
	private int flag = 0;     //  0/代表设备列表弹框；1代表指令列表弹框；
	/**
	 * 0 adds a new scene, 1 edits the one passed in the intent.
	 */
	private int isUpdate = 0;
	private int isOper = 1;    //   1代表查询信息；2代表保存数据
	/**
	 * 1 makes setTime preselect the saved days and keep hour and minute; 0 resets them to the
	 * current time.
	 */
	private int isvModify = 0;
	private SceneEntity entity = null;
	private String iconName = "scene_default_icon";
	/**
	 * Holds whichever dialog was opened last, icon chooser or time dialog, so each dismiss call
	 * closes the latest one.
	 */
	private CustomDialog dialog;
	private int checkRes = 0;   //  0代表保存后发送事件通知；1代表保存后返回结果

	
	/**
	 * Replies from DeviceAPI and SceneAPI arrive here: msg.what carries the result code and
	 * msg.obj the response body.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case HttpRequestCode.REQUEST_SUCCESS:
				// One field serves both requests, so isOper must be set before each call for the
				// reply to be read the right way.
				if(1 == isOper){
					String content = (String)msg.obj;
					if(!TextUtils.isEmpty(content)){
						try {
							// A parse failure is only printed; lists then keeps its earlier value,
							// and with none the drop-downs and saving stay blocked.
							lists = JSON.parseArray(content, DeviceTypeEntity.class);
							if(null != lists && 0 < lists.size())
								initData();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else if(2 == isOper){
					if(0 == isUpdate){
						T.show(SetSceneActivity.this, getString(R.string.save_success), 10);
					}else{
						T.show(SetSceneActivity.this, getString(R.string.modify_success), 10);
					}
					Intent intent = new Intent();
					// With checkRes 0 the change is broadcast as CloudEvent.UPDATE_SCENE through
					// EventBus; with 1 the caller gets RESULT_CANCELED and an empty intent. The
					// screen finishes in both cases.
					if(0 == checkRes) {
						CloudEvent cloudEvent = new CloudEvent(CloudEvent.UPDATE_SCENE);
						EventBus.getDefault().post(cloudEvent);
					}else if(1 == checkRes){
						setResult(RESULT_CANCELED,intent);
					}
					finish();
				}
				break;
			// Any other code is treated as an error and mapped to a message by ErrorCodeUtils.
			default:
				String errorCode = ErrorCodeUtils.getErrorCode(SetSceneActivity.this, what);
				T.show(SetSceneActivity.this, errorCode, 10);
				break;
			}
		}
	};

	/**
	 * 设备类型和指令数据初始化
	 */
	private void initData(){
		// Names are added in the same order as lists, so an index into list is also an index into
		// lists. operList here collects the commands of every type, not only the first one.
		if(null == lists ) return;
		list = new ArrayList<>();
		operList = new ArrayList<>();
		for(DeviceTypeEntity entity : lists){
			list.add(entity.getEtypename());
			if(null != entity.getCommandList()){
				List<CommandEntity> commList = entity.getCommandList();
				for(CommandEntity commdEntity : commList){
					operList.add(commdEntity.getCmdname());
				}
			}
		}
		// For a new scene the first type name and first collected command are shown as defaults,
		// matching positions 0 and operId 0; in edit mode the labels keep the entity's names set
		// by parseStep.
		if(0 == isUpdate) {
			if (0 < list.size()) {
				tvSpiner.setText(list.get(0));
			}
			if (0 < operList.size()) {
				tvOper.setText(operList.get(0));
			}
		}
	}
	
	/**
	 * Committed weekday numbers, for example "1,3,5", set by parseStep or setTaskTime and sent by
	 * addScene as "week"; hours and min hold the padded strings from formatData.
	 */
	private StringBuffer sBuffer;
	private String min;
	private String hours;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_set_scene;
	}

	@Override
	protected void initView() {
		ivBack.setOnClickListener(this);
		ivRight.setVisibility(View.VISIBLE);
		rlSpiner.setOnClickListener(this);
		rlOper.setOnClickListener(this);
		ivAdds.setOnClickListener(this);
		ivRight.setOnClickListener(this);
		tvModify.setOnClickListener(this);
		ivChooseIcon.setOnClickListener(this);

		// Extras are read before parseStep, which needs entity and isUpdate.
		isUpdate = getIntent().getIntExtra("isUpdate", 0);
		checkRes = getIntent().getIntExtra("checkRes",0);
		Bundle extras = getIntent().getExtras();
		if(null != extras ) {
			entity = (SceneEntity) extras.getSerializable("entity");
		}
		if(0 == isUpdate){
			tvTitle.setText(getString(R.string.custom_scenario));
			ivRight.setText(getString(R.string.save));
			// A new scene without an entity hides the schedule row until setTaskTime shows it.
			if(null == entity)
				rlCalendar.setVisibility(View.GONE);
		}else if(1 == isUpdate){
			// positions -1 makes addScene reuse the entity's ids and keeps the command drop-down
			// closed until a type is chosen.
			positions = -1;
			isvModify = 1;
			tvTitle.setText(getString(R.string.update_scene));
			rlCalendar.setVisibility(View.VISIBLE);
			ivRight.setText(getString(R.string.modify));
			if(null != entity && !TextUtils.isEmpty(entity.getIcon())) {
				iconName = entity.getIcon();
			}
			ivIcon.setImageResource(GetResourcesUtils.getDrawable(SetSceneActivity.this,iconName));
		}
		// isOper is set to 1 before the request so the reply is parsed as the device type list.
		parseStep();
		isOper = 1;
		DeviceAPI.getDeviceType(SetSceneActivity.this,mHandler);
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View v) {
		// Also handles clicks from views inside the dialogs, because chooseIcon and setTime
		// register this activity as their listener.
		super.onClick(v);
		switch (v.getId()){
			case R.id.iv_left:
				finish();
				break;
			case R.id.rl_spiner:            //    设备类型
				flag = 0 ;
				// The type drop-down opens only after the types have loaded.
				if(null == list || 1 > list.size()) return;
				setDialog(tvSpiner,list,ivDown);
				break;
			case R.id.rl_oper:                  // 查询对应指令
				// The command list needs a chosen type; dataFilter first rebuilds operList from
				// lists[positions].
				if(-1 == positions || null == lists || 1 > lists.size()) return;
				flag = 1;
				dataFilter();
				if(null == operList || 1 > operList.size()) return;
				setDialog(tvOper, operList,ivOper);
				break;
			case R.id.iv_adds:      // 设置星期和时间
				// iv_adds opens the time dialog with the current time; tv_modify reopens it with
				// the saved days and time.
				isvModify = 0;
				setTime();
				break;
			case R.id.tv_modify:
				isvModify = 1;
				setTime();
				break;
			// Commit button of the time dialog; the icon chooser's button has its own listener and
			// does not reach this case.
			case R.id.btn_commit:
				setTaskTime();
			break;
			case R.id.tv_mon:
				chooseWeek(tvMon);
				break;
			case R.id.tv_tue:
				chooseWeek(tvTue);
				break;
			case R.id.tv_wed:
				chooseWeek(tvWed);
				break;
			case R.id.tv_thu:
				chooseWeek(tvThu);
				break;
			case R.id.tv_fri:
				chooseWeek(tvFri);
				break;
			case R.id.tv_sat:
				chooseWeek(tvSat);
				break;
			case R.id.tv_sun:
				chooseWeek(tvSun);
				break;
			case R.id.iv_right:
				addScene();
				break;
			case R.id.iv_choose_icon:       // 选择icon
				chooseIcon();
				break;
			case R.id.iv_s1:
				setIvIcon("icon_scene_s1");
				break;
			case R.id.iv_s2:
				setIvIcon("icon_scene_s2");
				break;
			case R.id.iv_s3:
				setIvIcon("icon_scene_s3");
				break;
			case R.id.iv_s4:
				setIvIcon("icon_scene_s4");
				break;
			case R.id.iv_s5:
				setIvIcon("icon_scene_s5");
				break;
			case R.id.iv_s6:
				setIvIcon("icon_scene_s6");
				break;
			case R.id.iv_s7:
				setIvIcon("icon_scene_s7");
				break;
			case R.id.iv_s8:
				setIvIcon("icon_scene_s8");
				break;
		}
	}

	/**
	 *   自定义dialog选择icon
	 */
	private void chooseIcon(){
		// Each of the eight images routes through onClick to setIvIcon with its matching icon
		// name.
		View view = LayoutInflater.from(SetSceneActivity.this).inflate(R.layout.dialog_choose_icon, null);
		ImageView ivS1 = (ImageView)view.findViewById(R.id.iv_s1);
		ImageView ivS2 = (ImageView)view.findViewById(R.id.iv_s2);
		ImageView ivS3 = (ImageView)view.findViewById(R.id.iv_s3);
		ImageView ivS4 = (ImageView)view.findViewById(R.id.iv_s4);
		ImageView ivS5 = (ImageView)view.findViewById(R.id.iv_s5);
		ImageView ivS6 = (ImageView)view.findViewById(R.id.iv_s6);
		ImageView ivS7 = (ImageView)view.findViewById(R.id.iv_s7);
		ImageView ivS8 = (ImageView)view.findViewById(R.id.iv_s8);
		Button btnCommit = (Button)view.findViewById(R.id.btn_commit);
		ivS1.setOnClickListener(this);
		ivS2.setOnClickListener(this);
		ivS3.setOnClickListener(this);
		ivS4.setOnClickListener(this);
		ivS5.setOnClickListener(this);
		ivS6.setOnClickListener(this);
		ivS7.setOnClickListener(this);
		ivS8.setOnClickListener(this);
		// Only closes the dialog; the icon is already applied when an image is tapped.
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != dialog ) dialog.dismiss();
			}
		});
		dialog = new CustomDialog(SetSceneActivity.this, 0, 0,
				view, R.style.DialogTheme);
		dialog.setCancelable(true);
		// Dialog is 340dp high and 80% of the screen wide, for example 864px on a 1080px screen.
		int height = ScreenUtils.dip2px(SetSceneActivity.this,340);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		double dWidth = ScreenUtils.getScreenWidth(SetSceneActivity.this) * 0.8;
		int dialogWidth = (int) dWidth;
		lp.width = dialogWidth; // 宽度
		lp.height = height; // 高度
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	/**
	 * 选择icon
	 * @param s
	 */
	private void setIvIcon(String s){
		// The chooser closes first; iconName is what addScene sends as "icon".
		if(null != dialog) dialog.dismiss();
		if(TextUtils.isEmpty(s)) return;
		iconName = s;
		ivIcon.setImageResource(GetResourcesUtils.getDrawable(SetSceneActivity.this,s));
	}

	/**
	 * 添加场景
	 */
	private void addScene(){
		// Saving needs the loaded types, because the device type and command ids are read from
		// lists.
		if(null == lists || 1 > lists.size()) return;
		String sceneName = edSceneName.getText().toString();
		String sceneDescribe = edDescribe.getText().toString();
		String sceneWeek = null;
		if(null != sBuffer) sceneWeek = sBuffer.toString();
		// Checks run in order: name empty, name under 2 chars, description empty, description
		// under 2 chars, no week. The first failure shows a toast and stops; a name "A" stops at
		// scene_name_too_short.
		if(TextUtils.isEmpty(sceneName)){
			T.show(SetSceneActivity.this,getString(R.string.scene_name_is_null),10);
			return;
		}else if(2 > sceneName.length()){
			T.show(SetSceneActivity.this,getString(R.string.scene_name_too_short),10);
			return;
		}else if(TextUtils.isEmpty(sceneDescribe)){
			T.show(SetSceneActivity.this,getString(R.string.scene_describe),10);
			return;		}else if(2 > sceneDescribe.length()) {
            T.show(SetSceneActivity.this,getString(R.string.scene_describe_too_short),10);
            return;		
        }else if(TextUtils.isEmpty(sceneWeek)){
			T.show(SetSceneActivity.this,getString(R.string.set_task_week),10);
			return;
		}
		// Set before the request so mHandler treats the reply as a save.
		isOper = 2;
		String url = GlobalConfig.getServiceUrl("addScene");
		HashMap<String, String> param = new HashMap<>();
		// Edit mode adds the scene's sid and switches to the update URL.
		if (1 == isUpdate) {
			if(null != entity)
				param.put("sid", entity.getSid()+"");
			url = GlobalConfig.getServiceUrl("updateScene");
		}
		int dt_id = 0;
		int cd_id = 0;
		// With positions -1 and an entity the ids come from the entity; otherwise from the chosen
		// type and command, e.g. positions 1 and operId 2 give
		// lists[1].getCommandList().get(2).getDcid().
		if(-1 == positions && null != entity ){
			dt_id = entity.getDtid();
			cd_id = entity.getDcid();
		}else {
			dt_id = lists.get(positions).getDtid();
			cd_id = lists.get(positions).getCommandList().get(operId).getDcid();
		}
		// Pads the time before it is joined, e.g. hour 7 and minute 5 give "07:05:00".
		formatData();
		param.put("stitle", sceneName);
		param.put("describe",sceneDescribe);
		param.put("uid",GlobalApplication.getInstance().user.getUid()+"");
		param.put("week",sceneWeek);
		param.put("tasktime",hours + ":" + min + ":00" );
		param.put("dcid",cd_id+"");
		param.put("dtid",dt_id+"");
		param.put("icon",iconName);
		param.put("model","1");
		SceneAPI.addScene(SetSceneActivity.this,mHandler,url,param);
	}

	/**
	 * 选择周数
	 * @param tv
	 */
	private void chooseWeek(TextView tv){
		// Finds the entry whose view is tv by identity and flips its isShow flag together with its
		// background and text colour; j tracks that entry's index. Two calls on the same day
		// restore its first state.
		if(null == tv || null == tList) return;
		int j = 0;
		for(TextViewEntity entity : tList){
			if(tv == entity.getTvView()){
				if(0 == entity.getIsShow()){
					tv.setBackgroundResource(R.drawable.shape_oval_50_red_bg);
					tv.setTextColor(getResources().getColor(R.color.white));
					tList.get(j).setIsShow(1);
				}else{
					tv.setBackgroundResource(R.drawable.shape_oval_50_bg);
					tv.setTextColor(getResources().getColor(R.color.main_text_color));
					tList.get(j).setIsShow(0);
				}
			}
			j++;
		}
	}

	/**
	 *   查询对应指令
	 */
	private void dataFilter(){
		// Refills operList with only the chosen type's commands; if that type's command list is
		// null, operList is left as it was. After a type pick operId is 0, so the first command is
		// shown.
		List<CommandEntity> commandLists = lists.get(positions).getCommandList();
		if(null != commandLists){
			if(null == operList){
				operList = new ArrayList<>();
			}else{
				operList.clear();
			}
			for(CommandEntity entity : commandLists){
				operList.add(entity.getCmdname());
			}
			if(operId < operList.size()) tvOper.setText(operList.get(operId));
		}
	}

	// 星期转换
	private String conversion(int temp){
		// Maps 1..7 to Monday..Sunday labels; any other value gives null.
		String week = null;
		switch (temp){
			case 1:
				week =  getString(R.string.mon);
			break;
			case 2:
				week =  getString(R.string.tue);
			break;
			case 3:
				week =  getString(R.string.wed);
			break;
			case 4:
				week =  getString(R.string.thu);
			break;
			case 5:
				week =  getString(R.string.fri);
			break;
			case 6:
				week =  getString(R.string.sat);
			break;
			case 7:
				week =  getString(R.string.sun);
			break;
		}
		return week;
	}

	/**
	 *   设置任务时间
	 */
	private void setTaskTime(){
		// Days are joined in tList order, Monday first; j counts appended days so commas go only
		// between them, e.g. Wednesday and Friday give "3,5". sBuffer is replaced before the
		// check, so with no day picked it becomes empty.
		sBuffer = new StringBuffer();
		boolean anyDaySelected = false;
		int j = 0;
		for(TextViewEntity entity : tList){
			if(1 == entity.getIsShow()){
				anyDaySelected = true;    // true 表示用户操作了设定了某天
				if(0 < j){
					sBuffer.append(",");
				}
				sBuffer.append(entity.getWhatDay());
				j++;
			}
		}

		if(!anyDaySelected){
			T.show(SetSceneActivity.this,getString(R.string.choose_date),10);
			return;
		}
		// Label is the week prefix, each day name followed by a full-width space, then HH:mm.
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.week));
		for(TextViewEntity entity : tList){
			if(1 == entity.getIsShow()) {
				sb.append(conversion(entity.getWhatDay())).append("　");
			}
		}

		formatData();

		sb.append(hours + ":" + min);
		rlCalendar.setVisibility(View.VISIBLE);
		tvCalendar.setText(sb.toString());
		if(null != dialog ) dialog.dismiss();
	}

	private void formatData(){
		// Pads to two digits: 0 gives "00", 9 gives "09", 15 gives "15".
		if(0 == hour){
			hours = "00";
		}else if(10 > hour ){
			hours = "0" + hour;
		}else{
			hours = "" + hour;
		}
		if(0 == minute){
			min = "00";
		}else if(10 > minute){
			min = "0" + minute;
		}else{
			min = "" + minute;
		}
	}

	/**
	 * 	根据规则设定时间
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void setTime(){
		View contentView = LayoutInflater.from(SetSceneActivity.this).inflate(R.layout.item_time_dialog, null);
		dialog = new CustomDialog(SetSceneActivity.this, 0, 0,
				contentView, R.style.DialogTheme);
		dialog.setCancelable(true);
		// Time dialog is 450dp high and 80% of the screen wide.
		int height = ScreenUtils.dip2px(SetSceneActivity.this,450);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		double dWidth = ScreenUtils.getScreenWidth(SetSceneActivity.this) * 0.8;
		int dialogWidth = (int) dWidth;
		lp.width = dialogWidth; // 宽度
		lp.height = height; // 高度
		dialog.getWindow().setAttributes(lp);
		dialog.show();

		Calendar instance = Calendar.getInstance();
		// Fresh entries, all deselected, bound to the views of this new dialog.
		if(null == tList){
			tList = new ArrayList<>();
		}
		tList.clear();
		tvMon = (TextView) dialog.getWindow().findViewById(R.id.tv_mon);
		tvTue = (TextView) dialog.getWindow().findViewById(R.id.tv_tue);
		tvWed = (TextView) dialog.getWindow().findViewById(R.id.tv_wed);
		tvThu = (TextView) dialog.getWindow().findViewById(R.id.tv_thu);
		tvFri = (TextView) dialog.getWindow().findViewById(R.id.tv_fri);
		tvSat = (TextView) dialog.getWindow().findViewById(R.id.tv_sat);
		tvSun = (TextView) dialog.getWindow().findViewById(R.id.tv_sun);
		TextViewEntity textViewEntity1 = new TextViewEntity(tvMon, 1, 0);
		TextViewEntity textViewEntity2 = new TextViewEntity(tvTue, 2, 0);
		TextViewEntity textViewEntity3 = new TextViewEntity(tvWed, 3, 0);
		TextViewEntity textViewEntity4 = new TextViewEntity(tvThu, 4, 0);
		TextViewEntity textViewEntity5 = new TextViewEntity(tvFri, 5, 0);
		TextViewEntity textViewEntity6 = new TextViewEntity(tvSat, 6, 0);
		TextViewEntity textViewEntity7 = new TextViewEntity(tvSun, 7, 0);
		tList.add(textViewEntity1);
		tList.add(textViewEntity2);
		tList.add(textViewEntity3);
		tList.add(textViewEntity4);
		tList.add(textViewEntity5);
		tList.add(textViewEntity6);
		tList.add(textViewEntity7);
		Button btnCommit = (Button) dialog.getWindow().findViewById(R.id.btn_commit);
		tvMon.setOnClickListener(this);
		tvTue.setOnClickListener(this);
		tvWed.setOnClickListener(this);
		tvThu.setOnClickListener(this);
		tvFri.setOnClickListener(this);
		tvSat.setOnClickListener(this);
		tvSun.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		// Edit mode replays the saved days through chooseWeek; as every entry starts at 0, each
		// listed day ends selected. Each piece must parse as an integer.
		if(1 == isvModify) {
			if(null != sBuffer){
				String str = sBuffer.toString();                  //   拿到定时任务的天组成的字符串
				if (!TextUtils.isEmpty(str)) {
					String[] daytime = str.split(",");
					if (null != daytime) {
						int length = daytime.length;
						for (int j = 0; j < length; j++) {
							int periodDay = Integer.parseInt(daytime[j]);
							switch (periodDay) {
								case 1:
									chooseWeek(tvMon);
									break;
								case 2:
									chooseWeek(tvTue);
									break;
								case 3:
									chooseWeek(tvWed);
									break;
								case 4:
									chooseWeek(tvThu);
									break;
								case 5:
									chooseWeek(tvFri);
									break;
								case 6:
									chooseWeek(tvSat);
									break;
								case 7:
									chooseWeek(tvSun);
									break;
							}
						}
					}
				}
			}
		}else if(0 == isvModify){
			// A new time starts from the device clock.
			hour = instance.get(Calendar.HOUR_OF_DAY);
			minute = instance.get(Calendar.MINUTE);
		}
		timePicker = (TimePicker) dialog.getWindow().findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		// The picker starts at hour and minute, and its listener writes changes back to those
		// fields; they are padded only when setTaskTime or addScene runs formatData.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				hour = hourOfDay;		
				// The parameter minute hides the field of the same name, so the field is
				// qualified.
				SetSceneActivity.this.minute = minute;
			}
		});
		//设置时间选择器文字颜色
		TimePickerUtils.setTimepickerTextColour(SetSceneActivity.this,timePicker);
	}

	/**
	 *  弹框及匹配
	 * @param textView    要匹配的textview
	 * @param nameList    要显示的列表
	 */
	private void setDialog(TextView textView,List<String> nameList,ImageView iv){
		// A new popup per open, as wide as the text view; the arrow turns to 180 and
		// dismissListener turns the one chosen by flag to 360.
		mSpinerPopWindow = new SpinerPopWindow<String>(this,nameList,itemClickListener);
		mSpinerPopWindow.setOnDismissListener(dismissListener);
		mSpinerPopWindow.setWidth(textView.getWidth());
		mSpinerPopWindow.showAsDropDown(textView);
		iv.animate().rotation(180);
	}

	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if(0 == flag){
				ivDown.animate().rotation(360);
			}else{
				ivOper.animate().rotation(360);
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// flag, set by onClick, decides which list position indexes. Picking a type resets
			// operId to 0 and refreshes the commands, and positions stops being -1, so addScene
			// uses the new ids.
			if(0 == flag){
				positions = position;
				operId = 0;
				tvSpiner.setText(list.get(position));
				dataFilter();
			}else if(1 == flag){
				operId = position;
				tvOper.setText(operList.get(position));
			}
			mSpinerPopWindow.dismiss();
		}
	};

	private void parseStep(){
		// Fills the form from the entity; a week of "1,3" goes into sBuffer and the label. A
		// tasktime of "08:30:00" split on ':' gives hour 8 and minute 30; with fewer than two
		// parts hour and minute keep their values. The schedule text is set only when week is not
		// empty.
		if(null == entity) return;
		tvSpiner.setText(entity.getEtypename());
		tvOper.setText(entity.getCmdname());
		edDescribe.setText(entity.getDescribe());
		edSceneName.setText(entity.getStitle());
		if(!TextUtils.isEmpty(entity.getWeek())){
			sBuffer = new StringBuffer();
			sBuffer.append(entity.getWeek());
			String str = sBuffer.toString();
			String week[] = str.split(",");
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.week));
			for(String day : week){
				sb.append(conversion(Integer.parseInt(day))).append("　");
			}
			if(!TextUtils.isEmpty(entity.getTasktime())){
				String s = entity.getTasktime();
				String[] split = s.split(":");
				if(null != split){
					if(1 < split.length){
						hour = Integer.parseInt(split[0]);
						minute = Integer.parseInt(split[1]);
					}
				}
			}
			formatData();
			sb.append(hours + ":" + min);
			tvCalendar.setText(sb.toString());
		}
	}
	
}
