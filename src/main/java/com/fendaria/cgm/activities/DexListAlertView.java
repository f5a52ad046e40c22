/*
 * Compound layout that shows a title and a trailing end text, both read from XML attributes. The
 * constructor reads the attributes and recycles them, then inflates the layout into this view. The
 * two text views are kept in fields for the setters to use later.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DexListAlertView extends LinearLayout
{
	private TextView m_titleTextView;
	private TextView m_endTextView;
	
	public DexListAlertView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DexListView, 0, 0);
		String listTitleString = "";
		String listEndTextString = "";
		String titleAppiumID = "";
		String endTextAppiumID = "";
		try
		{
			// getString returns null for any attribute the layout omits, so these values,
			// including the two ID names, may be null.
			listTitleString = attributes.getString(R.styleable.DexListView_listTitle);
			listEndTextString = attributes.getString(R.styleable.DexListView_listEndText);
			titleAppiumID = attributes.getString(R.styleable.DexListView_titleAppiumID);
			endTextAppiumID = attributes.getString(R.styleable.DexListView_endTextAppiumID);
		}
		finally
		{
			attributes.recycle();
		}
		inflate(context, listTitleString, listEndTextString, titleAppiumID, endTextAppiumID);
	}
	
	//inflate the layout
	private void inflate(Context context, String listTitleString, String listEndTextString, @Nullable String listTitleAppiumID,  @Nullable String listEndTextAppiumID)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Passing true attaches the inflated layout as a child of this view, and the returned root
		// is this view itself.
		View rootView = inflater.inflate(R.layout.dex_list_alert_view, this, true);
		
		m_titleTextView = rootView.findViewById(R.id.dex_list_title);
		m_titleTextView.setText(listTitleString);
		
		m_endTextView = rootView.findViewById(R.id.dex_list_end_text);
		m_endTextView.setText(listEndTextString);

		String packageName = getContext().getPackageName();
		if (listTitleAppiumID != null) {
			// The ID name must exist as an id resource in the app package: getIdentifier returns 0
			// when it does not, and the constructor then throws.
			int id = context.getResources().getIdentifier(listTitleAppiumID, "id", packageName);
			if (id > 0) {
				// Once the ID is replaced, looking up R.id.dex_list_title no longer finds this
				// view, so the setters rely on the stored field instead.
				m_titleTextView.setId(id);
			}
			else {
				throw new IllegalArgumentException("ID not found: "+listTitleAppiumID);
			}
		}
		if (listEndTextAppiumID != null) {
			int id = context.getResources().getIdentifier(listEndTextAppiumID, "id", packageName);
			if (id > 0) {
				m_endTextView.setId(id);
			}
			else {
				throw new IllegalArgumentException("ID not found: "+listEndTextAppiumID);
			}
		}
	}
	
	public void setEndText(String endText)
	{
		m_endTextView.setText(endText);
	}
	
	public String getEndText()
	{
		return m_endTextView.getText().toString();
	}
	
	public void setListTitleColor(int color_res_id)
	{
		m_titleTextView.setTextColor(ContextCompat.getColor(getContext(), color_res_id));
	}
	
	public void disableEndText()
	{
		m_endTextView.setVisibility(GONE);
	}
}
