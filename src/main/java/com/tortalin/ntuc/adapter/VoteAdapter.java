package com.tortalin.ntuc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.ui.PollVoteActivity;
import com.tortalin.ntuc.widget.ChatView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Poll detail list: row 0 holds the question and the result chart, then one
 * row per answer. A tap on an answer votes for it.
 */
public class VoteAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ANSWER = 1;

	private PollVoteActivity mContext;
	private LayoutInflater lf;
	private JSONArray voteArray = new JSONArray();
	private String question;

	public VoteAdapter(PollVoteActivity context, JSONArray voteArray, String question) {
		mContext = context;
		lf = LayoutInflater.from(context);
		setData(voteArray, question);
	}

	/**
	 * Neither argument is copied, and setData does not redraw the list itself.
	 */
	public void setData(JSONArray voteArray, String question) {
		this.voteArray = voteArray;
		this.question = question;
	}

	@Override
	public int getCount() {
		// One row more than there are answers. The question row comes first, so the answer at
		// index i sits at position i + 1.
		return voteArray.length() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 gives the question string. An answer row gives its JSON object, or null when the
		// entry is not an object.
		if (position == 0) {
			return question;
		}
		JSONObject object = null;
		try {
			object = voteArray.getJSONObject(position - 1);
		} catch (Exception e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_TITLE : TYPE_ANSWER;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_TITLE) {
			TitleHolder tHolder;
			if (convertView == null || !(convertView.getTag() instanceof TitleHolder)) {
				convertView = lf.inflate(R.layout.vote_title_layout, parent, false);
				tHolder = new TitleHolder();
				tHolder.question_view = (TextView) convertView.findViewById(R.id.question_view);
				tHolder.chat_view = (ChatView) convertView.findViewById(R.id.chat_view);
				convertView.setTag(tHolder);
			} else {
				tHolder = (TitleHolder) convertView.getTag();
			}
			tHolder.question_view.setText(question);
			// The chart is given the whole answer array each time the title row is bound.
			tHolder.chat_view.setData(voteArray);
		} else {
			ViewHolder vHolder;
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = lf.inflate(R.layout.vote_item, parent, false);
				vHolder = new ViewHolder();
				vHolder.percent_text = (TextView) convertView.findViewById(R.id.percent_text);
				vHolder.vote_marker = (ImageView) convertView.findViewById(R.id.vote_marker);
				vHolder.answer_text = (TextView) convertView.findViewById(R.id.answer_text);
				vHolder.vote_no_text = (TextView) convertView.findViewById(R.id.vote_no_text);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// an answer without some key leaves nothing of the row's last answer
			vHolder.percent_text.setText("");
			vHolder.vote_marker.setImageResource(R.drawable.vote_un_selected);
			vHolder.answer_text.setText("");
			vHolder.vote_no_text.setText("");
			try {
				JSONObject voteObject = voteArray.getJSONObject(position - 1);
				// the percentage in the colour of its bar in the chart
				vHolder.percent_text.setText(voteObject.getInt("percent") + "%");
				// color is read as a packed ARGB int, the form setTextColor takes.
				vHolder.percent_text.setTextColor(voteObject.getInt("color"));
				// A missing vote_ed counts as not voted.
				if (voteObject.optBoolean("vote_ed")) {
					vHolder.vote_marker.setImageResource(R.drawable.vote_selected);
				} else {
					vHolder.vote_marker.setImageResource(R.drawable.vote_un_selected);
				}
				vHolder.answer_text.setText(voteObject.getString("answer"));
				int voteno = voteObject.getInt("voteno");
				// Only exactly one vote is singular, so 0 gives "0 votes".
				vHolder.vote_no_text.setText(voteno + (voteno == 1 ? " vote" : " votes"));
			} catch (Exception e) {
			}
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh header, 1 the question row
		int answer_index = position - 1;
		// answer_index runs from 1 to length, the first answer being 1, so postVote gets the
		// answer's 1-based number. The header and the question row fall outside this range.
		if (answer_index >= 1 && answer_index <= voteArray.length()) {
			mContext.postVote(answer_index);
		}
	}

	private static class TitleHolder {
		TextView question_view;
		ChatView chat_view;
	}

	private static class ViewHolder {
		TextView percent_text;
		ImageView vote_marker;
		TextView answer_text;
		TextView vote_no_text;
	}
}
