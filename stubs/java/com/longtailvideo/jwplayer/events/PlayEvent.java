// Stand-in for com.longtailvideo.jwplayer.events.PlayEvent (JW Player SDK, not served): the event a play listener receives.
package com.longtailvideo.jwplayer.events;

public class PlayEvent {
}
