/*
 * Builds a status area for the trend screen from one inflated layout that holds every possible
 * widget, and switches which widgets are shown according to a chosen layout mode. The constructor
 * inflates the layout, looks up each child and adds two arc series to the progress DecoView.
 * setLayoutMode first resets visibility through clearLayout and then reveals the subset for the
 * requested mode. The public setters then fill in text, images, listeners and progress. m_mainText
 * tracks the string the current mode treats as its headline, and getMainTextString reads it back.
 */
package com.fendaria.cgm.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendaria.cgm.data.AppSettings;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

public class CGMStateViewGroup extends ViewGroup
{

  /**
   * Each constant selects one combination of child widgets that setLayoutMode makes visible.
   */
  public enum CGMSTATELAYOUT
  {
    INDETERMINATE, DETERMINATE, TEXT_AND_ICON, TEXT_ONLY, DOUBLE_TEXT_AND_ICON, DOUBLE_ICON, BUTTON, BUTTON_TEXT, SENSOR_WARMUP, BUTTON_DOUBLE_TEXT;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // The single inflated child fills this group's own area, in the group's local coordinates, with
    // no padding applied.
    m_cgmStateViewGroupContents.layout(0, 0, right - left, bottom - top);
  }

  /**
   * The group's own desired size is 1 px plus padding, raised to the suggested minimum and then
   * resolved against the parent's spec. For example, with no padding or minimum and an AT_MOST 300
   * width spec, 1 is not above 300, so the measured width is 1, while an EXACTLY 300 spec yields
   * 300.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int myWidth = 1;
    int myHeight = 1;

    myWidth += getPaddingLeft() + getPaddingRight();
    myHeight += getPaddingBottom() + getPaddingTop();

    myWidth = Math.max(myWidth, getSuggestedMinimumWidth());
    myHeight = Math.max(myHeight, getSuggestedMinimumHeight());

    myWidth = resolveSizeAndState(myWidth, widthMeasureSpec);
    myHeight = resolveSizeAndState(myHeight, heightMeasureSpec);

    setMeasuredDimension(myWidth, myHeight);

    // The child is measured with the specs the group received rather than with the group's
    // resolved size; onLayout still places it inside the group's actual bounds.
    m_cgmStateViewGroupContents.measure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Private two-argument overload used only by onMeasure. For AT_MOST, a desired size larger than
   * the limit returns the limit with the too-small state bit OR'd in: size 50 against AT_MOST 40
   * gives 40 | MEASURED_STATE_TOO_SMALL.
   */
  private static int resolveSizeAndState(int size, int measureSpec)
  {
    int resolvedSize;
    final int specMode = MeasureSpec.getMode(measureSpec);
    final int specSize = MeasureSpec.getSize(measureSpec);

    switch (specMode)
    {
      case MeasureSpec.AT_MOST:
        if (specSize < size)
        {
          // mark the size as too small for the requested content
          resolvedSize = (specSize | MEASURED_STATE_TOO_SMALL);
        }
        else
        {
          resolvedSize = size;
        }
        break;
      case MeasureSpec.EXACTLY:
        resolvedSize = specSize;
        break;
      // UNSPECIFIED and any unrecognised mode keep the desired size unchanged.
      case MeasureSpec.UNSPECIFIED:
      default:
        resolvedSize = size;
    }
    return resolvedSize;
  }

