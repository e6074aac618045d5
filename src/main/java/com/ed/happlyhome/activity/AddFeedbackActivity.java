/*
 * Collects a problem report and submits it: a category chosen with a radio button, a description,
 * and an optional contact. One handler serves two requests, and operType tells them apart.
 * initView requests the problem-type list while operType is 1, and that reply relabels the three
 * radio buttons by type id. addProblemFeedbak sets operType to 2 before submitting, so the next
 * success reply shows a confirmation and finishes with RESULT_OK. The checked radio button sets
 * pid, the category id sent with the report.
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.api.FeedbackAPI;
import com.ed.happlyhome.entity.ProblemTypeEntity;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.widgetlibrary.radioButton.NavigationRadioButton;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

public class AddFeedbackActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.btn_commit)
    Button btnCommit;

    @BindView(R.id.ed_problem_describe)
    EditText edProblemDescribe;
    @BindView(R.id.ed_contact)
    EditText edContact;

    @BindView(R.id.rg_group)
    RadioGroup rgGroup;
    @BindView(R.id.rb_advice)
    NavigationRadioButton rbAdvice;
    @BindView(R.id.rb_fault)
    NavigationRadioButton rbFault;
    @BindView(R.id.rb_other)
    NavigationRadioButton rbOther;

    /**
     * Titles of the parsed problem types, appended in the order the reply lists them.
     */
    private List<String> list;
    private List<ProblemTypeEntity> ptList = new ArrayList<ProblemTypeEntity>();
    /**
     * Selects which branch the handler's next success reply takes: 1 for the type list, 2 for the
     * submission.
     */
    private int operType = 1;
    /**
     * Category id of the checked radio button: 1, 2 or 3, or 0 while none is checked, which blocks
     * submission.
     */
    private int pid = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_problem_feedback;
    }

    @Override
    protected void initView() {
        ivBack.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.feedback_problem));
        ivBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        list = new ArrayList<>();

        // The type list arrives asynchronously; until it does, the buttons keep the text from the
        // layout.
        FeedbackAPI.getProblemType(this, mHadler);

        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button's fixed id matches the ptid the type reply uses to label it. For
                // example, rb_fault gives pid 2 and takes the title of the type whose ptid is 2.
                switch (checkedId) {
                    case R.id.rb_advice: //建议
                        pid = 1;
                        break;
                    case R.id.rb_fault://故障
                        pid = 2;
                        break;
                    case R.id.rb_other://其他
                        pid = 3;
                        break;
                    default:
                        break;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_commit:
                addProblemFeedbak();
                break;

        }
    }

    private void addProblemFeedbak() {

        // No category has been chosen yet.
        if (0 == pid) {
            T.show(AddFeedbackActivity.this, getString(R.string.faq_type), 10);
            return;
        }

        String content = edProblemDescribe.getText().toString();

        if (TextUtils.isEmpty(content)) {
            T.show(AddFeedbackActivity.this, getString(R.string.input_problem_description), 10);
            return;
        }

        // Set before the request is sent, so the success reply takes the confirmation branch.
        operType = 2;
        // The contact may be empty; only the category and the description are required.
        String phone = edContact.getText().toString();

        FeedbackAPI.addProblemFeedbak(this, pid, content, phone, mHadler);

    }

    private Handler mHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only REQUEST_SUCCESS is acted on; any other code leaves the screen unchanged.
            if (HttpRequestCode.REQUEST_SUCCESS == msg.what) {
                String data = (String) msg.obj;
                if (1 == operType) {
                    // An empty body leaves the buttons with their default texts.
                    if (TextUtils.isEmpty(data))
                        return;
                    try {
                        ptList = JSON.parseArray(data, ProblemTypeEntity.class);
                        if (ptList == null || 1 > ptList.size()) {
                            return;
                        }

                        for (ProblemTypeEntity type : ptList) {
                            list.add(type.getTitle());
                            // Ptid values 1 to 3 relabel the three buttons; any other ptid only
                            // adds its title to list.
                            switch (type.getPtid()) {
                                case 1:
                                    rbAdvice.setText(type.getTitle());
                                    break;
                                case 2:
                                    rbFault.setText(type.getTitle());
                                    break;
                                case 3:
                                    rbOther.setText(type.getTitle());
                                    break;
                                default:
                                    break;
                            }

                        }
                    } catch (JSONException e) {
                        // Malformed JSON is printed, and the buttons keep their existing text.
                        e.printStackTrace();

                    }

                } else if (2 == operType) {
                    T.show(AddFeedbackActivity.this, getString(R.string.problem_been_proposed), 10);
                    Intent intent = new Intent();
                    AddFeedbackActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }

            }
        }
    };

}
