/*
 * Binds a Cursor of demo records to list rows in one of two layouts, a read-only summary or an
 * edit form, chosen by the isEditMode flag. bindView reads cursor columns by index: 1 the demo id,
 * 2 a sale flag, 3 the lead count, 4 the start time in epoch milliseconds as a string, 5 the CPO
 * amount, 6 the no-sale reason and 7 items sold. In edit mode the leads value may come from the
 * matching Demo in allDemos, and ids listed in arrayIsSaleMade show their sale flag inverted.
 * Click, checked-change and text listeners come from the caller, while the focus listener records
 * which lead editor holds focus.
 */
package com.velmelix.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velmelix.aeva.R;
import com.velmelix.db.entity.Demo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DemoRecordsAdapter extends CursorAdapter {
	
	/**
	 * Locale.US fixes the AM/PM text and the digits regardless of the device locale; these
	 * formatters are used only from bindView.
	 */
	private SimpleDateFormat dateFormat    = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	private SimpleDateFormat timeFormat    = new SimpleDateFormat("hh:mm a", Locale.US);
	private LayoutInflater inflater;
	private boolean isEditMode = false;
	private TextWatcher edtLeadTextWatcher;
	private View.OnClickListener onRecordClickListener;
	private CompoundButton.OnCheckedChangeListener onRecordCheckedChangeListener;
	private View.OnFocusChangeListener onRecordFocusChangeListener;
	private ArrayList<Demo> allDemos;
	/**
	 * sale and startTime are scratch fields rewritten by each bindView; futureDemo reads
	 * startTime, so it must be set before any futureDemo call in the same bind.
	 */
	private boolean  sale = false;
	private ArrayList<String> arrayIsSaleMade = new ArrayList<String>();
	private String  startTime;
	/**
	 * Holds the demo id tagged on the focused lead editor, or an empty string when none has focus.
	 */
	private String activeEdtLeadTag = "";

    public DemoRecordsAdapter(Activity context, Cursor c, boolean autoRequery, TextWatcher edtLeadTextWatcher, ArrayList<Demo> allDemos) {
		super(context, c, autoRequery);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.edtLeadTextWatcher = edtLeadTextWatcher;
		this.allDemos = allDemos;
		this.onRecordFocusChangeListener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only the lead editor records its tag on gaining focus, but losing focus on any
				// view that uses this listener clears it.
				if(hasFocus){
					if(v.getId() == R.id.edtLeadsCount) activeEdtLeadTag = (String) v.getTag();
				}
				else	
					activeEdtLeadTag = "";
			}
		};
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every row reports the same type, and flipping edit mode changes it, so the ListView
		// stops handing views of the old layout to bindView, whose holders lack the other mode's
		// fields.
		return isEditMode ? 1 : 0;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		sale = cursor.getInt(2) == 1 ? true : false;
		ViewHolder item = (ViewHolder) view.getTag();
		// Position is shown 1-based: the first cursor row displays 1.
		item.txtPos.setText(String.valueOf(cursor.getPosition() + 1));
		item.txtSaleResult.setText((sale) ? context.getString(R.string.sale) : context.getString(R.string.no_sale));
		startTime = cursor.getString(4);
		if(isEditMode){
			item.resultText.setVisibility(View.VISIBLE);
			item.itemCpoInfoLayout.setVisibility(View.VISIBLE);
			item.layoutLeadsCount.setVisibility(View.VISIBLE);
			// A demo starting after now shows only the future-demo label, with results and leads
			// hidden.
			if(futureDemo()){
				item.txtSaleResult.setText(context.getString(R.string.future_demo));
				item.resultText.setVisibility(View.GONE);
				item.itemCpoInfoLayout.setVisibility(View.GONE);
				item.layoutLeadsCount.setVisibility(View.GONE);
			}
			else {
				String id = cursor.getString(1);
				Demo foundDemo = findDemo(allDemos, id);
				// The watcher is detached while the text is set from code, so loading a value is
				// not reported to it as an edit.
				item.edtLeadsCount.removeTextChangedListener(edtLeadTextWatcher);
				// Counts use grouping, so 12345 displays as 12,345; a Demo found in allDemos
				// overrides the cursor's lead count.
				if(foundDemo == null){
					item.edtLeadsCount.setText(String.format(Locale.US,"%,d", cursor.getInt(3)));
				}
				else {
					item.edtLeadsCount.setText(String.format(Locale.US,"%,d", foundDemo.getLeads()));
				}
				item.edtLeadsCount.setOnFocusChangeListener(onRecordFocusChangeListener);
				item.edtLeadsCount.setTag(id);
				item.edtLeadsCount.addTextChangedListener(edtLeadTextWatcher);
				// Clearing the listener keeps setChecked below from firing the caller's callback
				// during binding.
				item.isSaleMade.setOnCheckedChangeListener(null);
				item.isSaleMade.setTag(cursor.getString(1));
				// Example: a sold demo (sale true) whose id is in arrayIsSaleMade shows unchecked,
				// with the no-sale text.
				if(arrayIsSaleMade.size()>0){
					boolean containsOnArray = false;
					for(int i=0; i<arrayIsSaleMade.size(); i++){
						if(cursor.getString(1).equals(arrayIsSaleMade.get(i))) containsOnArray = true;
					}
					// demos listed in arrayIsSaleMade show their sale state toggled
					Boolean saleModeChecked = containsOnArray ? !sale : sale;
					item.isSaleMade.setChecked(saleModeChecked);
					item.txtSaleResult.setText(saleModeChecked ? context.getString(R.string.sale) : context.getString(R.string.no_sale));
				}
				else {
					item.isSaleMade.setChecked(sale);
					item.txtSaleResult.setText(sale ? context.getString(R.string.sale) : context.getString(R.string.no_sale));
				}
				item.isSaleMade.setOnCheckedChangeListener(onRecordCheckedChangeListener);
			}
		} else if(item.txtLeadCount != null){
			try {
				item.txtLeadCount.setText(String.format(Locale.US,"%,d", cursor.getInt(3)));
			} catch (Exception e) {
				// Any failure reading column 3 shows 0 instead.
				item.txtLeadCount.setText(String.format(Locale.US,"%,d", 0));
			}
			Calendar cal = Calendar.getInstance();
			// Column 4 must hold a numeric millisecond string; anything else throws
			// NumberFormatException here.
			cal.setTimeInMillis(Long.valueOf(cursor.getString(4)));
			item.txtStartTime.setText(timeFormat.format(cal.getTime()));
			item.txtStartDate.setText(dateFormat.format(cal.getTime()));
			item.layoutLeadsCount.setVisibility(View.VISIBLE);
			item.txtCpoLabel.setVisibility(View.VISIBLE);
			item.txtCpo.setVisibility(View.VISIBLE);
			item.resultText.setVisibility(View.VISIBLE);
			item.itemCpoInfoLayout.setVisibility(View.VISIBLE);
			if(sale){
				// A sale shows column 5 as dollars, e.g. 1500 as $1,500, and makes the CPO area a
				// click target tagged with the demo id.
				item.txtCpo.setText(String.format(Locale.US,"$%,d", cursor.getInt(5)));
				item.txtCpoLabel.setText(context.getString(R.string.cpo));
				item.itemSoldLayout.setVisibility(View.VISIBLE);
				item.itemOpenLayout.setVisibility(View.VISIBLE);
				item.txtItemsSold.setText(String.format(Locale.US,"%,d", cursor.getInt(7)));
				item.itemCpoInfoLayout.setTag(cursor.getString(1));
				item.itemCpoInfoLayout.setEnabled(true);
				item.itemCpoInfoLayout.setOnClickListener(onRecordClickListener);
			}
			else if(futureDemo()){
				// INVISIBLE rather than GONE keeps the space of the leads area, so the row's other
				// views stay in place.
				item.layoutLeadsCount.setVisibility(View.INVISIBLE);
				item.resultText.setVisibility(View.GONE);
				item.itemSoldLayout.setVisibility(View.GONE);
				item.itemOpenLayout.setVisibility(View.GONE);
				item.itemCpoInfoLayout.setVisibility(View.GONE);
				item.txtSaleResult.setText(context.getString(R.string.future_demo));
				item.txtCpoLabel.setVisibility(View.GONE);
				item.txtCpo.setVisibility(View.GONE);
			}
			else {
				// Without a sale the CPO slot shows the no-sale reason from column 6, and the area
				// is disabled with its click listener removed.
				item.txtCpo.setText(cursor.getString(6));
				item.txtCpoLabel.setText(context.getString(R.string.reason_no_sale_upper));
				item.itemSoldLayout.setVisibility(View.GONE);
				item.itemOpenLayout.setVisibility(View.GONE);
				item.itemCpoInfoLayout.setOnClickListener(null);
				item.itemCpoInfoLayout.setEnabled(false);
			}
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = null;
		if(isEditMode){
			// Inflating with a null parent drops the root element's layout params, so the list
			// assigns its own.
			view = inflater.inflate(R.layout.list_item_edit_demo_records, null);
			holder.txtMadeASale = (TextView) view.findViewById(R.id.txtMadeASale);
			holder.edtLeadsCount = (EditText) view.findViewById(R.id.edtLeadsCount);
			holder.isSaleMade = (ToggleButton) view.findViewById(R.id.isSaleMade);
			holder.resultText = (TextView) view.findViewById(R.id.resultText);
			holder.itemCpoInfoLayout = (LinearLayout) view.findViewById(R.id.cpoInfoLayout);
			holder.layoutLeadsCount = (LinearLayout) view.findViewById(R.id.layoutLeadsCount);
		}
		else {
			view = inflater.inflate(R.layout.list_item_demo_records, null);
			holder.txtLeadCount = (TextView) view.findViewById(R.id.txtLeadsCount);
			holder.txtStartTime = (TextView) view.findViewById(R.id.txtDemoStart);
			holder.txtStartDate = (TextView) view.findViewById(R.id.txtDemoDate);
			holder.txtCpo = (TextView) view.findViewById(R.id.txtCpoResult);
			holder.txtCpoLabel = (TextView) view.findViewById(R.id.txtCpoLabel);
			holder.txtItemsSold = (TextView) view.findViewById(R.id.txtItemSold);
			holder.resultText = (TextView) view.findViewById(R.id.resultText);
			holder.itemSoldLayout = (LinearLayout) view.findViewById(R.id.txtItemSoldLayout);
			holder.itemOpenLayout = (LinearLayout) view.findViewById(R.id.openDemoLayout);
			holder.itemCpoInfoLayout = (LinearLayout) view.findViewById(R.id.cpoInfoLayout);
			holder.layoutLeadsCount = (LinearLayout) view.findViewById(R.id.layoutLeadsCount);
		}
		holder.txtPos = (TextView) view.findViewById(R.id.txtPosition);
		holder.txtSaleResult = (TextView) view.findViewById(R.id.txtSaleResult);
		view.setTag(holder);
		return view;
	}
	
	public String getActiveEdtLeadTag(){
		return activeEdtLeadTag;
	}
	
	static class ViewHolder {
		LinearLayout layoutLeadsCount;
		TextView txtLeadCount;
		TextView txtStartTime;
		TextView txtStartDate;
		TextView txtCpo;
		TextView txtCpoLabel;
		TextView txtPos;
		TextView txtSaleResult;
		TextView txtItemsSold;
		TextView txtMadeASale;
		EditText edtLeadsCount;
		ToggleButton isSaleMade;
		TextView resultText;
		LinearLayout itemSoldLayout;
		LinearLayout itemOpenLayout;
		LinearLayout itemCpoInfoLayout;
	}
	
	public View.OnClickListener getOnRecordClickListener() {
		return onRecordClickListener;
	}

	public void setOnRecordClickListener(View.OnClickListener onRecordClickListener) {
		this.onRecordClickListener = onRecordClickListener;
	}
	
	public CompoundButton.OnCheckedChangeListener getOnRecordCheckedChangeListener() {
		return onRecordCheckedChangeListener;
	}

	public void setOnRecordCheckedChangeListener(CompoundButton.OnCheckedChangeListener onRecordCheckedChangeListener) {
		this.onRecordCheckedChangeListener = onRecordCheckedChangeListener;
	}
	
	public View.OnFocusChangeListener getOnRecordFocusChangeListener(){
		return onRecordFocusChangeListener;
	}
	
	public void setOnRecordFocusChangeListener(View.OnFocusChangeListener onRecordFocusChangeListener){
		this.onRecordFocusChangeListener = onRecordFocusChangeListener;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	public void setEditMode(boolean isEditMode){
		// The refresh makes existing rows rebind under the new view type.
		this.isEditMode = isEditMode;
		notifyDataSetChanged();
	}
	
	public boolean isEditMode(){
		return this.isEditMode;
	}
	
	public ArrayList<String> getArrayIsSaleMade(){
		// Returns the adapter's own list, so changes made through it show only after a refresh
		// such as setArrayIsSaleMade.
		return arrayIsSaleMade;
	}
	
	public void setArrayIsSaleMade(ArrayList<String> array){
		this.arrayIsSaleMade = array;
		notifyDataSetChanged();
	}
	
	public Demo findDemo(ArrayList<Demo> list, String id){
	      Demo foundDemo = null;

	      for (int i = 0; i < list.size(); i++) {
	         // Ids match case-insensitively and the last match wins; null means there is no Demo
	         // for that id.
	         if (list.get(i).getId().equalsIgnoreCase(id)) {
	             foundDemo = list.get(i);
	         }
	      }

	      return foundDemo;
	}
	
	private boolean futureDemo(){
		// startTime is parsed as epoch milliseconds; a start equal to the current time counts as
		// not future.
		return Long.valueOf(startTime) > System.currentTimeMillis();
	}
}
