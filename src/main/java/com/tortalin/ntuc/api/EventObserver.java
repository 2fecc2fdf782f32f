/*
 * Abstract base that only marks java.util.Observer implementations and adds no members.
 */
package com.tortalin.ntuc.api;

import java.util.Observer;

public abstract class EventObserver implements Observer {
}
