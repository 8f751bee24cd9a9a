// Stand-in for the page framework, written from this project's calls: an event fired by a tab
// or a button.
package com.torberel.htmlb.event;

public class Event {
}
