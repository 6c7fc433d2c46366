/*
 * Lists car numbers for a search, colouring the first occurrence of the current key in each number
 * and hiding the divider under the last row. The key comes from the constructor and can be
 * replaced with setKey, and rows drawn after that use the new key.
 */
package com.zalrevan.MeituDriver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.entity.CarNum;
import com.zalrevan.meitupublic.adapter.CommonAdapter;
import com.zalrevan.meitupublic.adapter.ViewHolder;

import java.util.List;

public class CarNumAdapter extends CommonAdapter<CarNum> {
	private String key="";
	public CarNumAdapter(Context context, List<CarNum> list, String key,
			int layoutId) {
		super(context, list, layoutId);
		this.key=key;
	}

	public void setKey(String key){
		this.key=key;
	}
	@Override
	public void convert(ViewHolder holder, CarNum item, int position) {
		TextView searchOrderAddr = holder.getView(R.id.searchOrderAddr);
		SpannableString ss=new SpannableString(item.getCar_num());
		// Only the first match is coloured. For the number "ABC123" and the key "C12", indexOf
		// gives 2 and the span covers characters 2 to 5.
		int index=item.getCar_num().indexOf(key);
		if(index!=-1){
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0F62B2")), index, index+key.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
			searchOrderAddr.setText(ss);
		}else {
			searchOrderAddr.setText(ss);
		}
		
		if (position == getCount() - 1) {
			holder.getView(R.id.item_search_line).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.item_search_line).setVisibility(View.VISIBLE);
		}
	}

}
