// Stand-in for com.longtailvideo.jwplayer.events.PauseEvent (JW Player SDK, not served): the event a pause listener receives.
package com.longtailvideo.jwplayer.events;

public class PauseEvent {
}
