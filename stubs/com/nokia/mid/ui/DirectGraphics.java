package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. The game only obtains
 * one per frame through DirectUtils and calls none of its members.
 */
public interface DirectGraphics {
}
