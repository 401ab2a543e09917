/*
 * Turns LogEntry objects into one-line event rows, inflating each position once and keeping the
 * view in a position cache. The entry's text code becomes a readable label through up to two
 * string-resource lookups, falling back to the entry description when the result is empty, and is
 * shown as "Area <user>: <text>" with the other row views hidden.
 */
package com.evtetra.utc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.model.LogEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class EventLogAdapter  extends BaseAdapter{
    // Inflated rows kept per position; cleared on notifyDataSetChanged
    private final HashMap<Integer, View> rowCache;
	private LayoutInflater inflater;
	/**
	 * Held by reference; after changing it callers must call notifyDataSetChanged or cached rows
	 * keep showing old entries.
	 */
	private ArrayList<LogEntry> events;
	final private Context context;
     
          public EventLogAdapter(Context context, ArrayList<LogEntry> events){
	            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            this.rowCache = new HashMap<Integer, View>();
	            this.context=context;
	            this.events=events;
          }
          
          public int getCount() {
      		return this.events.size();
      	}
      	
      	public Object getItem(int position) {
      		return position;
      	}
      	
      	public long getItemId(int position) {
      		return position;
      	}
      	
      	public View getView(int position, View convertView, ViewGroup parent) {

      		View vi = null;
              if (this.rowCache.containsKey(position)) {
                   vi = this.rowCache.get(position);
              } else {
            	    LogEntry selected = events.get(position);
            	    Log.i("UTC","Load event : " + selected.toString());
        		    vi = inflater.inflate(R.layout.list_eventlog_row, null); 	
        	            TextView label = (TextView) vi.findViewById(R.id.label);
        		    ImageView logo = (ImageView) vi.findViewById(R.id.logo);
        		    TextView details = (TextView) vi.findViewById(R.id.details);
        		    TextView moreDetails = (TextView) vi.findViewById(R.id.more_details);
        	        // Removes every "ev_" occurrence and uppercases, so a text of ev_alarm gives
        	        // ALARM.
        	        String id = selected.text.replace("ev_", "").toUpperCase(Locale.ENGLISH);

        	        Log.i("UTC","ID " + id);
        	        // Falls back to the raw ID when no matching string resource exists
        	        String txt=id;
        	        try{
        	        	
        	        	// First lookup uses the bare code, for example ALARM_FULL; a missing
        	        	// resource makes getIdentifier return 0 and getString throw, which leaves
        	        	// txt as the code.
        	        	int idRes = context.getResources().getIdentifier(id.trim() + "_FULL", "string", context.getPackageName());  	
        	        	txt=context.getResources().getString(idRes);      	        		
        	        }catch(Exception ex){
        	        	
        	        }
        	        Log.i("UTC","Event ID " + selected.text.replace("ev_", "").toUpperCase(Locale.ENGLISH));
      	  	        try{
      	        	
      	        	// Second lookup prefixes EV_ to txt: if the first lookup failed, txt is still
      	        	// the code, so ALARM tries EV_ALARM_FULL; if it succeeded, the resolved text
      	        	// is used as the name, and a failed lookup keeps that text.
      	        	int idRes = context.getResources().getIdentifier("EV_"+ txt.trim() + "_FULL", "string", context.getPackageName());  	
      	        	txt=context.getResources().getString(idRes);
      	        		
      	             }catch(Exception ex){
      	        	
      	             }
      	            if(txt.equals("")){
      	         	    txt=selected.description;
      	            }
      	            // Only the label is used; hiding details, summary and logo makes the shared
      	            // row layout show a single line.
      	            label.setText("Area " + selected.user + ": " + txt);
      	            details.setVisibility(View.GONE);
    		        moreDetails.setVisibility(View.GONE);
    		        logo.setVisibility(View.GONE);
        		    rowCache.put(position, vi);
              }
      		
      		
  	        return vi;
      	}
     
      @Override
    	public void notifyDataSetChanged() {
             this.rowCache.clear();
    		super.notifyDataSetChanged();
    	}

}
