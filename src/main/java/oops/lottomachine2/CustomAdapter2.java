/*
 * Backs a ListView of stored results with the newest first: add appends rows in order, while
 * getItem and remove count positions from the end of the list. Each row shows its title, its pha1
 * string with comma-separated parts colored according to drawcase, and a short date with a 12-hour
 * time. The date and time come from the row's id read as milliseconds since the epoch.
 */
package oops.lottomachine2;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CustomAdapter2 extends BaseAdapter {
	
	DBManager2 dbManager;
	
	public CustomAdapter2(DBManager2 cDb) {
		dbManager = cDb;
		m_List = new ArrayList<ListContents>();
	}
 
	public void add(long id1,String _msg, String phases, int drawcase)
	{
		m_List.add(new ListContents(id1, _msg, phases, drawcase));
	}
 
	public void remove(int _position)
	{
		// Converts a shown position to a list index the same way getItem does; with 3 rows,
		// position 0 removes index 2, the last one added.
		m_List.remove(getCount()-_position-1);
	}
 
	public void clear()
	{
		m_List.clear();
	}
 
	@Override
	public int getCount() {
		return m_List.size();
	}

	// positions count from the end of the list, so the last added entry comes first
	@Override
	public ListContents getItem(int position) {
		return m_List.get(getCount()-position-1);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		
		CustomHolder holder;
		final Context context = parent.getContext();
 
		// Only a freshly inflated view gets a new holder; recycled views reuse the one in their
		// tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate(R.layout.resultslistviewrow, parent, false);
			LinearLayout layout = convertView.findViewById(R.id.layout2);
			TextView msgTextView1 = convertView.findViewById(R.id.textFirst);
			TextView msgTextView2 = convertView.findViewById(R.id.textTitle);
			TextView msgTextView3 = convertView.findViewById(R.id.textDate);
			holder = new CustomHolder();
			holder.m_TextView1 = msgTextView1;
			holder.m_TextViewTitle = msgTextView2;
			holder.m_TextViewDate = msgTextView3;
			holder.layout = layout;
			convertView.setTag(holder);
 
		}
		else {
			holder = (CustomHolder) convertView.getTag();
		}
		
		holder.m_TextViewTitle.setText(getItem(pos).title);
		int draw_case=getItem(pos).drawcase;
		// drawcase 1 shows pha1 uncolored; from 2 to 5 each part after the first gets its own
		// color, in the order red, magenta, yellow and green.
		if(draw_case==1){
			holder.m_TextView1.setText(getItem(pos).pha1);
		}
		else if(draw_case==2){
			// Clearing first and appending the spanned copy replaces whatever a recycled view last
			// showed.
			holder.m_TextView1.setText("");
			String[] splited = getItem(pos).pha1.split(",");
			SpannableString colorspan= new SpannableString(getItem(pos).pha1);
			// Red runs from one past the first part's length, just beyond the first comma, to the
			// end of the string.
			colorspan.setSpan(new ForegroundColorSpan(Color.RED), splited[0].length()+1, getItem(pos).pha1.length(), 0);
			holder.m_TextView1.append(colorspan);
		}
		else if(draw_case==3){
			holder.m_TextView1.setText("");
			String[] splited = getItem(pos).pha1.split(",");
			SpannableString colorspan= new SpannableString(getItem(pos).pha1);
			// Each start is the sum of the earlier part lengths plus one per comma, with one more
			// added to skip a character. For "7, 8, 9" the parts are "7", " 8" and " 9", so red
			// spans 2 to 5, covering " 8,", and magenta spans 6 to 7, covering "9".
			colorspan.setSpan(new ForegroundColorSpan(Color.RED), splited[0].length()+1, splited[0].length()+splited[1].length()+2, 0);
			colorspan.setSpan(new ForegroundColorSpan(Color.MAGENTA), splited[0].length()+splited[1].length()+3, getItem(pos).pha1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.m_TextView1.append(colorspan);
		}
		else if(draw_case==4){
			holder.m_TextView1.setText("");
			SpannableString colorspan= new SpannableString(getItem(pos).pha1);
			String[] splited = getItem(pos).pha1.split(",");
			colorspan.setSpan(new ForegroundColorSpan(Color.RED), splited[0].length()+1, splited[0].length()+splited[1].length()+2, 0);
			// The same sums extend to a third part; yellow starts one character past magenta's end
			// plus the next part's length.
			colorspan.setSpan(new ForegroundColorSpan(Color.MAGENTA), splited[0].length()+splited[1].length()+3, splited[0].length()+splited[1].length()+splited[2].length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			colorspan.setSpan(new ForegroundColorSpan(Color.YELLOW), splited[0].length()+splited[1].length()+splited[2].length()+4, getItem(pos).pha1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.m_TextView1.append(colorspan);
		}
		else if(draw_case==5){
			holder.m_TextView1.setText("");
			SpannableString colorspan= new SpannableString(getItem(pos).pha1);
			String[] splited = getItem(pos).pha1.split(",");
			colorspan.setSpan(new ForegroundColorSpan(Color.RED), splited[0].length()+1, splited[0].length()+splited[1].length()+2, 0);
			colorspan.setSpan(new ForegroundColorSpan(Color.MAGENTA), splited[0].length()+splited[1].length()+3, splited[0].length()+splited[1].length()+splited[2].length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			colorspan.setSpan(new ForegroundColorSpan(Color.YELLOW), splited[0].length()+splited[1].length()+splited[2].length()+4, splited[0].length()+splited[1].length()+splited[2].length()+splited[3].length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// With five parts, green runs from the fifth part's computed start to the end of the
			// string.
			colorspan.setSpan(new ForegroundColorSpan(Color.GREEN), splited[0].length()+splited[1].length()+splited[2].length()+splited[3].length()+5, getItem(pos).pha1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			holder.m_TextView1.append(colorspan);
		}
		
		// The id doubles as the time: it is read as milliseconds since the epoch.
		Date startDate = new Date(getItem(pos).id);
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT,Locale.getDefault());
		// "hh:mm a" gives a 12-hour clock with an AM/PM marker, formatted in the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
		
		holder.m_TextViewDate.setText(df.format(startDate)+", "+formatter.format(startDate));
        
		
		return convertView;
	}
	
	private ArrayList<ListContents> m_List;
	 
	private class CustomHolder {
		LinearLayout layout; 
		TextView m_TextView1,m_TextViewTitle,m_TextViewDate;
	}
	
	/**
	 * One stored result: the id, which is also its timestamp, a title, the phase text and the
	 * drawcase that picks the coloring.
	 */
	public class ListContents {
		long id;
		String title; 
		String pha1;
		int drawcase;
		
		ListContents(long _id, String _msg, String _pha, int _drawcase) {
			id=_id;
			title=_msg;
			pha1=_pha;
			drawcase=_drawcase;
		}
	}
}
