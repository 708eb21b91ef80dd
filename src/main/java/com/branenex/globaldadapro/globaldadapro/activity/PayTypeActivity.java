/*
 * Lets the user pick exactly one of three payment options, shown as check boxes, and hands the
 * choice back to the caller. The "type" extra decides which box starts checked, and the three
 * click listeners keep at most one box checked. Both the back icon and any key press put the
 * checked box's label into a "paytype" extra, set RESULT_CODE and finish.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;

//支付方式
public class PayTypeActivity extends BaseActivity {
    private ImageView iv_back;
    private CheckBox cb_alipay, cb_weixin, cb_yinlian;
    private String type;
    /**
     * Both exit paths return this code; 0x37 is 55, so the caller sees 55 here rather than
     * RESULT_OK (-1).
     */
    public static final int RESULT_CODE = 0x37;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderspaytype);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"),false);

        // Must equal one of the three label strings exactly to preselect a box; any other value
        // leaves all three unchecked.
        type = getIntent().getStringExtra("type");

        iv_back= (ImageView) findViewById(R.id.iv_back);
        // The listener reads the check boxes only when it is clicked, so they can be assigned a
        // few lines below. If no box is checked, the result carries no "paytype" extra.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The listeners below keep at most one box checked, so at most one of these puts
                // runs; if several ran, the last put would win.
                if (cb_alipay.isChecked()) {
                    intent.putExtra("paytype", "支付宝支付");
                }
                if (cb_weixin.isChecked()) {
                    intent.putExtra("paytype", "微信支付");
                }
                if (cb_yinlian.isChecked()) {
                    intent.putExtra("paytype", "银联支付");
                }

                intent.setClass(PayTypeActivity.this, NewOrderDetailsActivity.class);
                PayTypeActivity.this.setResult(RESULT_CODE, intent);
                finish();
            }
        });
        cb_alipay= (CheckBox) findViewById(R.id.cb_alipay);
        cb_weixin= (CheckBox) findViewById(R.id.cb_weixin);
        cb_yinlian= (CheckBox) findViewById(R.id.cb_yinlian);
        if (type.equals("支付宝支付")) {
            cb_alipay.setChecked(true);
        } else if (type.equals("微信支付")) {
            cb_weixin.setChecked(true);
        } else if (type.equals("银联支付")) {
            cb_yinlian.setChecked(true);
        }


        // Each listener checks its own box and clears the other two, so tapping a box that is
        // already checked cannot uncheck it and the group acts like radio buttons.
        cb_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_alipay.setChecked(true);
                cb_weixin.setChecked(false);
                cb_yinlian.setChecked(false);
            }
        });
        cb_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_alipay.setChecked(false);
                cb_weixin.setChecked(true);
                cb_yinlian.setChecked(false);
            }
        });
        cb_yinlian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_alipay.setChecked(false);
                cb_weixin.setChecked(false);
                cb_yinlian.setChecked(true);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Runs for every key code, not only back: it builds the same result as the back icon,
        // finishes, and still passes the event to the superclass.
        Intent intent = new Intent();
        if (cb_alipay.isChecked()) {
            intent.putExtra("paytype", "支付宝支付");
        }
        if (cb_weixin.isChecked()) {
            intent.putExtra("paytype", "微信支付");
        }
        if (cb_yinlian.isChecked()) {
            intent.putExtra("paytype", "银联支付");
        }

        intent.setClass(PayTypeActivity.this, NewOrderDetailsActivity.class);
        PayTypeActivity.this.setResult(RESULT_CODE, intent);
        finish();

        return super.onKeyDown(keyCode, event);
    }
}
