/*
 * Payment sheet where the user picks one of the "wechat" or "alipay" channels and the choice is
 * passed to GamePay.pay. It extends PayActivity but replaces the layout through its overridden
 * Init. The channel buttons update mCurPayChannel along with their highlighting, and the pay
 * button reads it. Goods details come from the static item set by PayActivity.SetGoodsItem, which
 * must be set before this activity starts.
 */
package com.pelvatia.wdyy.lbmnq.p;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatia.wdyy.lbmnq.R;

import java.util.List;

public class NTPayActivity extends PayActivity {
    /**
     * Starts as "wechat". Init may change it to "alipay", or to "" when neither channel is
     * offered.
     */
    String mCurPayChannel = "wechat";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Init();
	}

	@Override
	protected void Init() {
		setContentView(R.layout.activity_nt_pay);

		final ImageView wxbg = findViewById(R.id.bg_xuanze_wx);
		final ImageView alibg = findViewById(R.id.bg_xuanze_ali);
		final TextView wxText = findViewById(R.id.wxText);
		final TextView aliText = findViewById(R.id.alipayText);
		final View btnAliPay = findViewById(R.id.btnAliPay);
		// Selecting a channel swaps the two background drawables and text colours, so exactly one
		// option looks selected.
		btnAliPay.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCurPayChannel = "alipay";
						wxbg.setImageResource(R.drawable.bg_xuanze2);
						alibg.setImageResource(R.drawable.bg_xuanze1);
						wxText.setTextColor(Color.parseColor("#bbbfc7"));
						aliText.setTextColor(Color.parseColor("#2a2b2c"));
						return;
					}
				}
			);
		final View btnWXPay = findViewById(R.id.btnWxPay);
		btnWXPay.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurPayChannel = "wechat";
					wxbg.setImageResource(R.drawable.bg_xuanze1);
					alibg.setImageResource(R.drawable.bg_xuanze2);
					wxText.setTextColor(Color.parseColor("#2a2b2c"));
					aliText.setTextColor(Color.parseColor("#bbbfc7"));
					return;
				}
			}
		);
		// Tapping the root area or the close button dismisses the sheet without paying.
		findViewById(R.id.payRoot).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}
		);
		findViewById(R.id.payClose).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}
		);
		findViewById(R.id.btn_zhifu).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The channel is empty only when the list offers neither channel. The pay
					// button then just closes the sheet.
					if (!TextUtils.isEmpty(mCurPayChannel)){
						GamePay.pay(mCurPayChannel);
					}
					finish();
				}
			}
		);
		View bgbeijingtu = findViewById(R.id.bg_beijingtu);
		// The empty listener makes the background clickable, so it takes taps on itself instead of
		// letting them reach the views beneath.
		bgbeijingtu.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}
		);
		// 背景缩放到 0.9
		bgbeijingtu.setScaleX(0.90f);
        bgbeijingtu.setScaleY(0.90f);

        // 跳转用户协议
		findViewById(R.id.agreement).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();        
			        intent.setAction("android.intent.action.VIEW");    
			        Uri content_url = Uri.parse("https://static.example/permission/user.html");   
			        intent.setData(content_url);
			        startActivity(intent);
				}
			}
		);

		((TextView)findViewById(R.id.payTitle)).setText(mGoodsItem.name);
		((TextView)findViewById(R.id.payDesc)).setText(mGoodsItem.desc);

		// A missing channel's button is removed and the selection falls back. For example,
		// ["alipay"] hides the wechat button and selects "alipay", while [] hides both buttons and
		// sets "".
		List<String> channelList = GamePay.getPayChannelList();
		if (!channelList.contains("wechat")) {
			btnWXPay.setVisibility(View.GONE);
			if (channelList.contains("alipay")) {
	    		mCurPayChannel = "alipay";
	    	} else {
	    		mCurPayChannel = "";
	    	}
		}
		if (!channelList.contains("alipay")) {
			btnAliPay.setVisibility(View.GONE);
			if (channelList.contains("wechat")) {
	    		mCurPayChannel = "wechat";
	    	} else {
	    		mCurPayChannel = "";
	    	}
		}

		TextView newUserView = findViewById(R.id.newUser);
		if (mGoodsItem.new_user_tag) {
			newUserView.setVisibility(View.VISIBLE);
		} else {
			newUserView.setVisibility(View.GONE);
		}
		((TextView)findViewById(R.id.money)).setText(String.valueOf(mGoodsItem.money));
		TextView showMoneyView = findViewById(R.id.showmoney);
		// show_money is prefixed with ￥ and drawn with a strike-through line. money is shown
		// plain.
		showMoneyView.setText("￥" + String.valueOf(mGoodsItem.show_money));
		showMoneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
