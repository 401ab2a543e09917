/*
 * Turns a list of string maps into event rows, inflating each position once and reusing that view
 * from a position-keyed cache. Real events show the TS timestamp, text resolved from a string
 * resource named after TXT_CODE, a PanelStore summary for the numeric ID and an icon chosen from
 * CLASIFICATION. notifyDataSetChanged empties the cache so rows are rebuilt from the current list.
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
import com.evtetra.utc.core.AppUtils;
import com.evtetra.utc.core.PanelStore;

import java.util.ArrayList;
import java.util.HashMap;

public class EventListAdapter extends BaseAdapter {

      	private final HashMap<Integer, View> rowCache;
    	/**
    	 * Held by reference, so callers that change the list must call notifyDataSetChanged or
    	 * cached rows keep showing old entries.
    	 */
    	private ArrayList<HashMap<String, String>> rows;
    	private LayoutInflater inflater;
        final private Context context;
        public EventListAdapter(Context context,  ArrayList<HashMap<String, String>> rows){
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rowCache = new HashMap<Integer, View>();
            this.context=context;
                    	   	
            this.rows=rows;         
        	   	
        }
    	
    	
    	public int getCount() {
    		return this.rows.size();
    	}
    	
    	public Object getItem(int position) {
    		// Returns the position itself, not the row map.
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
    		    HashMap<String, String> selected = rows.get(position);
    		    Log.i("UTC","Load event : " + selected.toString());
    		    // Integer.valueOf throws NumberFormatException if ID is missing or not a decimal
    		    // integer.
    		    int idx = Integer.valueOf(selected.get("ID"));
    		    // ID -2 is the "load next" row, ID -1 the empty placeholder; neither is cached
    		    if(idx==-2){
    	            vi = inflater.inflate(R.layout.load_next_event, null); 		    	
    		    }else{
    		    vi = inflater.inflate(R.layout.list_eventlog_row, null); 	
	            TextView label = (TextView) vi.findViewById(R.id.label);
    		    ImageView logo = (ImageView) vi.findViewById(R.id.logo);
    		    TextView details = (TextView) vi.findViewById(R.id.details);
    		    TextView moreDetails = (TextView) vi.findViewById(R.id.more_details);
    		    if(idx==-1){
    		        label.setText("No data...");
    		        details.setText("Click to refresh data...");
    		        moreDetails.setText("");
    		        logo.setImageResource(R.drawable.info_icon);
    		    }else{
	            String d = selected.get("TS");
	            String id = selected.get("TXT_CODE");
	            Log.i("UTC","ID " + id);
	            String txt=id;
	            try{
		        	// A code of 130 looks up EV_130_FULL; if no such resource exists,
		        	// getIdentifier returns 0, getString throws, the exception is swallowed and
		        	// the raw code stays as the text.
		        	int idRes = context.getResources().getIdentifier("EV_" +id.trim() + "_FULL", "string", context.getPackageName());  	
		        	txt=context.getResources().getString(idRes);
		        		
		             }catch(Exception ex){
		        	
		             }
	        
	            // An empty resource text falls back to the free-text TXT_ADD value.
	            if(txt.equals("")){
	         	    txt=selected.get("TXT_ADD");
	            }
	            label.setText(d);
	            details.setText(txt); 	        	
	            // The summary is looked up by the numeric row ID, not by the text code.
	            txt= PanelStore.getEventSummary(context,idx);
	            moreDetails.setText(txt);	           	        
	            String log = selected.get("CLASIFICATION");                   
	            Log.i("UTC","Event type :" + log);
		        logo.setImageResource(AppUtils.getStatusIcon(log)); 
		        rowCache.put(position, vi);
    		    }
    		    
            }
    		}
    		return vi;
    	}
    	
    	

    	
      	@Override
    	public void notifyDataSetChanged() {
             // Clearing first makes the following redraw inflate fresh views from the current data
             // instead of returning rows built from old entries.
             this.rowCache.clear();
    		super.notifyDataSetChanged();
    	}


}
