/*
 * Backs a ListView with saved draw setups held in memory as ListContents rows, which callers fill
 * through add while DBManager holds them in the OWN_LIST3 table. getView builds each row's summary
 * text from its drawcase. A tap sends the row's fields to GameActivity in an Intent, and a long
 * press asks whether to delete the row from both the table and the list. While that dialog is up,
 * the static MainActivity.isShowingMessage is true and the optional ad view is hidden; the
 * buttons, the back key and cancelling each reset both.
 */
package oops.lottomachine2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {
	
	/**
	 * Used here only by the delete confirmation, to remove the row's record from the database.
	 */
	DBManager dbManager;
	/**
	 * May stay null; every use checks for null before hiding or showing it.
	 */
	AdView adView;
	
	public void setAdView(AdView _adView){
		adView = _adView;
	}
	
	public CustomAdapter(DBManager cDb) {
		dbManager = cDb;
		m_List = new ArrayList<ListContents>();
	}
 
	/**
	 * Appends at the end of the list; the arguments are passed straight to ListContents in the
	 * same order.
	 */
	public void add(long id1,String _msg, int sel1,int from1,int bonus,int sel2,int from2,int sel3,int from3, int sel4,int from4,int sel5,int from5, int drawcase, int inc1, int inc2, int inc3, int inc4, int inc5)
	{
		m_List.add(new ListContents(id1,_msg, sel1, from1, bonus, sel2, from2, sel3, from3, sel4, from4, sel5, from5,drawcase,inc1,inc2,inc3,inc4,inc5));
	}
 
	/**
	 * The index is the shown position, since this adapter keeps rows in insertion order.
	 */
	public void remove(int _position)
	{
		m_List.remove(_position);
	}
 
	public void clear()
	{
		m_List.clear();
	}
 
	@Override
	public int getCount() {
		return m_List.size();
	}

	@Override
	public ListContents getItem(int position) {
		return m_List.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, not the database ids stored in ListContents.
		return position;
	}
 
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		String listcontents2;
		CustomHolder holder;
		final Context context = parent.getContext();
 
		// Only a freshly inflated view gets a new holder; recycled views reuse the one saved in
		// their tag, so the findViewById lookups run once per view.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate(R.layout.activity_chatitem, parent, false);
			LinearLayout layout = convertView.findViewById(R.id.layout);
			TextView msgTextView1 = convertView.findViewById(R.id.text);
			holder = new CustomHolder();
			holder.m_TextView = msgTextView1;
			holder.layout = layout;

			convertView.setTag(holder);
			convertView.setBackgroundColor(Color.BLACK);
 
		}
		else {
			holder = (CustomHolder) convertView.getTag();
		}
 
		// The title and first sel/from pair are always shown, whatever drawcase holds.
		listcontents2 = m_List.get(pos).title+"\n"+m_List.get(pos).sel1+"/"+m_List.get(pos).from1; 
		int draw_case=m_List.get(pos).drawcase;
		int bon=m_List.get(pos).bonus;
		
		// drawcase picks how many pairs follow: 1 shows only the first and 5 shows all five, with
		// bonus appended after the first pair only when non-zero. Other values leave just the
		// title and first pair. For example, title "Lotto", 6/45, bonus 1 and drawcase 2 with 2/10
		// gives "Lotto\n6/45+1, 2/10".
		if(draw_case==1){
			if(bon!=0){
				listcontents2=listcontents2+"+"+m_List.get(pos).bonus;
			}
		}
		else if(draw_case==2){
			if(bon!=0){
				listcontents2=listcontents2+"+"+m_List.get(pos).bonus;
			}
			listcontents2=listcontents2+", "+m_List.get(pos).sel2+"/"+m_List.get(pos).from2;
		}
		else if(draw_case==3){
			if(bon!=0){
				listcontents2=listcontents2+"+"+m_List.get(pos).bonus;
			}
			listcontents2=listcontents2+", "+m_List.get(pos).sel2+"/"+m_List.get(pos).from2;
			listcontents2=listcontents2+", "+m_List.get(pos).sel3+"/"+m_List.get(pos).from3;
		}
		else if(draw_case==4){
			if(bon!=0){
				listcontents2=listcontents2+"+"+m_List.get(pos).bonus;
			}
			listcontents2=listcontents2+", "+m_List.get(pos).sel2+"/"+m_List.get(pos).from2;
			listcontents2=listcontents2+", "+m_List.get(pos).sel3+"/"+m_List.get(pos).from3;
			listcontents2=listcontents2+", "+m_List.get(pos).sel4+"/"+m_List.get(pos).from4;
		}
		else if(draw_case==5){
			if(bon!=0){
				listcontents2=listcontents2+"+"+m_List.get(pos).bonus;
			}
			listcontents2=listcontents2+", "+m_List.get(pos).sel2+"/"+m_List.get(pos).from2;
			listcontents2=listcontents2+", "+m_List.get(pos).sel3+"/"+m_List.get(pos).from3;
			listcontents2=listcontents2+", "+m_List.get(pos).sel4+"/"+m_List.get(pos).from4;
			listcontents2=listcontents2+", "+m_List.get(pos).sel5+"/"+m_List.get(pos).from5;
		}
		holder.m_TextView.setText(listcontents2);
        holder.m_TextView.setBackgroundResource(R.drawable.ninepatchbox);
        holder.layout.setGravity(Gravity.CENTER);
        
        //클릭 리스너
        convertView.setOnClickListener( new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {
            
                
                // The click and long-click listeners are attached again on every bind, so the pos
                // they capture is the row this view shows now and not one it showed before
                // recycling.
                Intent intent = new Intent(context,GameActivity.class);
                intent.putExtra("sel1", m_List.get(pos).sel1);
                intent.putExtra("fr1", m_List.get(pos).from1);
                intent.putExtra("bon", m_List.get(pos).bonus);
                intent.putExtra("sel2", m_List.get(pos).sel2);
                intent.putExtra("fr2", m_List.get(pos).from2);
                intent.putExtra("sel3", m_List.get(pos).sel3);
                intent.putExtra("fr3", m_List.get(pos).from3);
                intent.putExtra("sel4", m_List.get(pos).sel4);
                intent.putExtra("fr4", m_List.get(pos).from4);
                intent.putExtra("sel5", m_List.get(pos).sel5);
                intent.putExtra("fr5", m_List.get(pos).from5);
                intent.putExtra("drawcase",m_List.get(pos).drawcase);
                intent.putExtra("tit",m_List.get(pos).title);
                
                // Only an include value of exactly 1 sends true; 0 or any other value sends false.
                if(m_List.get(pos).include1==1){
                	intent.putExtra("phazero1", true);
                }
                else{
                	intent.putExtra("phazero1", false);
                }
                if(m_List.get(pos).include2==1){
                	intent.putExtra("phazero2", true);
                }
                else{
                	intent.putExtra("phazero2", false);
                }
                if(m_List.get(pos).include3==1){
                	intent.putExtra("phazero3", true);
                }
                else{
                	intent.putExtra("phazero3", false);
                }
                if(m_List.get(pos).include4==1){
                	intent.putExtra("phazero4", true);
                }
                else{
                	intent.putExtra("phazero4", false);
                }
                if(m_List.get(pos).include5==1){
                	intent.putExtra("phazero5", true);
                }
                else{
                	intent.putExtra("phazero5", false);
                }
                context.startActivity(intent);
            }
        });
        
        //롱클릭 리스너
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
        	
		 @Override
		 public boolean onLongClick(View v) {	
			// Raised before the dialog opens and lowered by each way of closing it; the ad is
			// hidden for the same span.
			MainActivity.isShowingMessage = true;
			if (adView != null) {
	            adView.setVisibility(View.GONE);  
        	}
		 new AlertDialog.Builder(context)
	        .setMessage(context.getString(R.string.delmessage)+" "+ m_List.get(pos).title+"?")
	        .setPositiveButton(context.getString(R.string.deldialog), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Deletes by the row's stored id, then drops the in-memory row at pos so list
	            	// and table stay in step. notifyDataSetChanged makes the ListView rebind its
	            	// rows.
	            	dbManager.delete("delete from OWN_LIST3 where _id = "+"'"+m_List.get(pos).id+"'"+";");
	            	remove(pos);
	            	CustomAdapter.this.notifyDataSetChanged();        
	            	
	            	// keep the list scrolled where it was
	            	ListView view = (ListView) parent;
	                // Reads the first visible row and its pixel offset after the change and
	                // reapplies them so the list does not jump; top falls back to 0 when no child
	                // is laid out.
	                int index = view.getFirstVisiblePosition();       
	                View v1 = view.getChildAt(0);
	                int top = (v1 == null) ? 0 : v1.getTop();
	                view.setSelectionFromTop(index, top);
	                MainActivity.isShowingMessage = false;
	                if (adView != null) {
		                adView.setVisibility(View.VISIBLE);
	            	}
	            }
	        })
	        .setNegativeButton(context.getString(R.string.canceldialog), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		MainActivity.isShowingMessage = false;
	        		if (adView != null) {
		                adView.setVisibility(View.VISIBLE);
	            	}
	        		// cancel() also fires the cancel listener below, which repeats the same reset.
	        		dialog.cancel();
	        	}
  
	        })
	        .setOnKeyListener(new DialogInterface.OnKeyListener(){
	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                 // dismiss() does not fire the cancel listener, so the back-key path resets
	                 // the flag and the ad itself. True is returned for every key event, back or
	                 // not.
	                 if( keyCode ==  KeyEvent.KEYCODE_BACK){
	                     dialog.dismiss();
	                     MainActivity.isShowingMessage = false;
	                     if (adView != null) {
	                    	 adView.setVisibility(View.VISIBLE);
	                 	}
	                 }
                 return true;
	            }})
        	.setOnCancelListener( new DialogInterface.OnCancelListener() {
                public void onCancel( DialogInterface dialog )
                {
	                MainActivity.isShowingMessage = false;
	                if (adView != null) {
                		adView.setVisibility(View.VISIBLE);
                	}
                }
        	})
	        .show();
			
		 // Returning true consumes the long press, so the click listener does not also run.
		 return true;
		 }
		});
		
		return convertView;
	}
 
	private ArrayList<ListContents> m_List;
 
	/**
	 * Caches a row's views in the view's tag so rebinding skips the lookups.
	 */
	private class CustomHolder {
		LinearLayout layout; 
		TextView m_TextView;
	}
	
/**
 * One saved setup: a database id, a title, five sel/from pairs, bonus, drawcase and five include
 * flags, read directly by getView and the click listener.
 */
public class ListContents {
	long id;
		String title; 
		int sel1;
		int from1;
		int bonus;
		int sel2;
		int from2;
		int sel3;
		int from3;
		int sel4;
		int from4;
		int sel5;
		int from5;
		int drawcase;
		int include1;
		int include2;
		int include3;
		int include4;
		int include5;
		
		ListContents(long _id,String _title,int _s1,int _f1,int _bon,int _s2,int _f2,int _s3,int _f3,int _s4,int _f4,int _s5,int _f5,int _drawcase,int _inc1,int _inc2,int _inc3,int _inc4,int _inc5) {
			id=_id;
			title=_title;
			sel1=_s1;
			from1=_f1;
			bonus=_bon;
			sel2=_s2;
			from2=_f2;
			sel3=_s3;
			from3=_f3;
			sel4=_s4;
			from4=_f4;
			sel5=_s5;
			from5=_f5;
			drawcase=_drawcase;
			include1=_inc1;
			include2=_inc2;
			include3=_inc3;
			include4=_inc4;
			include5=_inc5;
		}
	}
}
