package de.tellavio;

/**
 * The text entered in an input dialog of DialogHelper.
 */
public interface InputCallback {
    void input(String text);
}
