/*
 * Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player): the
 * player lives in the YouTube app, a host program this machine lacks. Why a player could not start.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