  /**
   * clearLayout runs first, so visibility set by earlier calls such as setAlertText or
   * setNotifyHeaderText is reset. Setters that show views must therefore be called after this
   * method. Modes that don't assign m_mainText leave its previous value in place.
   */
  public void setLayoutMode(CGMSTATELAYOUT layoutMode)
  {
    clearLayout();
    switch (layoutMode)
    {
      case BUTTON:
        // In BUTTON mode, if the skip flag is set, the flag is cleared and NoSensorCodeActivity is
        // started with everything left cleared. Because the flag was cleared, the next BUTTON call
        // shows the button normally.
        AppSettings keyValues = ActivitiesConnections.instance().getCGMProvider().getKeyValues();

        if (keyValues.getUserSkippedSensorCodeEntry())
        {
          keyValues.setUserSkippedSensorCodeEntry(false);
          Intent intent = new Intent(m_context, NoSensorCodeActivity.class);
          m_context.startActivity(intent);
        }
        else
        {
          m_button.setVisibility(VISIBLE);
          // Passing dark blue also replaces the sub text with the general help string, so a
          // setSubText call made before this mode change is overwritten.
          setSubTextValues(16, R.color.dex_dark_blue, Typeface.BOLD);
          m_subTextView.setVisibility(VISIBLE);
        }
        break;
      case BUTTON_TEXT:
        m_button.setVisibility(VISIBLE);
        setSubTextValues(15, R.color.dex_dark_blue, Typeface.BOLD);
        m_subTextView.setVisibility(VISIBLE);
        break;
      // The sub text is restyled here but not made visible, so it stays INVISIBLE from
      // clearLayout; only the three hcp widgets appear.
      case BUTTON_DOUBLE_TEXT:
        m_hcpMainText.setVisibility(VISIBLE);
        setSubTextValues(16, R.color.dex_dark_blue, Typeface.BOLD);
        m_hcpSubText.setVisibility(VISIBLE);
        m_hcpButton.setVisibility(VISIBLE);
        break;
      // The sub text is shown without restyling, so it keeps whatever size, colour and text
      // earlier calls left on it.
      case DOUBLE_ICON:
        m_upperImageView.setVisibility(VISIBLE);
        m_lowerImageView.setVisibility(VISIBLE);
        m_subTextView.setVisibility(VISIBLE);
        break;
      case DOUBLE_TEXT_AND_ICON:
        m_warningImage.setVisibility(VISIBLE);
        m_warningTextSubView.setVisibility(VISIBLE);
        setSubTextValues(16, R.color.dex_dark_blue, Typeface.BOLD);
        m_subTextView.setVisibility(VISIBLE);
        break;
      // Same widgets as SENSOR_WARMUP except the warm-up help link, which stays INVISIBLE.
      // m_mainText copies whatever text the header currently holds.
      case DETERMINATE:
        m_sensorWarmupMainTextView.setVisibility(VISIBLE);
        m_sensorWarmupMainTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.f);
        m_mainText = m_sensorWarmupMainTextView.getText().toString();
        m_sensorWarmupSubTextView.setVisibility(VISIBLE);
        m_determinatePB.setVisibility(VISIBLE);
        break;
      case INDETERMINATE:
        m_searchingMainTextView.setVisibility(VISIBLE);
        m_searchingMainTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.f);
        m_mainText = m_searchingMainTextView.getText().toString();
        m_indeterminatePB.setVisibility(VISIBLE);
        m_searchingSubTextView.setVisibility(VISIBLE);
        m_transmitterPairingText.setVisibility(VISIBLE);
        break;
      case TEXT_AND_ICON:
        m_warningTextView.setVisibility(VISIBLE);
        m_mainText = m_warningTextView.getText().toString();
        m_textAndIconHelp.setVisibility(VISIBLE);
        m_warningImageView.setVisibility(VISIBLE);
        break;
      case TEXT_ONLY:
        m_setupTextView.setVisibility(VISIBLE);
        m_mainText = m_setupTextView.getText().toString();
        m_subTextView.setVisibility(VISIBLE);
        break;
      case SENSOR_WARMUP:
        m_sensorWarmupMainTextView.setVisibility(VISIBLE);
        m_sensorWarmupMainTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.f);
        m_mainText = m_sensorWarmupMainTextView.getText().toString();
        m_determinatePB.setVisibility(VISIBLE);
        m_sensorWarmupSubTextView.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the help link's space reserved during the new-user
        // period.
        m_sensorWarmupHelp.setVisibility(TrendActivity.isInNewUserStartUpPeriod() ? View.INVISIBLE : View.VISIBLE);
        break;
      default:
        break;
    }
  }

  /**
   * size is in sp and color is a colour resource id resolved through the context. The text is
   * replaced only when the colour is dark blue, which every caller in this class passes.
   */
  private void setSubTextValues(float size, int color, int style)
  {
    m_subTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    m_subTextView.setTextColor(ContextCompat.getColor(m_context,color));
    m_subTextView.setTypeface(Typeface.DEFAULT, style);
    if(color == R.color.dex_dark_blue)
    {
      m_subTextView.setText(R.string.dex_general_help);
    }
  }

  /**
   * Requests a redraw after any size change. This group does no drawing of its own because the
   * constructor sets setWillNotDraw(true).
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    invalidate();
  }

  /**
   * The sub texts and the warm-up help are made INVISIBLE, so they keep their layout space, while
   * everything else is GONE. The alert text and the warning header are hidden here but shown by no
   * mode, only by setAlertText and setNotifyHeaderText.
   */
  private void clearLayout()
  {
    m_sensorWarmupMainTextView.setVisibility(GONE);
    m_searchingMainTextView.setVisibility(GONE);
    m_subTextView.setVisibility(INVISIBLE);
    m_alertTextView.setVisibility(GONE);
    m_searchingSubTextView.setVisibility(INVISIBLE);
    m_textAndIconHelp.setVisibility(GONE);
    m_sensorWarmupSubTextView.setVisibility(INVISIBLE);
    m_sensorWarmupHelp.setVisibility(INVISIBLE);
    m_warningTextView.setVisibility(GONE);
    m_warningImageView.setVisibility(GONE);
    m_upperImageView.setVisibility(GONE);
    m_lowerImageView.setVisibility(GONE);
    m_setupTextView.setVisibility(GONE);
    m_indeterminatePB.setVisibility(GONE);
    m_determinatePB.setVisibility(GONE);
    m_warningMainText.setVisibility(GONE);
    m_warningTextSubView.setVisibility(GONE);
    m_warningImage.setVisibility(GONE);
    m_button.setVisibility(GONE);
    m_hcpButton.setVisibility(GONE);
    m_hcpMainText.setVisibility(GONE);
    m_hcpSubText.setVisibility(GONE);
    m_transmitterPairingText.setVisibility(GONE);
  }

  /**
   * These text, image and listener setters change content only and leave visibility to
   * setLayoutMode.
   */
  public void setUpperSensorExpiredText(String text)
  {
    m_hcpMainText.setText(text);
  }
  public void setUpperSensorExpiredText(int textId)
  {
    m_hcpMainText.setText(textId);
  }
  public void setLowerSensorExpiredText(int textId)
  {
    m_hcpSubText.setText(textId);
  }
  public void setSensorExpiredButtonTextResource(int textId)
  {
    m_hcpButton.setText(textId);
  }
  public void setUpperWarningIconResource(int imageId)
  {
    m_warningImage.setImageResource(imageId);;
  }

  public void setUpperIconResource(int imageId)
  {
    m_upperImageView.setImageResource(imageId);
  }

  public void setHcpButtonOnClickListener(View.OnClickListener listener)
  {
    m_hcpButton.setOnClickListener(listener);
  }

  /**
   * Also makes the view visible, so it can appear outside DOUBLE_TEXT_AND_ICON mode.
   */
  public void setMainWarningText(int textId)
  {
    m_warningTextSubView.setVisibility(VISIBLE);
    m_warningTextSubView.setText(this.getResources().getString(textId));
  }

  /**
   * Only records the string for getMainTextString; no view is changed.
   */
  public void setMainText(int textId)
  {
    m_mainText = this.getResources().getString(textId);
  }

  /**
   * Returns null until a mode or setter has assigned it. Otherwise it returns the most recent
   * value, which may come from an earlier mode.
   */
  public String getMainTextString()
  {
    return m_mainText;
  }
  public void setSubText(int textId)
  {
    m_subTextView.setText(textId);
  }

  public void setTextAndIconSubText(int textId)
  {
    m_textAndIconHelp.setText(textId);
  }

  public void setAlertText(int textId)
  {
    m_alertTextView.setVisibility(VISIBLE);
    m_alertTextView.setText(textId);
  }

  public void setSubTextVisibility(int visibility)
  {
    m_subTextView.setVisibility(visibility);
  }

  public void setSensorWarmupSubText(String text)
  {
    m_sensorWarmupSubTextView.setText(text);
  }

  public void setSensorWarmupHelpText(int textId)
  {
    m_sensorWarmupHelp.setText(textId);
  }

  /**
   * Shows the warning text and records the same string as the main text; the int overload below
   * resolves the resource and delegates here.
   */
  public void setNotifyText(String text)
  {
    m_warningTextView.setVisibility(VISIBLE);
    m_warningTextView.setText(text);
    m_mainText = text;
  }

  public void setNotifyText(int textId)
  {
    setNotifyText(getResources().getString(textId));
  }

  /**
   * Shows the setup text and records its resolved string as the main text.
   */
  public void setSetupText(int textId)
  {
    m_setupTextView.setVisibility(VISIBLE);
    m_setupTextView.setText(textId);
    m_mainText = getResources().getString(textId);
  }

  public void setNotifyHeaderText(int textId)
  {
    m_warningMainText.setVisibility(VISIBLE);
    m_warningMainText.setText(textId);
    m_mainText = getResources().getString(textId);
  }

  public void setSubTextOnClickListener(View.OnClickListener listener)
  {
    m_subTextView.setOnClickListener(listener);
  }

  public void setTextAndIconHelpButtonListener(View.OnClickListener listener)
  {
    m_textAndIconHelp.setOnClickListener(listener);
  }

  public void setSensorWarmupHelpOnClickListener(View.OnClickListener listener)
  {
    m_sensorWarmupHelp.setOnClickListener(listener);
  }

  public void setSearchingSubTextOnClickListener(View.OnClickListener listener)
  {
    m_searchingSubTextView.setOnClickListener(listener);
  }

  /**
   * Queues a DecoView event on the foreground series only. Its range is 0 to 100, as set in the
   * constructor, so 50 moves the arc to half.
   */
  public void setProgress(float animationPercentage)
  {
    m_determinatePB.addEvent(new DecoEvent.Builder(animationPercentage)
            .setIndex(m_seriesIndex)
            .build());
  }

  public void setButtonText(int id)
  {
    m_button.setText(id);
  }

  /**
   * Switches the button to the solid background with white text; no method here restores the
   * original look.
   */
  public void invertButtonColors()
  {
    m_button.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.solid_button));
    m_button.setTextColor(ContextCompat.getColor(getContext(), R.color.dex_white));
  }

  /**
   * Applies to the sub text view, not to m_button. The plain ripple is used when hidden and the
   * bordered selector otherwise.
   */
  public void hideButtonBorder(boolean hide)
  {
    if(hide)
    {
      m_subTextView.setBackgroundResource(R.drawable.ripple_rectangle);
    }
    else
    {
      m_subTextView.setBackgroundResource(R.drawable.ripple_border_selector);
    }
  }

  public void setButtonOnClickListener(View.OnClickListener listener)
  {
    m_button.setOnClickListener(listener);
  }

  /**
   * Empty text hides the view while keeping its space, but non-empty text does not make it visible
   * again; only INDETERMINATE mode shows it. A null argument throws at isEmpty.
   */
  public void setTransmitterPairingText(String text)
  {
    if(text.isEmpty())
    {
      m_transmitterPairingText.setVisibility(INVISIBLE);
    }
    m_transmitterPairingText.setText(text);
  }

  /**
   * The single child of this group, laid out to fill it in onLayout.
   */
  private View m_cgmStateViewGroupContents;
  private Context m_context;

  private TextView m_sensorWarmupMainTextView;
  private TextView m_searchingMainTextView;
  private TextView m_subTextView;
  private TextView m_alertTextView;
  private TextView m_searchingSubTextView;
  private TextView m_textAndIconHelp;
  private TextView m_sensorWarmupHelp;

  private TextView m_sensorWarmupSubTextView;
  private TextView m_transmitterPairingText;
  private TextView m_warningTextView;
  private TextView m_warningMainText;
  private TextView m_warningTextSubView;
  private TextView m_setupTextView;
  private ImageView m_warningImageView;
  private ImageView m_warningImage;
  private ImageView m_lowerImageView;
  private ImageView m_upperImageView;
  private ProgressBar m_indeterminatePB;
  private TextView m_button;
  private TextView m_hcpButton;
  private DecoView m_determinatePB;
  /**
   * Headline string tracked per mode or setter, independent of which view currently displays it.
   */
  private String m_mainText;
  /**
   * Index returned by DecoView for the foreground series, used by setProgress to target it.
   */
  private int m_seriesIndex;
  private TextView m_hcpMainText;
  private TextView m_hcpSubText;

  @SuppressLint("InflateParams")
  public CGMStateViewGroup(Context context, AttributeSet attrs)
  {
    // The constructor must finish all child lookups before any other method runs, because every
    // method dereferences these fields.
    super(context, attrs, 0);

    m_context = context;
    setWillNotDraw(true);
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with a null root means the layout root's own layout attributes are not applied;
    // addView then gives it default layout params.
    m_cgmStateViewGroupContents = inflater.inflate(R.layout.cgm_state_viewgroup_contents, null);
    addView(m_cgmStateViewGroupContents);

    m_searchingMainTextView = m_cgmStateViewGroupContents.findViewById(R.id.id_trend_egv_circle_text);
    m_sensorWarmupMainTextView = m_cgmStateViewGroupContents.findViewById(R.id.sensorWarmupHeader);
    m_subTextView = m_cgmStateViewGroupContents.findViewById(R.id.id_trend_help);
    m_alertTextView = m_cgmStateViewGroupContents.findViewById(R.id.id_trend_alert_help);
    m_sensorWarmupSubTextView = m_cgmStateViewGroupContents.findViewById(R.id.sensorWarmupSubText);
    m_sensorWarmupHelp = m_cgmStateViewGroupContents.findViewById(R.id.sensorWarmupHelp);
    m_searchingSubTextView = m_cgmStateViewGroupContents.findViewById(R.id.id_trend_help_2);
    m_transmitterPairingText = m_cgmStateViewGroupContents.findViewById(R.id.id_transmitter_pairing_text);
    m_warningTextView = m_cgmStateViewGroupContents.findViewById(R.id.id_trend_warning_text);
    m_warningMainText = m_cgmStateViewGroupContents.findViewById(R.id.id_trend_no_readings);
    m_warningTextSubView = m_cgmStateViewGroupContents.findViewById(R.id.id_trend_please_wait);
    m_warningImageView = m_cgmStateViewGroupContents.findViewById(R.id.warningImageView);
    m_warningImage = m_cgmStateViewGroupContents.findViewById(R.id.warningImage);
    m_lowerImageView = m_cgmStateViewGroupContents.findViewById(R.id.lowerImageView);
    m_upperImageView = m_cgmStateViewGroupContents.findViewById(R.id.upperImageView);
    m_setupTextView = m_cgmStateViewGroupContents.findViewById(R.id.id_trend_setup_text);
    // The top margin is set in raw pixels, unlike the dp-converted arc width below.
    ViewGroup.MarginLayoutParams params = (MarginLayoutParams) m_lowerImageView.getLayoutParams();
    params.topMargin = 15;
    m_button = m_cgmStateViewGroupContents.findViewById(R.id.cgmButton);
    m_indeterminatePB = m_cgmStateViewGroupContents.findViewById(R.id.indeterminatepb);
    m_determinatePB = m_cgmStateViewGroupContents.findViewById(R.id.determinatepb);
    m_hcpButton = m_cgmStateViewGroupContents.findViewById(R.id.proButton);
    m_hcpMainText = m_cgmStateViewGroupContents.findViewById(R.id.id_14_day_expired);
    m_hcpSubText = m_cgmStateViewGroupContents.findViewById(R.id.id_see_hcp);
    m_textAndIconHelp = m_cgmStateViewGroupContents.findViewById(R.id.textAndIconHelp);
    // After this line two views in the tree carry the id R.id.id_trend_help: this one and
    // m_subTextView.
    m_textAndIconHelp.setId(R.id.id_trend_help);

    // One line width, converted from 11.5 dp, is shared by both arcs so the foreground exactly
    // covers the background.
    float progressBorderWidthPx = DPPXConverter.getPXFromDP(11.5f);
    // The gray background series spans 0 to 100 and starts full. The second series starts at 100
    // too and is the one setProgress later moves.
    m_determinatePB.addSeries(new SeriesItem.Builder(ContextCompat.getColor(m_context,R.color.dex_lighter_gray))
            .setRange(0, 100, 100)
            .setLineWidth(progressBorderWidthPx)
            .build());

    m_seriesIndex = m_determinatePB.addSeries(new SeriesItem.Builder(ContextCompat.getColor(m_context,R.color.spinner_color))
            .setRange(0, 100, 100)
            .setLineWidth(progressBorderWidthPx)
            .build());

    // Bold is applied once here; the setters never change the button typeface.
    m_button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
  }
}
