// Stand-in for com.longtailvideo.jwplayer.events.SeekEvent (JW Player SDK, not served): the event a seek listener receives.
package com.longtailvideo.jwplayer.events;

public class SeekEvent {
}
