/*
 * Lets the user pick a graph height of 300 or 400, shown as two radio-style rows. onCreate fills
 * each row's label from a format string in the layout. onResume and each click redraw the radio
 * images from the stored setting, and a click also saves the setting, raises a settings-updated
 * event and rebuilds the persistent notification.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.data.AppSettings;

public class SettingsGraphHeightActivity extends Activity
{
	private static final int GRAPH_HEIGHT_300 = 300;
	private static final int GRAPH_HEIGHT_400 = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Heights are stored as 300 and 400 but converted for display by MmolUtil, together with
		// the matching unit text.
		String graphHeight300Text = MmolUtil.getLocalizedEgv(GRAPH_HEIGHT_300);
		String graphHeight400Text = MmolUtil.getLocalizedEgv(GRAPH_HEIGHT_400);
		String egvUnits = MmolUtil.getLocalizedEgvUnits();
		setContentView(R.layout.activity_settings_graph_height);

		DexListNavView graphHeight300Mgdl = findViewById(R.id.settings_graph_height_300_mgdl);
		DexListNavView graphHeight400Mgdl = findViewById(R.id.settings_graph_height_400_mgdl);
		TextView graphHeight300NavText = graphHeight300Mgdl.findViewById(R.id.id_graph_height_300);
		TextView graphHeight400NavText = graphHeight400Mgdl.findViewById(R.id.id_graph_height_400);

		// The layout text serves as the format pattern, taking the height as the first argument
		// and the units as the second.
		String graphHeight300Format = graphHeight300NavText.getText().toString();
		String graphHeight400Format = graphHeight400NavText.getText().toString();
		graphHeight300NavText.setText(String.format(graphHeight300Format,graphHeight300Text, egvUnits));
		graphHeight400NavText.setText(String.format(graphHeight400Format,graphHeight400Text, egvUnits));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateImages();
	}

	private void updateImages()
	{
		DexListNavView graphHeight300Mgdl = findViewById(R.id.settings_graph_height_300_mgdl);
		DexListNavView graphHeight400Mgdl = findViewById(R.id.settings_graph_height_400_mgdl);
		int currentSetting = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getGraphHeight();

		// Any stored value other than 300 checks the 400 row.
		if (currentSetting == GRAPH_HEIGHT_300)
		{
			graphHeight300Mgdl.setStartImage(R.drawable.ic_radio_button_checked);
			graphHeight400Mgdl.setStartImage(R.drawable.ic_radio_button_unchecked);
		}
		else
		{
			graphHeight300Mgdl.setStartImage(R.drawable.ic_radio_button_unchecked);
			graphHeight400Mgdl.setStartImage(R.drawable.ic_radio_button_checked);
		}
	}

	public void onClickSetGraphHeight(View view)
	{
		AppSettings settings = ActivitiesConnections.instance().getCGMProvider().getKeyValues();

		// There is no default case, so a click from another view leaves the height unchanged but
		// still runs the save, event and refresh steps below.
		switch (view.getId())
		{
			case R.id.settings_graph_height_300_mgdl :
				settings.setGraphHeight(GRAPH_HEIGHT_300);
				break;
			case R.id.settings_graph_height_400_mgdl:
				settings.setGraphHeight(GRAPH_HEIGHT_400);
				break;
		}

		// Order matters: the share component saves the newly stored height first, then the
		// settings-updated event is raised, then the radios and the notification are refreshed
		// from the new value.
		ActivitiesConnections.instance().getShareComponent().saveGraphHeightSetting();
		SettingsUpdatedEventHandler.onSettingsUpdated();

		updateImages();
		refreshTheQuickGlanceNotification();
	}

	private void refreshTheQuickGlanceNotification()
	{
		//Creating the Notification Builder should automatically update the Quick Glance
		//notification's UI.
		new PersistentNotificationBuilder(this);
	}
}
