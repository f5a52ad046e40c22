/*
 * Runs an app compatibility check against a server endpoint and keeps the results, and also offers
 * static helpers that format second-based timestamps and weekday names using the device's locale
 * and format settings. performAppCompatibilityServerIO must run first: it stores the validity
 * result, fetches a message when the result carries a message id, and then notifies the listener.
 * getValidity, getMessageResult and isAppInvalid only read those stored fields. Once
 * disableAppCompatibility is called, getValidity reports a valid environment whatever the server
 * returned.
 */
package com.fendaria.compat.days;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.fendaria.cgm.appcompatability.AppCompatabilityService;
import com.fendaria.cgm.appcompatability.ServerCallListener;
import com.fendaria.cgm.appcompatability.network.AppCompatabilityFailureException;
import com.fendaria.cgm.appcompatability.network.ServerUnreachableException;
import com.fendaria.cgm.appcompatability.webservice.AppCompatabilityEndpoint;
import com.fendaria.cgm.appcompatability.webservice.AppCompatabilityWebserviceImpl;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.model.ValidityResult;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AppCompatValidator implements AppCompatabilityService {

    /**
     * Set only by disableAppCompatibility and never cleared.
     */
    private boolean m_disableAppCompatibility;
    private ValidityResult m_validityResult;
    private GetMessageResult m_getMessageResult;
    private AppCompatabilityEndpoint m_webservice;

    /**
     * Leaves the endpoint null, so setWebservice must be called before
     * performAppCompatibilityServerIO.
     */
    public AppCompatValidator() {
    }

    /**
     * Seconds are scaled to milliseconds for DateUtils, so 90 becomes 90000; the flags are passed
     * through unchanged.
     */
    public static String formatDateTimeString(Context context, long gmtSeconds, int flags) {
        return DateUtils.formatDateTime( context, TimeUnit.SECONDS.toMillis(gmtSeconds), flags );
    }

    public static String formatDateString( Context context, long gmtSeconds) {

        // Uses the device's date format settings
        Date date = new Date( TimeUnit.SECONDS.toMillis( gmtSeconds ) );
        java.text.DateFormat formatter = DateFormat.getDateFormat( context );
        return formatter.format( date );
    }

    public static String formatTimeString( Context context, long gmtSeconds )
    {
        Date date = new Date(TimeUnit.SECONDS.toMillis(gmtSeconds));
        // Unlike formatTimeOfDay, no zone is set here, so the time is shown in the device's
        // default zone.
        java.text.DateFormat formatter = DateFormat.getTimeFormat( context );
        return formatter.format( date );
    }

    /**
     * Example: localSeconds 48600 (13.5 hours) formats as 13:30 or 1:30 PM, depending on the
     * device's 12/24-hour setting, whatever the device zone.
     */
    public static String formatTimeOfDay( Context context, long localSeconds )
    {
        java.text.DateFormat formatter = DateFormat.getTimeFormat( context );
        // Format in GMT rather than the device time zone, so the underlying time is shown
        //  without any zone or daylight savings time adjustment.
        formatter.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        Date date = new Date( TimeUnit.SECONDS.toMillis( localSeconds ) );
        return formatter.format( date );
    }

    public static String getShortenedDayOfWeek(Weekday day)
    {
        // getShortWeekdays is indexed by Calendar constants, Sunday 1 through Saturday 7, so each
        // value is mapped explicitly rather than by ordinal: Monday has ordinal 0 but uses index
        // 2.
        String[] daysOfWeek = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        switch (day)
        {
            case Monday:
                return daysOfWeek[Calendar.MONDAY];
            case Tuesday:
                return daysOfWeek[Calendar.TUESDAY];
            case Wednesday:
                return daysOfWeek[Calendar.WEDNESDAY];
            case Thursday:
                return daysOfWeek[Calendar.THURSDAY];
            case Friday:
                return daysOfWeek[Calendar.FRIDAY];
            case Saturday:
                return daysOfWeek[Calendar.SATURDAY];
            case Sunday:
                return daysOfWeek[Calendar.SUNDAY];
            // Never reached for the seven enum values; a null day throws NullPointerException at
            // the switch.
            default:
                throw new IllegalArgumentException();
        }
    }

    public AppCompatValidator(ServerConfiguration config) {
        // Checking starts enabled; CgmApplication calls disableAppCompatibility when the setup
        // configuration turns it off.
        m_disableAppCompatibility = false;
        m_webservice = new AppCompatabilityWebserviceImpl(config);
    }

    public void setWebservice(AppCompatabilityEndpoint webservice) {
        m_webservice = webservice;
    }

    @Override
    public void performAppCompatibilityServerIO(AppRuntimeInfo info, String language, ServerCallListener listener)
            throws ServerUnreachableException, AppCompatabilityFailureException {
        // Validity is stored before the message lookup, so it stays set even if getMessage throws;
        // any exception skips the listener.
        m_validityResult = checkValidity(info);
        // A null id also differs from this constant, and UUID.fromString throws on a null or
        // malformed id.
        if (!Objects.equals(m_validityResult.getMessageId(), "00000000-0000-0000-0000-000000000000")) {
            m_getMessageResult = getMessage(UUID.fromString(m_validityResult.getMessageId()), language);
        }
        if (listener != null) {
            listener.serverCallFinished();
        }
    }

    public void disableAppCompatibility()
    {
        m_disableAppCompatibility = true;
    }

    @Override
    public ValidityResult getValidity() {
        if (m_disableAppCompatibility) {
            // Built fresh on each call with only the validity string set.
            ValidityResult valid = new ValidityResult();
            valid.setValidity("ValidEnvironment");
            return valid;
        }
        return m_validityResult;
    }

    @Override
    public GetMessageResult getMessageResult() {
        return m_getMessageResult;
    }

    @Override
    public boolean isAppInvalid() {
        // Returns false until a check has stored a result with a validity string; the match
        // ignores case.
        if (m_validityResult == null) return false;
        if (m_validityResult.getValidity() == null) return false;
        return m_validityResult.getValidity().equalsIgnoreCase("InvalidUnsupportedEnvironment");
    }

    private ValidityResult checkValidity(AppRuntimeInfo info) throws AppCompatabilityFailureException {
        return m_webservice.checkValidity(info);
    }

    private GetMessageResult getMessage(UUID messageId, String locale)
            throws ServerUnreachableException, AppCompatabilityFailureException {
        return m_webservice.getMessage(messageId, locale);
    }

    public AppCompatabilityEndpoint getWebservice() {
        return m_webservice;
    }
}
