/*
 * Adds nothing; carries the PlayableEventListener callbacks under its own type.
 */
package com.beldedor.playableads.listeners;

public interface PlayableListener extends PlayableEventListener {
}
