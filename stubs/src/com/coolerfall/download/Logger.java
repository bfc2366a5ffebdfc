/*
 * Stand-in for the com.coolerfall.download HTTP download manager (not served by any registry):
 * only the members the app calls. Receives the manager's log lines.
 */
package com.coolerfall.download;

public interface Logger {
    void log(String message);
}
