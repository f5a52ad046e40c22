package com.fendaria.cgm.share.NamedValueHelpers;

import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.share.webservice.ShareWebservice;
import com.fendaria.cgm.share.webservice_exceptions.BaseWSException;
import com.fendaria.cgm.share.webservice_exceptions.NamedValueUpdateFailedWSException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps local settings and the server's name/value store in step. Each NamedValues constant's
 * name() is its key on the server.
 */
public class NamedValueHelper {

    //region *** Private Members ***

    private ShareWebservice m_webservice;
    private CgmDatabase m_dal;
    private CgmService m_cgmp;

    //endregion

    //region *** Constructors ***

    public NamedValueHelper(ShareWebservice webservice, CgmDatabase dal, CgmService cgmp) {
        m_webservice = webservice;
        m_dal = dal;
        m_cgmp = cgmp;
    }

    //endregion

    //region *** Public Methods ***

    public void loadAllNamedValues(DataConsentStatus status) {
        try {
            boolean optedOut = status == DataConsentStatus.OptedOut;

            //Note: clear all name/value pairs stored server side before listing the remaining names
            m_webservice.deleteAllNamedValues2();

            // When opted out, no names are listed. The list stays empty, the user is marked new,
            // and no server value is read.
            List<String> valueNames;
            if (optedOut)
                valueNames = new ArrayList<>();
            else
                valueNames = m_webservice.listValueNames2();

            // An empty name list marks a new user, whether it comes from opt-out or from a server
            // holding no names.
            m_dal.getKeyValues().setNewUser(valueNames.isEmpty());

            for (NamedValues nv : NamedValues.values()) {
                // Names absent from the server keep their local value; only ShareEnabled gets a
                // default.
                if (valueNames.contains(nv.name())) {
                    String strNamedValue = m_webservice.readNamedValue2(nv.name());
                    nv.storeValueIntoDatabase(m_dal, m_cgmp, strNamedValue);
                } else {
                    //The share enabled value might not exist on the server yet; store and upload a default for it
                    if (nv == NamedValues.ShareEnabled) {
                        // The default is true unless the user opted out.
                        nv.storeValueIntoDatabase(m_dal, m_cgmp, String.valueOf(!optedOut));
                        // uploadNamedValue checks the stored consent status, not the status
                        // argument given here.
                        uploadNamedValue(NamedValues.ShareEnabled);
                    }
                }
            }
        }
        catch (BaseWSException ex) {
            // Any web service failure ends the loop. Values already stored stay stored.
            Log2.e(
                    NamedValueHelper.class.getSimpleName(),
                    "Failed to load name/value pair!",
                    ex
            );
        }
    }

    public void uploadNamedValue(NamedValues nv) {
        //Never upload a named value in opt-out mode
        if (m_dal.getKeyValues().getDataConsentStatus() == DataConsentStatus.OptedOut)
            return;

        // A successful upload here leaves the needs-upload flag as it was.
        if (!internalUpload(nv)) {
            //We failed to upload our named value; go ahead and mark that we should repeat later on
            m_dal.getKeyValues().setNamedValueNeedsUpload(true);
        }
    }

    public void uploadNamedValuesIfNeeded() {
        //Never upload anything in opt-out consent mode
        if (m_dal.getKeyValues().getDataConsentStatus() == DataConsentStatus.OptedOut) {
            return;
        }

        if (!m_dal.getKeyValues().getNamedValueNeedsUpload()) {
            return;
        }

        // Each retry resends every value, including ones that succeeded before. The flag clears
        // only after a full pass with no failure.
        for (NamedValues nv : NamedValues.values()) {
            if (!internalUpload(nv)) {
                Log2.w(
                        NamedValueHelper.class.getSimpleName(),
                        "We failed to upload our Named Values; we'll have to try again later."
                );
                m_dal.getKeyValues().setNamedValueNeedsUpload(true);
                return;
            }
        }

        m_dal.getKeyValues().setNamedValueNeedsUpload(false);
    }

    //endregion

    //region *** Private Methods ***

    private boolean internalUpload(NamedValues nv) {
        String valueName = nv.name();
        String valueData = nv.getValueFromDatabase(m_dal);

        try {
            // Update comes first; only a NamedValueUpdateFailedWSException falls back to create.
            // An IndexOutOfBoundsException from reading alert settings at index 1 counts as a
            // failed upload.
            try {
                m_webservice.updateNamedValue2(valueName, valueData);
            } catch (NamedValueUpdateFailedWSException ex) {
                m_webservice.createNamedValue2(valueName, valueData);
            }
        } catch (BaseWSException | IndexOutOfBoundsException ex) {
            return false;
        }

        return true;
    }

    //endregion

}
