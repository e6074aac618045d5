/*
 * Shows a fixed grid of twelve room presets and opens the room editor for the one tapped.
 * initView() builds the preset list with initData(), lays it out four per row with 10dp gaps, and
 * hands it to AddRoomAdapter. The click callback reads that same list by position, so the list and
 * the adapter's data must stay in the same order. The chosen preset goes to EditRoomActivity as
 * the "data" extra through pageSwitch, and the back arrow finishes the screen.
 */
package com.ed.happlyhome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.AddRoomAdapter;
import com.ed.happlyhome.entity.PictureEnity;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.viewHolder.SpaceItemDecoration;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;

import java.util.ArrayList;

public class AddRoomActivity extends BaseActivity {


    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    private SwipeMenuRecyclerView rv_swipe;
    private AddRoomAdapter adapter;
    /**
     * Set once in initView(), and the click listener indexes into it by adapter position.
     */
    private ArrayList<PictureEnity> list=null;



    /**
     * Each preset uses the same drawable for both image arguments, null for the third, a localized
     * label, and the drawable's resource name as a string key. The order of the add calls is the
     * display order, so position 0 is the shower entry and position 11 the sitting-room entry.
     */
    public ArrayList<PictureEnity> initData(){
        ArrayList<PictureEnity> list=new ArrayList<>();

        PictureEnity enity1=new PictureEnity(R.drawable.icon_room_custom_shower,R.drawable.icon_room_custom_shower,null,
                getString(R.string.bathroom),"icon_room_custom_shower");
        PictureEnity enity2=new PictureEnity(R.drawable.icon_room_custom_toilet,R.drawable.icon_room_custom_toilet,null,
                getString(R.string.toilet),"icon_room_custom_toilet");
        PictureEnity enity3=new PictureEnity(R.drawable.icon_room_custom_study,R.drawable.icon_room_custom_study,null,
                getString(R.string.study),"icon_room_custom_study");
        PictureEnity enity4=new PictureEnity(R.drawable.icon_room_custom_studio,R.drawable.icon_room_custom_studio,null,
                getString(R.string.studio),"icon_room_custom_studio");
        PictureEnity enity5=new PictureEnity(R.drawable.icon_room_custom_balcony,R.drawable.icon_room_custom_balcony,null,
                getString(R.string.balcony),"icon_room_custom_balcony");
        PictureEnity enity6=new PictureEnity(R.drawable.icon_room_custom_dining,R.drawable.icon_room_custom_dining,null,
                getString(R.string.restaurant),"icon_room_custom_dining");
        PictureEnity enity7=new PictureEnity(R.drawable.icon_room_custom_fitness,R.drawable.icon_room_custom_fitness,null,
                getString(R.string.gym),"icon_room_custom_fitness");
        PictureEnity enity8=new PictureEnity(R.drawable.icon_room_custom_sl,R.drawable.icon_room_custom_sl,null,
                getString(R.string.second_lie),"icon_room_custom_sl");
        PictureEnity enity9=new PictureEnity(R.drawable.icon_room_custom_children,R.drawable.icon_room_custom_children,null,
                getString(R.string.children_room),"icon_room_custom_children");
        PictureEnity enity10=new PictureEnity(R.drawable.icon_room_custom_kitchen,R.drawable.icon_room_custom_kitchen,null,
                getString(R.string.kitchen),"icon_room_custom_kitchen");
        PictureEnity enity11=new PictureEnity(R.drawable.icon_room_custom_mb,R.drawable.icon_room_custom_mb,null,
                getString(R.string.master_bedroom),"icon_room_custom_mb");
        PictureEnity enity12=new PictureEnity(R.drawable.icon_room_custom_lr,R.drawable.icon_room_custom_lr,null,
                getString(R.string.sitting_room),"icon_room_custom_lr");


        list.add(enity1);
        list.add(enity2);
        list.add(enity3);
        list.add(enity4);
        list.add(enity5);
        list.add(enity6);
        list.add(enity7);
        list.add(enity8);
        list.add(enity9);
        list.add(enity10);
        list.add(enity11);
        list.add(enity12);

        return  list;
    }

    @Override
    protected int getLayoutId() {
        // Reuses the add-device layout, which supplies the title bar and the pull-to-refresh list
        // that this screen binds.
        return R.layout.activity_add_device;
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);

        tvTitle.setText(getString(R.string.add_room));

        // The right-hand title action is hidden because tapping a preset navigates straight away.
        ivRight.setVisibility(View.GONE);

        rv_swipe = prvMsg.getRefreshableView();


        list =initData();


        // The gap is given in dp and converted to pixels so it looks alike across screen
        // densities.
        int spacingInPixels = ScreenUtils.dip2px(this, 10.0F);

        GridLayoutManager manager=new GridLayoutManager(this,4);
        rv_swipe.setLayoutManager(manager);
        // The span count given to the decoration is kept equal to the grid's 4 columns.
        rv_swipe.addItemDecoration(new SpaceItemDecoration(spacingInPixels,4));
        adapter = new AddRoomAdapter(this, list);
        adapter.setClickListener(new AddRoomAdapter.ClickListener() {
            @Override
            public void OnClick(int position) {
                Bundle bundle=new Bundle();
                // The preset object itself goes into the bundle, which putSerializable accepts
                // only because PictureEnity is Serializable.
                bundle.putSerializable("data", list.get(position));
                pageSwitch(EditRoomActivity.class,bundle,true);
            }
        });
        rv_swipe.setAdapter(adapter);

    }


    @Override
    public void onClick(View view) {
        // The base class handles the click first; here only the back arrow is acted on, and other
        // ids do nothing.
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_left:
                finish();
                break;

        }
    }

}
