/*
 * Base payment sheet that shows the static goods item's name and description. It offers one button
 * per available channel, and each button calls GamePay.pay and closes the sheet. Tapping the
 * background or the close button dismisses the sheet. Subclasses override Init, which onCreate
 * calls, to supply a different layout and behaviour.
 */
package com.pelvatia.wdyy.lbmnq.p;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvatia.wdyy.lbmnq.R;
import com.pelvatia.wdyy.lbmnq.p.DataStruct.GoodsItem;

import java.util.List;

public class PayActivity extends AppCompatActivity {
	/**
	 * This field is static and shared by all pay screens. It must be set through SetGoodsItem
	 * before launch, because Init reads it directly and throws NullPointerException if it is null.
	 */
	protected static GoodsItem mGoodsItem;

	public static void SetGoodsItem(GoodsItem item) {
		mGoodsItem = item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Init();
	}

	protected void Init() {
		setContentView(R.layout.activity_pay);

		final View btnAliPay = findViewById(R.id.btnAliPay);
		btnAliPay.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GamePay.pay("alipay");
						finish();
					}
				}
			);
		final View btnWXPay = findViewById(R.id.btnWxPay);
		btnWXPay.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GamePay.pay("wechat");
						finish();
					}
				}
			);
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

		((TextView)findViewById(R.id.payTitle)).setText(mGoodsItem.name);
		((TextView)findViewById(R.id.payDesc)).setText(mGoodsItem.desc);

		// A channel absent from the list has its button removed. If neither channel is listed,
		// closing is the only action left.
		List<String> channelList = GamePay.getPayChannelList();
		if (!channelList.contains("wechat")) {
			btnWXPay.setVisibility(View.GONE);
		}
		if (!channelList.contains("alipay")) {
			btnAliPay.setVisibility(View.GONE);
		}
	}
}
