/*
 * Edit field for an entry in an account list that stores its text from before editing, so the
 * caller can restore it. Pressing back while typing hides the keyboard, tells the parent list to
 * cancel editing and shows a short no-changes message.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fendaria.cgm.activities.controls.DexEditText;
import com.fendaria.cgm.activities.controls.DexListEditTextView;

public class DexAccountEditText extends DexEditText
{
	private DexListEditTextView m_parentListView;
	private InputMethodManager m_inputMgr;
	private String m_oldText;
	
	public DexAccountEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event)
	{
		// Acts only on key release, so the down event of the same press does not cancel a second
		// time.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			m_inputMgr.hideSoftInputFromWindow(getWindowToken(), 0);
			// Requires setParentListView to have been called first, since cancelEditing calls the
			// stored list directly.
			cancelEditing();
			Toast.makeText(TheApplicationContext.getApplicationContext(),
					getResources().getString(R.string.account_edit_no_changes),
					Toast.LENGTH_SHORT).show();
		}
		// Back is consumed here before the input method sees it; other keys pass on as usual.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyPreIme(keyCode, event);
	}

	public void setOldText(String oldText)
	{
		m_oldText = oldText;
	}
	
	public String getOldText()
	{
		return m_oldText;
	}
	
	public void rollBackToOldText()
	{
		setText(m_oldText);
	}
	
	private void cancelEditing()
	{
		m_parentListView.cancelEditing();
	}

	public void setParentListView(DexListEditTextView parentListView)
	{
		m_parentListView = parentListView;
	}
}
