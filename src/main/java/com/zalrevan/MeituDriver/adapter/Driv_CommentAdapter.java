/*
 * Fills rows of passenger comments with the star rating, the remark text, the passenger's round
 * avatar, a name line with a sex icon, the departure time, and the start and destination points.
 * The name and the time share one view. The name is written first and the time is appended after
 * it, so a row with no passenger info shows the time alone.
 */
package com.zalrevan.MeituDriver.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrevan.MeituDriver.R;
import com.zalrevan.meitupublic.adapter.CommonAdapter;
import com.zalrevan.meitupublic.adapter.ViewHolder;
import com.zalrevan.meitupublic.entity.Driv_Comment;
import com.zalrevan.meitupublic.util.Tool;
import com.zalrevan.meitupublic.view.ImageSpanTextView;
import com.zalrevan.meitupublic.view.MyTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Driv_CommentAdapter extends CommonAdapter<Driv_Comment> {
	private boolean isForMine=true;
	public Driv_CommentAdapter(Context context, List<Driv_Comment> list,
			int layoutId,boolean isForMine) {
		super(context, list, layoutId);
		this.isForMine=isForMine;
	}

	@Override
	public void convert(ViewHolder holder, Driv_Comment item, int position) {
		if(item!=null){
			RatingBar ratingBar=holder.getView(R.id.commentStar);
			ratingBar.setRating(item.getStar());
			
			MyTextView content=holder.getView(R.id.commentContent);
			content.setText(item.getRemark());
			
			ImageSpanTextView myCommentTime=holder.getView(R.id.commentTime);
			if(item.getPassengerInfo_info()!=null){
				ImageView myCommentDriver=holder.getView(R.id.commentDriver);
				ImageLoader.getInstance().displayImage(item.getPassengerInfo_info().getPassenger_avatar(), myCommentDriver,Tool.getCircleOptions(R.drawable.default_avatar));
				String name=item.getPassengerInfo_info().getReal_name();
				// An empty real name is replaced by a fixed placeholder name.
				if(name.equals(""))
					name="无名氏";
				// Sex 1 and 2 choose the man or woman icon, and any other value shows the name
				// without an icon.
				if(item.getPassengerInfo_info().getSex()==1)
					myCommentTime.setImage(name,R.drawable.icon_man,1,false,0);
				else if(item.getPassengerInfo_info().getSex()==2)
					myCommentTime.setImage(name,R.drawable.icon_woman,1,false,0);
				else {
					myCommentTime.setText(name);
				}
				myCommentTime.append(" ");
			}else {
				// Cleared so the appended time does not follow text left over from a recycled row.
				myCommentTime.setText("");
			}
			myCommentTime.append(Tool.parseHM(item.getStart_off_time()));
			TextView myCommentAddr=holder.getView(R.id.commentAddr);
			myCommentAddr.setText(item.getStart_point()+" - "+item.getDst_point());
		}
	}

}
