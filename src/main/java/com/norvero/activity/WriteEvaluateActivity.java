/*
 * Lets the user write and publish an evaluation of at most 100 characters with a good or bad
 * rating, for the user and WeChat ids passed in the starting Intent. A TextWatcher shows how many
 * characters remain, the radio buttons recolor themselves when checked, and the publish action
 * sends the text through EvaluationApi. A successful publish shows a toast and closes the screen;
 * a failure shows the error message and keeps the text.
 */
package com.norvero.activity;

import com.norvero.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvinia.youkong.Result;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.EvaluationApi;
import com.norvero.util.ToastManager;
import com.norvero.view.font.EditText;

public class WriteEvaluateActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView tv_text_count;
    private EditText et_write_evaluate;
    private RadioButton rb_evaluate_good;
    private RadioButton rb_evaluate_bad;
    private TextWatcher textWatcher;
    private EvaluationApi evaluationApi;
    private String userId;
    private String weChatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_evaluate);
        init();
    }

    private void init() {
        // initData must run before initUI, because initUI registers the watcher that initData
        // creates.
        initData();
        initUI();
        // getStringExtra returns null when an extra is absent, and that null is passed on to
        // publish unchanged.
        userId = getIntent().getStringExtra("user_id");
        weChatId = getIntent().getStringExtra("we_chat_id");
        evaluationApi = new EvaluationApi(new BasicApi.HttpListener() {
            @Override
            public void onSuccess(int requestCode, Result result) {
                ToastManager.showToast(getBaseContext(), "评价成功");
                finish();
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                ToastManager.showToast(getBaseContext(), errorMsg);
            }

        });
    }

    private void initData() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trimmed text is counted, so leading and trailing spaces don't count.
                // For example, 30 characters show 70, and 105 characters show -5, since the field
                // length is not capped here.
                String evaluation = et_write_evaluate.getText().toString().trim();
                int count = 100 - evaluation.length();
                tv_text_count.setText(count + "");
            }
        };
    }

    private void initUI() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_titile)).setText("我要评价");
        TextView tv_action = (TextView) findViewById(R.id.tv_action);
        tv_action.setText("发布");
        tv_action.setOnClickListener(this);

        tv_text_count = (TextView) findViewById(R.id.tv_text_count);
        et_write_evaluate = (EditText) findViewById(R.id.et_write_evaluate);
        et_write_evaluate.addTextChangedListener(textWatcher);
        rb_evaluate_good = (RadioButton) findViewById(R.id.rb_evaluate_good);
        rb_evaluate_good.setOnCheckedChangeListener(this);

        rb_evaluate_bad = (RadioButton) findViewById(R.id.rb_evaluate_bad);
        rb_evaluate_bad.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_action:
                publishEvaluate();
                break;
            default:
                break;
        }
    }

    private void publishEvaluate() {
        String evaluation = et_write_evaluate.getText().toString().trim();
        // If the trimmed text is over 100 characters, nothing is sent and no message is shown; the
        // counter is the only sign.
        if (evaluation.length() <= 100) {
            boolean isCheckGood = rb_evaluate_good.isChecked();
            // Request code -1 is never inspected by the listener. Good maps to "0", and anything
            // else, including no rating checked, maps to "2".
            evaluationApi.publish(-1, userId, weChatId, evaluation, isCheckGood ? "0" : "2");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked button takes the main text color and an unchecked one turns gray. Each button
        // reports its own change, so both buttons update when the selection moves.
        if (buttonView.getId() == R.id.rb_evaluate_good){
            int resId = isChecked ? R.color.color_main_text : R.color.color_gray;
            rb_evaluate_good.setTextColor(getResources().getColor(resId));
        } else if (buttonView.getId() == R.id.rb_evaluate_bad){
            int resId = isChecked ? R.color.color_main_text : R.color.color_gray;
            rb_evaluate_bad.setTextColor(getResources().getColor(resId));
        }
    }
}
