/*
 * Three cases for the active network: none, Wi-Fi, or any other.
 */
package com.garvirio.motiondetector;

/**
 * The kind of the active network, as MainActivity.getNetworkType reports it.
 */
public enum NetworkType {
    NONE, WIFI, OTHER
}
