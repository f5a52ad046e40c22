package com.fendaria.cgm.test.api;

/**
 * Account details an automated-test build signs in with when it skips straight to the trend
 * screen.
 */
public class TestConfiguration {
    private String m_username = "testuser";

    public String getUsername() {
        return m_username;
    }
}
