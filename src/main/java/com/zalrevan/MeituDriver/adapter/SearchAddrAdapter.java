/*
 * Lists address search results, colouring the first match of the search key in each address and
 * showing the city and district beneath it. setKey swaps the key for rows drawn later. The divider
 * is hidden only under the last row.
 */
package com.zalrevan.MeituDriver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.MeituDriver.entity.Address;
import com.zalrevan.meitupublic.adapter.CommonAdapter;
import com.zalrevan.meitupublic.adapter.ViewHolder;

import java.util.List;

public class SearchAddrAdapter extends CommonAdapter<Address> {
	private String key;
	
	public SearchAddrAdapter(Context context, List<Address> list,String key,
			int layoutId) {
		super(context, list, layoutId);
		this.key=key;
	}
	
	public void setKey(String key){
		this.key=key;
	}

	@Override
	public void convert(ViewHolder holder, Address item, int position) {
		if(item!=null){
			TextView searchOrderAddr=holder.getView(R.id.searchOrderAddr);
			SpannableString ss=new SpannableString(item.getAddr());
			// indexOf finds only the first match, and the span runs from that index for the length
			// of the key.
			int index=item.getAddr().indexOf(key);
			if(index!=-1){
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0F62B2")), index, index+key.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
				searchOrderAddr.setText(ss);
			}else {
				searchOrderAddr.setText(ss);
			}
			
			TextView searchOrderCity=holder.getView(R.id.searchOrderCity);
			// The city line is hidden when the city is empty, even if a district is present, but
			// its text is still set either way.
			if(!item.getCity().equals("")){
				searchOrderCity.setVisibility(View.VISIBLE);
			}else {
				searchOrderCity.setVisibility(View.GONE);
			}
			searchOrderCity.setText(item.getCity()+"   "+item.getDistrict());
			
			if(position==getCount()-1){
				holder.getView(R.id.item_search_line).setVisibility(View.GONE);
			}else {
				holder.getView(R.id.item_search_line).setVisibility(View.VISIBLE);
			}
		}
	}

}
