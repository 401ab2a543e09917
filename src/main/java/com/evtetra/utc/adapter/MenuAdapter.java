/*
 * Shows the menu labels as rows, each with an icon picked by comparing the label with localized
 * menu strings. Every call to getView inflates a new row, ignoring convertView.
 */
package com.evtetra.utc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.advisor.advanced.pro.R;

public class MenuAdapter extends ArrayAdapter<String>{
	private final Context context;
   /**
    * The same array passed to ArrayAdapter; getView reads labels from it directly by position.
    */
   private final String[] items;
	   public MenuAdapter(Context context, String[] items) {
	      super(context, R.layout.list_mobile, items);
	      this.context = context;
	      this.items = items;
       }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false lets the row take its layout parameters from
			// the parent without being added to it.
			View rowView = inflater.inflate(R.layout.list_mobile, parent, false);
		    TextView label = (TextView) rowView.findViewById(R.id.label);
		    ImageView logo = (ImageView) rowView.findViewById(R.id.logo);
		
		    label.setText(items[position]);
		    String img=items[position];
            // Writes each label to standard output on every row build.
            System.out.println(img);
            // Icon is chosen by matching the item label against the localized menu strings
            if(items[position].equals(context.getString(R.string.language_msg))){
            	// Comparison is exact and case-sensitive, so labels must come from these same
            	// string resources to get an icon.
            	logo.setImageResource(R.drawable.language_icon);
            }
            else if(items[position].equals(context.getString(R.string.license))){
            	logo.setImageResource(R.drawable.paragraph);
            }
            else if(items[position].equals(context.getString(R.string.control_panel_msg))){
            	logo.setImageResource(R.drawable.control_panel);
            }
            else if(items[position].equals(context.getString(R.string.connection_msg))){
            	logo.setImageResource(R.drawable.connection_icon);
            }
            else if(items[position].equals(context.getString(R.string.event_log_view_msg))){
            	logo.setImageResource(R.drawable.event_log_view);
            }
            else if(items[position].equals(context.getString(R.string.notifications))){
            	logo.setImageResource(R.drawable.bell_big);
            }
			// A label matching none of the six strings leaves the logo as the row layout defines
			// it.
			return rowView;
		}

}
