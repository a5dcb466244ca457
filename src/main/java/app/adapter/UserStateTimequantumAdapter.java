/*
 * Renders users' attendance state periods as list rows. Each row has an avatar, a name, a release
 * time, a coloured state label, start and end dates with half-day marks, an optional memo,
 * optional review info, a status icon and a delete button. The constructor takes the current user
 * from the application object once, and getView uses it to show the delete button only for the
 * admin role. Rows are recycled through a TimequantumViewHolder kept in the row tag, and texts and
 * visibilities are set again on each bind. Delete clicks carry the row position as the button's
 * tag and go to the ItemClickListener registered through setListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.User;
import com.melvoza.model.UserStateTimequantum;

import java.text.SimpleDateFormat;
import java.util.List;

import org.raphets.roundimageview.RoundImageView;

import app.util.AppUtils;
import app.util.TextUtil;

public class UserStateTimequantumAdapter extends BaseAdapter implements View.OnClickListener {
	public Context context;

	public List items;

	public Long totalCount;

	public ItemClickListener listener;

	/**
	 * Both formatters belong to the adapter. The first writes period bounds as year, month and day
	 * with no zero padding. The second writes release and review times as a dash-separated date
	 * with 24-hour hours and minutes.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");
	public SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Captured once in the constructor, so every row uses whatever object getCurrentUser returned
	 * at that time.
	 */
	public User currentUser;

	public UserStateTimequantumAdapter(List items, Context context){
		this.items = items;
		this.context = context;
		this.totalCount =0L;
		// The context's application object has to be a MyApplication, or this cast throws
		// ClassCastException.
		this.currentUser = ((MyApplication)context.getApplicationContext()).getCurrentUser();
	}

	public Long getTotalCount(){
		return this.totalCount;
	}

	/**
	 * Has to be called before any delete button is pressed, because onClick calls the listener
	 * without a null check.
	 */
	public void setListener (ItemClickListener listener){
		this.listener = listener;
	}

	public void setTotalCount(Long totalCount){
		this.totalCount = totalCount;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimequantumViewHolder timequantumViewHolder;
		// A new row is inflated and its views looked up once; a recycled row brings its holder in
		// its tag.
		if(convertView==null){
			timequantumViewHolder = new TimequantumViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.layout_attendance_user_state_time_quantum, parent, false);
			timequantumViewHolder.setHeaderImage((RoundImageView)convertView.findViewById(R.id.img_header));
			timequantumViewHolder.setNameView((TextView)convertView.findViewById(R.id.val_name));
			timequantumViewHolder.setReleaseTimeView((TextView)convertView.findViewById(R.id.val_release_time));
			timequantumViewHolder.setReviewInfoView((TextView)convertView.findViewById(R.id.val_review_info));
			timequantumViewHolder.setStateView((TextView)convertView.findViewById(R.id.val_state));
			timequantumViewHolder.setDateStartView((TextView)convertView.findViewById(R.id.val_date_start));
			timequantumViewHolder.setDateEndView((TextView)convertView.findViewById(R.id.val_date_end));
			timequantumViewHolder.setMemoView((TextView)convertView.findViewById(R.id.val_memo));
			timequantumViewHolder.setAcceptImage((ImageView)convertView.findViewById(R.id.img_accept));
			timequantumViewHolder.setDeleteButton((ImageButton)convertView.findViewById(R.id.btn_delete));
			convertView.setTag(timequantumViewHolder);
		}else {
			timequantumViewHolder = (TimequantumViewHolder)convertView.getTag();
		}
		UserStateTimequantum item = (UserStateTimequantum)items.get(position);
		// Avatar loading is handed to AppUtils with the row's own context and the item's user.
		AppUtils.loadUserHead(convertView.getContext(), item.getUser(), timequantumViewHolder.getHeaderImage());
		timequantumViewHolder.getNameView().setText(item.getUser().getName());
		timequantumViewHolder.getReleaseTimeView().setText(timeFormat.format(item.getReleaseTime()));
		// State codes 1 to 7 each get their own label. Code 1 is green, 2 orange and 3 red, while
		// 4 through 7 share the blue text and border. Every case sets text, colour and background
		// together, so a recycled row never mixes the look of two states.
		switch (item.getState()){
			case 1:
				timequantumViewHolder.getStateView().setText("正常");
				timequantumViewHolder.getStateView().setTextColor(context.getResources().getColor(R.color.colorGreen));
				timequantumViewHolder.getStateView().setBackground(context.getResources().getDrawable(R.drawable.label_with_border_green, context.getTheme()));
				break;
			case 2:
				timequantumViewHolder.getStateView().setText("迟到");
				timequantumViewHolder.getStateView().setTextColor(context.getResources().getColor(R.color.colorOrange));
				timequantumViewHolder.getStateView().setBackground(context.getResources().getDrawable(R.drawable.label_with_border_orange, context.getTheme()));
				break;
			case 3:
				timequantumViewHolder.getStateView().setText("未签");
				timequantumViewHolder.getStateView().setTextColor(context.getResources().getColor(R.color.colorRed));
				timequantumViewHolder.getStateView().setBackground(context.getResources().getDrawable(R.drawable.label_with_border_red, context.getTheme()));
				break;
			case 4:
				timequantumViewHolder.getStateView().setText("请假");
				timequantumViewHolder.getStateView().setTextColor(context.getResources().getColor(R.color.colorBlue));
				timequantumViewHolder.getStateView().setBackground(context.getResources().getDrawable(R.drawable.label_with_border_blue, context.getTheme()));
				break;
			case 5:
				timequantumViewHolder.getStateView().setText("休假");
				timequantumViewHolder.getStateView().setTextColor(context.getResources().getColor(R.color.colorBlue));
				timequantumViewHolder.getStateView().setBackground(context.getResources().getDrawable(R.drawable.label_with_border_blue, context.getTheme()));
				break;
			case 6:
				timequantumViewHolder.getStateView().setText("出差");
				timequantumViewHolder.getStateView().setTextColor(context.getResources().getColor(R.color.colorBlue));
				timequantumViewHolder.getStateView().setBackground(context.getResources().getDrawable(R.drawable.label_with_border_blue, context.getTheme()));
				break;
			case 7:
				timequantumViewHolder.getStateView().setText("调动");
				timequantumViewHolder.getStateView().setTextColor(context.getResources().getColor(R.color.colorBlue));
				timequantumViewHolder.getStateView().setBackground(context.getResources().getDrawable(R.drawable.label_with_border_blue, context.getTheme()));
				break;
			// Any other code clears the text and background. The text colour stays as the recycled
			// row left it, which shows nothing while the text is empty.
			default:
				timequantumViewHolder.getStateView().setText("");
				timequantumViewHolder.getStateView().setBackground(null);
		}
		// The half-day mark is the morning label when the type is 1 and the afternoon label for
		// any other value. Because intValue() is called on the type, a null type throws
		// NullPointerException.
		timequantumViewHolder.getDateStartView().setText(dateFormat.format(item.getDateStart()) +" "+ (item.getDateStartType().intValue()==1?"上午":"下午"));
		timequantumViewHolder.getDateEndView().setText(dateFormat.format(item.getDateEnd()) +" "+ (item.getDateEndType().intValue()==1?"上午":"下午"));
		// A blank memo hides its view; any other memo is shown after a fixed prefix.
		if(!TextUtil.isBlank(item.getMemo())){
			timequantumViewHolder.getMemoView().setText("描述："+item.getMemo());
			timequantumViewHolder.getMemoView().setVisibility(View.VISIBLE);
		}else {
			timequantumViewHolder.getMemoView().setVisibility(View.GONE);
		}
		// Review info appears only when a reviewer is set, giving the reviewer's name followed by
		// the review time in parentheses.
		if(item.getReviewer()!=null){
			timequantumViewHolder.getReviewInfoView().setText("审核：" + item.getReviewer().getName() +"("+timeFormat.format(item.getReviewTime())+")");
			timequantumViewHolder.getReviewInfoView().setVisibility(View.VISIBLE);
		}else {
			timequantumViewHolder.getReviewInfoView().setVisibility(View.GONE);
		}
		// Icon precedence: an effective item always shows the accept icon. Otherwise, a non-blank
		// action name containing the review keyword shows the review icon, and one exactly equal
		// to the second listed text shows the refuse icon. Any other action name, or a blank one,
		// hides the icon, since getEffective() is false on those paths.
		if(item.getEffective()){
			timequantumViewHolder.getAcceptImage().setVisibility(View.VISIBLE);
			timequantumViewHolder.getAcceptImage().setImageResource(R.mipmap.icon_accept_128);
		}else if(!TextUtil.isBlank(item.getActName())){
			timequantumViewHolder.getAcceptImage().setVisibility(View.VISIBLE);
			if(item.getActName().contains("审核")){
				timequantumViewHolder.getAcceptImage().setImageResource(R.mipmap.icon_review_128);
			}else if(item.getActName().equals("未通过")){
				timequantumViewHolder.getAcceptImage().setImageResource(R.mipmap.icon_refuse_128);
			}else{
				timequantumViewHolder.getAcceptImage().setVisibility(item.getEffective() ? View.VISIBLE : View.GONE);
			}
		}else{
			timequantumViewHolder.getAcceptImage().setVisibility(item.getEffective() ? View.VISIBLE : View.GONE);
		}
		// Delete is shown only when the current user has the admin role. The tag and listener are
		// set on every bind, so a recycled button reports the current position through its tag.
		timequantumViewHolder.getDeleteButton().setVisibility(currentUser.hasRole("admin") ? View.VISIBLE : View.GONE);
		timequantumViewHolder.getDeleteButton().setTag(position);
		timequantumViewHolder.getDeleteButton().setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		listener.itemClick(v);
	}

	public interface ItemClickListener {
		void itemClick(View v);
	}
	    /**
	     * Cache of one row's child views, filled once after inflation and read on every later
	     * bind; its accessors only read and write the public fields.
	     */
	    public class TimequantumViewHolder {
		public RoundImageView headerImage;
    	public TextView nameView;
    	
    	public TextView releaseTimeView;
		public TextView stateView;
		public TextView dateStartView;
		public TextView dateEndView;
		public TextView memoView;
		public TextView reviewInfoView;
		public ImageView acceptImage;
		public ImageButton deleteButton;



		public RoundImageView getHeaderImage() {
			return headerImage;
		}

		public void setHeaderImage(RoundImageView headerImage) {
			this.headerImage = headerImage;
		}

		public TextView getNameView() {
			return nameView;
		}

		public void setNameView(TextView nameView) {
			this.nameView = nameView;
		}

		public TextView getReleaseTimeView() {
			return releaseTimeView;
		}

		public void setReleaseTimeView(TextView releaseTimeView) {
			this.releaseTimeView = releaseTimeView;
		}

		public TextView getReviewInfoView() {
			return reviewInfoView;
		}

		public void setReviewInfoView(TextView reviewInfoView) {
			this.reviewInfoView = reviewInfoView;
		}

		public TextView getStateView() {
			return stateView;
		}

		public void setStateView(TextView stateView) {
			this.stateView = stateView;
		}

		public TextView getDateStartView() {
			return dateStartView;
		}

		public void setDateStartView(TextView dateStartView) {
			this.dateStartView = dateStartView;
		}

		public TextView getDateEndView() {
			return dateEndView;
		}

		public void setDateEndView(TextView dateEndView) {
			this.dateEndView = dateEndView;
		}

		public TextView getMemoView() {
			return memoView;
		}

		public void setMemoView(TextView memoView) {
			this.memoView = memoView;
		}

		public ImageView getAcceptImage() {
			return acceptImage;
		}

		public void setAcceptImage(ImageView acceptImage) {
			this.acceptImage = acceptImage;
		}

		public ImageButton getDeleteButton() {
			return deleteButton;
		}

		public void setDeleteButton(ImageButton deleteButton) {
			this.deleteButton = deleteButton;
		}
	}
}
