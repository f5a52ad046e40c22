/*
 * Loads and saves a set of URL settings and a list of startup options through a
 * java.util.Properties file. read() builds a fresh instance from the file and falls back to
 * defaults when the file is missing or unreadable. write() saves every field back under the same
 * keys. Startup options are stored as one comma-separated string of enum names:
 * getStartupOptionString produces it and getStartupOptions parses it, so the two must keep the
 * same format.
 */
package com.fendaria.cgm.test.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SetupConfiguration {
    /**
     * Property keys shared by read() and write(). Renaming one leaves values already saved under
     * the old key unread.
     */
    public static final String APP_COMPAT_URL = "appCompatUrl";
    public static final String SHARE_URL = "shareUrl";
    public static final String BULK_DATA_URL = "bulkDataUrl";
    public static final String LEGAL_URL = "legalUrl";
    public static final String OAUTH_URL = "oauthUrl";
    public static final String UAM_URL = "uamUrl";
    public static final String FAQ_URL = "faqUrl";
    public static final String STARTUP_OPTION = "startup_option";

    /**
     * Every URL defaults to the empty string, which the is...Set checks treat as unset.
     */
    private String m_appCompatUrl = "";
    private String m_shareUrl = "";
    private String m_bulkDataUrl = "";
    private String m_legalUrl = "";
    private String m_oauthUrl = "";
    private String m_uamUrl = "";
    private String m_faqURL = "";
    /**
     * Defaults to an empty, mutable list, so a fresh instance writes an empty startup_option
     * value.
     */
    private List<StartupOption> m_startupOptions = new ArrayList<>();

    @Override
    public String toString() {
        return "{" +
                "appCompatUrl='" + m_appCompatUrl + '\'' +
                ", shareUrl='" + m_shareUrl + '\'' +
                ", bulkDataUrl='" + m_bulkDataUrl + '\'' +
                ", legalUrl='" + m_legalUrl + '\'' +
                ", uamUrl='" + m_uamUrl + '\'' +
                ", oauthUrl=" + m_oauthUrl + '}';
    }

    /**
     * A missing file or a failed load yields a default instance rather than an error, so callers
     * cannot tell these cases from a file with no keys. Absent keys also read as "".
     */
    public static SetupConfiguration read(File setupFile) {
        if (!setupFile.exists()) {
            return new SetupConfiguration();
        }
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(setupFile)) {
            props.load(in);
        } catch (IOException e) {
            // Reading may fail without storage permission; fall back to defaults.
            System.out.println("Failed to read properties file, probably because of lack of storage permission. " +
                    "No big deal, we will use default.");
            return new SetupConfiguration();
        }

        String startStr = props.getProperty(STARTUP_OPTION, "");
        List<StartupOption> options = getStartupOptions(startStr);

        SetupConfiguration setupConfiguration = new SetupConfiguration();
        setupConfiguration.setAppCompatUrl(props.getProperty(APP_COMPAT_URL, ""));
        setupConfiguration.setShareUrl(props.getProperty(SHARE_URL, ""));
        setupConfiguration.setBulkDataUrl(props.getProperty(BULK_DATA_URL, ""));
        setupConfiguration.setLegalUrl(props.getProperty(LEGAL_URL, ""));
        setupConfiguration.setOAuthUrl(props.getProperty(OAUTH_URL, ""));
        setupConfiguration.setFAQURL(props.getProperty(FAQ_URL, ""));
        setupConfiguration.setUamUrl(props.getProperty(UAM_URL, ""));
        setupConfiguration.setStartupOptions(options);
        return setupConfiguration;
    }

    /**
     * Parses a comma-separated list of enum names and skips any entry that valueOf rejects. Names
     * must match exactly, with no surrounding spaces: "DataPublishDisabled, SkipToTrendScreen"
     * gives only [DataPublishDisabled], since " SkipToTrendScreen" fails. Empty entries, as in
     * "A,,B", are skipped the same way, and duplicates are kept.
     */
    private static List<StartupOption> getStartupOptions(String startStr) {
        if (startStr.isEmpty()) {
            return new ArrayList<>();
        }

        String[] startStrArray = startStr.split(",");
        List<StartupOption> options = new ArrayList<>();
        for (String string : startStrArray) {
            try {
                StartupOption option = StartupOption.valueOf(string);
                options.add(option);
            } catch (Throwable e) {
                // Ignore, skip to next.
            }
        }
        return options;
    }

    /**
     * Writes all seven URLs and the joined startup options, replacing the file's contents. Unlike
     * read(), an I/O failure here is rethrown as a RuntimeException carrying the absolute path.
     * Every URL must be non-null, since Properties rejects a null value with a
     * NullPointerException.
     */
    public static void write(File setupFile, SetupConfiguration setupConfiguration) {
        String startupOptionStr = getStartupOptionString(setupConfiguration);

        Properties props = new Properties();
        props.setProperty(APP_COMPAT_URL, setupConfiguration.getAppCompatUrl());
        props.setProperty(SHARE_URL, setupConfiguration.getShareUrl());
        props.setProperty(BULK_DATA_URL, setupConfiguration.getBulkDataUrl());
        props.setProperty(LEGAL_URL, setupConfiguration.getLegalUrl());
        props.setProperty(OAUTH_URL, setupConfiguration.getOAuthUrl());
        props.setProperty(FAQ_URL, setupConfiguration.getFAQURL());
        props.setProperty(UAM_URL, setupConfiguration.getUamUrl());
        props.setProperty(STARTUP_OPTION, startupOptionStr);

        try (FileOutputStream out = new FileOutputStream(setupFile)) {
            props.store(out, null);
        } catch (IOException e) {
            throw new RuntimeException("Could not store properties file: " + setupFile.getAbsolutePath(), e);
        }
    }

    /**
     * Joins option names with commas and no spaces, the exact form getStartupOptions accepts.
     * [DataPublishDisabled, SkipToTrendScreen] becomes "DataPublishDisabled,SkipToTrendScreen",
     * and an empty list becomes "".
     */
    private static String getStartupOptionString(SetupConfiguration setupConfiguration) {
        StringBuilder builder = new StringBuilder();

        for (StartupOption option : setupConfiguration.getStartupOptions()) {
            // A separator goes only before the second and later names, so no leading or trailing
            // comma appears.
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(option.name());
        }

        return builder.toString();
    }

    /**
     * A URL counts as set only when it holds at least one character, so a setter given null also
     * reads as unset.
     */
    public boolean isAppCompatUrlSet() {
        return isNotEmpty(m_appCompatUrl);
    }

    public boolean isShareUrlSet() {
        return isNotEmpty(m_shareUrl);
    }

    public boolean isBulkDataUrlSet() {
        return isNotEmpty(m_bulkDataUrl);
    }

    public boolean isLegalUrlSet() {
        return isNotEmpty(m_legalUrl);
    }

    public boolean isOAuthUrlSet() {
        return isNotEmpty(m_oauthUrl);
    }

    public boolean isUamUrlSet() {
        return isNotEmpty(m_uamUrl);
    }


    public boolean isFAQURLSet() {
        return isNotEmpty(m_faqURL);
    }

    // Returns true when the string is neither null nor empty.
    private boolean isNotEmpty(String s) {
        return (s != null && s.isEmpty() == false);
    }

    public String getAppCompatUrl() {
        return m_appCompatUrl;
    }

    public String getShareUrl() {
        return m_shareUrl;
    }

    public String getBulkDataUrl() {
        return m_bulkDataUrl;
    }

    public String getLegalUrl() {
        return m_legalUrl;
    }

    public String getOAuthUrl() {
        return m_oauthUrl;
    }

    public String getFAQURL()
    {
        return m_faqURL;
    }
    public String getUamUrl() {
        return m_uamUrl;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this configuration and what
     * write() saves.
     */
    public List<StartupOption> getStartupOptions() {
        return m_startupOptions;
    }

    public void setAppCompatUrl(String appCompatUrl) {
        m_appCompatUrl = appCompatUrl;
    }

    public void setShareUrl(String shareUrl) {
        m_shareUrl = shareUrl;
    }

    public void setBulkDataUrl(String bulkDataUrl) {
        m_bulkDataUrl = bulkDataUrl;
    }

    public void setLegalUrl(String legalUrl) {
        m_legalUrl = legalUrl;
    }

    public void setOAuthUrl(String oAuthUrl) {
        m_oauthUrl = oAuthUrl;
    }

    public void setUamUrl(String uamUrl) {
        m_uamUrl = uamUrl;
    }

    public void setFAQURL(String FAQURL)
    {
        m_faqURL = FAQURL;
    }

    /**
     * Stores the list reference as given. A null list makes write() throw when it iterates the
     * options.
     */
    public void setStartupOptions(List<StartupOption> startupOptions) {
        m_startupOptions = startupOptions;
    }
}
